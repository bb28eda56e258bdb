/*
 * Carries one club course as an Android Parcelable: three int values, a set of ids, trainer and
 * course text fields, and three MyDate values. writeToParcel and the CREATOR's createFromParcel
 * share one fixed layout: the ints first, then thirteen strings, then the three dates. The two
 * must keep the same order because a Parcel holds no field names. Within this class only the
 * CREATOR assigns the fields, so an instance made with new has zero ints and null references until
 * it is read from a parcel.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.quasanor.VRSport.httpbean.MyDate;

public class ClubCourseInfo implements Parcelable {

    private int courseNummber;
    private int courseDuration;
    private int userStatus;
    /**
     * Declared among the ints but parcelled as a string, between trainerSex and trainerLogo; its
     * place in the declarations has no effect on the parcel layout.
     */
    private String trainerAge;

    private String clubId;
    private String courseId;
    private String userId;
    private String trainerUserId;
    private String trainerName;
    private String trainerSex;
    private String trainerLogo;
    private String courseName;
    private String courseSummary;
    private String hasJoinNum;
    private String courseLogo;
    private String courseShowImage;
    private MyDate courseStartDate;
    private MyDate courseEndDate;
    /**
     * The parcel order of the three dates is createDate, courseStartDate, courseEndDate, not this
     * declaration order.
     */
    private MyDate createDate;

    public int getCourseNummber() {
        return courseNummber;
    }
    public int getCourseDuration() {
        return courseDuration;
    }
    public int getUserStatus() {
        return userStatus;
    }
    public String getTrainerAge() {
        return trainerAge;
    }
    public String getClubId() {
        return clubId;
    }
    public String getCourseId() {
        return courseId;
    }
    public String getUserId() {
        return userId;
    }
    public String getTrainerUserId() {
        return trainerUserId;
    }
    public String getTrainerName() {
        return trainerName;
    }
    public String getTrainerSex() {
        return trainerSex;
    }
    public String getTrainerLogo() {
        return trainerLogo;
    }
    public String getCourseName() {
        return courseName;
    }
    public String getCourseSummary() {
        return courseSummary;
    }
    public String getHasJoinNum() {
        return hasJoinNum;
    }
    public String getCourseLogo() {
        return courseLogo;
    }
    public String getCourseShowImage() {
        return courseShowImage;
    }
    public MyDate getCourseStartDate() {
        return courseStartDate;
    }
    public MyDate getCourseEndDate() {
        return courseEndDate;
    }
    public MyDate getCreateDate() {
        return createDate;
    }

    public static final Creator<ClubCourseInfo> CREATOR = new Creator<ClubCourseInfo>() {
        @Override
        public ClubCourseInfo createFromParcel(Parcel source) {
            ClubCourseInfo item = new ClubCourseInfo();

            // Reads take the parcel strictly in sequence, so each line must mirror the write at
            // the same position in writeToParcel. If two adjacent string reads were swapped, such
            // as trainerSex and trainerAge, their values would be exchanged silently instead of
            // failing.
            item.courseNummber = source.readInt();
            item.courseDuration = source.readInt();
            item.userStatus = source.readInt();
            item.clubId = source.readString();
            item.courseId = source.readString();
            item.userId = source.readString();
            item.trainerUserId = source.readString();
            item.trainerName = source.readString();
            item.trainerSex = source.readString();
            item.trainerAge = source.readString();
            item.trainerLogo = source.readString();
            item.courseName = source.readString();
            item.courseSummary = source.readString();
            item.hasJoinNum = source.readString();
            item.courseLogo = source.readString();
            item.courseShowImage = source.readString();
            // Each date is rebuilt with MyDate's class loader; a null date written on the other
            // side comes back as null.
            item.createDate = source.readParcelable(MyDate.class.getClassLoader());
            item.courseStartDate = source.readParcelable(MyDate.class.getClassLoader());
            item.courseEndDate = source.readParcelable(MyDate.class.getClassLoader());

            return item;
        }

        @Override
        public ClubCourseInfo[] newArray(int size) {
            return new ClubCourseInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Exactly three ints lead the layout; adding another int here without the same change in
        // createFromParcel shifts every later read by one slot.
        parcel.writeInt(courseNummber);
        parcel.writeInt(courseDuration);
        parcel.writeInt(userStatus);
        parcel.writeString(clubId);
        parcel.writeString(courseId);
        parcel.writeString(userId);
        parcel.writeString(trainerUserId);
        parcel.writeString(trainerName);
        parcel.writeString(trainerSex);
        parcel.writeString(trainerAge);
        parcel.writeString(trainerLogo);
        parcel.writeString(courseName);
        parcel.writeString(courseSummary);
        parcel.writeString(hasJoinNum);
        parcel.writeString(courseLogo);
        parcel.writeString(courseShowImage);
        // Each nested date is written with the fixed return-value flag rather than the flags
        // passed into this method.
        parcel.writeParcelable(createDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(courseStartDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(courseEndDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
