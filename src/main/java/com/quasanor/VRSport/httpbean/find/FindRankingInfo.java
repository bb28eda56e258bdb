/*
 * Mutable holder for one leaderboard row: two double totals, an int total, and id, logo, name, row
 * number and sex strings. Each field has one getter and one setter that pass the value through
 * unchanged. Only the implicit constructor exists, so the numbers start at 0 and the strings at
 * null.
 */
package com.quasanor.VRSport.httpbean.find;

/**
 * 排行信息的实体类
 */
public class FindRankingInfo {
    /**
     * 用户卡路里
     */
    private double totalCal;
    /**
     * 用户id 的字符串
     */
    private String userId;
    /**
     * 用户头像 的字符串
     */
    private String userLogo;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 排行名次 的字符串
     */
    private String rowNum;
    /**
     * 用户性别
     */
    private String userSex;
    /**
     * 该用户跑步里程
     */
    private double totalKm;
    /**
     * 该用户跑步时间
     */
    private int totalTime;

    /**
     * The row number is text, so sorting rows with String ordering would put "10" before "2";
     * parse it to an int to sort numerically.
     */
    public String getRowNum() {
        return rowNum;
    }

    public double getTotalCal() {
        return totalCal;
    }

    public double getTotalKm() {
        return totalKm;
    }

    /**
     * Returned as the stored int with no unit conversion or formatting; any display as hours or
     * minutes is left to the caller.
     */
    public int getTotalTime() {
        return totalTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setRowNum(String rowNum) {
        this.rowNum = rowNum;
    }

    public void setTotalCal(double totalCal) {
        this.totalCal = totalCal;
    }

    public void setTotalKm(double totalKm) {
        this.totalKm = totalKm;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }
}
