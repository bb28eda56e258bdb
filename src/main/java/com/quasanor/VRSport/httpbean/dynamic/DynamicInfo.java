/*
 * Holds one dynamic record as received: counters, int flags, raw strings for club, group and
 * images, and HTML content. Several getters derive values lazily from the raw strings and cache
 * them in fields: the image string is split into parallel URL and size lists, the club or group
 * string into an id and a label, and the image count is taken from the URL list. The parcel form
 * carries both the raw strings and those cached values, so a rebuilt object keeps parsing already
 * done, while caches still empty are filled on first use.
 */
package com.quasanor.VRSport.httpbean.dynamic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.quasanor.VRSport.httpbean.MyDate;

import java.util.ArrayList;
import java.util.List;

public class DynamicInfo implements Parcelable {
    /**
     * Codes returned by getDynamicType, which derives them from which of dynamicClub and
     * dynamicGroup is non-empty.
     */
    public static final byte DYNAMIC_TYPE_DEFAULT = 0;
    public static final byte DYNAMIC_TYPE_CLUB = 1;
    public static final byte DYNAMIC_TYPE_GROUP = 2;

    private int dynamicId;
    private int dynamicUpvoteNum;
    private int dynamicReviewNum;
    /**
     * whetherUpvote and whetherDelete are int flags: only the value 1 counts as true in
     * hasClickLike and canDelete, so 0, 2 or -1 all read as false.
     */
    private int whetherUpvote;
    private int whetherDelete;
    private String dynamicUserId;
    private String dynamicClub;
    private String dynamicGroup;
    private String dynamicContent;
    private String dynamicImg;
    private String userNickName;
    private String userLogo;
    private String distance;
    private MyDate createDate;
    /**
     * -1 marks the count as not yet computed; getImgCount replaces it with a list size, which is
     * never negative, so the marker cannot collide with a real count.
     */
    private int imgCount = -1;

    private byte dynamicType;
    /**
     * clubOrGroupId and label are caches filled together from one split of dynamicClub or
     * dynamicGroup; both stay null for a default-type record.
     */
    private String clubOrGroupId;
    private String label;

    /**
     * Parallel lists built in one pass over dynamicImg: index i of imgSizeList holds the width and
     * height of the URL at index i of imgUrlList.
     */
    private ArrayList<String> imgUrlList;
    private ArrayList<ImageSize> imgSizeList;

    public int getClickLikeNum() {
        return dynamicUpvoteNum;
    }

    public int getCommentNum() {
        return dynamicReviewNum;
    }

    public void setCommentNum(int count) {
        dynamicReviewNum = count;
    }

    public boolean hasClickLike() {
        return whetherUpvote == 1;
    }

    public void setClickLikeNum(int count) {
        dynamicUpvoteNum = count;
    }

    public void setHasClickLike(boolean hasClickLike) {
        // Stores exactly 1 or 0 so hasClickLike, which tests for 1, reads back the same value; the
        // like count is not touched here and needs its own setClickLikeNum call.
        whetherUpvote = (hasClickLike ? 1 : 0);
    }

    public boolean canDelete() {
        return whetherDelete == 1;
    }

