/*
 * Carries one community feed entry between Android components as a Parcelable: poster identity,
 * text, up to nine image URLs, like and comment counts, and theme and passage fields.
 * writeToParcel flattens every field in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two lists must stay aligned field for field.
 * Booleans travel as ints. Every other member is a plain getter or setter with no validation.
 */
package com.quasanor.VRSport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityBean implements Parcelable {

	/**
	 * Sent through the parcel as int 1 or 0; the reader treats only 1 as true, so any other int
	 * decodes as false.
	 */
	private boolean isArticle;
	/**
	 * Encoded the same way as isArticle.
	 */
	private boolean isliked;
	private int messageId;
	/**
	 * Stored apart from the nine image slots below; nothing in this class keeps it equal to the
	 * number of slots that are set.
	 */
	private int imgCount;
	private int likeNum;
	private int commentNum;
	private String userId;
	private String headUrl;
	private String nickname;
	/**
	 * Kept as display text rather than a number, as time is, so no unit conversion or formatting
	 * happens in this class.
	 */
	private String distance;
	private String time;
	private String label;
	private String clubId;
	/**
	 * Nine fixed slots instead of a list; each is written and read as its own string, so an unset
	 * slot travels as null.
	 */
	private String img1Url;
	private String img2Url;
	private String img3Url;
	private String img4Url;
	private String img5Url;
	private String img6Url;
	private String img7Url;
	private String img8Url;
	private String img9Url;
	private String content;
	/**
	 * A single string, so how the names are joined is left to the code that fills it.
	 */
	private String clickLikeNames;
	private int themeId;
	private int themeType;
	private int clickAmount;
	private int praiseAmount;
	private String themeName;
	private String passageTitle;
	private String passageAuthor;
	private String passageContent;
	private String picUrl;
	private String scrollPic;
	private String createTime;

	public boolean isArticle() {
		return isArticle;
	}

	public void setArticle(boolean article) {
		isArticle = article;
	}

	public boolean isliked() {
		return isliked;
	}

	public void setIsliked(boolean isliked) {
		this.isliked = isliked;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getImg1Url() {
		return img1Url;
	}

	public void setImg1Url(String img1Url) {
		this.img1Url = img1Url;
	}

	public String getImg2Url() {
		return img2Url;
	}

	public void setImg2Url(String img2Url) {
		this.img2Url = img2Url;
	}

	public String getImg3Url() {
		return img3Url;
	}

	public void setImg3Url(String img3Url) {
		this.img3Url = img3Url;
	}

	public String getImg4Url() {
		return img4Url;
	}

	public void setImg4Url(String img4Url) {
		this.img4Url = img4Url;
	}

	public String getImg5Url() {
		return img5Url;
	}

	public void setImg5Url(String img5Url) {
		this.img5Url = img5Url;
	}

	public String getImg6Url() {
		return img6Url;
	}

	public void setImg6Url(String img6Url) {
		this.img6Url = img6Url;
	}

	public String getImg7Url() {
		return img7Url;
	}

	public void setImg7Url(String img7Url) {
		this.img7Url = img7Url;
	}

	public String getImg8Url() {
		return img8Url;
	}

	public void setImg8Url(String img8Url) {
		this.img8Url = img8Url;
	}

	public String getImg9Url() {
		return img9Url;
	}

	public void setImg9Url(String img9Url) {
		this.img9Url = img9Url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getClickLikeNames() {
		return clickLikeNames;
	}

	public void setClickLikeNames(String clickLikeNames) {
		this.clickLikeNames = clickLikeNames;
	}

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public int getThemeType() {
		return themeType;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public int getClickAmount() {
		return clickAmount;
	}

	public void setClickAmount(int clickAmount) {
		this.clickAmount = clickAmount;
	}

	public int getPraiseAmount() {
		return praiseAmount;
	}

	public void setPraiseAmount(int praiseAmount) {
		this.praiseAmount = praiseAmount;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getPassageTitle() {
		return passageTitle;
	}

	public void setPassageTitle(String passageTitle) {
		this.passageTitle = passageTitle;
	}

	public String getPassageAuthor() {
		return passageAuthor;
	}

	public void setPassageAuthor(String passageAuthor) {
		this.passageAuthor = passageAuthor;
	}

	public String getPassageContent() {
		return passageContent;
	}

	public void setPassageContent(String passageContent) {
		this.passageContent = passageContent;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getScrollPic() {
		return scrollPic;
	}

	public void setScrollPic(String scrollPic) {
		this.scrollPic = scrollPic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * No file descriptors are written, so there are no special contents to report.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in a fixed sequence: two booleans, four counts, the user and image strings, content
	 * and likers, four theme ints, then the theme, passage and picture strings. The Parcel
	 * constructor reads by position, not by name. Adding, removing or reordering a field here
	 * without the same change there shifts every later read. For example, dropping likeNum here
	 * alone puts commentNum's value into likeNum and moves every later field one slot off.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.isArticle ? 1 : 0);
		dest.writeInt(this.isliked ? 1 : 0);
		dest.writeInt(this.messageId);
		dest.writeInt(this.imgCount);
		dest.writeInt(this.likeNum);
		dest.writeInt(this.commentNum);
		// Strings may be null: Parcel writes a null marker and readString returns null, so unset
		// text fields survive the round trip.
		dest.writeString(this.userId);
		dest.writeString(this.headUrl);
		dest.writeString(this.nickname);
		dest.writeString(this.distance);
		dest.writeString(this.time);
		dest.writeString(this.label);
		dest.writeString(this.clubId);
		dest.writeString(this.img1Url);
		dest.writeString(this.img2Url);
		dest.writeString(this.img3Url);
		dest.writeString(this.img4Url);
		dest.writeString(this.img5Url);
		dest.writeString(this.img6Url);
		dest.writeString(this.img7Url);
		dest.writeString(this.img8Url);
		dest.writeString(this.img9Url);
		dest.writeString(this.content);
		dest.writeString(this.clickLikeNames);
		dest.writeInt(this.themeId);
		dest.writeInt(this.themeType);
		dest.writeInt(this.clickAmount);
		dest.writeInt(this.praiseAmount);
		dest.writeString(this.themeName);
		dest.writeString(this.passageTitle);
		dest.writeString(this.passageAuthor);
		dest.writeString(this.passageContent);
		dest.writeString(this.picUrl);
		dest.writeString(this.scrollPic);
		dest.writeString(this.createTime);
	}

	/**
	 * Leaves every count at 0, both flags false and all strings null until setters run.
	 */
	public CommunityBean() {
	}

	// reads the fields in the order writeToParcel writes them
	protected CommunityBean(Parcel in) {

		// Mirrors the 1/0 encoding from writeToParcel.
		this.isArticle = in.readInt() == 1;
		this.isliked = in.readInt() == 1;
		this.messageId = in.readInt();
		this.imgCount = in.readInt();
		this.likeNum = in.readInt();
		this.commentNum = in.readInt();
		this.userId = in.readString();
		this.headUrl = in.readString();
		this.nickname = in.readString();
		this.distance = in.readString();
		this.time = in.readString();
		this.label = in.readString();
		this.clubId = in.readString();
		this.img1Url = in.readString();
		this.img2Url = in.readString();
		this.img3Url = in.readString();
		this.img4Url = in.readString();
		this.img5Url = in.readString();
		this.img6Url = in.readString();
		this.img7Url = in.readString();
		this.img8Url = in.readString();
		this.img9Url = in.readString();
		this.content = in.readString();
		this.clickLikeNames = in.readString();
		this.themeId = in.readInt();
		this.themeType = in.readInt();
		this.clickAmount = in.readInt();
		this.praiseAmount = in.readInt();
		this.themeName = in.readString();
		this.passageTitle = in.readString();
		this.passageAuthor = in.readString();
		this.passageContent = in.readString();
		this.picUrl = in.readString();
		this.scrollPic = in.readString();
		this.createTime = in.readString();
	}

	/**
	 * Android finds this static field by name to rebuild instances; createFromParcel defers to the
	 * Parcel constructor, and newArray returns an array of nulls.
	 */
	public static final Creator<CommunityBean> CREATOR = new Creator<CommunityBean>() {
		@Override
		public CommunityBean createFromParcel(Parcel source) {
			return new CommunityBean(source);
		}

		@Override
		public CommunityBean[] newArray(int size) {
			return new CommunityBean[size];
		}
	};
}
