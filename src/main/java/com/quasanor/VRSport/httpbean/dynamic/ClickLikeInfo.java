/*
 * Holds one record tied to a dynamic id: the user id, nickname, logo path and creation date,
 * exposed through getters whose names differ from the fields (getUserId reads upvoteUserId,
 * getHeadPath reads userLogo). The class has no setters, so within it only CREATOR assigns the
 * fields, rebuilding them from a Parcel in the same order writeToParcel wrote them.
 */
package com.quasanor.VRSport.httpbean.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.quasanor.VRSport.httpbean.MyDate;

public class ClickLikeInfo implements Parcelable {

    private int dynamicId;
    private String upvoteUserId;
    private String userNickName;
    private String userLogo;
    private MyDate createDate;

    public int getDynamicId() {
        return dynamicId;
    }

    public String getUserId() {
        return upvoteUserId;
    }

    public String getNickName() {
        return userNickName;
    }

    public String getHeadPath() {
        return userLogo;
    }

    public MyDate getCreateDate() {
        return createDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout: createFromParcel reads in the same
        // sequence, so adding or reordering a field means changing both methods.
        dest.writeInt(this.dynamicId);
        dest.writeString(this.upvoteUserId);
        dest.writeString(this.userNickName);
        dest.writeString(this.userLogo);
        dest.writeParcelable(this.createDate, 0);
    }

    public static final Creator<ClickLikeInfo> CREATOR = new Creator<ClickLikeInfo>() {
        @Override
        public ClickLikeInfo createFromParcel(Parcel source) {
            ClickLikeInfo info = new ClickLikeInfo();
            info.dynamicId = source.readInt();
            info.upvoteUserId = source.readString();
            info.userNickName = source.readString();
            info.userLogo = source.readString();
            // MyDate's class loader lets the parcel find MyDate's CREATOR; a null createDate
            // written above comes back as null.
            info.createDate = source.readParcelable(MyDate.class.getClassLoader());
            return info;
        }

        @Override
        public ClickLikeInfo[] newArray(int size) {
            return new ClickLikeInfo[size];
        }
    };
}
