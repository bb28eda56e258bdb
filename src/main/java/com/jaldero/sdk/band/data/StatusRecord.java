/*
 * Record of a flag, step count, calories, distance and mode that can travel through an Android
 * Parcel. Its fields are set only by the public constructor or by CREATOR, which uses the private
 * constructor and setters. CREATOR reads the fields back in exactly the order writeToParcel wrote
 * them.
 */
package com.jaldero.sdk.band.data;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusRecord implements Parcelable {

    private byte flag;
    private int steps;
    private int calories;
    private int distance;
    private byte mode;

    private StatusRecord(){ }

    public StatusRecord(byte flag, int steps, int calories, int distance, byte mode) {
        this.flag = flag;
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        this.mode = mode;
    }

    private void setFlag(byte flag) {
        this.flag = flag;
    }

    private void setSteps(int steps) {
        this.steps = steps;
    }

    private void setMode(byte mode) {
        this.mode = mode;
    }

    private void setCalories(int calories) {
        this.calories = calories;
    }

    private void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSteps(){
        return steps;
    }

    public int getCalories(){
        return calories;
    }

    public int getDistance(){
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.flag);
        dest.writeInt(steps);
        dest.writeInt(calories);
        dest.writeInt(distance);
        dest.writeByte(mode);
    }

    public static final Creator<StatusRecord> CREATOR = new Creator<StatusRecord>() {
        @Override
        public StatusRecord createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public StatusRecord[] newArray(int size) {
            return newArrayOf(size);
        }


        // An anonymous nested class may call the outer class's private constructor and setters,
        // which is how this rebuilds the record.
        public StatusRecord readFromParcel(Parcel source){
            StatusRecord statusRecord = new StatusRecord();
            statusRecord.setFlag(source.readByte());
            statusRecord.setSteps(source.readInt());
            statusRecord.setCalories(source.readInt());
            statusRecord.setDistance(source.readInt());
            statusRecord.setMode(source.readByte());
            return statusRecord;
        }

        public StatusRecord[] newArrayOf(int size){
            return new StatusRecord[size];
        }
    };
}
