/*
 * Carries a user id and a friend id, exposed through getters only.
 */
package com.quasanor.VRSport.httpbean;

/**
 * 
 * 同意好友请求
 */
public class AgreeAddFriend {
	private String userId;
	
	private String friendId;

	public String getFriendId() {
		return friendId;
	}

	public String getUserId() {
		return userId;
	}
}
