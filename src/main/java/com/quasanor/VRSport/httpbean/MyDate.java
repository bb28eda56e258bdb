package com.quasanor.VRSport.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date as the server sends it: {"time": epoch millis}. Beans keep it as a field and parcel it
 * with writeParcelable; it is also Serializable for the beans passed with putSerializable.
 */
public class MyDate implements Parcelable, Serializable {

    private long time;

    public long getTimeMillis() {
        return time;
    }

    /**
     * The time in the default time zone as "yyyy-MM-dd HH:mm:ss".
     */
    public String getStandardDateAndTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    @Override
    public String toString() {
        return getStandardDateAndTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }

    public static final Creator<MyDate> CREATOR = new Creator<MyDate>() {
        @Override
        public MyDate createFromParcel(Parcel source) {
            MyDate date = new MyDate();
            date.time = source.readLong();
            return date;
        }

        @Override
        public MyDate[] newArray(int size) {
            return new MyDate[size];
        }
    };
}
