/*
 * Holds one group placard (公告) and carries it between Android components as a Parcelable. The raw
 * placardContent is HTML; getPlacardContent converts it to plain text once and caches it in
 * placardText, and that cache travels through the parcel as well. writeToParcel and CREATOR must
 * handle the same six values in the same order: comment count, id, userId, raw content, creation
 * date, cached text.
 */
package com.quasanor.VRSport.httpbean.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.quasanor.VRSport.httpbean.MyDate;

/**
 * 公告
 *
 */
public class GroupPlacard implements Parcelable {
	
	private String id;
	private String userId;
	private String placardContent;
	private MyDate createDate;
	
	/**
	 * Plain-text form of placardContent, filled lazily by getPlacardContent; null means not yet
	 * converted.
	 */
	private String placardText;
	
	private int commentNums;

	public int getCommentNum() {
		return commentNums;
	}

	public void setCommentNum(int commentNum) {
		this.commentNums = commentNum;
	}

	public MyDate getCreateDate() {
		return createDate;
	}

	public String getPlacardContent() {
		// Conversion happens only on the first call. Html.fromHtml drops tags and decodes
		// entities, so "<b>a&amp;b</b>" becomes "a&b".
		if (placardText == null) {
			CharSequence charSequence = Html.fromHtml(placardContent);
			placardText = charSequence.toString();
		}
		return placardText;
	}

	public String getPlacardId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(commentNums);
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeString(placardContent);
		dest.writeParcelable(createDate, 0);
		dest.writeString(placardText);
	}
	
	public static final Creator<GroupPlacard> CREATOR = new Creator<GroupPlacard>() {

		@Override
		public GroupPlacard createFromParcel(Parcel source) {
			GroupPlacard placard = new GroupPlacard();
			placard.commentNums = source.readInt();
			placard.id = source.readString();
			placard.userId = source.readString();
			placard.placardContent = source.readString();
			// MyDate's own class loader is passed so the parcel can build the nested Parcelable.
			placard.createDate = (MyDate) source.readParcelable(MyDate.class.getClassLoader());
			placard.placardText = source.readString();
			return placard;
		}

		@Override
		public GroupPlacard[] newArray(int size) {
			return new GroupPlacard[size];
		}
	};
}
