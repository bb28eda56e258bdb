package com.quasanor.VRSport.http;

import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse<T> extends BaseResponse<T>{

    @SerializedName("communityMsg")
    private List<DynamicInfo> communityMsgs;

    @SerializedName("clubMsg")
    private List<ClubInfo> clubMsgs;

    public List<DynamicInfo> getCommunityMsgs() {
        return communityMsgs;
    }

    public List<ClubInfo> getClubMsgs(){
        return clubMsgs;
    }
}
