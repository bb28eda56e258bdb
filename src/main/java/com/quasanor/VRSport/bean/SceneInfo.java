/*
 * Describes one scene built from either of two scene types from the httpbean.scene package, and
 * carries its download state so it can be passed between Android components as a Parcelable. The
 * first constructor leaves the VR-only fields empty and computes a frame-rate ratio; the second
 * fills the unity 3D and 2D sizes and locations, which getFormattedSize then adds to the main
 * size. Status, progress, speed and local path are set later through setters, and the name helpers
 * cut fixed-length prefixes from stored locations, throwing when a location is too short.
 */
package com.quasanor.VRSport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quasanor.VRSport.httpbean.scene.TwoSceneInfo;
import com.quasanor.VRSport.httpbean.scene.VRSceneInfo;

public class SceneInfo implements Parcelable {

    /**
     * Main file size; for VR scenes the two unity sizes are stored separately and added to it only
     * in getFormattedSize.
     */
    private int fileSize;
    private boolean vr;
    private String sceneId;
    private String sceneName;
    private String traffic;

    private String content;
    private String fileLocation;

    private String explodedView;
    private String detailedViewOne;
    private String detailedViewTwo;
    private String detailedViewThree;

    private int type;

    /**
     * Frame rate divided by yardage, both parsed from strings in the first constructor: "30" and
     * "10" give 3.0, a yardage of "0" gives Infinity, and VR scenes keep 0.
     */
    private float frameRateRatio;
    private String frameRate;

    private String subtitle;

    private int unity3DFileSize;
    private int unity2DFileSize;

    private String vrVersion;
    private String vrType;
    private String unity3DLocation;
    private String unity2DLocation;


    /**
     * Kept within 0 to 2 by setStatus; both constructors start it at 0.
     */
    private byte status;
    private int progress;
    /**
     * Not written to the parcel, so a SceneInfo rebuilt by CREATOR reads speed 0 until setSpeed is
     * called again.
     */
    private int speed;
    private long timestamp;
    private String localPath;

    public SceneInfo(TwoSceneInfo atom) {
        this.fileSize = atom.getFileSize();
        this.vr = false;
        this.sceneId = String.valueOf(atom.getScenesId());
        this.sceneName = atom.getScenesName();
        this.traffic = String.valueOf(atom.getTraffic());
        this.content = atom.getScenesContent();
        this.fileLocation = atom.getFileLocation();
        // Each image path gets the same base address prepended, which getExplodedViewName later
        // strips by length; a null path becomes the text "null" after it.
        this.explodedView = "http://www.vrbike.example/vrbicycle" + atom.getExplodedView();
        this.detailedViewOne = "http://www.vrbike.example/vrbicycle" + atom.getDetailledViewOne();
        this.detailedViewTwo = "http://www.vrbike.example/vrbicycle" + atom.getDetailledViewTwo();
        this.detailedViewThree = "http://www.vrbike.example/vrbicycle" + atom.getDetailledViewThree();

        this.type = atom.getType();
        // Float.parseFloat throws NumberFormatException for non-numeric text and
        // NullPointerException for null, so a bad frame rate or yardage stops construction.
        this.frameRateRatio = Float.parseFloat(atom.getFrameRate()) / Float.parseFloat(atom.getYardage());
        this.frameRate = atom.getFrameRate();
        this.status = 0;
    }

    /**
     * VR variant: frame rate, ratio and type stay at their defaults, while the unity 3D and 2D
     * sizes, locations, version and VR type are copied.
     */
    public SceneInfo(VRSceneInfo atom) {
        this.fileSize = atom.getVrFileSize();
        this.vr = true;
        this.sceneId = String.valueOf(atom.getVrId());
        this.sceneName = atom.getVrName();
        this.traffic = String.valueOf(atom.getVrTraffic());
        this.content = atom.getVrContent();
        this.fileLocation = atom.getVrFileLocation();

        this.explodedView = "http://www.vrbike.example/vrbicycle" + atom.getVrExplodedView();
        this.detailedViewOne = "http://www.vrbike.example/vrbicycle" + atom.getVrDetailedViewOne();
        this.detailedViewTwo = "http://www.vrbike.example/vrbicycle" + atom.getVrDetailedViewTwo();
        this.detailedViewThree = "http://www.vrbike.example/vrbicycle" + atom.getVrDetailedViewThree();

        this.unity3DFileSize = atom.getUnity3DFileSize();
        this.unity2DFileSize = atom.getUnity2DFileSize();
        this.vrVersion = atom.getVrVersion();
        this.vrType = atom.getVrType();

        this.unity3DLocation = atom.getUnity3DFileLocation();
        this.unity2DLocation = atom.getUnity2DFileLocation();

        this.status = 0;
    }

