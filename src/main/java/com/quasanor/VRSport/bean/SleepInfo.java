/*
 * Builds a sleep summary from one of three sources: a band HeartRateRecord, a server HttpSleepInfo
 * or a SummaryRecord. The summary holds four counters and an ordered list of SleepStage segments.
 * The two record constructors copy each stage and insert a type-0 stage wherever one stage's end
 * text differs from the next one's start text, adding its length to wideAwake. The HTTP
 * constructor copies stages as given. Instances and their stages travel between components as
 * Parcelables, and the private no-arg constructor and private setters exist only for CREATOR.
 */
package com.quasanor.VRSport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltenex.ble.conn.bean.HeartRateRecord;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.jaldero.sdk.band.data.SummaryRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SleepInfo implements Parcelable{
    private int totalSleep;
    /**
     * Null when a constructor returned early. After unparcelling it is a fixed-size list from
     * Arrays.asList, so add and remove throw UnsupportedOperationException.
     */
    private List<SleepStage> segments;
    private int wideAwake;
    private int shallowSleep;
    private int depthSleep;

    /**
     * Used only by CREATOR, which fills the fields through the private setters.
     */
    private SleepInfo() {
    }

    public SleepInfo(HeartRateRecord record) {
        // With no source or no stage list, the counters stay 0 and segments stays null.
        if (record == null || record.getSleepDetails() == null) {
            return;
        }
        // Totals come from the record rather than from the stages, so inserted gap stages leave
        // totalSleep unchanged while wideAwake grows by each gap's length.
        this.totalSleep = record.getTotalSleep();
        wideAwake = record.getWideAwake();
        shallowSleep = record.getShallowSleep();
        depthSleep = record.getDepthSleep();
        segments = new ArrayList<>();
        for (int i = 0; i < record.getSleepDetails().size(); i++) {
            // The first stage has no predecessor to check against, so it is copied directly.
            if (i == 0) {
                HeartRateRecord.SleepDetail item = record.getSleepDetails().get(0);
                SleepStage stage = new SleepStage();
                stage.setType(item.getType());
                stage.setDuration(item.getDuration());
                stage.setStartTime(item.getStartTime());
                stage.setEndTime(item.getEndTime());
                segments.add(stage);
                continue;
            }
            HeartRateRecord.SleepDetail ele = record.getSleepDetails().get(i - 1);
            HeartRateRecord.SleepDetail item = record.getSleepDetails().get(i);
            // a gap between two stages is counted as awake time
            if (!ele.getEndTime().equals(item.getStartTime())) {
                // Times are compared as strings with equals, so only identical text counts as back
                // to back. This local shadows the wideAwake field, which is why the running total
                // is updated through this.
                SleepStage wideAwake = new SleepStage();
                wideAwake.setType(0);
                wideAwake.setDuration(DateUtil.getMinutesBetween(ele.getEndTime(), item.getStartTime()));
                wideAwake.setStartTime(ele.getEndTime());
                wideAwake.setEndTime(item.getStartTime());
                segments.add(wideAwake);
                this.wideAwake += wideAwake.getDuration();
            }
            SleepStage stage = new SleepStage();
            stage.setType(item.getType());
            stage.setDuration(item.getDuration());
            stage.setStartTime(item.getStartTime());
            stage.setEndTime(item.getEndTime());
            segments.add(stage);
        }
    }

    public SleepInfo(HttpSleepInfo httpInfo) {
        if (httpInfo == null || httpInfo.getDetailedList() == null) {
            return;
        }
        // Here the total is recomputed as deep plus shallow and excludes awake time: 120 deep and
        // 200 shallow give 320.
        totalSleep = httpInfo.getDepthSleep() + httpInfo.getShallowSleep();
        wideAwake = httpInfo.getWideAwake();
        shallowSleep = httpInfo.getShallowSleep();
        depthSleep = httpInfo.getDepthSleep();
        segments = new ArrayList<>();
        // Stages are copied in server order with no gap detection, so no extra awake stages are
        // added.
        for (HttpSleepInfo.SleepDetailInfo detailInfo : httpInfo.getDetailedList()) {
            SleepStage stage = new SleepStage();
            stage.setType(detailInfo.getType());
            stage.setDuration(detailInfo.getTotalTime());
            stage.setStartTime(detailInfo.getStartTime());
            stage.setEndTime(detailInfo.getEndTime());
            segments.add(stage);
        }
    }

    public SleepInfo(SummaryRecord record) {
        if (record == null || record.getItems() == null) {
            return;
        }
        totalSleep = record.getTotal();
        wideAwake = record.getDeep();
        shallowSleep = record.getLight();
        depthSleep = record.getAwake();
        segments = new ArrayList<>();
        // Same gap-filling walk as the HeartRateRecord constructor, with each item's index as
        // stage type, code as duration, label as start time and value as end time.
        for (int i = 0; i < record.getItems().size(); i++) {
            if (i == 0) {
                SummaryRecord.SummaryItem item = record.getItems().get(0);
                SleepStage stage = new SleepStage();
                stage.setType(item.getIndex());
                stage.setDuration(item.getCode());
                stage.setStartTime(item.getLabel());
                stage.setEndTime(item.getValue());
                segments.add(stage);
                continue;
            }
            SummaryRecord.SummaryItem ele = record.getItems().get(i - 1);
            SummaryRecord.SummaryItem item = record.getItems().get(i);
            // a gap between two stages is counted as awake time
            if (!ele.getValue().equals(item.getLabel())) {
                SleepStage wideAwake = new SleepStage();
                wideAwake.setType(0);
                wideAwake.setDuration(DateUtil.getMinutesBetween(ele.getValue(), item.getLabel()));
                wideAwake.setStartTime(ele.getValue());
                wideAwake.setEndTime(item.getLabel());
                segments.add(wideAwake);
                this.wideAwake += wideAwake.getDuration();
            }
            SleepStage stage = new SleepStage();
            stage.setType(item.getIndex());
            stage.setDuration(item.getCode());
            stage.setStartTime(item.getLabel());
            stage.setEndTime(item.getValue());
            segments.add(stage);
        }
    }

    private void setTotalSleep(int totalSleep) {
        this.totalSleep = totalSleep;
    }

    private void setSegments(List<SleepStage> segments) {
        this.segments = segments;
    }

    private void setWideAwake(int wideAwake) {
        this.wideAwake = wideAwake;
    }

    private void setShallowSleep(int shallowSleep) {
        this.shallowSleep = shallowSleep;
    }

    private void setDepthSleep(int depthSleep) {
        this.depthSleep = depthSleep;
    }

    public int getTotalSleep() {
        return totalSleep;
    }

    public int getWideAwake() {
        return wideAwake;
    }

    public int getShallowSleep() {
        return shallowSleep;
    }

    public int getDepthSleep() {
        return depthSleep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SleepStage> getSegments() {
        return segments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Replacing a null list here changes this object but ensures the reader always gets an
        // array, never null.
        if (segments == null) {
            segments = new ArrayList<>();
        }
        SleepStage[] stages = segments.toArray(new SleepStage[segments.size()]);
        // The four counters, then the stage array: CREATOR reads them back in exactly this order.
        dest.writeInt(totalSleep);
        dest.writeInt(wideAwake);
        dest.writeInt(shallowSleep);
        dest.writeInt(depthSleep);
        // SleepStage.writeToParcel ignores its flags argument, so the flag passed here does not
        // change what is written.
        dest.writeParcelableArray(stages, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Creator<SleepInfo> CREATOR = new Creator<SleepInfo>() {
        @Override
        public SleepInfo createFromParcel(Parcel source) {
            SleepInfo info = new SleepInfo();
            info.setTotalSleep(source.readInt());
            info.setWideAwake(source.readInt());
            info.setShallowSleep(source.readInt());
            info.setDepthSleep(source.readInt());
            // The SleepStage class loader lets the parcel find SleepStage.CREATOR. The result is
            // typed Parcelable[], so copyOf converts it to SleepStage[] before it is wrapped in a
            // list.
            Parcelable[] parcelables = source.readParcelableArray
                    (SleepStage.class.getClassLoader());
            info.setSegments(Arrays
                    .asList(Arrays.copyOf(parcelables, parcelables.length, SleepStage[].class)));
            return info;
        }

        @Override
        public SleepInfo[] newArray(int size) {
            return new SleepInfo[size];
        }
    };

    /**
     * One span of the night: a type code, a duration, and start and end times as strings. Type
     * stays -1 until set, and the gap stages inserted above use type 0.
     */
    public static class SleepStage implements Parcelable {
        private int type = -1;
        private int duration;
        private String startTime, endTime;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(duration);
            dest.writeString(startTime);
            dest.writeString(endTime);
        }

        public static final Creator<SleepStage> CREATOR = new Creator<SleepStage>() {
            @Override
            public SleepStage createFromParcel(Parcel source) {
                SleepStage stage = new SleepStage();
                stage.setType(source.readInt());
                stage.setDuration(source.readInt());
                stage.setStartTime(source.readString());
                stage.setEndTime(source.readString());
                return stage;
            }

            @Override
            public SleepStage[] newArray(int size) {
                return new SleepStage[size];
            }
        };
    }
}
