/*
 * Extends the base reply with community and club lists and activity totals, for endpoints that
 * return collections.
 */
package com.quasanor.VRSport.http;

import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse<T> extends BaseResponse<T>{

    /**
     * Gson fills the list from the "communityMsg" key; it stays null when the key is absent.
     */
    @SerializedName("communityMsg")
    private List<DynamicInfo> communityMsgs;

    @SerializedName("clubMsg")
    private List<ClubInfo> clubMsgs;

    /**
     * Fields without SerializedName are matched by their own names, e.g. a "totalMileage" key.
     */
    private String totalMileage;

    private double totalTime;

    private double totalCalorie;

    private String medals;

    public String getTotalMileage() {
        return totalMileage;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getTotalCalorie() {
        return totalCalorie;
    }

    public String getMedals() {
        return medals;
    }

    public List<DynamicInfo> getCommunityMsgs() {
        return communityMsgs;
    }

    public List<ClubInfo> getClubMsgs(){
        return clubMsgs;
    }
}
