/*
 * Holds one article comment: the commenter's id, nickname and picture, the time, the content, and
 * the theme and comment ids, all exposed through getters.
 */
package com.quasanor.VRSport.httpbean;

import android.text.Html;

/**
 *
 * 文章评论信息
 */
public class ArticleComment {
    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户昵称
     */
    private String userNickName;
    /**
     * 用户代表图片
     */
    private String userLogo;
    /**
     * 评论时间
     */
    private MyDate commentsTime;
    /**
     * 评论内容
     */
    private String content;
    /**
     * 主题id
     */
    private int themeId;
    /**
     * 评论id
     */
    private int themeCommentId;

    /**
     * The time is kept as a MyDate object and returned without formatting.
     */
    public MyDate getCommentsTime() {
        return commentsTime;
    }

    /**
     * Returns the content as stored, markup included; getContentStr gives the rendered plain-text
     * form.
     */
    public String getContent() {
        return content;
    }

    public String getContentStr() {
        // Returns plain text, with tags dropped and entities such as &amp; decoded.
        return Html.fromHtml(content).toString();
    }

    public int getThemeCommentId() {
        return themeCommentId;
    }

    public int getThemeId() {
        return themeId;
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
}
