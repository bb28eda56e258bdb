/*
 * Holds one medal's id, name, introduction, status string and three image strings, with plain
 * getters and setters and no other logic.
 */
package com.quasanor.VRSport.httpbean;

/**
 * 
 * 勋章信息
 */
public class MedalInfo {
	/**
	 * Numeric id, zero until it is set.
	 */
	private int id;
	/**
	 * 勋章名称
	 */
	private String medalName;
	/**
	 * 勋章介绍
	 */
	private String medalIntro;
	/**
	 * 勋章状态
	 */
    private String medalStatus;
    /**
     * 已领取时的图片
     */
    private String receivedImg;
    /**
     * Like receivedImg, this value is stored and returned as is; no logic here chooses between the
     * image fields.
     */
    private String unaccalimedImg;
    private String canreceiveImg;
	/**
	 * The getters and setters copy values straight in and out, without checks or defaults.
	 */
	public String getCanreceiveImg() {
		return canreceiveImg;
	}
	public int getId() {
		return id;
	}
	public String getMedalIntro() {
		return medalIntro;
	}
	public String getMedalName() {
		return medalName;
	}
	public String getMedalStatus() {
		return medalStatus;
	}
	public String getReceivedImg() {
		return receivedImg;
	}
	public String getUnaccalimedImg() {
		return unaccalimedImg;
	}
	public void setCanreceiveImg(String canreceiveImg) {
		this.canreceiveImg = canreceiveImg;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMedalIntro(String medalIntro) {
		this.medalIntro = medalIntro;
	}
	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}
	public void setMedalStatus(String medalStatus) {
		this.medalStatus = medalStatus;
	}
	public void setReceivedImg(String receivedImg) {
		this.receivedImg = receivedImg;
	}
	public void setUnaccalimedImg(String unaccalimedImg) {
		this.unaccalimedImg = unaccalimedImg;
	}
}
