/*
 * Describes one club as an Android Parcelable, with its name, type, summary, position and region
 * strings, image links, ids and one int. The layout is that int followed by eighteen strings, with
 * no nested objects, so every field is a plain readInt or readString. createFromParcel and
 * writeToParcel must list the fields in the same order, and a new field has to be added to both at
 * the same position.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubInfo implements Parcelable {

    /**
     * Parcelled as the very first value, ahead of all the strings.
     */
    private int clubMeas;
    private String clubId;
    private String clubName;
    private String clubType;
    private String clubSummary;
    private String clubNum;
    private String distance;
    /**
     * Coordinates and distance are kept as strings, so callers must parse them before doing
     * arithmetic; a null or empty value reaches them unchanged.
     */
    private String clubLongitude;
    private String clubLatitude;
    private String clubLocation;
    private String clubCode;
    private String userId;
    private String clubLogo;
    private String clubImage;
    private String clubRankUrl;

    public String getClubId() {
        return clubId;
    }

    public String getClubName() {
        return clubName;
    }

    public String getClubType() {
        return clubType;
    }

    public String getClubSummary() {
        return clubSummary;
    }

    public String getClubNum() {
        return clubNum;
    }

    public String getDistance() {
        return distance;
    }

    public String getClubLongitude() {
        return clubLongitude;
    }

    public String getClubLatitude() {
        return clubLatitude;
    }

    public String getClubLocation() {
        return clubLocation;
    }

    public String getClubCode() {
        return clubCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getClubLogo() {
        return clubLogo;
    }

    public String getClubImage() {
        return clubImage;
    }

    public String getClubRankUrl() {
        return clubRankUrl;
    }

    public String getClubProvince() {
        return clubProvince;
    }

    public String getClubCity() {
        return clubCity;
    }

    public String getClubDistrict() {
        return clubDistrict;
    }

    public String getClubCreaterUserId() {
        return clubCreaterUserId;
    }

    /**
     * Declared after the getters but parcelled last, in this order, after clubRankUrl.
     */
    private String clubProvince;
    private String clubCity;
    private String clubDistrict;
    private String clubCreaterUserId;

    public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
        @Override
        public ClubInfo createFromParcel(Parcel source) {
            ClubInfo item = new ClubInfo();
            // The single int is read first to match writeToParcel. Each readString after it takes
            // the next string slot, so one missing or extra read shifts every later field.
            item.clubMeas = source.readInt();
            item.clubId = source.readString();
            item.clubName = source.readString();
            item.clubType =source.readString();
            item.clubSummary = source.readString();
            item.clubNum = source.readString();
            item.distance = source.readString();
            item.clubLongitude = source.readString();
            item.clubLatitude = source.readString();
            item.clubLocation = source.readString();
            item.clubCode = source.readString();
            item.userId = source.readString();
            item.clubLogo = source.readString();
            item.clubImage = source.readString();
            item.clubRankUrl = source.readString();
            item.clubProvince = source.readString();
            item.clubCity = source.readString();
            item.clubDistrict = source.readString();
            item.clubCreaterUserId = source.readString();
            return item;
        }
        @Override
        public ClubInfo[] newArray(int size) {
            return new ClubInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null and readString returns null for it, so a club with unset fields
        // still round-trips.
        parcel.writeInt(clubMeas);
        parcel.writeString(clubId);
        parcel.writeString(clubName);
        parcel.writeString(clubType);
        parcel.writeString(clubSummary);
        parcel.writeString(clubNum);
        parcel.writeString(distance);
        parcel.writeString(clubLongitude);
        parcel.writeString(clubLatitude);
        parcel.writeString(clubLocation);
        parcel.writeString(clubCode);
        parcel.writeString(userId);
        parcel.writeString(clubLogo);
        parcel.writeString(clubImage);
        parcel.writeString(clubRankUrl);
        parcel.writeString(clubProvince);
        parcel.writeString(clubCity);
        parcel.writeString(clubDistrict);
        parcel.writeString(clubCreaterUserId);
    }

}
