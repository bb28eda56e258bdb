/*
 * A read-only unread feedback reply: its id, its text and its MyDate time, with getters only.
 */
package com.quasanor.VRSport.httpbean.message;

import com.quasanor.VRSport.httpbean.MyDate;

/**
 * 未读的反馈回复 (request 113)
 */
public class NoReadFeedbackMsgInfo {
    /**
     * 回复id, marks the reply read (request 114)
     */
    private String replyId;
    /**
     * 回复内容
     */
    private String replayContent;
    /**
     * MyDate's toString gives this time formatted for display.
     */
    private MyDate replyTime;

    public String getReplyId() {
        return replyId;
    }

    public String getReplayContent() {
        return replayContent;
    }

    public MyDate getReplyTime() {
        return replyTime;
    }
}
