/*
 * Gson-mapped reply body that implements the framework's Result contract. Success is decided by
 * the "result" string, and "msg" carries a payload of the generic type T. The extra optional
 * fields (user, ranking, growth, step and distance totals) are filled only when the reply includes
 * those keys.
 */
package com.quasanor.VRSport.http;

import android.text.TextUtils;

import com.quasanor.VRSport.httpbean.SignlistInfo;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.find.AskInfoRankingInfo;
import com.google.gson.annotations.SerializedName;
import com.solrolin.framework.Result;

public class BaseResponse<T> implements Result<T> {

    /**
     * Its type depends on the endpoint; getMessage only works when it arrives as a string.
     */
    @SerializedName("msg")
    protected T msg;

    @SerializedName("result")
    protected String result;

    /**
     * Not annotated; the value comes through setTimestamp from the Result interface.
     */
    protected long timestamp;

    public T getMsg() {
        return msg;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isSuccess() {
        // Exact, case-sensitive match. A missing result (null) counts as failure.
        return "success".equals(result);
    }

    @Override
    public String getMessage() {
        // Casts msg to String, so a non-string payload throws ClassCastException here.
        return (String) msg;
    }

    public long getTimestamp() {
        return timestamp;
    }
    @SerializedName("userMsg")
    private T userMsg;

    public T getUserMsg() {
        return userMsg;
    }

    @SerializedName("user")
    private UserInfo user;

    @SerializedName("checkOwner")
    private SignlistInfo checkOwner;

    @SerializedName("askOwner")
    private AskInfoRankingInfo askOwner;

    public UserInfo getUser() {
        return user;
    }

    public SignlistInfo getCheckOwner() {
        return checkOwner;
    }

    public AskInfoRankingInfo getAskOwner() {
        return askOwner;
    }


    @SerializedName("growth")
    private String growth;
    public String getGrowth() {
        // Null or empty returns null. Otherwise the text is parsed as an int: "5" returns "5",
        // while "0" or "-3" return null. Non-numeric text throws NumberFormatException.
        if( TextUtils.isEmpty(growth) ){
            return null;
        }else {
            int growthDay=Integer.valueOf(growth);
            if(growthDay>0){
                return growth;
            }else {
                return null;
            }

        }
    }


    @SerializedName("param")
    private String param;

    public String getParam() {
        return param;
    }

    /**
     * Stays 0 when the reply has no stepCount key.
     */
    @SerializedName("stepCount")
    private int stepCount;
    /**
     * 计步的步数
     * @return
     */
    public int getStepCount() {
        return stepCount;
    }


    @SerializedName("ridingKm")
    private double ridingKm;

    public double getRidingKm() {
        return ridingKm;
    }

    @SerializedName("totalKm")
    private double totalKm;

    public double getTotalKm() {
        return totalKm;
    }

    @SerializedName("totalCal")
    private double totalCal;

    public double getTotalCal() {
        return totalCal;
    }

    @SerializedName("leadingData")
    private String leadingData;

    public String getLeadingData() {
        return leadingData;
    }
}
