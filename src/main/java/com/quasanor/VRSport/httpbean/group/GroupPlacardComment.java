/*
 * One comment on a placard, linked to it by placardId. It carries the text, creation date and the
 * commenter's id, nickname and logo, all exposed through read-only getters.
 */
package com.quasanor.VRSport.httpbean.group;

import com.quasanor.VRSport.httpbean.MyDate;

public class GroupPlacardComment {
	
	private String comment;
	private MyDate createDate;
	private int id;
	private String placardId;
	private String userId;
	private String userLogo;
	private String userNickName;
	public String getComment() {
		return comment;
	}
	public MyDate getCreateDate() {
		return createDate;
	}
	public int getId() {
		return id;
	}
	public String getPlacardId() {
		return placardId;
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

}
