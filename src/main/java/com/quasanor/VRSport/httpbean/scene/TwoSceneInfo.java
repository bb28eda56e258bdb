/*
 * Holds one 2D scene's server data: its id, name, type, traffic, frame rate and distance as text,
 * description, file size, server file location and four preview images. Most fields have a getter
 * and a setter, but traffic has only a getter. getFileLocationFileName derives the local file name
 * from the location by dropping its prefix.
 */
package com.quasanor.VRSport.httpbean.scene;

import android.text.TextUtils;

/**
 * 2D场景信息 (requests 63 and 65), also kept in the local TwoScene table. The file name is the
 * file location without its 10-character folder prefix, as in VRSceneInfo.
 */
public class TwoSceneInfo {
    private int scenesId;
    private String scenesName;
    private int type;
    /**
     * It has a getter only, so code here cannot change it after the object is built or filled.
     */
    private int traffic;
    /**
     * 视频的帧率和路程, both numeric text
     */
    private String frameRate;
    /**
     * Kept as text like frameRate, so callers must parse it before doing arithmetic with it.
     */
    private String yardage;
    private String scenesContent;
    private int fileSize;
    /**
     * Server path whose first ten characters are the folder prefix that getFileLocationFileName
     * drops.
     */
    private String fileLocation;
    private String explodedView;//场景爆炸图
    private String detailledViewOne;//场景详图1
    private String detailledViewTwo;
    private String detailledViewThree;

    public String getFileLocationFileName() {
        // "" for a null or empty location, otherwise the location minus its first 10 characters.
        if (TextUtils.isEmpty(fileLocation)) return "";
        // For "abcdefghijride.mp4" the first ten characters are dropped, leaving "ride.mp4". A
        // location of exactly ten characters gives "".
        return fileLocation.substring(10);
    }

    public int getScenesId() {
        return scenesId;
    }

    public void setScenesId(int scenesId) {
        this.scenesId = scenesId;
    }

    public String getScenesName() {
        return scenesName;
    }

    public void setScenesName(String scenesName) {
        this.scenesName = scenesName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTraffic() {
        return traffic;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getYardage() {
        return yardage;
    }

    public void setYardage(String yardage) {
        this.yardage = yardage;
    }

    public String getScenesContent() {
        return scenesContent;
    }

    public void setScenesContent(String scenesContent) {
        this.scenesContent = scenesContent;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public String getExplodedView() {
        return explodedView;
    }

    public void setExplodedView(String explodedView) {
        this.explodedView = explodedView;
    }

    public String getDetailledViewOne() {
        return detailledViewOne;
    }

    public void setDetailledViewOne(String detailledViewOne) {
        this.detailledViewOne = detailledViewOne;
    }

    public String getDetailledViewTwo() {
        return detailledViewTwo;
    }

    public void setDetailledViewTwo(String detailledViewTwo) {
        this.detailledViewTwo = detailledViewTwo;
    }

    public String getDetailledViewThree() {
        return detailledViewThree;
    }

    public void setDetailledViewThree(String detailledViewThree) {
        this.detailledViewThree = detailledViewThree;
    }
}
