/*
 * A read-only month of check-ins. The ArrayList field type and its Serializable SignDetialInfo
 * elements keep the whole object serializable.
 */
package com.quasanor.VRSport.httpbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个月的签到信息 (request 122)
 */
public class SignInfo implements Serializable {
    /**
     * 累计签到天数
     */
    private int total;
    /**
     * 连续签到天数
     */
    private int constant;
    /**
     * 本月已签到的每一天
     */
    private ArrayList<SignDetialInfo> checkedDay;

    public int getTotal() {
        return total;
    }

    public int getConstant() {
        return constant;
    }

    public ArrayList<SignDetialInfo> getCheckedDay() {
        return checkedDay;
    }
}
