/*
 * Serializable value holding step count, distance and calorie totals, with calories also available
 * as a two-decimal string.
 */
package com.quasanor.VRSport.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class BandStepInfo implements Serializable{
    private double calories;
    private int distance;
    private int steps;

    public double getCalories() {
        return calories;
    }
    
    /**
     * new BigDecimal(double) keeps the exact binary value before rounding half-up, so 3.0 gives
     * "3.00" and 12.345 gives "12.34", because that double sits just below 12.345.
     */
    public String getCaloriesStr() {
    	return new BigDecimal(calories).setScale(2, 
    			BigDecimal.ROUND_HALF_UP).toString();
    }

    public int getDistance() {
        return distance;
    }

    public int getSteps() {
        return steps;
    }

    public void setCalories(double calories) {
    	this.calories = calories;
    }
    
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
