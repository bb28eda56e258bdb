/*
 * Estimates step length, distance and calories from body height and step counts, and turns stored
 * step records into per-day step counts. loadStepStatistics starts a worker thread that reads step
 * records and boot records from SQLiteManager, closes the database, then walks consecutive step
 * records to fill a LinkedHashMap keyed by date. A day's count comes from the difference between
 * its records or, when boot records exist, from the sum of that day's boot counts minus a
 * threshold; today's entry can be negative. Every return path hands the map to the callback
 * through a Handler on the main looper.
 */
package com.quasanor.VRSport.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quasanor.VRSport.bean.DownloadProgress;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StepUtil {

    /**
     * 通过身高和步数估算卡路里数量，返回结果为有理数类型
     * 其中body是身高，单位cm
     * stepCount是行走步数
     */
    public static double calculateCalories(int body, int vitality, int stepCount) {
        // The estimate is step length in centimetres, times step count, times a per-step factor,
        // divided by one million. The factor is 7 above vitality 80, 6.5 from 71 to 80, 5.5 below
        // 50 and 6 from 50 to 70. Example: height 170 gives a 79 cm step, so 10000 steps at
        // vitality 60 give 79 × 10000 × 6 / 1000000 = 4.74.
        BigDecimal consumption;
        // 身体活力状态指数大于80的情况用疾跑消耗热量的单位卡路里/步代入计算
        if (vitality > 80) {
            // This branch and the last divide by a float, so the value reaching BigDecimal has
            // float precision, while the 6.5 and 5.5 branches work in double.
            consumption = new BigDecimal(StepUtil.estimateStepLength(body) * stepCount * 7 / 1000000F);
        }
        // 身体活力在70~80的情况用健步走消耗热量的单位卡路里/步代入计算
        else if (vitality > 70) {
            double result = StepUtil.estimateStepLength(body) * stepCount;
            consumption = new BigDecimal(result * 6.5 / 1000000);
        }
        // 身体活力小于50的情况用慢走消耗热量的单位卡路里/步代入计算
        else if (vitality < 50){
            double calories = StepUtil.estimateStepLength(body) * stepCount;
            consumption = new BigDecimal(calories * 5.5 / 1000000);
        }
        // 其余情况用步行消耗热量的单位卡路里/步代入计算
        else {
            consumption = new BigDecimal(StepUtil.estimateStepLength(body) * stepCount * 6 / 1000000F);
        }
        // 四舍五入保留2位小数
        return consumption.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 通过身高来估算走1步的长度，单位cm
     */
    public static int estimateStepLength(int body) {
        // Subtracts 8, 12 or 16 cm depending on the height band, then halves with integer
        // division. Example: 180 gives (180 - 8) / 2 = 86, 160 gives 74 and 150 gives 67.
        if (body > 175) {
            body = body - 8;
        }
        else if (body < 156) {
            body = body - 16;
        }
        else {
            body = body - 12;
        }
        return body / 2;
    }

    /**
     * 通过身高和步数估算距离，单位m
     */
    public static int estimateDistance(int body, int stepCount) {
        // Centimetres per step times steps, divided by 100 and truncated to whole metres. Example:
        // height 170 and 1000 steps give 79 × 1000 / 100 = 790.
        return StepUtil.estimateStepLength(body) * stepCount / 100;
    }

    /**
     * Interface to return the result of calculation
     */
    public interface StepCallback {
        void onStepsLoaded(Map<String, Integer> stepMap);
    }

    /**
     * Load the step records from the local database in a thread and return the result as a map
     * with date being key and step amount being value
     * @param callback Callback interface
     */
    public static void loadStepStatistics(Context context, StepCallback callback) {
        new StepCalculator(context, callback).start();
    }

    /**
     * 本地数据库记录步数统计计算线程
     */
    private static class StepCalculator extends Thread {

        private Context context;
        private StepCallback callback;
        /**
         * Bound to the main looper in the constructor, so the callback runs on the main thread
         * whichever thread started the calculation.
         */
        private Handler handler;
        /**
         * Keyed by date label in insertion order. A later put for the same date replaces the value
         * but keeps the key's first position, so each day's final value comes from the last pair
         * that wrote it.
         */
        private Map<String, Integer> stepMap;

        private StepCalculator(Context context, StepCallback callback) {
            this.context = context;
            this.callback = callback;
            handler = new Handler(Looper.getMainLooper());
            stepMap = new LinkedHashMap<>();
        }

        /**
         * Used by the early exits on a low boot total, so the entries already collected are still
         * delivered.
         */
        private void postResult() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStepsLoaded(stepMap);
                }
            });
        }

        @Override
        public void run() {
            // Both record sets are read before the database is closed. The boot records arrive
            // grouped by date label, and a null map selects the difference-only path below.
            SQLiteManager sqLiteManager = new SQLiteManager(context);
            sqLiteManager.openDatabase();
            List<DownloadProgress> standardRecords = sqLiteManager.getStepRecords();
            Map<String, List<DownloadProgress>> rawRecordsMap = sqLiteManager.getBootRecords();
            sqLiteManager.close();
            // With no step records the callback still fires, with an empty map.
            if (standardRecords == null || standardRecords.size() == 0) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStepsLoaded(stepMap);
                    }
                });
                return;
            }

            for (DownloadProgress record : standardRecords) {
                Log.i("StepUtil", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(record.getTimestamp())) + " - " + record.getCount());
            }
            // Both dates are compared to record labels as plain strings, so a label matches only
            // in this "yyyy-MM-dd" form. Yesterday is taken as exactly 24 hours before now.
            String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
            String yesterdayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L));
            if (standardRecords.size() > 1) {
                // Each pass compares record i with record i - 1, so a count for record i's own day
                // can come only from a same-day pair. The first record of a day yields nothing by
                // itself.
                for (int i = 1; i < standardRecords.size(); i++) {
                    // 如果没有开关机数据，则只记录某一天步数的增加量，不记录每天总步数
                    if (DateUtil.isSameDay(standardRecords.get(i - 1).getLabel(), standardRecords.get(i).getLabel())) {
                        // Without boot records a day's count is the rise from the previous record,
                        // but for today the negated previous count is stored. Example: records of
                        // 1200 then 3000 on an earlier day store 1800.
                        if (rawRecordsMap == null) {
                            if (standardRecords.get(i).getLabel().equals(todayDate)) {
                                stepMap.put(standardRecords.get(i).getLabel(), -standardRecords.get(i - 1).getCount());
                            }
                            else if (standardRecords.get(i).getCount() - standardRecords.get(i - 1).getCount() > 0) {
                                stepMap.put(standardRecords.get(i).getLabel(), standardRecords.get(i).getCount() - standardRecords.get(i - 1).getCount());
                                // 如果走到了今天的前一天，就直接扣除今天的步数
                                if (standardRecords.get(i).getLabel().equals(yesterdayDate)) {
                                    stepMap.put(todayDate, -standardRecords.get(i).getCount());
                                }
                            }
                        }
                        else {
                            // The threshold comes from the previous record's day when that day has
                            // boot entries. Otherwise the else branch below uses the previous
                            // record's count directly.
                            if (rawRecordsMap.containsKey(standardRecords.get(i - 1).getLabel())) {
                                List<DownloadProgress> rawRecords = rawRecordsMap.get(standardRecords.get(i - 1).getLabel());
                                int rawThreshold;
                                // 上一条记录晚于当天最后一次开机记录
                                if (standardRecords.get(i - 1).getTimestamp() > rawRecords.get(rawRecords.size() - 1).getTimestamp()) {
                                    // 把上一条记录的步数当作阈值
                                    rawThreshold = standardRecords.get(i - 1).getCount();
                                }
                                // 上一条记录不晚于当天最后一次开机记录
                                else {
                                    // 最后一次开机记录的总数小于22时直接结束，并回调
                                    if (rawRecords.get(rawRecords.size() - 1).getTotal() < 22) {
                                        // The entries gathered so far are posted before
                                        // returning.
                                        postResult();
                                        return;
                                    }
                                    // 把0当作阈值
                                    rawThreshold = 0;
                                }
                                if (rawRecordsMap.containsKey(standardRecords.get(i).getLabel())) {
                                    // 如果当前天是今天，则用今天所有开机记录的步数之和
                                    if (standardRecords.get(i).getLabel().equals(todayDate)) {
                                        List<DownloadProgress> todayRawRecords = rawRecordsMap.get(standardRecords.get(i).getLabel());
                                        int todayRawMaxStepCount = 0;
                                        for (int j = 0; j < todayRawRecords.size(); j++) {
                                            todayRawMaxStepCount += todayRawRecords.get(j).getCount();
                                        }
                                        int todayStepCount = todayRawMaxStepCount - rawThreshold;
                                        if (todayStepCount > 0) {
                                            stepMap.put(standardRecords.get(i).getLabel(), todayStepCount);
                                        }
                                    }
                                    // 如果当前天早于今天，则累加当天开机记录的步数
                                    else {
                                        List<DownloadProgress> rawRecords1 = rawRecordsMap.get(standardRecords.get(i).getLabel());
                                        int rawMaxStepCount = 0;
                                        // 说明这是当日最新一次开机记录，可以直接用标准记录当前数
                                        if (standardRecords.get(i).getTimestamp()  > rawRecords1.get(rawRecords1.size() - 1).getTimestamp()) {
                                            // When this record is newer than the day's last boot
                                            // entry, the record's count takes the place of that
                                            // last boot count. Example: boot counts 300 and 200,
                                            // this record 250 and threshold 0 give 300 + 250 =
                                            // 550. Were the record older, the result would be 300
                                            // + 200 = 500.
                                            for (int j = 0; j < rawRecords1.size() - 1; j++) {
                                                rawMaxStepCount += rawRecords1.get(j).getCount();
                                            }
                                            rawMaxStepCount += standardRecords.get(i).getCount();
                                        }
                                        else {
                                            for (int j = 0; j < rawRecords1.size(); j++) {
                                                rawMaxStepCount += rawRecords1.get(j).getCount();
                                            }
                                        }
                                        // Only positive results are stored, so a day whose total
                                        // does not exceed the threshold keeps whatever an earlier
                                        // pair wrote, or has no entry.
                                        int stepCount1 = rawMaxStepCount - rawThreshold;
                                        if (stepCount1 > 0) {
                                            stepMap.put(standardRecords.get(i).getLabel(), stepCount1);
                                        }
                                    }
                                }
                                else {
                                    // With no boot entries for the current day, the step record's
                                    // own count minus the threshold is used. For today the negated
                                    // threshold is stored with no sign check.
                                    if (standardRecords.get(i).getLabel().equals(todayDate)) {
                                        stepMap.put(standardRecords.get(i).getLabel(), -rawThreshold);
                                    }
                                    else if (standardRecords.get(i).getCount() - rawThreshold > 0) {
                                        stepMap.put(standardRecords.get(i).getLabel(), standardRecords.get(i).getCount() - rawThreshold);
                                    }
                                }
                            }
                            else {
                                // Same computation as above, but the previous record's count is
                                // the threshold because its day has no boot entries.
                                if (rawRecordsMap.containsKey(standardRecords.get(i).getLabel())) {
                                    // 如果当前天是今天，则用今天所有开机记录的步数之和
                                    if (standardRecords.get(i).getLabel().equals(todayDate)) {
                                        List<DownloadProgress> todayRawRecords = rawRecordsMap.get(standardRecords.get(i).getLabel());
                                        int todayRawMaxStepCount = 0;
                                        for (int j = 0; j < todayRawRecords.size(); j++) {
                                            todayRawMaxStepCount += todayRawRecords.get(j).getCount();
                                        }
                                        int todayStepCount = todayRawMaxStepCount - standardRecords.get(i - 1).getCount();
                                        if (todayStepCount > 0) {
                                            stepMap.put(standardRecords.get(i).getLabel(), todayStepCount);
                                        }
                                    }
                                    // 如果当前天早于今天，则累加当天开机记录的步数
                                    else {
                                        List<DownloadProgress> rawRecords1 = rawRecordsMap.get(standardRecords.get(i).getLabel());
                                        int rawMaxStepCount = 0;
                                        // 说明这是当日最新一次开机记录，可以直接用标准记录当前数
                                        if (standardRecords.get(i).getTimestamp()  > rawRecords1.get(rawRecords1.size() - 1).getTimestamp()) {
                                            for (int j = 0; j < rawRecords1.size() - 1; j++) {
                                                rawMaxStepCount += rawRecords1.get(j).getCount();
                                            }
                                            rawMaxStepCount += standardRecords.get(i).getCount();
                                        }
                                        else {
                                            for (int j = 0; j < rawRecords1.size(); j++) {
                                                rawMaxStepCount += rawRecords1.get(j).getCount();
                                            }
                                        }
                                        if (rawMaxStepCount - standardRecords.get(i - 1).getCount() > 0) {
                                            stepMap.put(standardRecords.get(i).getLabel(), rawMaxStepCount - standardRecords.get(i - 1).getCount());
                                        }
                                    }
                                }
                                else {
                                    if (standardRecords.get(i).getLabel().equals(todayDate)) {
                                        stepMap.put(standardRecords.get(i).getLabel(), -standardRecords.get(i - 1).getCount());
                                    }
                                    else if (standardRecords.get(i).getCount() - standardRecords.get(i - 1).getCount() > 0) {
                                        stepMap.put(standardRecords.get(i).getLabel(), standardRecords.get(i).getCount() - standardRecords.get(i - 1).getCount());
                                    }
                                }
                            }
                            // 如果走到了今天的前一天，就直接扣除今天的步数
                            if (standardRecords.get(i).getLabel().equals(yesterdayDate)) {
                                // A later pair dated today writes the same key and replaces this
                                // value.
                                stepMap.put(todayDate, -standardRecords.get(i).getCount());
                            }
                        }
                    }
                    // 如果不是同一天，需要做特殊处理
                    else {
                        // A pair that crosses days stores no count for either day; only a
                        // yesterday record here sets today's entry to its negated count.
                        if (standardRecords.get(i).getLabel().equals(yesterdayDate)) {
                            stepMap.put(todayDate, -standardRecords.get(i).getCount());
                        }
                    }
                }
            }
            else {
                // A single record contributes only when it is dated yesterday, and then only
                // today's entry is written. Unlike the loop, these puts keep zero and negative
                // results.
                if (standardRecords.get(0).getLabel().equals(yesterdayDate)) {
                    if (rawRecordsMap != null) {
                        if (rawRecordsMap.containsKey(standardRecords.get(0).getLabel())) {
                            List<DownloadProgress> rawRecords = rawRecordsMap.get(standardRecords.get(0).getLabel());
                            int rawThreshold;
                            // 记录晚于当天最后一次开机记录
                            if (standardRecords.get(0).getTimestamp() > rawRecords.get(rawRecords.size() - 1).getTimestamp()) {
                                // 把该记录的步数当作阈值
                                rawThreshold = standardRecords.get(0).getCount();
                            }
                            // 记录不晚于当天最后一次开机记录
                            else {
                                // 最后一次开机记录的总数小于22时直接结束，并回调
                                if (rawRecords.get(rawRecords.size() - 1).getTotal() < 22) {
                                    // Nothing has been written yet on this path, so the callback
                                    // receives an empty map.
                                    postResult();
                                    return;
                                }
                                // 把0当作阈值
                                rawThreshold = 0;
                            }
                            // Today's boot counts are summed and the threshold subtracted; with no
                            // boot entries for today, the negated threshold is stored.
                            if (rawRecordsMap.containsKey(todayDate)) {
                                List<DownloadProgress> todayRawRecords = rawRecordsMap.get(todayDate);
                                int todayRawMaxStepCount = 0;
                                for (int j = 0; j < todayRawRecords.size(); j++) {
                                    todayRawMaxStepCount += todayRawRecords.get(j).getCount();
                                }
                                int todayStepCount = todayRawMaxStepCount - rawThreshold;
                                stepMap.put(todayDate, todayStepCount);
                            }
                            else {
                                stepMap.put(todayDate, -rawThreshold);
                            }
                        }
                        else {
                            // Yesterday has no boot entries, so the record's own count is the
                            // threshold.
                            if (rawRecordsMap.containsKey(todayDate)) {
                                List<DownloadProgress> todayRawRecords = rawRecordsMap.get(todayDate);
                                int todayRawMaxStepCount = 0;
                                for (int j = 0; j < todayRawRecords.size(); j++) {
                                    todayRawMaxStepCount += todayRawRecords.get(j).getCount();
                                }
                                int todayStepCount = todayRawMaxStepCount - standardRecords.get(0).getCount();
                                stepMap.put(todayDate, todayStepCount);
                            }
                            else {
                                stepMap.put(todayDate, -standardRecords.get(0).getCount());
                            }
                        }
                    }
                    else {
                        // With no boot records at all, today's entry is the negated count from
                        // yesterday.
                        stepMap.put(todayDate, -standardRecords.get(0).getCount());
                    }
                }
            }

            // Also reached when a single record is not from yesterday, which delivers an empty
            // map.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStepsLoaded(stepMap);
                }
            });
        }
    }
}
