/*
 * Local copy of a group's details that can pass between Android components as a Parcelable. Coded
 * fields are stored as raw ints or text and decoded when read: getGroupJoinType maps groupStatus,
 * getGroupSportType maps groupType and getIdentityType maps userRole onto the byte constants.
 * groupImages is a comma-separated string and groupImageList is its split form, which
 * getGroupImageList builds lazily and refreshInfo rebuilds. writeToParcel and CREATOR must handle
 * the same fields in the same order.
 */
package com.quasanor.VRSport.httpbean.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 团队在本地的实体类
 */
public class GroupInfo implements Parcelable {
    public static final byte IDENTITY_TYPE_LEADER = 0;//团长
    public static final byte IDENTITY_TYPE_DEPUTY = 1;//副团长
    public static final byte IDENTITY_TYPE_MEMBER = 10;//普通成员
    public static final byte IDENTITY_TYPE_ELITE = 11;//精英成员
    public static final byte IDENTITY_TYPE_TOURIST = -1;//游客

    public static final byte GROUP_HAS_DISSOLVE = 0;//团队已被解散

    public static final byte GROUP_JOIN_TYPE_OPEN = 1;//开放群
    public static final byte GROUP_JOIN_TYPE_AUDIT = 2;//审核群
    public static final byte GROUP_JOIN_TYPE_KEY = 3;//密钥群

    public static final byte GROUP_SPORT_TYPE_RUN = 0;//跑步
    public static final byte GROUP_SPORT_TYPE_RIDING = 1;//骑行
    public static final byte GROUP_SPORT_TYPE_ROWING = 2;//漂流

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three ints, thirteen
     * strings, then the list. Reordering or adding a field on only one side shifts every later
     * value.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.groupMeas = in.readInt();
            groupInfo.groupProve = in.readInt();
            groupInfo.groupStatus = in.readInt();
            groupInfo.groupId = in.readString();
            groupInfo.groupName = in.readString();
            groupInfo.groupLogo = in.readString();
            groupInfo.groupCode = in.readString();
            groupInfo.distance = in.readString();
            groupInfo.groupLocation = in.readString();
            groupInfo.groupSummary = in.readString();
            groupInfo.hasJoinNum = in.readString();
            groupInfo.groupType = in.readString();
            groupInfo.userRole = in.readString();
            groupInfo.groupKey = in.readString();
            groupInfo.reviewNum = in.readString();
            groupInfo.groupImages = in.readString();
            // readArrayList rebuilds the list with the String class loader; a null written by
            // writeList comes back as null, and getGroupImageList then rebuilds the list from
            // groupImages.
            groupInfo.groupImageList = in.readArrayList(String.class.getClassLoader());
            return groupInfo;
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    /**
     * 团队人数上限
     */
    private int groupMeas;
    /**
     * 是否认证
     */
    private int groupProve;
    /**
     * 团队加组状态
     */
    private int groupStatus;
    /**
     * 团队id
     */
    private String groupId;
    /**
     * 团队名称
     */
    private String groupName;
    /**
     * 团队logo
     */
    private String groupLogo;
    /**
     * 团队邀请码
     */
    private String groupCode;
    /**
     * 距离
     */
    private String distance;
    /**
     * 团队所在位置
     */
    private String groupLocation;
    /**
     * 团队介绍
     */
    private String groupSummary;
    /**
     * 已加入团队成员数目
     */
    private String hasJoinNum;
    /**
     * 团队类型
     */
    private String groupType;
    /**
     * 用户角色
     */
    private String userRole;

    private String groupKey;//团队密钥
    private String reviewNum;//团队审核数目
    private String groupImages;//团队头图
    private List<String> groupImageList;//团队头图的列表

    private String getGroupImages() {
        return groupImages;
    }

