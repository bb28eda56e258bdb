/*
 * Turns a sleep history, a run of 3-byte records [state, hour, minute], into one HeartRateRecord
 * holding per-state minute totals and a list of SleepDetail segments. Each record marks the time a
 * state begins, so a segment is emitted only when the next record supplies its end. The final
 * state is closed against the current clock when the data is incomplete and that state is not 0.
 * addSleepSegment updates the totals and appends the detail built by createSegment.
 */
package com.caltenex.ble.conn.parser;

import com.caltenex.ble.conn.bean.HeartRateRecord;
import com.caltenex.ble.util.CRPBleDateUtil;
import com.caltenex.ble.util.Logger;

import java.util.ArrayList;

/**
 * CRP 睡眠数据解析器.
 */
public class SleepDataParser {

    /** 睡眠数据解析 清醒 */
    private static final int SLEEP_CHART_WAKE = 0;
    /** 睡眠数据解析 浅睡 */
    private static final int SLEEP_CHART_LIGHT = 1;
    /** 睡眠数据解析 深睡 */
    private static final int SLEEP_CHART_DEEP = 2;

    /**
     * 睡眠解析
     *
     * 3字节为一组数据：0,睡眠状态;1,小时;2,分钟
     *
     * @param value 睡眠历史数据
     * @param isComplete 是否为同步完成后的睡眠数据
     * @return 睡眠信息
     */
    public HeartRateRecord parseSleepData(byte[] value, boolean isComplete) {
        HeartRateRecord sleepInfo = new HeartRateRecord();
        // Null input, or a length not divisible by 3, gives an empty record. An empty array passes
        // this check and yields totals of 0.
        if (value == null || value.length % 3 != 0) {
            return sleepInfo;
        }

        int length = value.length;
        int sleepState = -1;
        byte[] segmentBytes = new byte[3];
        // Times start at 00:00, but the first record only sets sleepState, so no segment is ever
        // built from that start.
        byte endDateHourSlot = 0, endDateMinuteSlot = 0;
        // Example: [1,23,0, 2,23,40, 0,1,10] gives light 23:00–23:40 = 40 min and deep 23:40–01:10
        // = 90 min, for a total of 130. The final wake state is left open.
        for (int i = 0; i < length; i += 3) {
            System.arraycopy(value, i, segmentBytes, 0, segmentBytes.length);

            // The previous record's time becomes the start of this segment.
            byte startDateHourSlot = endDateHourSlot;
            byte startDateMinuteSlot = endDateMinuteSlot;

            endDateHourSlot = segmentBytes[1];
            endDateMinuteSlot = segmentBytes[2];
            int durationMinute = calculateDuration(startDateHourSlot,
                    startDateMinuteSlot,
                    endDateHourSlot,
                    endDateMinuteSlot);
            //添加一条睡眠数据
            if (sleepState >= 0) {
                // The segment takes the previous record's state, because sleepState is updated
                // only after this call.
                addSleepSegment(sleepInfo,
                        sleepState,
                        startDateHourSlot,
                        startDateMinuteSlot,
                        endDateHourSlot,
                        endDateMinuteSlot,
                        durationMinute);
            }

            sleepState = segmentBytes[0];
            // On the last record only, when the data is unfinished and the state is not wake, the
            // open segment is closed at the current HH:mm.
            if (!isComplete && i == length - 3 && sleepState != 0) {
                int currentHour = Integer.valueOf(CRPBleDateUtil.format("HH"));
                int currentMinute = Integer.valueOf(CRPBleDateUtil.format("mm"));
                durationMinute = calculateDuration(endDateHourSlot,
                        endDateMinuteSlot,
                        currentHour,
                        currentMinute);
                addSleepSegment(sleepInfo,
                        sleepState,
                        endDateHourSlot,
                        endDateMinuteSlot,
                        currentHour,
                        currentMinute,
                        durationMinute);
            }

            // Logs the new state with the latest duration, which belongs to the segment that just
            // ended or to the open one.
            Logger.log("state: " + sleepState + " light: " + durationMinute);
        }
        // The total counts deep and light minutes only; wake time is kept separate.
        sleepInfo.setTotalSleep(sleepInfo.getDepthSleep() + sleepInfo.getShallowSleep());
        return sleepInfo;
    }

