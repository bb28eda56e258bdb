/*
 * Carries one venue push message from the server: its id, venue name and logo, text, push date and
 * review state. Every field is read-only except the review state, which is the one value local
 * code can change after the message is parsed.
 */
package com.quasanor.VRSport.httpbean.message;

import com.quasanor.VRSport.httpbean.MyDate;

/**
 * 场馆推送的消息 (request 115)
 */
public class NoReadPushMsgInfo {
    /**
     * 消息id, marks the message read (request 116)
     */
    private String id;
    private String gymName;
    private String gymLogo;
    /**
     * 推送内容
     */
    private String msg;
    private MyDate pushDate;
    /**
     * 点评状态, 0 为未点评
     */
    private int review;

    public String getId() {
        return id;
    }

    public String getGymName() {
        return gymName;
    }

    public String getGymLogo() {
        return gymLogo;
    }

    public String getMsg() {
        return msg;
    }

    public MyDate getPushDate() {
        return pushDate;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }
}
