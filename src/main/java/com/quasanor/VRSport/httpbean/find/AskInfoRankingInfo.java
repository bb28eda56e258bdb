/*
 * Mutable holder for one ranking row with three int counters and four strings, each exposed
 * through a plain getter and setter pair with no checks or derived values. Only the implicit
 * no-argument constructor exists, so until a setter runs the ints read 0 and the strings read
 * null.
 */
package com.quasanor.VRSport.httpbean.find;

/**
 * 问答排行信息的实体类
 */
public class AskInfoRankingInfo {
    /**
     * 收益总和 的整型
     */
    private int incomeTotal;
    /**
     * 排名 的字符串
     */
    private String rank;
    /**
     * 被采纳总次数 的整型
     */
    private int rightAskTotal;
    /**
     * 总数 的整型
     */
    private int total;
    /**
     * 用户头像
     */
    private String userLogo;
    /**
     * 用户昵称
     */
    private String userNickname;
    /**
     * 用户性别
     */
    private String userSex;

    public int getIncomeTotal() {
        return incomeTotal;
    }

    /**
     * The rank is kept as text, so sorting rows by this getter with String ordering would put "10"
     * before "9"; parse it to an int first when a numeric order is needed.
     */
    public String getRank() {
        return rank;
    }

    public int getRightAskTotal() {
        return rightAskTotal;
    }

    public int getTotal() {
        return total;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setIncomeTotal(int incomeTotal) {
        this.incomeTotal = incomeTotal;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRightAskTotal(int rightAskTotal) {
        this.rightAskTotal = rightAskTotal;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }
}
