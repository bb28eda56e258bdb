/*
 * Holds one comment record, keyed by reviewId and tied to a dynamicId, plus a second set of fields
 * prefixed reviewPrevious that getSuperCommentId, getSuperNickName and getSuperContent expose. The
 * two content getters strip HTML on every call rather than caching the result. The reply count is
 * the only value with a setter. The object crosses Android component boundaries as a Parcelable
 * whose write order differs from the field declaration order but matches CREATOR's read order
 * exactly.
 */
package com.quasanor.VRSport.httpbean.dynamic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.quasanor.VRSport.httpbean.MyDate;

public class CommentInfo implements Parcelable {
    public static final String OFFICIAL_COMMENT_ID = "561";

    private String distance;
    private String reviewContent;
    private String reviewUserNickName;
    private String reviewUserLogo;
    private int reviewNum;
    private String reviewUserId;

    /**
     * Getters here use different names from the fields they read: getCommentId returns reviewId
     * and getCommentLevel returns reviewLevel.
     */
    private int reviewId;
    private int reviewLevel;
    private int dynamicId;
    private String reviewPreviousId;
    private String reviewPreviousNickName;
    private String reviewPreviousContent;
    private MyDate createDate;

    public int getCommentId() {
        return reviewId;
    }

    public int getCommentLevel() {
        return reviewLevel;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * The content is stored as HTML. fromHtml drops the tags and decodes the entities, so "a &amp;
     * <b>b</b>" comes back as "a & b".
     */
    public String getContent() {
        return Html.fromHtml(reviewContent).toString();
    }

    public String getNickName() {
        return reviewUserNickName;
    }

    public String getHeadPath() {
        return reviewUserLogo;
    }

    /**
     * getReplayNum and setReplyNum share the reviewNum field, so a caller can change the count
     * locally, e.g. from 3 to 4, without rebuilding the object.
     */
    public int getReplayNum() {
        return reviewNum;
    }

    public void setReplyNum(int replyNum){
        reviewNum = replyNum;
    }

    public String getUserId() {
        return reviewUserId;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public String getSuperCommentId() {
        return reviewPreviousId;
    }

    public String getSuperNickName() {
        return reviewPreviousNickName;
    }

    public String getSuperContent() {
        // Same tag stripping and entity decoding as getContent, applied to reviewPreviousContent;
        // the work is redone on each call.
        return Html.fromHtml(reviewPreviousContent).toString();
    }

    public MyDate getCreateDate() {
        return createDate;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors; none of the fields is one.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ints first, then strings, then the date: this order, not the declaration order, is the
        // parcel layout, and createFromParcel must read in exactly the same sequence or values
        // land in the wrong fields.
        out.writeInt(this.reviewId);
        out.writeInt(this.dynamicId);
        out.writeInt(this.reviewLevel);
        out.writeInt(this.reviewNum);
        out.writeString(this.reviewUserId);
        out.writeString(this.reviewUserNickName);
        out.writeString(this.reviewUserLogo);
        out.writeString(this.reviewPreviousId);
        out.writeString(this.reviewContent);
        out.writeString(this.distance);
        out.writeString(this.reviewPreviousNickName);
        out.writeString(this.reviewPreviousContent);
        out.writeParcelable(this.createDate, 0);
    }

    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel source) {
            CommentInfo commentInfo = new CommentInfo();
            commentInfo.reviewId = source.readInt();
            commentInfo.dynamicId = source.readInt();
            commentInfo.reviewLevel = source.readInt();
            commentInfo.reviewNum = source.readInt();
            commentInfo.reviewUserId = source.readString();
            commentInfo.reviewUserNickName = source.readString();
            commentInfo.reviewUserLogo = source.readString();
            commentInfo.reviewPreviousId = source.readString();
            commentInfo.reviewContent = source.readString();
            commentInfo.distance = source.readString();
            commentInfo.reviewPreviousNickName = source.readString();
            commentInfo.reviewPreviousContent = source.readString();
            // Read last because it was written last; MyDate's class loader lets the parcel locate
            // its CREATOR.
            commentInfo.createDate = source.readParcelable(MyDate.class.getClassLoader());
            return commentInfo;
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };
}