    /**
     * Hours alone decide the day wrap. An end hour below the start hour is taken as the next day,
     * so 23:40 to 01:10 becomes 25:10 − 23:40 = 90 minutes.
     */
    private int calculateDuration(int startDateHourSlot,
                                  int startDateMinuteSlot,
                                  int endDateHourSlot,
                                  int endDateMinuteSlot) {
        if (startDateHourSlot > endDateHourSlot) {
            endDateHourSlot = endDateHourSlot + 24;
        }

        int durationHour = endDateHourSlot - startDateHourSlot;
        int durationMinute = durationHour * 60 + endDateMinuteSlot - startDateMinuteSlot;
        return durationMinute;
    }

    /**
     * 添加一次睡眠记录.
     *
     * @param sleepInfo 一次睡眠信息
     * @param sleepState 睡眠状态
     * @param startDateHourSlot 开始时间-小时
     * @param startDateMinuteSlot 开时时间-分钟
     * @param endDateHourSlot 结束时间-小时
     * @param endDateMinuteSlot 结束时间-分钟
     * @param durationMinute 睡眠时长
     */
    private void addSleepSegment(HeartRateRecord sleepInfo,
                                     int sleepState,
                                     int startDateHourSlot,
                                     int startDateMinuteSlot,
                                     int endDateHourSlot,
                                     int endDateMinuteSlot,
                                     int durationMinute) {
        // Unknown states fall through without changing any total.
        switch (sleepState) {
            case SLEEP_CHART_DEEP:
                sleepInfo.setDepthSleep(sleepInfo.getDepthSleep() + durationMinute);
                break;
            case SLEEP_CHART_LIGHT:
                sleepInfo.setShallowSleep(sleepInfo.getShallowSleep() + durationMinute);
                break;
            case SLEEP_CHART_WAKE:
                sleepInfo.setWideAwake(sleepInfo.getWideAwake() + durationMinute);
                break;
            default:
        }

        HeartRateRecord.SleepDetail sleepSegment = createSegment(sleepState,
                startDateHourSlot,
                startDateMinuteSlot,
                endDateHourSlot,
                endDateMinuteSlot,
                durationMinute);

        // The detail list is created on first use.
        if (sleepInfo.getSleepDetails() == null) {
            sleepInfo.setSleepDetails(new ArrayList<HeartRateRecord.SleepDetail>());
        }
        if (sleepSegment != null) {
            sleepInfo.getSleepDetails().add(sleepSegment);

        }
    }

    /**
     * 创建一次睡眠记录.
     *
     * @param sleepState 睡眠状态
     * @param startDateHourSlot 开始时间-小时
     * @param startDateMinuteSlot 开时时间-分钟
     * @param endDateHourSlot 结束时间-小时
     * @param endDateMinuteSlot 结束时间-分钟
     * @param durationMinute 睡眠时长
     * @return 一次睡眠记录
     */
    public HeartRateRecord.SleepDetail createSegment(int sleepState,
                                                   int startDateHourSlot,
                                                   int startDateMinuteSlot,
                                                   int endDateHourSlot,
                                                   int endDateMinuteSlot,
                                                   int durationMinute) {
        // The detail stores the hour and minute passed in, formatted by CRPBleDateUtil.formatTime.
        // The +24 added in calculateDuration does not reach here, since it changes only that
        // method's own parameter copy.
        HeartRateRecord.SleepDetail segment = new HeartRateRecord.SleepDetail();
        segment.setDuration(durationMinute);
        segment.setType(sleepState);
        String startDateTime = CRPBleDateUtil.formatTime(startDateHourSlot, startDateMinuteSlot);
        segment.setStartTime(startDateTime);
        String endDateTime = CRPBleDateUtil.formatTime(endDateHourSlot, endDateMinuteSlot);
        segment.setEndTime(endDateTime);
        return segment;
    }

}
