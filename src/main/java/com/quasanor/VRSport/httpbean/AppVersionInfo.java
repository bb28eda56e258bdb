/*
 * Holds the installed and recommended app version details and passes them between components as a
 * Parcelable. writeToParcel and CREATOR move the nine fields in the same fixed order, so adding a
 * field means changing both at the same position. getAPKName and getRecommendFileSizeStr derive
 * display values from the recommended version's location and size.
 */
package com.quasanor.VRSport.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * APP新版本信息
 */
public class AppVersionInfo implements Parcelable {
	/**
	 * Plain identifier with a getter and setter; it is the first value parceled.
	 */
	private int id;

	/**
	 * 类型.
	 */
	private String type;
	/**
	 * 当前版本等级.
	 */
	private int versionLevel;
	/**
	 * 当前版本号.
	 */
	private String versionNumber;
	/**
	 * 推荐版本的版本等级.
	 */
	private int recommendVersionLevel;
	/**
	 * 推荐版本的APK文件大小(单位:B).
	 */
	private int recommendVersionLocationFileSize;
	/**
	 * 推荐版本的版本号.
	 */
	private String recommendVersionNumber;
	/**
	 * 推荐版本的内容.
	 */
	private String recommendVersionContent;
	/**
	 * APK文件地址.
	 */
	private String recommendVersionLocation;

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取APK文件名,组合格式为:[原文件名主体]_[推荐版本等级]_[后缀]
	 */
	public String getAPKName() {
		// Takes the last path segment. A null location throws here, and a segment shorter than
		// four characters makes the substring calls throw.
		String[] str = recommendVersionLocation.split("/");
		String filename = str[str.length - 1];
		// 文件名主体
		String filenameTheme = filename.substring(0, filename.length() - 4);
		// 后缀
		String extension = filename.substring(filename.length() - 4, filename.length());
		// The last four characters are treated as the extension. For example, "files/app.apk" at
		// level 12 gives body "app", extension ".apk" and the result "app_12_.apk".
		return filenameTheme + "_" + recommendVersionLevel + "_" + extension;
	}

	public int getId() {
		return id;
	}

	public String getRecommendFileSizeStr() {
		// Uses decimal units with integer division, so values truncate: 2,500,000 gives "2M",
		// 999,999 gives "999K" and 500 gives "500B".
		if (recommendVersionLocationFileSize / 1000000 > 0) {
			return recommendVersionLocationFileSize / 1000000 + "M";
		} else if (recommendVersionLocationFileSize / 1000 > 0) {
			return recommendVersionLocationFileSize / 1000 + "K";
		} else {
			return recommendVersionLocationFileSize + "B";
		}
	}

	public String getRecommendVersionContent() {
		return recommendVersionContent;
	}

	public int getRecommendVersionLevel() {
		return recommendVersionLevel;
	}

	public String getRecommendVersionLocation() {
		return recommendVersionLocation;
	}

	public int getRecommendVersionLocationFileSize() {
		return recommendVersionLocationFileSize;
	}

	public String getRecommendVersionNumber() {
		return recommendVersionNumber;
	}

	public String getType() {
		return type;
	}

	public int getVersionLevel() {
		return versionLevel;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRecommendVersionContent(String recommendVersionContent) {
		this.recommendVersionContent = recommendVersionContent;
	}

	public void setRecommendVersionLevel(int recommendVersionLevel) {
		this.recommendVersionLevel = recommendVersionLevel;
	}

	public void setRecommendVersionLocation(String recommendVersionLocation) {
		this.recommendVersionLocation = recommendVersionLocation;
	}

	public void setRecommendVersionLocationFileSize(int recommendVersionLocationFileSize) {
		this.recommendVersionLocationFileSize = recommendVersionLocationFileSize;
	}

	public void setRecommendVersionNumber(String recommendVersionNumber) {
		this.recommendVersionNumber = recommendVersionNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersionLevel(int versionLevel) {
		this.versionLevel = versionLevel;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel stores values without names, so this order must match the reads in
		// createFromParcel exactly.
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeInt(versionLevel);
		dest.writeString(versionNumber);
		dest.writeInt(recommendVersionLevel);
		dest.writeInt(recommendVersionLocationFileSize);
		dest.writeString(recommendVersionNumber);
		dest.writeString(recommendVersionContent);
		dest.writeString(recommendVersionLocation);
	}

	public static final Parcelable.Creator<AppVersionInfo> CREATOR = new Parcelable.Creator<AppVersionInfo>() {

		@Override
		public AppVersionInfo createFromParcel(Parcel source) {
			// Rebuilds the object through the setters, in the same order the fields were written.
			AppVersionInfo info = new AppVersionInfo();
			info.setId(source.readInt());
			info.setType(source.readString());
			info.setVersionLevel(source.readInt());
			info.setVersionNumber(source.readString());
			info.setRecommendVersionLevel(source.readInt());
			info.setRecommendVersionLocationFileSize(source.readInt());
			info.setRecommendVersionNumber(source.readString());
			info.setRecommendVersionContent(source.readString());
			info.setRecommendVersionLocation(source.readString());
			return info;
		}

		@Override
		public AppVersionInfo[] newArray(int size) {
			return new AppVersionInfo[size];
		}
	};
}
