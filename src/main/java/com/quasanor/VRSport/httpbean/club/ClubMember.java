/*
 * Holds one club member record as a Parcelable: an int role, a summary, ids, the user's name, sex,
 * age and logo strings, and a join date. The layout is the int, seven strings and then the MyDate,
 * and the CREATOR reads them in that same sequence.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.quasanor.VRSport.httpbean.MyDate;

public class ClubMember implements Parcelable {

    private int clubRole;
    private String summary;
    private String clubId;
    private String userId;
    private String userName;
    private String userSex;
    /**
     * The age is kept as a string as received, so nothing checks that it is a number.
     */
    private String userAge;
    private String userLogo;

    public int getClubRole() {
        return clubRole;
    }

    public String getSummary() {
        return summary;
    }

    public String getClubId() {
        return clubId;
    }

    public String getUserId() {
        return userId;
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

    public MyDate getJoinDate() {
        return joinDate;
    }

    /**
     * Declared after the getters but parcelled last; MyDate must itself be Parcelable for the
     * nested write and read.
     */
    private MyDate joinDate;

    public static final Creator<ClubMember> CREATOR = new Creator<ClubMember>() {
        @Override
        public ClubMember createFromParcel(Parcel source) {
            ClubMember item = new ClubMember();
            item.clubRole = source.readInt();
            item.summary = source.readString();
            item.clubId = source.readString();
            item.userId = source.readString();
            item.userName = source.readString();
            item.userSex = source.readString();
            item.userAge = source.readString();
            item.userLogo = source.readString();
            // Read with MyDate's class loader; a null date written by writeToParcel comes back as
            // null.
            item.joinDate = source.readParcelable(MyDate.class.getClassLoader());

            return item;
        }

        @Override
        public ClubMember[] newArray(int size) {
            return new ClubMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep the same order as createFromParcel; reordering only one side would, for example,
        // put clubId's text into summary.
        parcel.writeInt(clubRole);
        parcel.writeString(summary);
        parcel.writeString(clubId);
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userSex);
        parcel.writeString(userAge);
        parcel.writeString(userLogo);
        parcel.writeParcelable(joinDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

}
