/*
 * Holds a friend invitation: both user ids, the inviter's nickname and picture, and the invitation
 * time.
 */
package com.quasanor.VRSport.httpbean;

/**
 * 
 * 好友请求
 */
public class FriendRequest {
	/**
	 * 邀请者
	 */
	private String inviteUser;
	/**
	 * 被邀请者
	 */
	private String invitedUser;
	/**
	 * 邀请者的昵称
	 */
	private String userNickName;
	/**
	 * 邀请者的头像
	 */
	private String userLogo;
	/**
	 * 时间
	 */
	private MyDate inviteDate;

	public String getInviteUser() {
		return inviteUser;
	}

	public String getInvitedUser() {
		return invitedUser;
	}

	/**
	 * Formats inviteDate through MyDate; a null date throws here.
	 */
	public String getTime() {
		return inviteDate.getStandardDateAndTime();
	}

	public String getUserLogo() {
		return userLogo;
	}

	public String getUserNickName() {
		return userNickName;
	}
}
