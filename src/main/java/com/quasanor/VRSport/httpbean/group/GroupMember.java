/*
 * Parcelable record of one group member: an int role plus the group id and several user strings.
 * getIdentityType maps the role onto GroupInfo's identity constants, and isMale reads the sex
 * string. CREATOR must read the fields in the order writeToParcel writes them: one int, then six
 * strings.
 */
package com.quasanor.VRSport.httpbean.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 团队成员实体类
 */
public class GroupMember implements Parcelable {
    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            GroupMember groupMember = new GroupMember();
            groupMember.groupRole = in.readInt();
            groupMember.groupId = in.readString();
            groupMember.userLogo = in.readString();
            groupMember.userId = in.readString();
            groupMember.userNickname = in.readString();
            groupMember.userSex = in.readString();
            groupMember.userAge = in.readString();
            return groupMember;
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

    private int groupRole;
    private String groupId;
    private String userLogo;
    private String userId;
    private String userNickname;
    private String userSex;
    private String userAge;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Role values 0, 1, 10 and 11 return the GroupInfo constant with the same number; any other
     * int, for example 2, returns -1, the tourist value. The byte constants work as int case
     * labels because they widen to int.
     */
    public byte getIdentityType() {
        switch (groupRole) {
            case GroupInfo.IDENTITY_TYPE_LEADER:
                return GroupInfo.IDENTITY_TYPE_LEADER;
            case GroupInfo.IDENTITY_TYPE_DEPUTY:
                return GroupInfo.IDENTITY_TYPE_DEPUTY;
            case GroupInfo.IDENTITY_TYPE_MEMBER:
                return GroupInfo.IDENTITY_TYPE_MEMBER;
            case GroupInfo.IDENTITY_TYPE_ELITE:
                return GroupInfo.IDENTITY_TYPE_ELITE;
            default:
                return -1;
        }
    }

    public String getUserAge() {
        return userAge;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserNickname() {
        return userNickname;
    }

    /**
     * True only for the exact text "1"; any other value is false, and a null userSex throws
     * NullPointerException.
     */
    public boolean isMale() {
        return userSex.equals("1");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupRole);
        dest.writeString(this.groupId);
        dest.writeString(this.userLogo);
        dest.writeString(this.userId);
        dest.writeString(this.userNickname);
        dest.writeString(this.userSex);
        dest.writeString(this.userAge);
    }
}
