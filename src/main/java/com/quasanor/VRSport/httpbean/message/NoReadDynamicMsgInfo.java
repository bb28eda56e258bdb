/*
 * A read-only notice of an unread comment: who commented, the comment, the text of the commented
 * post, and when. dynamicId is an int while reviewId and userId are strings, so callers must keep
 * their types apart.
 */
package com.quasanor.VRSport.httpbean.message;

import com.quasanor.VRSport.httpbean.MyDate;

/**
 * 未读的动态评论消息 (request 111)
 */
public class NoReadDynamicMsgInfo {
    /**
     * 评论id, marks the message read (request 112)
     */
    private String reviewId;
    /**
     * 被评论的动态id
     */
    private int dynamicId;
    /**
     * 评论者的用户id
     */
    private String userId;
    /**
     * 评论者头像
     */
    private String headPath;
    /**
     * 被评论的动态内容
     */
    private String dynamicContent;
    /**
     * 评论内容
     */
    private String commentContent;
    /**
     * The comment time; MyDate's toString formats it as yyyy-MM-dd HH:mm:ss.
     */
    private MyDate createDate;

    public String getReviewId() {
        return reviewId;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public String getUserId() {
        return userId;
    }

    public String getHeadPath() {
        return headPath;
    }

    public String getDynamicContent() {
        return dynamicContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public MyDate getCreateDate() {
        return createDate;
    }
}
