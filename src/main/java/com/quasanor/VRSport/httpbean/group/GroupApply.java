/*
 * Holds one membership request: an id, user details, a MyDate and an int review state, all read
 * through getters; only the state can be changed here. setState takes a byte, so callers pass one
 * of the three STATE_ constants, and getState returns that value widened to int.
 */
package com.quasanor.VRSport.httpbean.group;

import com.quasanor.VRSport.httpbean.MyDate;

/**
 * 申请团队实体类，用于群成员审核管理
 */
public class GroupApply {
    public static final byte STATE_NO_AUDIT = 0;//未审核
    public static final byte STATE_HAS_PASS = 1;//通过
    public static final byte STATE_HAS_REFUSE = 2;//不通过

    private MyDate createDate;
    /**
     * 申请编号
     */
    private int id;
    /**
     * 审核状态
     */
    private int review;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户头像
     */
    private String userLogo;
    /**
     * 用户昵称
     */
    private String userNickName;

    public MyDate getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return review;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setState(byte state) {
        this.review = state;
    }
}
