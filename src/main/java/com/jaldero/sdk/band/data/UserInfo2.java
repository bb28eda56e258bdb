package com.jaldero.sdk.band.data;

/**
 * The wearer's data that the band uses for its step, distance and calorie figures.
 */
public class UserInfo2 {
    private int height;
    private int weight;
    private int gender;
    private int age;

    public UserInfo2(int height, int weight, int gender, int age) {
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }
}
