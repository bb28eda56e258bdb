/*
 * Holds one club-and-user record, with the club and user ids, the user's name and logo, and a
 * MyDate, and moves it between Android components as a Parcelable. Only the CREATOR sets the
 * fields, and it reads them in the order writeToParcel writes them: four strings, then the date.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.quasanor.VRSport.httpbean.MyDate;

public class ClubBlackUserInfo implements Parcelable {

    private String clubId;
    private String userId;
    private String userName;
    private String userLogo;
    /**
     * Read back through MyDate's class loader; a null date is written as a null marker and comes
     * back as null.
     */
    private MyDate kickedoutDate;

    public String getClubId() {
        return clubId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public MyDate getKickedOutDate() {
        return kickedoutDate;
    }

    public static final Creator<ClubBlackUserInfo> CREATOR = new Creator<ClubBlackUserInfo>() {
        @Override
        public ClubBlackUserInfo createFromParcel(Parcel source) {
            ClubBlackUserInfo item = new ClubBlackUserInfo();

            item.clubId = source.readString();
            item.userId = source.readString();
            item.userName = source.readString();
            item.userLogo = source.readString();
            item.kickedoutDate = source.readParcelable(MyDate.class.getClassLoader());

            return item;
        }

        @Override
        public ClubBlackUserInfo[] newArray(int size) {
            return new ClubBlackUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(clubId);
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userLogo);
        // The fixed return-value flag goes to the date's own writer, not the caller's flags; this
        // write stays last so it lines up with the last read in createFromParcel.
        parcel.writeParcelable(kickedoutDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
