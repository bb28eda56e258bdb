/*
 * Mutable holder for one medal: an int id plus name, intro and status strings and three image path
 * strings. Every member is a direct getter or setter. Nothing here chooses which of the three
 * image paths matches a given status, so that choice falls to the caller.
 */
package com.quasanor.VRSport.httpbean.find;

/**
 * 勋章信息的实体类
 */
public class MedalInfo {
    /**
     * 可以领取图片路径 的字符串
     */
    private String canreceiveImg;
    /**
     * 勋章id 的整型
     */
    private int id;
    /**
     * 勋章简介 的字符串
     */
    private String medalIntro;
    /**
     * 勋章名字 的字符串
     */
    private String medalName;
    /**
     * 勋章状态 的字符串
     */
    private String medalStatus;
    /**
     * 已领取图片路径 的字符串
     */
    private String receivedImg;
    /**
     * 未达成图片路径 的字符串
     */
    private String unaccalimedImg;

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

    /**
     * The status is an unchecked String with no constants or parsing here, so any value that was
     * set is returned as is, including null.
     */
    public String getMedalStatus() {
        return medalStatus;
    }

    public String getReceivedImg() {
        return receivedImg;
    }

    /**
     * The getter and setter follow the field spelling unaccalimedImg, so the bean property name is
     * unaccalimedImg; renaming only one of them splits the pair.
     */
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
