/*
 * Immutable sport totals delivered to RawDataListener, current or for a past day, held as plain
 * ints with no unit conversion here.
 */
package com.caltenex.ble.conn.bean;

public class SportInfo {
    private int calories;
    private int steps;
    private int distance;

    public SportInfo(int calories, int steps, int distance) {
        this.calories = calories;
        this.steps = steps;
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }
}
