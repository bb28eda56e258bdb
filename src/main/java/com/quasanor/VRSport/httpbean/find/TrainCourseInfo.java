/*
 * Read-only view of a course video: its ten private fields have no setters, and seven getters each
 * return one field under a different name, such as getFirstPath for tutorialVideoPath. The fields
 * label, tutorialVideoIntro and type have no getter. With only the implicit constructor, the
 * fields stay null or 0 unless they are set directly, for example by reflection.
 */
package com.quasanor.VRSport.httpbean.find;

/**
 * 培训课程的实体类
 */
public class TrainCourseInfo {
    /**
     * 课程标签的字符串
     */
    private String label;
    /**
     * 第一视频路径的字符串
     */
    private String tutorialVideoPath;
    /**
     * 第二视频路径的字符串
     */
    private String youkuPath;
    /**
     * 视频缩略图路径的字符串
     */
    private String thumbnailPath;
    /**
     * 视频id
     */
    private String tutorialVideoId;
    /**
     * 视频名称的字符串
     */
    private String tutorialVideoName;
    /**
     * 视频简介的字符串
     */
    private String tutorialVideoIntro;
    /**
     * 视频类型的字符串
     */
    private String type;
    /**
     * 视频时长（秒）的整型
     */
    private int time;
    /**
     * 视频被观看的次数的整型
     */
    private int timesWatched;

    /**
     * Returns tutorialVideoName, not label.
     */
    public String getCourseName() {
        return tutorialVideoName;
    }

    public String getFirstPath() {
        return tutorialVideoPath;
    }

    public String getID() {
        return tutorialVideoId;
    }

    public String getSecondPath() {
        return youkuPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getVideoSecond() {
        return time;
    }

    public int getWatchCount() {
        return timesWatched;
    }
}
