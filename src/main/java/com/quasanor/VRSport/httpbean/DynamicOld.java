/*
 * Holds one feed post together with recommended-theme fields, and carries it between components as
 * a Parcelable. Nine image slots are exposed one by one and also through getImgCount and
 * getImgUrlList. Those two methods each compute their result once and cache it in imgCount and
 * imgUrlList. Both caches are parceled with the rest, so a restored copy keeps them. Like counts
 * and liker names change in place through the setters and addUserToClickLikeList.
 */
package com.quasanor.VRSport.httpbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 
 * 动态
 */
public class DynamicOld implements Parcelable {
	/**
	 * -1: 尚未计算
	 * 0: 没有图片
	 * 1..9: 显示相应的图片数
	 */
	private int imgCount = -1;
	// 动态id
	private int messageId;
	// 评论的条数
	private int commentNum;
	// 点赞的数量
	private int clickLikeNum;
	// 用户当前是否对此动态点赞
	private boolean hasClickLike;

	/**
	 * 用户Id
	 */
	private String userId;
	/**
	 * 用户名
	 */
	private String userNickName;
	/**
	 * 用户头像URL
	 */
	private String userLogo;

	/**
	 * 距当前用户的距离
	 */
	private String distance;

	/**
	 * 动态内容
	 */
	private String messageContent;

	/**
	 * 动态的标签名称
	 */
	private String messagelabel;
	
	/**
	 * 动态的车队标签名称
	 */
	private String messagelabelGroup;

	/**
	 * 动态的描述图1
	 */
	private String messagePicOne;
	/**
	 * 动态的描述图2
	 */
	private String messagePicTwo;
	/**
	 * 动态的描述图3
	 */
	private String messagePicThree;
	/**
	 * 动态的描述图4
	 */
	private String messagePicFour;
	/**
	 * 动态的描述图5
	 */
	private String messagePicFive;
	/**
	 * 动态的描述图6
	 */
	private String messagePicSix;
	/**
	 * 动态的描述图7
	 */
	private String messagePicSeven;
	/**
	 * 动态的描述图8
	 */
	private String messagePicEight;
	/**
	 * 动态的描述图9
	 */
	private String messagePicNine;

	/**
	 * 点赞的用户的名称
	 */
	private String clickLikeNames;

	/**
	 * 车坛标识
	 */
	private String clubId;
	/**
	 * 车队号
	 */
	private String groupId;

	/**
	 * 发布时间
	 */
	private MyDate publishedTime;

	/**
	 * 缓存动态中的图片Url
	 */
	private ArrayList<String> imgUrlList;
	
	
	/**
	 * 推荐部分的主题
	 */
	
	/**
	 * 主题id
	 */
	private int themeId;
	/**
	 * 主題的类型
	 */
	private int themeType;
	/**
	 * 点击量
	 */
	private int clickAmount;
	/**
	 * 点赞量
	 */
	private int praiseAmount;
	/**
	 * 主题所在板块的名称
	 */
	private String themeName;
	/**
	 * 主题标题
	 */
	private String passageTitle;
	/**
	 * 作者昵称
	 */
	private String passageAuthor;
	/**
	 * 主题正文
	 */
	private String passageContent;
	/**
	 * 主题在社区首页所显示的图片
	 */
	private String picUrl;
	/**
	 * 主题在板块首页所显示的图片
	 */
	private String scrollPic;
	/**
	 * 评论次数
	 */
	private String commentCt;
	/**
	 * 显示的名字
	 */
	private String displayName;
	
	/**
	 * 发贴人的头像
	 */
	private String displayLogo;
	/**
	 * 发布时间
	 */
	private MyDate createTime;
	

	/**
	 * 将用户的名称添加到点赞列表
	 */
	public void addUserToClickLikeList(String user) {
		// Empty or null names are ignored, so no blank entry is ever added.
		if (!TextUtils.isEmpty(user)) {
			// Each name is prepended with a comma after it. Starting from null, adding "Ann" gives
			// "Ann,", and then adding "Bo" gives "Bo,Ann,".
			clickLikeNames = user + "," + (clickLikeNames == null ? "" : clickLikeNames);
		}
	}

	@Override
	public int describeContents() {
		// Nothing here writes file descriptors, so the content flags are zero.
		return 0;
	}

	public int getClickAmount() {
		return clickAmount;
	}

	public String getClickLikeNames() {
		return clickLikeNames;
	}

	public int getClickLikeNum() {
		return clickLikeNum;
	}

	public String getClubId() {
		return clubId;
	}

