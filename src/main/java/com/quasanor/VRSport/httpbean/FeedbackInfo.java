package com.quasanor.VRSport.httpbean;

/**
 * 
 * 反馈信息
 */
public class FeedbackInfo {
	/**
	 * 用户id
	 */
    private String userId;
    /**
     * 反馈内容
     */
    private String feedbackContent;
    /**
     * 反馈图片1
     */
    private String picOne;
    /**
     * 反馈图片2
     */
    private String picTwo;
    /**
     * 反馈图片3
     */
    private String picThree;
    /**
     * 反馈图片4
     */
    private String picFour;
    /**
     * 反馈图片5
     */
    private String picFive;
    
    /**
     * 反馈发布时间
     */
    private MyDate createDate;
    /**
     * 反馈id
     */
    private int feedbackId;
}
