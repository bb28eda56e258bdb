/*
 * Mutable holder for one record entry that pairs a MyDate timestamp with an event string and two
 * int values, exposed through plain getters and setters. Until setCreateDate runs, getCreateDate
 * returns null, and both ints start at 0.
 */
package com.quasanor.VRSport.httpbean.find;

import com.quasanor.VRSport.httpbean.MyDate;

/**
 * 成长记录信息的实体类
 */
public class GrowthRecordInfo {
    /**
     * 记录创建的时间日期类
     */
    private MyDate createDate;
    /**
     * 成长事件的字符串
     */
    private String growthEvent;
    /**
     * 收益的整型
     */
    private int incomeValue;
    /**
     * 新的成长值的整型
     */
    private int newGrowthValue;

    /**
     * Returns the same MyDate reference that was passed to the setter, not a copy.
     */
    public MyDate getCreateDate() {
        return createDate;
    }

    public String getGrowthEvent() {
        return growthEvent;
    }

    public int getIncomeValue() {
        return incomeValue;
    }

    public int getNewGrowthValue() {
        return newGrowthValue;
    }

    public void setCreateDate(MyDate createDate) {
        this.createDate = createDate;
    }

    public void setGrowthEvent(String growthEvent) {
        this.growthEvent = growthEvent;
    }

    public void setIncomeValue(int incomeValue) {
        this.incomeValue = incomeValue;
    }

    public void setNewGrowthValue(int newGrowthValue) {
        this.newGrowthValue = newGrowthValue;
    }
}
