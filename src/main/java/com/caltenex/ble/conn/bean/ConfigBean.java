package com.caltenex.ble.conn.bean;

/**
 * The four values of a config command (0x12), sent in this order: weight, height, sex, age.
 */
public class ConfigBean {
    private int first;
    private int second;
    private int third;
    private int fourth;

    public ConfigBean(int first, int second, int third, int fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFourth() {
        return fourth;
    }
}
