/*
 * Leaderboard row holding a title, a caption, a rank and a count that formatCount renders in a
 * compact form.
 */
package com.quasanor.VRSport.bean;

public class RankEntry {
    private String title;
    private String caption;
    private int rank;
    private long count;

    public String formatCount() {
        String postfix;
        long value;
        // Integer division truncates: 1,500,000 gives "1M", 2,999 gives "2k" and 999 gives "999B".
        // A negative count passes neither check, so -2000 gives "-2000B".
        if (count / 1000000 > 0) {
            postfix = "M";
            value = count / 1000000;
        } else if (count / 1000 > 0) {
            postfix = "k";
            value = count / 1000;
        } else {
            postfix = "B";
            value = count;
        }
        return value + postfix;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public int getRank() {
        return rank;
    }
}
