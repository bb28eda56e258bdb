/*
 * Holds a label with an int id, a name and an image string, and parcels them as one int and two
 * strings in that order.
 */
package com.quasanor.VRSport.httpbean.club;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubPartyLabel implements Parcelable {

    private int labelId;
    private String labelName;
    private String labelImage;

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelImage() {
        return labelImage;
    }

    public static final Creator<ClubPartyLabel> CREATOR = new Creator<ClubPartyLabel>() {
        @Override
        public ClubPartyLabel createFromParcel(Parcel source) {
            ClubPartyLabel item = new ClubPartyLabel();
            // The id is read first because writeToParcel writes it first; the two strings then
            // follow, name before image.
            item.labelId = source.readInt();
            item.labelName = source.readString();
            item.labelImage = source.readString();

            return item;
        }

        @Override
        public ClubPartyLabel[] newArray(int size) {
            return new ClubPartyLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null name or image is written as a null string and reads back as null.
        parcel.writeInt(labelId);
        parcel.writeString(labelName);
        parcel.writeString(labelImage);
    }
}
