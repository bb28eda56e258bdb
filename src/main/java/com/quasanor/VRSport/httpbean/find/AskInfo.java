/*
 * Holds one quiz question with its four options, the right letter and an answered-right flag.
 * writeToParcel and CREATOR move the same eight values in the same order.
 */
package com.quasanor.VRSport.httpbean.find;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 健康问答的一道题 (request 124). rightAsk is the letter of the right option ("A".."D"); right
 * is set by the app once the user has answered and travels with the parcel to the result page.
 */
public class AskInfo implements Parcelable {
    private String id;
    /**
     * 题目
     */
    private String question;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    /**
     * 正确答案
     */
    private String rightAsk;
    /**
     * 用户是否答对
     */
    private boolean right;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public String getRightAsk() {
        return rightAsk;
    }

    public boolean isright() {
        return right;
    }

    /**
     * This is the only setter; the question text and options never change after they are read in.
     */
    public void setIsright(boolean right) {
        this.right = right;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(question);
        dest.writeString(optionA);
        dest.writeString(optionB);
        dest.writeString(optionC);
        dest.writeString(optionD);
        dest.writeString(rightAsk);
        // The boolean is written as an int, 1 for true and 0 for false.
        dest.writeInt(right ? 1 : 0);
    }

    public static final Creator<AskInfo> CREATOR = new Creator<AskInfo>() {
        @Override
        public AskInfo createFromParcel(Parcel source) {
            AskInfo info = new AskInfo();
            info.id = source.readString();
            info.question = source.readString();
            info.optionA = source.readString();
            info.optionB = source.readString();
            info.optionC = source.readString();
            info.optionD = source.readString();
            info.rightAsk = source.readString();
            // Only the value 1 turns back into true; any other int reads as false.
            info.right = source.readInt() == 1;
            return info;
        }

        @Override
        public AskInfo[] newArray(int size) {
            return new AskInfo[size];
        }
    };
}