    public String getDynamicUserId() {
        return dynamicUserId;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public String getNickName() {
        return userNickName;
    }

    public String getDynamicContent() {
        // Tags are dropped and entities decoded on every call; the raw HTML stays in
        // dynamicContent so it can be parcelled unchanged.
        return Html.fromHtml(dynamicContent).toString();
    }

    public String getDistance() {
        return distance;
    }

    public MyDate getCreateDate() {
        return createDate;
    }

    public String getHeadPath() {
        return userLogo;
    }

    public int getImgCount() {
        // Cached result; imgCount is -1 before the first call unless a parcel carried an already
        // computed value.
        if (imgCount != -1) {
            return imgCount;
        }
        // getImgUrlList also fills imgSizeList as a side effect; with dynamicImg null or empty the
        // count becomes 0.
        imgCount = getImgUrlList().size();
        return imgCount;
    }

    public byte getDynamicType() {
        // Club is checked first: a record with both strings non-empty reports DYNAMIC_TYPE_CLUB,
        // and one with neither reports DYNAMIC_TYPE_DEFAULT. The stored dynamicType field is not
        // consulted.
        if (!TextUtils.isEmpty(dynamicClub)) {
            return DYNAMIC_TYPE_CLUB;
        }
        else if (!TextUtils.isEmpty(dynamicGroup)) {
            return DYNAMIC_TYPE_GROUP;
        }
        else {
            return DYNAMIC_TYPE_DEFAULT;
        }
    }

    public String getClubOrGroupId() {
        // The string has the form id@label, e.g. "12@Runners" gives clubOrGroupId "12" and label
        // "Runners". For a default-type record no case matches, the field stays null and the check
        // repeats on later calls.
        if (clubOrGroupId == null) {
            switch (getDynamicType()) {
                case DYNAMIC_TYPE_CLUB:
                    String[] strs = dynamicClub.split("@");
                    clubOrGroupId = strs[0];
                    label = strs[1];
                    break;
                case DYNAMIC_TYPE_GROUP:
                    strs = dynamicGroup.split("@");
                    clubOrGroupId = strs[0];
                    label = strs[1];
                    break;
            }
        }
        return clubOrGroupId;
    }

    public String getLabel() {
        // Same split as getClubOrGroupId, so whichever of the two runs first fills both caches and
        // the other returns without parsing.
        if (label == null) {
            switch (getDynamicType()) {
                case DYNAMIC_TYPE_CLUB:
                    String[] strs = dynamicClub.split("@");
                    clubOrGroupId = strs[0];
                    label = strs[1];
                    break;
                case DYNAMIC_TYPE_GROUP:
                    strs = dynamicGroup.split("@");
                    clubOrGroupId = strs[0];
                    label = strs[1];
                    break;
            }
        }
        return label;
    }

    public ArrayList<String> getImgUrlList() {
        // dynamicImg is a comma-separated list of url@width@height entries, e.g.
        // "a.jpg@640@480,b.jpg@320@240" yields URLs a.jpg and b.jpg with sizes 640x480 and
        // 320x240. Both lists are built together, so a later getImgSizeList call returns its
        // cache.
        if (imgUrlList == null) {
            if (TextUtils.isEmpty(dynamicImg)) {
                // Empty lists rather than null, so callers can iterate without checks and the null
                // test above stops the parsing from repeating.
                imgUrlList = new ArrayList<String>(0);
                imgSizeList = new ArrayList<ImageSize>(0);
                return imgUrlList;
            }
            String[] strs = dynamicImg.split(",");
            imgUrlList = new ArrayList<String>(strs.length);
            imgSizeList = new ArrayList<ImageSize>(strs.length);
            for (String str : strs) {
                String[] itemStrs = str.split("@");
                imgUrlList.add(itemStrs[0]);
                imgSizeList.add(new ImageSize(itemStrs[1], itemStrs[2]));
            }
        }
        return imgUrlList;
    }

    public List<ImageSize> getImgSizeList() {
        // Mirrors getImgUrlList and builds both lists, so either getter can be called first.
        if (imgSizeList == null) {
            if (TextUtils.isEmpty(dynamicImg)) {
                imgUrlList = new ArrayList<String>(0);
                imgSizeList = new ArrayList<ImageSize>(0);
                return imgSizeList;
            }
            String[] strs = dynamicImg.split(",");
            imgUrlList = new ArrayList<String>(strs.length);
            imgSizeList = new ArrayList<ImageSize>(strs.length);
            for (String str : strs) {
                String[] itemStrs = str.split("@");
                imgUrlList.add(itemStrs[0]);
                imgSizeList.add(new ImageSize(itemStrs[1], itemStrs[2]));
            }
        }
        return imgSizeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Raw fields go first, then the cached derived values; createFromParcel reads in exactly
        // this order.
        out.writeInt(this.dynamicId);
        out.writeInt(this.dynamicUpvoteNum);
        out.writeInt(this.dynamicReviewNum);
        out.writeInt(this.whetherUpvote);
        out.writeInt(this.whetherDelete);
        out.writeString(this.dynamicUserId);
        out.writeString(this.dynamicClub);
        out.writeString(this.dynamicGroup);
        out.writeString(this.dynamicContent);
        out.writeString(this.dynamicImg);
        out.writeString(this.userNickName);
        out.writeString(this.userLogo);
        out.writeString(this.distance);
        out.writeParcelable(this.createDate, 0);
        out.writeInt(this.imgCount);
        out.writeByte(dynamicType);
        out.writeString(clubOrGroupId);
        out.writeString(label);
        // A null list is written as a -1 length marker, and createStringArrayList and
        // createTypedArrayList turn that back into null, so a source that was never parsed gives a
        // copy that parses lazily in the same way.
        out.writeStringList(imgUrlList);
        out.writeTypedList(imgSizeList);
    }

    public static final Creator<DynamicInfo> CREATOR = new Creator<DynamicInfo>() {
        @Override
        public DynamicInfo createFromParcel(Parcel source) {
            DynamicInfo dynamicInfo = new DynamicInfo();
            dynamicInfo.dynamicId = source.readInt();
            dynamicInfo.dynamicUpvoteNum = source.readInt();
            dynamicInfo.dynamicReviewNum = source.readInt();
            dynamicInfo.whetherUpvote = source.readInt();
            dynamicInfo.whetherDelete = source.readInt();
            dynamicInfo.dynamicUserId = source.readString();
            dynamicInfo.dynamicClub = source.readString();
            dynamicInfo.dynamicGroup = source.readString();
            dynamicInfo.dynamicContent = source.readString();
            dynamicInfo.dynamicImg = source.readString();
            dynamicInfo.userNickName = source.readString();
            dynamicInfo.userLogo = source.readString();
            dynamicInfo.distance = source.readString();
            dynamicInfo.createDate = source.readParcelable(MyDate.class.getClassLoader());
            // A -1 here means the sender never computed the count.
            dynamicInfo.imgCount = source.readInt();
            dynamicInfo.dynamicType = source.readByte();
            dynamicInfo.clubOrGroupId = source.readString();
            dynamicInfo.label = source.readString();
            // the list field is still null here, so it is created from the parcel
            dynamicInfo.imgUrlList = source.createStringArrayList();
            dynamicInfo.imgSizeList = source.createTypedArrayList(ImageSize.CREATOR);
            return dynamicInfo;
        }

        @Override
        public DynamicInfo[] newArray(int size) {
            return new DynamicInfo[size];
        }
    };

    /**
     * Width and height of one image, parsed from the url@width@height entries of dynamicImg; both
     * constructors are private, so only DynamicInfo and CREATOR create instances.
     */
    public static class ImageSize implements Parcelable {

        private int width;
        private int height;

        private ImageSize(String width, String height) {
            // Integer.valueOf throws NumberFormatException for text that is not a decimal integer,
            // e.g. "640px"; the Integer result is unboxed into the int field.
            this.width = Integer.valueOf(width);
            this.height = Integer.valueOf(height);
        }

        /**
         * Used only by CREATOR, which sets width and height straight from the parcel.
         */
        private ImageSize(){ }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Width then height; CREATOR reads them back in the same order.
            out.writeInt(width);
            out.writeInt(height);
        }

        public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
            @Override
            public ImageSize createFromParcel(Parcel source) {
                ImageSize imageSize = new ImageSize();
                imageSize.width = source.readInt();
                imageSize.height = source.readInt();
                return imageSize;
            }

            @Override
            public ImageSize[] newArray(int size) {
                return new ImageSize[size];
            }
        };
    }

}
