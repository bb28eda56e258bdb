/*
 * Holds one ranking entry as a Parcelable: the rank, a step count, a riding amount as a double,
 * and the user's id, nickname and logo. The parcel layout is two ints, a double and three strings,
 * and createFromParcel reads them in that order.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubRankingInfo implements Parcelable {

    private int ranking;
    private int userStepCount;
    /**
     * This is a double, not an int, so it needs readDouble and writeDouble; reading this slot with
     * readInt would misread it and every field after it.
     */
    private double userRidingCount;
    private String userId;
    private String userNickName;
    private String userLogo;

    public int getRanking() {
        return ranking;
    }

    public int getUserStepCount() {
        return userStepCount;
    }

    public double getUserRidingCount() {
        return userRidingCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public static final Creator<ClubRankingInfo> CREATOR = new Creator<ClubRankingInfo>() {
        @Override
        public ClubRankingInfo createFromParcel(Parcel source) {
            ClubRankingInfo item = new ClubRankingInfo();
            item.ranking = source.readInt();
            item.userStepCount = source.readInt();
            item.userRidingCount = source.readDouble();
            item.userId = source.readString();
            item.userNickName = source.readString();
            item.userLogo = source.readString();

            return item;
        }

        @Override
        public ClubRankingInfo[] newArray(int size) {
            return new ClubRankingInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match createFromParcel exactly, since the parcel keeps only positions.
        parcel.writeInt(ranking);
        parcel.writeInt(userStepCount);
        parcel.writeDouble(userRidingCount);
        parcel.writeString(userId);
        parcel.writeString(userNickName);
        parcel.writeString(userLogo);
    }

}
