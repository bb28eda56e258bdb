/*
 * Carries a user's profile, level progress and sport totals between screens as a Parcelable. Most
 * fields are read-only; nickname, avatar, sex, age and signature have setters for local edits.
 * writeToParcel and CREATOR must move the same twenty fields with the same types and in the same
 * order, because a Parcel is read back by position. Adding a field therefore means adding it at
 * the same place in both.
 */
package com.quasanor.VRSport.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息. Login, register and profile replies carry it, member and PK lists hold it, and a
 * ranking reply's "user" is the current user's own row (rowNum, totalKm, totalCal, totalTime).
 * The parcel holds the strings, then the ints, then the numbers, in the order of
 * writeToParcel.
 */
public class UserInfo implements Parcelable {

    private String userId;
    private String userName;
    private String userNickName;
    private String userLogo;
    /**
     * 性别, "1" 为男
     */
    private String userSex;
    private String userAge;
    private String userBirthDay;
    private String userSignature;
    private String levelName;
    /**
     * 今日和累计的数值, shown as they come
     */
    private String today;
    private String total;

    private int levelId;
    /**
     * 当前成长值和升到下一级还需的成长值
     */
    private int userGrowthValue;
    private int nextLevelExp;
    /**
     * 排行名次
     */
    private int rowNum;

    private float userHeight;
    private float userWeight;
    private double totalKm;
    private double totalCal;
    private long totalTime;

    /**
     * createFromParcel uses this no-argument constructor before it fills each field.
     */
    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserBirthDay() {
        return userBirthDay;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getToday() {
        return today;
    }

    public String getTotal() {
        return total;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getUserGrowthValue() {
        return userGrowthValue;
    }

    public int getNextLevelExp() {
        return nextLevelExp;
    }

    public int getRowNum() {
        return rowNum;
    }

    public float getUserHeight() {
        return userHeight;
    }

    public float getUserWeight() {
        return userWeight;
    }

    public double getTotalKm() {
        return totalKm;
    }

    public double getTotalCal() {
        return totalCal;
    }

    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as createFromParcel.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userNickName);
        dest.writeString(userLogo);
        dest.writeString(userSex);
        dest.writeString(userAge);
        dest.writeString(userBirthDay);
        dest.writeString(userSignature);
        dest.writeString(levelName);
        dest.writeString(today);
        dest.writeString(total);
        // The ints follow the strings; reading them back as another type, or out of order, shifts
        // every later field.
        dest.writeInt(levelId);
        dest.writeInt(userGrowthValue);
        dest.writeInt(nextLevelExp);
        dest.writeInt(rowNum);
        // Height and weight are written as floats, so the reader must use readFloat for exactly
        // these two.
        dest.writeFloat(userHeight);
        dest.writeFloat(userWeight);
        // totalKm and totalCal are written as doubles and totalTime as a long, matching their
        // field types so the parcel loses no precision.
        dest.writeDouble(totalKm);
        dest.writeDouble(totalCal);
        dest.writeLong(totalTime);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Fields are set directly on a fresh instance, since most of them have no setters.
            UserInfo user = new UserInfo();
            // Each read takes the next value from the parcel, so this sequence must match
            // writeToParcel; swapping userName and userNickName here would show each in the
            // other's place.
            user.userId = source.readString();
            user.userName = source.readString();
            user.userNickName = source.readString();
            user.userLogo = source.readString();
            user.userSex = source.readString();
            user.userAge = source.readString();
            user.userBirthDay = source.readString();
            user.userSignature = source.readString();
            user.levelName = source.readString();
            user.today = source.readString();
            user.total = source.readString();
            user.levelId = source.readInt();
            user.userGrowthValue = source.readInt();
            user.nextLevelExp = source.readInt();
            user.rowNum = source.readInt();
            user.userHeight = source.readFloat();
            user.userWeight = source.readFloat();
            user.totalKm = source.readDouble();
            user.totalCal = source.readDouble();
            user.totalTime = source.readLong();
            return user;
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Parcelable.Creator needs this array factory for typed arrays; the new array's
            // elements start as null.
            return new UserInfo[size];
        }
    };
}
