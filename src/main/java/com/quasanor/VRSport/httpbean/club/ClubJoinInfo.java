/*
 * Carries an int role and a joined flag as a Parcelable, both written as ints.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubJoinInfo implements Parcelable {

    private int Role;
    private boolean isJoin;

    public int getRole() {
        return Role;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public static final Creator<ClubJoinInfo> CREATOR = new Creator<ClubJoinInfo>() {
        @Override
        public ClubJoinInfo createFromParcel(Parcel source) {
            ClubJoinInfo item = new ClubJoinInfo();
            item.Role = source.readInt();
            // The boolean travels as an int: 1 means true, and any other value read here, such as
            // 0 or 2, gives false.
            item.isJoin = (source.readInt() == 1);
            return item;
        }
        @Override
        public ClubJoinInfo[] newArray(int size) {
            return new ClubJoinInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(Role);
        // Writes 1 for true and 0 for false, matching the == 1 test in createFromParcel.
        parcel.writeInt((isJoin ? 1 : 0));
    }
}
