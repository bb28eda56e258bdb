/*
 * Holds one club activity and passes it between Android components as a Parcelable. It has a
 * duration and an int status, ids, the author's name, logo, age and sex, and the activity's texts,
 * location, coordinates, label, join count, images and region. It also holds three MyDate values.
 * writeToParcel emits two ints, twenty-one strings and then the dates createDate,
 * activityStartDate and activityEndDate, and the CREATOR reads them back in exactly that sequence.
 * Within this class only the CREATOR sets the fields, so a newly constructed instance has zero
 * ints and null references.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.quasanor.VRSport.httpbean.MyDate;

public class ClubPartyInfo implements Parcelable {

    private int activityDuration;
    private int userStatus;
    private String activityId;
    private String userId;
    private String activityAuthor;
    private String clubId;
    /**
     * Kept as a string, not a boolean, so it is parcelled with writeString and can be null.
     */
    private String isReview;

    public int getActivityDuration() {
        return activityDuration;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getUserId() {
        return userId;
    }

    public String getActivityAuthor() {
        return activityAuthor;
    }

    public String getClubId() {
        return clubId;
    }

    public String getIsReview() {
        return isReview;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorLogo() {
        return authorLogo;
    }

    public String getAuthorAge() {
        return authorAge;
    }

    public String getAuthorSex() {
        return authorSex;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivitySummary() {
        return activitySummary;
    }

    public String getActivityLocation() {
        return activityLocation;
    }

    public String getActivityLongitude() {
        return activityLongitude;
    }

    public String getActivityLatitude() {
        return activityLatitude;
    }

    public String getActivityLabel() {
        return activityLabel;
    }

    public String getHasJoinNum() {
        return hasJoinNum;
    }

    public String getActivityLogo() {
        return activityLogo;
    }

    public String getActivityImage() {
        return activityImage;
    }

    public String getActivityProvince() {
        return activityProvince;
    }

    public String getActivityCity() {
        return activityCity;
    }

    public String getActivityDistrict() {
        return activityDistrict;
    }

    public MyDate getCreateDate() {
        return createDate;
    }

    public MyDate getActivityStartDate() {
        return activityStartDate;
    }

    public MyDate getActivityEndDate() {
        return activityEndDate;
    }

    /**
     * These fields sit after the getters in the source but keep their parcel slots, right after
     * isReview.
     */
    private String authorName;
    private String authorLogo;
    private String authorAge;
    private String authorSex;
    private String activityName;
    private String activitySummary;
    private String activityLocation;
    private String activityLongitude;
    private String activityLatitude;
    private String activityLabel;
    /**
     * The join count is a string, so a number arrives as its text and may be null or empty.
     */
    private String hasJoinNum;
    private String activityLogo;
    private String activityImage;
    private String activityProvince;
    private String activityCity;
    private String activityDistrict;
    /**
     * Declared as start, end, create, but parcelled as create, start, end; the parcel order, not
     * this one, is what both methods must share.
     */
    private MyDate activityStartDate;
    private MyDate activityEndDate;
    private MyDate createDate;

    public static final Creator<ClubPartyInfo> CREATOR = new Creator<ClubPartyInfo>() {
        @Override
        public ClubPartyInfo createFromParcel(Parcel source) {
            ClubPartyInfo item = new ClubPartyInfo();
            // The two ints come first because writeToParcel writes them first; a Parcel is read by
            // position only.
            item.activityDuration = source.readInt();
            item.userStatus = source.readInt();
            item.activityId = source.readString();
            item.userId = source.readString();
            item.activityAuthor = source.readString();
            item.clubId = source.readString();
            item.isReview = source.readString();
            item.authorName = source.readString();
            item.authorLogo = source.readString();
            item.authorAge = source.readString();
            item.authorSex = source.readString();
            item.activityName = source.readString();
            item.activitySummary = source.readString();
            item.activityLocation = source.readString();
            item.activityLongitude = source.readString();
            item.activityLatitude = source.readString();
            item.activityLabel = source.readString();
            item.hasJoinNum = source.readString();
            item.activityLogo = source.readString();
            item.activityImage = source.readString();
            item.activityProvince = source.readString();
            item.activityCity = source.readString();
            item.activityDistrict = source.readString();
            // The three dates come after every string. Each read uses MyDate's class loader and
            // gives null where a null date was written.
            item.createDate = source.readParcelable(MyDate.class.getClassLoader());
            item.activityStartDate = source.readParcelable(MyDate.class.getClassLoader());
            item.activityEndDate = source.readParcelable(MyDate.class.getClassLoader());

            return item;
        }

        @Override
        public ClubPartyInfo[] newArray(int size) {
            return new ClubPartyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // There are twenty-six writes in all: two ints, twenty-one strings and three dates.
        // Changing one line here needs the same change in createFromParcel, or later fields are
        // read from the wrong slots.
        parcel.writeInt(activityDuration);
        parcel.writeInt(userStatus);
        parcel.writeString(activityId);
        parcel.writeString(userId);
        parcel.writeString(activityAuthor);
        parcel.writeString(clubId);
        parcel.writeString(isReview);
        parcel.writeString(authorName);
        parcel.writeString(authorLogo);
        parcel.writeString(authorAge);
        parcel.writeString(authorSex);
        parcel.writeString(activityName);
        parcel.writeString(activitySummary);
        parcel.writeString(activityLocation);
        parcel.writeString(activityLongitude);
        parcel.writeString(activityLatitude);
        parcel.writeString(activityLabel);
        parcel.writeString(hasJoinNum);
        parcel.writeString(activityLogo);
        parcel.writeString(activityImage);
        parcel.writeString(activityProvince);
        parcel.writeString(activityCity);
        parcel.writeString(activityDistrict);
        // Nested dates get the fixed return-value flag, not this method's flags argument.
        parcel.writeParcelable(createDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(activityStartDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(activityEndDate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
