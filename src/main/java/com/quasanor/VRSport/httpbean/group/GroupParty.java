/*
 * Parcelable record of a group activity with text fields, three MyDate times and two
 * comma-separated strings that become lists on first use. addHasJoinNum and subtractHasJoinNum
 * parse the joined count and write it back as text, getStartAndEndTime formats the start and end
 * dates, and the join state is read and written through getJoinType and setJoinType using the
 * JOIN_STATE_ values. CREATOR reads two ints, twenty-one strings, three parcelables and two string
 * lists in the order writeToParcel writes them.
 */
package com.quasanor.VRSport.httpbean.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quasanor.VRSport.httpbean.MyDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 团队聚会实体类
 */
public class GroupParty implements Parcelable {
    /**
     * getLabelList splits activityLabel on commas without comparing the entries against these
     * label texts.
     */
    public static final String LABEL_TYPE_SPORT = "体育运动";
    public static final String LABEL_TYPE_OUTDOOR = "户外活动";
    public static final String LABEL_TYPE_ENTERTAIN = "休闲娱乐";
    public static final String LABEL_TYPE_STUDY = "学习提升";
    public static final String LABEL_TYPE_COMMONWEAL = "爱心公益";
    public static final String LABEL_TYPE_OTHER = "其他活动";
    public static final int JOIN_STATE_NO_ENROLL = 0;//用户没有报名
    public static final int JOIN_STATE_HAS_ENROLL = 1;//用户已经报名
    /**
     * hasFinish tests userStatus against the literal 2, the same value as this constant.
     */
    public static final int JOIN_STATE_HAS_FINISH = 2;//用户已报名并聚会完成

    public static final Creator<GroupParty> CREATOR = new Creator<GroupParty>() {
        @Override
        public GroupParty createFromParcel(Parcel in) {
            GroupParty groupParty = new GroupParty();
            groupParty.activityDuration = in.readInt();
            groupParty.userStatus = in.readInt();

            groupParty.activityId = in.readString();
            groupParty.activityAuthor = in.readString();
            groupParty.activityName = in.readString();
            groupParty.activitySummary = in.readString();
            groupParty.activityLocation = in.readString();
            groupParty.activityLongitude = in.readString();
            groupParty.activityLatitude = in.readString();
            groupParty.activityLabel = in.readString();

            groupParty.activityLogo = in.readString();
            groupParty.activityImage = in.readString();
            groupParty.activityProvince = in.readString();
            groupParty.activityCity = in.readString();
            groupParty.activityDistrict = in.readString();
            groupParty.authorName = in.readString();
            groupParty.authorLogo = in.readString();
            groupParty.authorAge = in.readString();
            groupParty.authorSex = in.readString();
            groupParty.groupId = in.readString();
            groupParty.hasJoinNum = in.readString();
            groupParty.isReview = in.readString();
            groupParty.userId = in.readString();

            // Each MyDate is read with its own class loader; a null written by writeParcelable
            // comes back as null.
            groupParty.activityStartDate = in.readParcelable(MyDate.class.getClassLoader());
            groupParty.activityEndDate = in.readParcelable(MyDate.class.getClassLoader());
            groupParty.createDate = in.readParcelable(MyDate.class.getClassLoader());

            // createStringArrayList returns null when null was written, so getLabelList and
            // getImgList then rebuild their lists from the comma strings on first call.
            groupParty.labelList = in.createStringArrayList();
            groupParty.imgList = in.createStringArrayList();
            return groupParty;
        }

        @Override
        public GroupParty[] newArray(int size) {
            return new GroupParty[size];
        }
    };

    /**
     * 活动时长
     */
    private int activityDuration;
    /**
     * 是否参与
     */
    private int userStatus;
    /**
     * 活动id
     */
    private String activityId;
    /**
     * 发起者
     */
    private String activityAuthor;
    /**
     * 活动名称
     */
    private String activityName;
    /**
     * 活动简介
     */
    private String activitySummary;
    /**
     * 活动地点
     */
    private String activityLocation;
    /**
     * 活动经度
     */
    private String activityLongitude;
    /**
     * 活动纬度
     */
    private String activityLatitude;
    /**
     * 活动标签
     */
    private String activityLabel;
    /**
     * 活动logo
     */
    private String activityLogo;
    /**
     * 活动图片
     */
    private String activityImage;
    /**
     * 省
     */
    private String activityProvince;
    /**
     * 市
     */
    private String activityCity;
    /**
     * 县
     */
    private String activityDistrict;
    /**
     * 发起者的名字
     */
    private String authorName;
    /**
     * 发起者的logo
     */
    private String authorLogo;
    /**
     * 发起者的年纪
     */
    private String authorAge;
    /**
     * 发起者的性别
     */
    private String authorSex;
    /**
     * 群id
     */
    private String groupId;
    /**
     * 参加人数
     */
    private String hasJoinNum;
    /**
     * 是否需要审核
     */
    private String isReview;
    /**
     * 用户id
     */
    private String userId;

    private MyDate activityStartDate;//开始时间
    private MyDate activityEndDate;//结束时间
    private MyDate createDate;//发起时间
    private List<String> labelList;
    private ArrayList<String> imgList;

