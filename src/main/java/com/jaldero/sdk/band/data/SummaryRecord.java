/*
 * Parcelable summary holding total, deep, light and awake counts plus a list of SummaryItem
 * entries. writeToParcel writes the four ints and then the items as a parcelable array, and
 * CREATOR reads them back in the same order. Each SummaryItem is flattened and rebuilt by its own
 * CREATOR inside that array. The private constructor and setters serve only that rebuild path, so
 * outside code sets values through the public constructor alone.
 */
package com.jaldero.sdk.band.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SummaryRecord implements Parcelable {

    private int total;
    private int deep;
    private int light;
    private int awake;
    private List<SummaryItem> items;

    private SummaryRecord(){ }

    /**
     * The list is stored as passed, not copied, so later changes by the caller show through
     * getItems.
     */
    public SummaryRecord(int total, int deep, int light, int awake, List<SummaryItem> items){
        this.total = total;
        this.deep = deep;
        this.light = light;
        this.awake = awake;
        this.items = items;
    }

    private void setTotal(int total){
        this.total = total;
    }

    private void setItems(List<SummaryItem> items){
        this.items = items;
    }

    private void setDeep(int deep){
        this.deep = deep;
    }

    private void setLight(int light){
        this.light = light;
    }

    private void setAwake(int awake){
        this.awake = awake;
    }

    public int getTotal(){
        return this.total;
    }

    public int getDeep(){
        return this.deep;
    }

    public int getLight(){
        return this.light;
    }

    public int getAwake(){
        return this.awake;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is replaced by an empty one before writing, so the record always parcels an
        // array and the field stays non-null afterwards.
        if(items == null) {
            items = new ArrayList<SummaryItem>();
        }

        // Converts to a typed array because writeParcelableArray takes an array, not a List.
        SummaryItem[] summaryItems = items.toArray(new SummaryItem[items.size()]);

        dest.writeInt(total);
        dest.writeInt(deep);
        dest.writeInt(light);
        dest.writeInt(awake);
        dest.writeParcelableArray(summaryItems, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    /**
     * After a parcel round trip this returns the fixed-size list from Arrays.asList, so adding or
     * removing items throws UnsupportedOperationException.
     */
    public List<SummaryItem> getItems() {
        return items;
    }

    public static final Creator<SummaryRecord> CREATOR = new Creator<SummaryRecord>() {
        @Override
        public SummaryRecord createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public SummaryRecord[] newArray(int size) {
            return newArrayOf(size);
        }


        public SummaryRecord readFromParcel(Parcel source){
            SummaryRecord summaryRecord = new SummaryRecord();
            summaryRecord.setTotal(source.readInt());
            summaryRecord.setDeep(source.readInt());
            summaryRecord.setLight(source.readInt());
            summaryRecord.setAwake(source.readInt());
            // the parcel hands back a plain Parcelable[], so copy it into a typed array
            Parcelable[] parcelables = source.readParcelableArray(SummaryItem.class.getClassLoader());
            SummaryItem[] summaryItems = new SummaryItem[parcelables.length];
            System.arraycopy(parcelables, 0, summaryItems, 0, parcelables.length);
            summaryRecord.setItems(Arrays.asList(summaryItems));
            return summaryRecord;
        }

        public SummaryRecord[] newArrayOf(int size){
            return new SummaryRecord[size];
        }
    };

    /**
     * One labelled entry in a summary, with a code, label, value and position index.
     */
    public static class SummaryItem implements Parcelable{
        private int code;
        private String label;
        private String value;
        private int index;

        /**
         * The index starts at -1, marking an entry whose position was never set, as distinct from
         * one at position 0.
         */
        public SummaryItem() {
            this.index = -1;
        }

        public int getIndex() {
            return this.index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getCode() {
            return this.code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeInt(code);
            dest.writeString(label);
            dest.writeString(value);
        }

        public static final Creator<SummaryItem> CREATOR = new Creator<SummaryItem>() {
            @Override
            public SummaryItem createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public SummaryItem[] newArray(int size) {
                return newArrayOf(size);
            }


            // Uses the public no-argument constructor, then overwrites its default -1 index with
            // the parcelled one.
            public SummaryItem readFromParcel(Parcel source){
                SummaryItem summaryItem = new SummaryItem();
                summaryItem.setIndex(source.readInt());
                summaryItem.setCode(source.readInt());
                summaryItem.setLabel(source.readString());
                summaryItem.setValue(source.readString());
                return summaryItem;
            }

            public SummaryItem[] newArrayOf(int size){
                return new SummaryItem[size];
            }
        };
    }
}