    /**
     * 用于Parcel解析
     */
    private SceneInfo() {
    }

    public int getProgress() {
        return progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Sizes use decimal steps of 1,000 and truncate: a VR scene of 3,000,000 + 200,000 + 900,000
     * gives "4M", 999,999 gives "999K", and 500 gives "500B".
     */
    public String getFormattedSize() {
        int fileSize = 0;
        if (isVr()) {
            fileSize = this.fileSize + unity2DFileSize + unity3DFileSize;
        } else {
            fileSize = this.fileSize;
        }

        int size = fileSize / 1000000;
        if (size > 0)
            return size + "M";

        size = fileSize / 1000;
        if (size > 0)
            return size + "K";

        return fileSize + "B";
    }

    public void setStatus(byte status) {
        // Values outside 0 to 2 are rejected with an IllegalArgumentException carrying an empty
        // message, not clamped like progress.
        if (status > 2 || status < 0) {
            throw new IllegalArgumentException("");
        }
        this.status = status;
    }

    public void setProgress(int progress) {

        // Progress is clamped to 0..100: -5 stores 0 and 120 stores 100.
        if (progress < 0)
            progress = 0;

        if (progress > 100)
            progress = 100;

        this.progress = progress;
    }

    /**
     * The download speed in bytes per second, as DownloadUtil reports it.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * The download speed in the units of getFormattedSize, per second: 1,500 gives "1K/s".
     */
    public String getSpeedText() {
        // Integer division truncates, so 999,999 gives "999K/s", not "1M/s".
        if (speed >= 1000000)
            return speed / 1000000 + "M/s";
        if (speed >= 1000)
            return speed / 1000 + "K/s";
        return speed + "B/s";
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        // The first 10 characters of the location are dropped; a null, empty or shorter location
        // throws NumberFormatException, and exactly 10 characters gives "".
        if (TextUtils.isEmpty(fileLocation) || fileLocation.length() < 10) {
            throw new NumberFormatException("The fileLocation is nonstandard!");
        }

        return fileLocation.substring(10, fileLocation.length());
    }

    public String getFileBaseName() {
        if (TextUtils.isEmpty(fileLocation) || fileLocation.length() < 10) {
            throw new NumberFormatException("The fileLocation is nonstandard!");
        }

        // Also drops the last 4 characters, so the location must be at least 14 long: with 10 to
        // 13 characters the end index falls before the start and substring throws
        // StringIndexOutOfBoundsException.
        return fileLocation.substring(10, fileLocation.length() - 4);
    }

    public String getMapFileName() {
        // Same 10-character rule for the unity 3D location, which only the VR constructor sets, so
        // on a non-VR scene it throws.
        if (TextUtils.isEmpty(unity3DLocation) || unity3DLocation.length() < 10) {
            throw new NumberFormatException("The mapFileLocation is nonstandard!");
        }

        return unity3DLocation.substring(10, unity3DLocation.length());
    }

    public String getTwoFileName() {
        // Same rule for the unity 2D location.
        if (TextUtils.isEmpty(unity2DLocation) || unity2DLocation.length() < 10) {
            throw new NumberFormatException("The twoFileLocation is nonstandard!");
        }

        return unity2DLocation.substring(10, unity2DLocation.length());
    }

    public String getExplodedViewName() {

        // Skips the base address added by the constructors plus 10 more characters; a null path,
        // stored as the base followed by "null", is too short and throws.
        if (TextUtils.isEmpty(explodedView) || explodedView.length() < "http://www.vrbike.example/vrbicycle".length() + 10) {
            throw new NumberFormatException("The explodedView is nonstandard!");
        }

        return explodedView.substring("http://www.vrbike.example/vrbicycle".length() + 10, explodedView.length());
    }

    @Override
    public int describeContents() {
        // 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Field order here is the parcel format; createFromParcel must read the same types in the
        // same order, so a new field goes at the same position in both. The boolean goes out as an
        // int, and speed is left out.
        parcel.writeInt(fileSize);
        parcel.writeInt(vr ? 1 : 0);

        parcel.writeString(sceneId);
        parcel.writeString(sceneName);
        parcel.writeString(traffic);

        parcel.writeString(content);
        parcel.writeString(fileLocation);

        parcel.writeString(explodedView);
        parcel.writeString(detailedViewOne);
        parcel.writeString(detailedViewTwo);
        parcel.writeString(detailedViewThree);

        parcel.writeInt(type);

        parcel.writeFloat(frameRateRatio);

        parcel.writeString(frameRate);

        parcel.writeString(subtitle);

        parcel.writeInt(unity3DFileSize);
        parcel.writeInt(unity2DFileSize);

        parcel.writeString(vrVersion);
        parcel.writeString(vrType);

        parcel.writeString(unity3DLocation);
        parcel.writeString(unity2DLocation);

        parcel.writeByte(status);
        parcel.writeInt(progress);
        parcel.writeLong(timestamp);
        parcel.writeString(localPath);
    }

    public static final Creator<SceneInfo> CREATOR
            = new Creator<SceneInfo>() {
        public SceneInfo createFromParcel(Parcel in) {
            // Starts from the private no-argument constructor and mirrors writeToParcel step by
            // step; reading one type out of order would shift every later field.
            SceneInfo river = new SceneInfo();

            river.fileSize = in.readInt();
            river.vr = in.readInt() == 1;

            river.sceneId = in.readString();
            river.sceneName = in.readString();
            river.traffic = in.readString();

            river.content = in.readString();
            river.fileLocation = in.readString();

            river.explodedView = in.readString();
            river.detailedViewOne = in.readString();
            river.detailedViewTwo = in.readString();
            river.detailedViewThree = in.readString();

            river.type = in.readInt();

            river.frameRateRatio = in.readFloat();
            river.frameRate = in.readString();

            river.subtitle = in.readString();

            river.unity3DFileSize = in.readInt();
            river.unity2DFileSize = in.readInt();

            river.vrVersion = in.readString();

            river.vrType = in.readString();

            river.unity3DLocation = in.readString();
            river.unity2DLocation = in.readString();

            river.status = in.readByte();
            river.progress = in.readInt();
            river.timestamp = in.readLong();
            river.localPath = in.readString();

            return river;
        }

        // Array factory the Parcelable contract needs for typed arrays.
        public SceneInfo[] newArray(int size) {
            return new SceneInfo[size];
        }
    };

    public int getFileSize() {
        return fileSize;
    }

    public boolean isVr() {
        return vr;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getTraffic() {
        return traffic;
    }

    public String getContent() {
        return content;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public String getExplodedView() {
        return explodedView;
    }

    public String getDetailedViewOne() {
        return detailedViewOne;
    }

    public String getDetailedViewTwo() {
        return detailedViewTwo;
    }

    public String getDetailedViewThree() {
        return detailedViewThree;
    }

    public int getType() {
        return type;
    }

    public float getFrameRateRatio() {
        return frameRateRatio;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public int getUnity3DFileSize() {
        return unity3DFileSize;
    }

    public int getUnity2DFileSize() {
        return unity2DFileSize;
    }

    public String getVrVersion() {
        return vrVersion;
    }

    public String getUnity3DLocation() {
        return unity3DLocation;
    }

    public String getUnity2DLocation() {
        return unity2DLocation;
    }

    public byte getStatus() {
        return status;
    }

}
