/*
 * Bundles one club-and-user record as a Parcelable: three int message values, the request phone
 * and name strings, the user's name, sex, age and logo strings, and an ask date. writeToParcel
 * lays out the three ints, eight strings and the date, and the CREATOR reads them back in that
 * same order.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.quasanor.VRSport.httpbean.MyDate;

public class ClubExamineInfo implements Parcelable {

    private int msgRead;
    private int msgRole;
    private int msgReview;
    private String clubId;
    private String userId;

    public int getMsgRead() {
        return msgRead;
    }

    public int getMsgRole() {
        return msgRole;
    }

    public int getMsgReview() {
        return msgReview;
    }

    public String getClubId() {
        return clubId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMsgPhone() {
        return msgPhone;
    }

    public String getMsgName() {
        return msgName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getUserAge() {
        return userAge;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public MyDate getMsgAskDate() {
        return msgAskDate;
    }

    /**
     * These fields are declared after the getters but still take part in the parcel layout, in the
     * string slots after userId.
     */
    private String msgPhone;
    private String msgName;
    private String userName;
    private String userSex;
    private String userAge;
    private String userLogo;
    private MyDate msgAskDate;

    public static final Creator<ClubExamineInfo> CREATOR = new Creator<ClubExamineInfo>() {
        @Override
        public ClubExamineInfo createFromParcel(Parcel source) {
            ClubExamineInfo item = new ClubExamineInfo();
            // The three ints must be read first because writeToParcel writes them first; the
            // parcel records only positions, not field names.
            item.msgRead = source.readInt();
            item.msgRole = source.readInt();
            item.msgReview = source.readInt();
            item.clubId = source.readString();
            item.userId = source.readString();
            item.msgPhone = source.readString();
            item.msgName =source.readString();
            item.userName = source.readString();
            item.userSex = source.readString();
            item.userAge = source.readString();
            item.userLogo = source.readString();
            // MyDate's class loader is passed so the nested object's class can be found; a null
            // date comes back as null.
            item.msgAskDate = source.readParcelable(MyDate.class.getClassLoader());

            return item;
        }

        @Override
        public ClubExamineInfo[] newArray(int size) {
            return new ClubExamineInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is the contract for createFromParcel: ints, then the strings from clubId
        // to userLogo, then the date.
        parcel.writeInt(msgRead);
        parcel.writeInt(msgRole);
        parcel.writeInt(msgReview);
        parcel.writeString(clubId);
        parcel.writeString(userId);
        parcel.writeString(msgPhone);
        parcel.writeString(msgName);
        parcel.writeString(userName);
        parcel.writeString(userSex);
        parcel.writeString(userAge);
        parcel.writeString(userLogo);
        parcel.writeParcelable(msgAskDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
