/*
 * Holds one mileage ranking row: the user's id, nickname, avatar, rank and total kilometres.
 */
package com.quasanor.VRSport.httpbean;

/**
 * 里程排行(总榜/附近)中的一行 (request 31)
 */
public class SimpleRankingInfo {
    private String userId;
    private String userNickName;
    private String userLogo;
    /**
     * 排名
     */
    private int rowNum;
    /**
     * 总里程(千米)
     */
    private double totalKm;
}
