/*
 * A read-only group ranking row with no setters or constructor arguments, so its fields keep
 * whatever the reply decoding put in them.
 */
package com.quasanor.VRSport.httpbean;

/**
 * 群组排行信息 (request 371)
 */
public class RankingInfo {
    /**
     * 用户昵称
     */
    private String userNickName;
    /**
     * 用户头像
     */
    private String userLogo;
    /**
     * 步数
     */
    private int stepCount;
    /**
     * 骑行里程(千米)
     */
    private double totalKm;

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getStepCount() {
        return stepCount;
    }

    public double getTotalKm() {
        return totalKm;
    }
}
