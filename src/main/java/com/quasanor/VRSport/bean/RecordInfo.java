/*
 * Holds a count, a rank, a label and two float measures, distance and calories, which are read
 * back only as text cut to two decimals rather than as numbers.
 */
package com.quasanor.VRSport.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 记录信息
 */

public class RecordInfo {

    private int count;
    private int rank;
    private float distance;
    private float calories;
    private String label;

    public String getDistanceText() {
        // The float is taken at its exact binary value and cut toward zero, so 0.7f, stored as
        // 0.69999998..., reads "0.69", and -1.237f gives "-1.23".
        return new BigDecimal(distance).setScale(2, RoundingMode.DOWN).toString();
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCaloriesText() {
        return new BigDecimal(calories).setScale(2, RoundingMode.DOWN).toString();
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }
}
