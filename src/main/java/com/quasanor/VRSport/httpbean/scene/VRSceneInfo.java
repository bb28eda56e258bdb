/*
 * Holds one VR scene record (ids, sizes, names, an HTML description and several server file paths)
 * and passes it between Android components as a Parcelable. writeToParcel and CREATOR move all
 * seventeen fields in one fixed order, five ints and then twelve strings, so both must change
 * together. The derived getters turn stored paths into bare names by dropping their first 10
 * characters, and getDownImgUrl builds a download address from the exploded-view image name.
 */
package com.quasanor.VRSport.httpbean.scene;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VRSceneInfo implements Parcelable{
    private int vrId;
    private int vrTraffic;
    private int vrFileSize;
    private int unity3DFileSize;
    private int unity2DFileSize;
    private String vrName;
    private String vrVersion;
    private String vrType;
    private String vrTypeName;
    private String vrContent;
    private String vrFileLocation;//unity文件名称
    private String unity3DFileLocation;//unity文件名称
    private String unity2DFileLocation;//2D文件名称
    private String vrExplodedView;//场景爆炸图
    private String vrDetailedViewOne;//场景详图1
    private String vrDetailedViewTwo;
    private String vrDetailedViewThree;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: createFromParcel reads the same ints and then strings
        // in this exact sequence, and one mismatch shifts every later value into the wrong field.
        dest.writeInt(vrId);
        dest.writeInt(vrTraffic);
        dest.writeInt(vrFileSize);
        dest.writeInt(unity3DFileSize);
        dest.writeInt(unity2DFileSize);
        dest.writeString(vrName);
        dest.writeString(vrVersion);
        dest.writeString(vrType);
        dest.writeString(vrTypeName);
        dest.writeString(vrContent);
        dest.writeString(vrFileLocation);
        dest.writeString(unity3DFileLocation);
        dest.writeString(unity2DFileLocation);
        dest.writeString(vrExplodedView);
        dest.writeString(vrDetailedViewOne);
        dest.writeString(vrDetailedViewTwo);
        dest.writeString(vrDetailedViewThree);
    }
    public static final Creator<VRSceneInfo> CREATOR = new Creator<VRSceneInfo>() {
        @Override
        public VRSceneInfo createFromParcel(Parcel source) {
            // Each read mirrors a write in writeToParcel, applied through the setters; strings
            // written as null come back as null.
            VRSceneInfo  vrSceneInfo = new VRSceneInfo();
            vrSceneInfo.setVrId(source.readInt());
            vrSceneInfo.setVrTraffic(source.readInt());
            vrSceneInfo.setVrFileSize(source.readInt());
            vrSceneInfo.setUnity3DFileSize(source.readInt());
            vrSceneInfo.setUnity2DFileSize(source.readInt());
            vrSceneInfo.setVrName(source.readString());
            vrSceneInfo.setVrVersion(source.readString());
            vrSceneInfo.setVrType(source.readString());
            vrSceneInfo.setVrTypeName(source.readString());
            vrSceneInfo.setVrContent(source.readString());
            vrSceneInfo.setVrFileLocation(source.readString());
            vrSceneInfo.setUnity3DFileLocation(source.readString());
            vrSceneInfo.setUnity2DFileLocation(source.readString());
            vrSceneInfo.setVrExplodedView(source.readString());
            vrSceneInfo.setVrDetailedViewOne(source.readString());
            vrSceneInfo.setVrDetailedViewTwo(source.readString());
            vrSceneInfo.setVrDetailedViewThree(source.readString());
            return vrSceneInfo;
        }

        @Override
        public VRSceneInfo[] newArray(int size) {
            // Array elements start as null.
            return new VRSceneInfo[size];
        }
    };

    /**
     * The image name is URL-encoded as UTF-8, so spaces become "+" and non-ASCII characters become
     * percent escapes. If encoding fails, the whole result is an empty string rather than the bare
     * base address.
     */
    public String getDownImgUrl(){
        String urlDown = "http://www.vrhost.example/vrbicycle/file_img/";
        try {
            urlDown+=URLEncoder.encode(getImgName(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlDown="";
        }
        return urlDown;
    }

    public String getImgName(){
        // Drops the first 10 characters of the exploded-view path: a 25-character value yields its
        // last 15. A null value throws NullPointerException, and one shorter than 10 characters
        // throws StringIndexOutOfBoundsException.
        return vrExplodedView.substring(10, vrExplodedView.length());
    }

    public String getUnityFileName(){
        // A null or empty path gives an empty string; otherwise the first 10 characters are
        // removed, and a non-empty value shorter than 10 throws.
        if(TextUtils.isEmpty(unity3DFileLocation))return "";
        return unity3DFileLocation.substring(10,unity3DFileLocation.length());
    }
    public String getFileLocationFileName(){
        // Applies the same 10-character strip to vrFileLocation; getOnlyFileName builds on this
        // result.
        if(TextUtils.isEmpty(vrFileLocation))return "";
        return vrFileLocation.substring(10,vrFileLocation.length());
    }
    public String getOnlyFileName(){//去掉文件名末尾12个字符
        // Also cuts 12 characters from the end: a 40-character vrFileLocation leaves 30 after the
        // prefix and 18 here. A stripped name under 12 characters throws
        // StringIndexOutOfBoundsException.
        if(TextUtils.isEmpty(getFileLocationFileName()))return "";
        return getFileLocationFileName().substring(0,getFileLocationFileName().length()-12);
    }
    public String getTwoFileName(){
        // Applies the same empty check and 10-character strip to the 2D path.
        if(TextUtils.isEmpty(unity2DFileLocation))return "";
        return unity2DFileLocation.substring(10,unity2DFileLocation.length());
    }

    public String getUnity2DFileLocation() {
        return unity2DFileLocation;
    }

    public int getUnity2DFileSize() {
        return unity2DFileSize;
    }

    public String getUnity3DFileLocation() {
        return unity3DFileLocation;
    }

    public int getUnity3DFileSize() {
        return unity3DFileSize;
    }

    public String getVrContent() {
        // Renders the stored HTML as plain text, so tags are dropped and entities become
        // characters; writeToParcel still writes the raw markup.
        return Html.fromHtml(vrContent).toString();
    }

    public String getVrDetailedViewOne() {
        return vrDetailedViewOne;
    }

    public String getVrDetailedViewThree() {
        return vrDetailedViewThree;
    }

    public String getVrDetailedViewTwo() {
        return vrDetailedViewTwo;
    }

    public String getVrExplodedView() {
        return vrExplodedView;
    }

    public String getVrFileLocation() {
        return vrFileLocation;
    }

    public int getVrFileSize() {
        return vrFileSize;
    }

    public int getVrId() {
        return vrId;
    }

    public String getVrName() {
        return vrName;
    }

    public int getVrTraffic() {
        return vrTraffic;
    }

    public String getVrType() {
        return vrType;
    }

    public String getVrTypeName() {
        return vrTypeName;
    }

    public String getVrVersion() {
        return vrVersion;
    }

    public void setUnity2DFileLocation(String unity2DFileLocation) {
        this.unity2DFileLocation = unity2DFileLocation;
    }

    public void setUnity2DFileSize(int unity2DFileSize) {
        this.unity2DFileSize = unity2DFileSize;
    }

    public void setUnity3DFileLocation(String unity3DFileLocation) {
        this.unity3DFileLocation = unity3DFileLocation;
    }

    public void setUnity3DFileSize(int unity3DFileSize) {
        this.unity3DFileSize = unity3DFileSize;
    }

    public void setVrContent(String vrContent) {
        this.vrContent = vrContent;
    }

    public void setVrDetailedViewOne(String vrDetailedViewOne) {
        this.vrDetailedViewOne = vrDetailedViewOne;
    }

    public void setVrDetailedViewThree(String vrDetailedViewThree) {
        this.vrDetailedViewThree = vrDetailedViewThree;
    }

    public void setVrDetailedViewTwo(String vrDetailedViewTwo) {
        this.vrDetailedViewTwo = vrDetailedViewTwo;
    }

    public void setVrExplodedView(String vrExplodedView) {
        this.vrExplodedView = vrExplodedView;
    }

    public void setVrFileLocation(String vrFileLocation) {
        this.vrFileLocation = vrFileLocation;
    }

    public void setVrFileSize(int vrFileSize) {
        this.vrFileSize = vrFileSize;
    }

    public void setVrId(int vrId) {
        this.vrId = vrId;
    }

    public void setVrName(String vrName) {
        this.vrName = vrName;
    }

    public void setVrTraffic(int vrTraffic) {
        this.vrTraffic = vrTraffic;
    }

    public void setVrType(String vrType) {
        this.vrType = vrType;
    }

    public void setVrTypeName(String vrTypeName) {
        this.vrTypeName = vrTypeName;
    }

    public void setVrVersion(String vrVersion) {
        this.vrVersion = vrVersion;
    }
}