    /**
     * Refills the existing list in place when there is one, so a caller still holding the list
     * from getGroupImageList sees the new entries. For example, "a.jpg,b.jpg" leaves two entries,
     * while null or "" leaves the list empty.
     */
    private void setGroupImageList(String groupImages) {
        // split drops trailing empty strings, so "a,b," gives two entries, but ",a" keeps a
        // leading empty entry.
        String[] temp = TextUtils.isEmpty(groupImages) ? new String[0] : groupImages.split(",");
        if (groupImageList == null) {
            groupImageList = new ArrayList<>(temp.length);
        } else {
            groupImageList.clear();
        }
        if (!TextUtils.isEmpty(groupImages)) {
            Collections.addAll(groupImageList, temp);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDistance() {
        return distance;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Splits groupImages only on the first call when no list exists yet, then returns that same
     * cached list object, so a caller's edits to it change this instance.
     */
    public List<String> getGroupImageList() {
        if (groupImageList == null) {
            if (TextUtils.isEmpty(groupImages)) {
                groupImageList = new ArrayList<>(0);
            } else {
                String[] temp = groupImages.split(",");
                groupImageList = new ArrayList<>(temp.length);
                Collections.addAll(groupImageList, temp);
            }
        }
        return groupImageList;
    }

    public String getGroupIntroduce() {
        return groupSummary;
    }

    /**
     * groupStatus values 1, 2 and 3 equal the join-type constants and pass through unchanged; any
     * other value, such as 0 or 4, becomes GROUP_HAS_DISSOLVE.
     */
    public byte getGroupJoinType() {
        switch (groupStatus) {
            case 1:
                return GROUP_JOIN_TYPE_OPEN;
            case 2:
                return GROUP_JOIN_TYPE_AUDIT;
            case 3:
                return GROUP_JOIN_TYPE_KEY;
            default:
                return GROUP_HAS_DISSOLVE;
        }
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getGroupLocation() {
        return groupLocation;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public String getGroupMemberNum() {
        return hasJoinNum;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * A String switch throws NullPointerException when groupType is null; "0" and "1" map to run
     * and riding, and every other text maps to rowing.
     */
    public byte getGroupSportType() {
        switch (groupType) {
            case "0":
                return GROUP_SPORT_TYPE_RUN;
            case "1":
                return GROUP_SPORT_TYPE_RIDING;
            default:
                return GROUP_SPORT_TYPE_ROWING;
        }
    }

    /**
     * A String switch throws NullPointerException when userRole is null. The empty string that
     * setIdentityType(-1) stores falls to the default case and returns -1, the same value as
     * IDENTITY_TYPE_TOURIST.
     */
    public byte getIdentityType() {
        switch (userRole) {
            case "0":
                return IDENTITY_TYPE_LEADER;
            case "1":
                return IDENTITY_TYPE_DEPUTY;
            case "10":
                return IDENTITY_TYPE_MEMBER;
            case "11":
                return IDENTITY_TYPE_ELITE;
            default:
                return -1;
        }
    }

    public int getMemberLimit() {
        return groupMeas;
    }

    public String getReviewNum() {
        return reviewNum;
    }

    /**
     * True only for "0" or "1", the leader and deputy roles; throws NullPointerException when
     * userRole is null.
     */
    public boolean hasManagePermission() {
        return userRole.equals("0") || userRole.equals("1");
    }

    public boolean isCompany() {
        return groupProve == 1;
    }

    /**
     * Copies the editable fields from info but keeps this instance's groupId, groupCode,
     * groupProve, distance, hasJoinNum, userRole and reviewNum. Passing null or this instance
     * itself does nothing.
     */
    public void refreshInfo(GroupInfo info) {
        if (info != null && info != this) {
            this.groupMeas = info.getMemberLimit();
            this.groupStatus = info.getGroupJoinType();
            this.groupName = info.getGroupName();
            this.groupLogo = info.getGroupLogo();
            this.groupLocation = info.getGroupLocation();
            this.groupSummary = info.getGroupIntroduce();
            // groupType is rebuilt from the decoded byte, so an info groupType of "5" arrives here
            // as "2". A null groupType in info throws at this point, after the earlier fields have
            // already been overwritten.
            this.groupType = String.valueOf(info.getGroupSportType());
            this.groupKey = info.getGroupKey();
            this.groupImages = info.getGroupImages();
            setGroupImageList(info.getGroupImages());
        }
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setGroupMemberNum(int groupMemberNum) {
        this.hasJoinNum = String.valueOf(groupMemberNum);
    }

    /**
     * Only the five identity constants change userRole, and any other byte leaves it untouched. -1
     * stores an empty string, which getIdentityType maps back to -1 and hasManagePermission
     * reports as false.
     */
    public void setIdentityType(byte identityType) {
        switch (identityType) {
            case 0:
                userRole = "0";
                break;
            case 1:
                userRole = "1";
                break;
            case 10:
                userRole = "10";
                break;
            case 11:
                userRole = "11";
                break;
            case -1:
                userRole = "";
                break;
        }
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = String.valueOf(reviewNum);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupMeas);
        dest.writeInt(this.groupProve);
        dest.writeInt(this.groupStatus);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.groupLogo);
        dest.writeString(this.groupCode);
        dest.writeString(this.distance);
        dest.writeString(this.groupLocation);
        dest.writeString(this.groupSummary);
        dest.writeString(this.hasJoinNum);
        dest.writeString(this.groupType);
        dest.writeString(this.userRole);
        dest.writeString(this.groupKey);
        dest.writeString(this.reviewNum);
        dest.writeString(this.groupImages);
        dest.writeList(this.groupImageList);
    }
}
