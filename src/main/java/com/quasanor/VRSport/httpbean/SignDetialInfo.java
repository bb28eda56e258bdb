/*
 * A read-only check-in for one day of a month. It is Serializable, like its MyDate field, so
 * SignInfo's list of these can be serialized.
 */
package com.quasanor.VRSport.httpbean;

import java.io.Serializable;

/**
 * 某一天的签到信息
 */
public class SignDetialInfo implements Serializable {
    /**
     * 签到的日期(当月第几天)
     */
    private int day;
    /**
     * 签到时填写的内容
     */
    private String message;
    /**
     * 签到时间
     */
    private MyDate createDate;

    public int getDay() {
        return day;
    }

    public String getMessage() {
        return message;
    }

    public MyDate getCreateDate() {
        return createDate;
    }
}
