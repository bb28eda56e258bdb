package com.quasanor.VRSport.httpbean;

/**
 * 服务器保存后返回的运动记录 (requests 26 and 27). endDateFormat is the end date the record was
 * sent with, which keys the local SportRecord row to delete once it is uploaded.
 */
public class SportRecord {
    /**
     * 骑行里程(千米)
     */
    private double cyclingDistance;
    /**
     * 结束时间
     */
    private String endDateFormat;

    public double getCyclingDistance() {
        return cyclingDistance;
    }

    public String getEndDateFormat() {
        return endDateFormat;
    }
}