    /**
     * parseInt throws NumberFormatException when hasJoinNum is null, empty or not a number. For
     * example, "7" becomes "8", and Integer.MAX_VALUE wraps around to the int minimum.
     */
    public void addHasJoinNum() {
        int num = Integer.parseInt(this.hasJoinNum);
        this.hasJoinNum = String.valueOf(++num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHasJoinNum() {
        return hasJoinNum;
    }

    /**
     * Splits activityImage once and returns the cached list itself, so a caller's edits persist.
     * For example, "a.jpg,b.jpg" gives two entries, and null or "" gives an empty list.
     */
    public ArrayList<String> getImgList() {
        if (imgList == null) {
            if (TextUtils.isEmpty(activityImage)) {
                imgList = new ArrayList<>(0);
            } else {
                String[] temp = activityImage.split(",");
                imgList = new ArrayList<>(temp.length);
                Collections.addAll(imgList, temp);
            }
        }
        return imgList;
    }

    public String getInitiatorAge() {
        return authorAge;
    }

    public String getInitiatorLogo() {
        return authorLogo;
    }

    public String getInitiatorName() {
        return authorName;
    }

    public String getInitiatorUserId() {
        return userId;
    }

    /**
     * Returns userStatus unchecked; callers compare it with the JOIN_STATE_ constants.
     */
    public int getJoinType() {
        return this.userStatus;
    }

    /**
     * Same lazy split as getImgList, applied to activityLabel; a trailing comma adds no empty
     * entry, but a leading comma does.
     */
    public List<String> getLabelList() {
        if (labelList == null) {
            if (TextUtils.isEmpty(activityLabel)) {
                labelList = new ArrayList<>(0);
            } else {
                String[] temp = activityLabel.split(",");
                labelList = new ArrayList<>(temp.length);
                Collections.addAll(labelList, temp);
            }
        }
        return labelList;
    }

    public MyDate getPartyEndTime() {
        return activityEndDate;
    }

    public String getPartyId() {
        return activityId;
    }

    public String getPartyIntroduce() {
        return activitySummary;
    }

    public String getPartyLatitude() {
        return activityLatitude;
    }

    public String getPartyLocation() {
        return this.activityLocation;
    }

    public String getPartyLogo() {
        return activityLogo;
    }

    public String getPartyLongitude() {
        return activityLongitude;
    }

    public String getPartyName() {
        return activityName;
    }

    public MyDate getPartyStartTime() {
        return activityStartDate;
    }

    /**
     * Formats each date with the pattern M/d H:mm, which gives month and day without leading zeros
     * and a 24-hour time, in the default locale and time zone, and joins the two with "-".
     * getTimeMillis is used as epoch milliseconds, and a null start or end date throws
     * NullPointerException.
     */
    public String getStartAndEndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d H:mm", Locale.getDefault());
        return sdf.format(new Date(activityStartDate.getTimeMillis())) + "-" + sdf.format(new Date(activityEndDate.getTimeMillis()));
    }

    public boolean hasFinish() {
        return userStatus == 2;
    }

    /**
     * True only for "2"; any other value, including "1", is false, and a null authorSex throws
     * NullPointerException.
     */
    public boolean isInitiatorFemale() {
        return authorSex.equals("2");
    }

    /**
     * Accepts any int; passing a JOIN_STATE_ value keeps hasFinish and getJoinType consistent.
     */
    public void setJoinType(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Uses the same parsing rules as addHasJoinNum; there is no floor, so "0" becomes "-1".
     */
    public void subtractHasJoinNum() {
        int num = Integer.parseInt(this.hasJoinNum);
        this.hasJoinNum = String.valueOf(--num);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ints go first, matching the first two reads in CREATOR.
        dest.writeInt(this.activityDuration);
        dest.writeInt(this.userStatus);
        dest.writeString(this.activityId);
        dest.writeString(this.activityAuthor);
        dest.writeString(this.activityName);
        dest.writeString(this.activitySummary);
        dest.writeString(this.activityLocation);
        dest.writeString(this.activityLongitude);
        dest.writeString(this.activityLatitude);
        dest.writeString(this.activityLabel);
        dest.writeString(this.activityLogo);
        dest.writeString(this.activityImage);
        dest.writeString(this.activityProvince);
        dest.writeString(this.activityCity);
        dest.writeString(this.activityDistrict);
        dest.writeString(this.authorName);
        dest.writeString(this.authorLogo);
        dest.writeString(this.authorAge);
        dest.writeString(this.authorSex);
        dest.writeString(this.groupId);
        dest.writeString(this.hasJoinNum);
        dest.writeString(this.isReview);
        dest.writeString(this.userId);
        // These calls pass flags 0 and need MyDate to be Parcelable in order to compile.
        dest.writeParcelable(this.activityStartDate, 0);
        dest.writeParcelable(this.activityEndDate, 0);
        dest.writeParcelable(this.createDate, 0);
        // The lists are written as they stand; if they are null because no getter has run, the
        // reader gets null back and rebuilds them from the strings.
        dest.writeStringList(this.labelList);
        dest.writeStringList(this.imgList);
    }
}