	public String getCommentCt() {
		return commentCt;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public String getDisplayLogo() {
		return displayLogo;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * The club label is stored in messagelabel, and the group label comes from messagelabelGroup.
	 */
	public String getDynamicClubLabel() {
		return messagelabel;
	}

	public String getDynamicContent() {
		// Renders messageContent as HTML and returns the plain text, with tags dropped and
		// entities decoded; getMessageContentStr does the same.
		return Html.fromHtml(messageContent).toString();
	}

	public String getDynamicGroupLabel() {
		return messagelabelGroup;
	}

	public int getDynamicId() {
		return messageId;
	}

	public String getDynamicPic1() {
		return messagePicOne;
	}

	public String getDynamicPic2() {
		return messagePicTwo;
	}

	public String getDynamicPic3() {
		return messagePicThree;
	}

	public String getDynamicPic4() {
		return messagePicFour;
	}

	public String getDynamicPic5() {
		return messagePicFive;
	}

	public String getDynamicPic6() {
		return messagePicSix;
	}

	public String getDynamicPic7() {
		return messagePicSeven;
	}

	public String getDynamicPic8() {
		return messagePicEight;
	}

	public String getDynamicPic9() {
		return messagePicNine;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return 返回图片的数量,没有则返回0(最大为9)
	 */
	public int getImgCount() {
		// A value of -1 marks the count as not yet computed. Any other value is the cached result
		// and is returned without checking the slots again.
		if (imgCount != -1) {
			return imgCount;
		}
		int count;
		// Counting stops at the first empty or null slot. For example, slots one and two set and
		// slot three empty give 2, whatever slots four to nine hold.
		if (TextUtils.isEmpty(messagePicOne)) {
			count = 0;
		} else if (TextUtils.isEmpty(messagePicTwo)) {
			count = 1;
		} else if (TextUtils.isEmpty(messagePicThree)) {
			count = 2;
		} else if (TextUtils.isEmpty(messagePicFour)) {
			count = 3;
		} else if (TextUtils.isEmpty(messagePicFive)) {
			count = 4;
		} else if (TextUtils.isEmpty(messagePicSix)) {
			count = 5;
		} else if (TextUtils.isEmpty(messagePicSeven)) {
			count = 6;
		} else if (TextUtils.isEmpty(messagePicEight)) {
			count = 7;
		} else if (TextUtils.isEmpty(messagePicNine)) {
			count = 8;
		} else {
			count = 9;
		}
		// Once cached, later changes to the slots are not seen. The count is also parceled, so it
		// survives a copy.
		imgCount = count;
		return imgCount;
	}

	public ArrayList<String> getImgUrlList() {
		// Built on the first call only. Later calls return the same list instance, so a caller
		// that modifies it changes the cached copy.
		if (imgUrlList == null) {
			// Capacity 9 matches the nine slots, the most this list can hold.
			imgUrlList = new ArrayList<>(9);
			// Each slot is checked separately and empty ones are skipped, so the list keeps slot
			// order with the gaps removed.
			if (!TextUtils.isEmpty(messagePicOne)) {
				imgUrlList.add(messagePicOne);
			}
			if (!TextUtils.isEmpty(messagePicTwo)) {
				imgUrlList.add(messagePicTwo);
			}
			if (!TextUtils.isEmpty(messagePicThree)) {
				imgUrlList.add(messagePicThree);
			}
			if (!TextUtils.isEmpty(messagePicFour)) {
				imgUrlList.add(messagePicFour);
			}
			if (!TextUtils.isEmpty(messagePicFive)) {
				imgUrlList.add(messagePicFive);
			}
			if (!TextUtils.isEmpty(messagePicSix)) {
				imgUrlList.add(messagePicSix);
			}
			if (!TextUtils.isEmpty(messagePicSeven)) {
				imgUrlList.add(messagePicSeven);
			}
			if (!TextUtils.isEmpty(messagePicEight)) {
				imgUrlList.add(messagePicEight);
			}
			if (!TextUtils.isEmpty(messagePicNine)) {
				imgUrlList.add(messagePicNine);
			}
		}
		return imgUrlList;
	}

	
	public String getMessageContentStr() {
		return Html.fromHtml(messageContent).toString();
	}

	public String getPassageContent() {
		return passageContent;
	}

	public String getPassageTitle() {
		return passageTitle;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getPraiseAmount() {
		return praiseAmount;
	}

	public MyDate getPublishedTime() {
		return publishedTime;
	}

	public String getPublishedTimeStr() {
		// Delegates formatting to MyDate; a null publishedTime throws here.
		return publishedTime.getStandardDateAndTime();
	}

	public String getScrollPic() {
		return scrollPic;
	}

	public int getThemeId() {
		return themeId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public String getUserNickName() {
		return userNickName;
	}
	
	/**
	 * True once setHasClickLike has run or a parcel carried true; otherwise it defaults to false.
	 */
	public boolean hasClickLike() {
		return hasClickLike;
	}

	/**
	 * 返回true表示已经点过赞
	 */
	public boolean isliked() {
		return false;
	}

	public void setClickAmount(int clickAmount) {
		this.clickAmount = clickAmount;
	}

	public void setClickLikeNum(int clickLikeNum) {
		this.clickLikeNum = clickLikeNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	/**
	 * Only sets the flag to true. Nothing here clears it, though a parcel copy restores whatever
	 * value was written.
	 */
	public void setHasClickLike() {
		hasClickLike = true;
	}

	public void setIsliked(boolean like) {
	}

	public void setPraiseAmount(int praiseAmount) {
		this.praiseAmount = praiseAmount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in createFromParcel, so a new field must go in at
		// the same position in both.
		dest.writeInt(imgCount);
		dest.writeInt(messageId);
		dest.writeInt(commentNum);
		dest.writeInt(clickLikeNum);
		// The flag is stored as an int, 1 for true and 0 for false; the reader treats only 1 as
		// true.
		dest.writeInt(hasClickLike ? 1 : 0);
		dest.writeString(userId);
		dest.writeString(userNickName);
		dest.writeString(userLogo);
		dest.writeString(distance);
		dest.writeString(messageContent);
		dest.writeString(messagelabel);
		dest.writeString(messagelabelGroup);
		dest.writeString(messagePicOne);
		dest.writeString(messagePicTwo);
		dest.writeString(messagePicThree);
		dest.writeString(messagePicFour);
		dest.writeString(messagePicFive);
		dest.writeString(messagePicSix);
		dest.writeString(messagePicSeven);
		dest.writeString(messagePicEight);
		dest.writeString(messagePicNine);
		dest.writeString(clickLikeNames);
		dest.writeString(clubId);
		dest.writeString(groupId);
		// A null date is written as null and read back as null.
		dest.writeParcelable(publishedTime, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// A null list is written with a -1 length and read back as null by createStringArrayList,
		// so a list that was never built stays unbuilt on the copy.
		dest.writeStringList(imgUrlList);
		dest.writeInt(themeId);
		dest.writeInt(themeType);
		dest.writeInt(clickAmount);
		dest.writeInt(praiseAmount);
		dest.writeString(themeName);
		dest.writeString(passageTitle);
		dest.writeString(passageAuthor);
		dest.writeString(passageContent);
		dest.writeString(picUrl);
		dest.writeString(scrollPic);
		dest.writeString(commentCt);
		dest.writeString(displayName);
		dest.writeString(displayLogo);
		// createTime, like publishedTime, goes through MyDate's own Parcelable form.
		dest.writeParcelable(createTime, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Creator<DynamicOld> CREATOR = new Creator<DynamicOld>() {

		@Override
		public DynamicOld createFromParcel(Parcel source) {
			// Fields are assigned directly, bypassing the setters, and are read in the same order
			// they were written.
			DynamicOld dynamic = new DynamicOld();
			// Restoring imgCount keeps a computed count, so getImgCount on the copy returns it
			// without checking the slots again.
			dynamic.imgCount = source.readInt();
			dynamic.messageId = source.readInt();
			dynamic.commentNum = source.readInt();
			dynamic.clickLikeNum = source.readInt();
			dynamic.hasClickLike = source.readInt() == 1;
			dynamic.userId = source.readString();
			dynamic.userNickName = source.readString();
			dynamic.userLogo = source.readString();
			dynamic.distance = source.readString();
			dynamic.messageContent = source.readString();
			dynamic.messagelabel = source.readString();
			dynamic.messagelabelGroup = source.readString();
			dynamic.messagePicOne = source.readString();
			dynamic.messagePicTwo = source.readString();
			dynamic.messagePicThree = source.readString();
			dynamic.messagePicFour = source.readString();
			dynamic.messagePicFive = source.readString();
			dynamic.messagePicSix = source.readString();
			dynamic.messagePicSeven = source.readString();
			dynamic.messagePicEight = source.readString();
			dynamic.messagePicNine = source.readString();
			dynamic.clickLikeNames = source.readString();
			dynamic.clubId = source.readString();
			dynamic.groupId = source.readString();
			// MyDate's class loader is passed so the parcelled date can be found and instantiated.
			dynamic.publishedTime = source.readParcelable(MyDate.class.getClassLoader());
			// 列表字段初始为null,需新建列表读取
			dynamic.imgUrlList = source.createStringArrayList();
			dynamic.themeId = source.readInt();
			dynamic.themeType = source.readInt();
			dynamic.clickAmount = source.readInt();
			dynamic.praiseAmount = source.readInt();
			dynamic.themeName = source.readString();
			dynamic.passageTitle = source.readString();
			dynamic.passageAuthor = source.readString();
			dynamic.passageContent = source.readString();
			dynamic.picUrl = source.readString();
			dynamic.scrollPic = source.readString();
			dynamic.commentCt = source.readString();
			dynamic.displayName = source.readString();
			dynamic.displayLogo = source.readString();
			dynamic.createTime = source.readParcelable(MyDate.class.getClassLoader());
			return dynamic;
		}

		@Override
		public DynamicOld[] newArray(int size) {
			return new DynamicOld[size];
		}
	};
}
