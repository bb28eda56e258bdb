/*
 * Mutable holder for one two-sided result: an int outcome, two double values, and a logo and a
 * nickname string for each side, plus an id string for the second side only. Every member is a
 * plain getter or setter with no validation. Only the implicit constructor exists, so the numbers
 * start at 0 and the strings at null.
 */
package com.quasanor.VRSport.httpbean.find;

/**
 * 宿命PK信息的实体类
 */
public class FatepkInfo {
    /**
     * PK结果 的整型
     */
    private int result;
    /**
     * 发起者头像的字符串
     */
    private String userALogo;
    /**
     * 发起者名字的字符串
     */
    private String userANickname;
    /**
     * 发起者的输出的浮点型
     */
    private double userAValue;
    /**
     * 应战者的 用户id 的字符串
     */
    private String userB;
    /**
     * 应战者头像的字符串
     */
    private String userBLogo;
    /**
     * 应战者名字的字符串
     */
    private String userBNickname;
    /**
     * 应战者的输出的浮点型
     */
    private double userBValue;

    /**
     * Returns the raw int as set; nothing here maps it to a winner or checks its range, and the
     * class defines no constants for its values.
     */
    public int getResult() {
        return result;
    }

    public String getUserALogo() {
        return userALogo;
    }

    public String getUserANickname() {
        return userANickname;
    }

    /**
     * Both side values are stored exactly as given, so comparing them with == is an exact binary
     * comparison with no rounding or tolerance.
     */
    public double getUserAValue() {
        return userAValue;
    }

    public String getUserB() {
        return userB;
    }

    public String getUserBLogo() {
        return userBLogo;
    }

    public String getUserBNickname() {
        return userBNickname;
    }

    public double getUserBValue() {
        return userBValue;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUserALogo(String userALogo) {
        this.userALogo = userALogo;
    }

    public void setUserANickname(String userANickname) {
        this.userANickname = userANickname;
    }

    public void setUserAValue(double userAValue) {
        this.userAValue = userAValue;
    }

    public void setUserB(String userB) {
        this.userB = userB;
    }

    public void setUserBLogo(String userBLogo) {
        this.userBLogo = userBLogo;
    }

    public void setUserBNickname(String userBNickname) {
        this.userBNickname = userBNickname;
    }

    public void setUserBValue(double userBValue) {
        this.userBValue = userBValue;
    }
}
