/*
 * Reassembles heart-rate readings that the device sends split across packets and reports them as
 * CRPHeartRateInfo objects. Two flows share this instance's state. parseHeartRateInfo collects
 * head and body packets into partHeartRates, using a base time taken from the head packet, and
 * emits the series when the end packet arrives. parseDailyHeartRate collects numbered packets, 0–3
 * for today and 4–7 for yesterday. After each packet that does not finish a series, the parser
 * queues the next request on WriteQueue itself.
 */
package com.caltenex.ble.conn.parser;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.command.ModeCommand;
import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.util.CRPBleConvertUtils;
import com.caltenex.ble.util.CRPBleTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CRP 心率数据解析器.
 */
public class HeartRateParser {

    /** 首包 */
    private static final int HEART_RATE_TYPE_HEAD = 0;
    /** 中间包 */
    private static final int HEART_RATE_TYPE_BODY = 1;
    /** 结束包 */
    private static final int HEART_RATE_TYPE_END = 2;

    /**
     * Interval passed with part series. Daily series use 5, which matches the 5-minute slots that
     * zeroFutureSlots works with.
     */
    private static final int HEART_RATE_INTERVAL = 1;
    private static final int DAILY_HEART_RATE_INTERVAL = 5;

    /**
     * Packet numbers 0–3 build today's list and 4–7 build yesterday's. The start number of each
     * range resets that list, and the end number emits it.
     */
    private static final int DAILY_HEART_RATE_START_NUMBER = 0;
    private static final int DAILY_HEART_RATE_END_NUMBER = 3;
    private static final int YESTERDAY_HEART_RATE_START_NUMBER = 4;
    private static final int YESTERDAY_HEART_RATE_END_NUMBER = 7;

    /**
     * toValueList stores daily readings above 200 as 0.
     */
    private static final int MAX_VALID_HEART_RATE = 200;

    /**
     * Filled by the head and body packets of parseHeartRateInfo. It is cleared only when a new
     * head packet arrives.
     */
    private ArrayList<Integer> partHeartRates = new ArrayList<>();
    private List<Integer> yesterdayHeartRates = new ArrayList<>();
    private List<Integer> todayHeartRates = new ArrayList<>();
    /**
     * Set from the head packet's four time bytes multiplied by 1000. Body and end packets reuse
     * the last value.
     */
    private long baseTimeMillis;

    /**
     * Returns the second byte of a live reading as a Java byte value. -1 means the packet was null
     * or shorter than 4 bytes.
     */
    public int parseHeartRate(byte[] value) {
        if ((value != null) && (value.length >= 4)) {
            return value[1];
        } else {
            return -1;
        }
    }

    /**
     * 构建部分心率数据.
     *
     * @return 心率数据
     */
    private CRPHeartRateInfo buildPartHeartRateInfo() {
        // If no readings were collected since the last head packet, this gives null rather than an
        // empty series.
        if ((partHeartRates == null) || (partHeartRates.size() < 1)) {
            return null;
        }

        // Only the first entry is checked. A leading 0 is dropped, so [0, 72, 75] becomes [72,
        // 75], while zeros further in stay.
        if (partHeartRates.get(0) <= 0) {
            partHeartRates.remove(0);
        }

        return new CRPHeartRateInfo(baseTimeMillis,
                partHeartRates,
                HEART_RATE_INTERVAL,
                CRPHeartRateInfo.HeartRateType.PART_HEART_RATE);
    }

    /**
     * 心率解析.
     *
     * @param value 心率数据
     * @return 心率数据
     */
    public CRPHeartRateInfo parseHeartRateInfo(byte[] value) {
        if ((value == null) || (value.length < 1)) {
            return null;
        }

        // Byte 0 selects the packet kind: 0 is head, 1 is body, 2 is end.
        int type =  CRPBleConvertUtils.byteToInt(value[0]);
        byte[] realHeartRates = null;
        switch (type) {
            case HEART_RATE_TYPE_HEAD:
                // A head packet needs the type byte plus four time bytes. For example, 8 bytes [0,
                // t, t, t, t, 70, 72, 0] take the base time from bytes 1–4 and give readings [70,
                // 72, 0].
                if (value.length < 5) {
                    return null;
                }

                //首包，清空
                partHeartRates.clear();

                //补齐4字节,赋值
                byte[] baseTimeByte = new byte[4];
                System.arraycopy(value, 1, baseTimeByte, 0, 4);
                baseTimeMillis =  CRPBleConvertUtils.bytesToLong(baseTimeByte) * 1000L;

                realHeartRates = new byte[value.length - 5];
                System.arraycopy(value, 5, realHeartRates, 0, realHeartRates.length);
                break;
            case HEART_RATE_TYPE_BODY:
                // Body packets carry only readings after the type byte.
                realHeartRates = new byte[value.length - 1];
                System.arraycopy(value, 1, realHeartRates, 0, realHeartRates.length);
                break;
            case HEART_RATE_TYPE_END:
                //结束包
                return buildPartHeartRateInfo();
            // Unknown types leave realHeartRates null. toHeartRateList turns that into an empty
            // list, so nothing is added, but a sync request is still sent.
            default:
        }

        // Packets whose readings are all zero add nothing.
        List<Integer> heartRates = toHeartRateList(realHeartRates);
        partHeartRates.addAll(heartRates);

        // Each accepted head, body or unrecognised packet queues a mode query on WriteQueue. Only
        // the end packet yields a result, so this path returns null.
        sendSyncRequest();

        return null;
    }

    /**
     * 发送同步数据的命令.
     */
    private void sendSyncRequest() {
        byte[] data = ModeCommand.buildModeQuery();
        WriteQueue.getInstance().enqueue(data);
    }

    /**
     * Handles one numbered daily packet: byte 0 is its number and the rest are readings. Packets 3
     * and 7 return the finished today or yesterday series. Any other number returns null after
     * asking for the next packet.
     */
    public CRPHeartRateInfo parseDailyHeartRate(byte[] value) {
        if ((value == null) || (value.length < 1)) {
            return null;
        }

        byte packetNumber = value[0];
        // A fresh list is assigned rather than the old one cleared, so this step does not empty a
        // list that was handed out earlier.
        if (packetNumber == DAILY_HEART_RATE_START_NUMBER) {
            todayHeartRates = new ArrayList<>();
        } else if (YESTERDAY_HEART_RATE_START_NUMBER == packetNumber) {
            yesterdayHeartRates = new ArrayList<>();
        }

        List<Integer> treatedHeartRates = toValueList(value);
        // Packet numbers above 7 are added to neither list.
        if (packetNumber <= DAILY_HEART_RATE_END_NUMBER) {
            todayHeartRates.addAll(treatedHeartRates);
        } else if (packetNumber <= YESTERDAY_HEART_RATE_END_NUMBER) {
            yesterdayHeartRates.addAll(treatedHeartRates);
        }

        // Packet 3 appends its readings, zeroes the slots from the current time onward, and
        // returns the list stamped with getDayMillis(0).
        if (DAILY_HEART_RATE_END_NUMBER == packetNumber) {
            long todayMillis =  CRPBleTimeUtil.getDayMillis(0);
            todayHeartRates = zeroFutureSlots(todayHeartRates);
            return new CRPHeartRateInfo(todayMillis,
                    todayHeartRates,
                    DAILY_HEART_RATE_INTERVAL,
                    CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE);
        } else if (YESTERDAY_HEART_RATE_END_NUMBER == packetNumber) {
            long yesterdayMillis =  CRPBleTimeUtil.getDayMillis(-1);
            return new CRPHeartRateInfo(yesterdayMillis,
                    yesterdayHeartRates,
                    DAILY_HEART_RATE_INTERVAL,
                    CRPHeartRateInfo.HeartRateType.YESTERDAY_HEART_RATE);
        } else {
            // Packet 1 leads here to a request for packet 2. Because packets 3 and 7 return first,
            // the chain stops at the end of each range.
            sendPartRequest((byte) (packetNumber + 1));
        }

        return null;
    }

    /**
     * 查询下一包的数据.
     *
     * @param packetNumber 包序号（0-3：今天，4-7：昨天）
     */
    private void sendPartRequest(byte packetNumber) {
        byte[] data = ModeCommand.buildModeSet(packetNumber);
        WriteQueue.getInstance().enqueue(data);
    }

    /**
     * 获取心率数值列表.
     *
     * @param value 心率数据
     * @return 心率数值列表
     */
    private List<Integer> toValueList(byte[] value) {
        // Passes each byte through byteToInt, sets values above 200 to 0, then drops index 0,
        // which is the packet number. The list is never empty at that point, because
        // parseDailyHeartRate rejects empty input.
        List<Integer> heartRates = new ArrayList<>();

        int heartRate;
        for (byte hexHeartRate : value) {
            heartRate =  CRPBleConvertUtils.byteToInt(hexHeartRate);
            if (heartRate > MAX_VALID_HEART_RATE) {
                heartRate = 0;
            }

            heartRates.add(heartRate);
        }

        //首字节为包序号
        heartRates.remove(0);

        return heartRates;
    }

    /**
     * 获取有效的心率数据列表.
     *
     * @param value 心率数据
     * @return 有效的心率数据
     */
    private List<Integer> toHeartRateList(byte[] value) {
        // A packet counts only if some reading is above 0. An all-zero packet such as [0, 0, 0]
        // returns empty, while [0, 65, 0] keeps all three entries, zeros included.
        List<Integer> heartRates = new ArrayList<>();

        if ((value == null) || (value.length < 1)) {
            return heartRates;
        }

        boolean isRealHeartRate = false;
        for (byte hexHeartRate : value) {
            int heartRate = CRPBleConvertUtils.byteToInt(hexHeartRate);
            // Bytes are read unsigned here, so any non-zero value marks the packet as real.
            if (!isRealHeartRate && (heartRate > 0)) {
                isRealHeartRate = true;
            }

            heartRates.add(heartRate);
        }

        if (!isRealHeartRate) {
            heartRates.clear();
        }

        return heartRates;
    }

    /**
     * 清空当前时间之后的心率数据，以过滤遗留脏数据.
     *
     * @param heartRateList 心率数据
     * @return 去脏后的心率数据
     */
    private List<Integer> zeroFutureSlots(List<Integer> heartRateList) {
        // The slot index is the minute of the day divided by 5. At 10:03 that is 603 / 5 = 120, so
        // entries from index 120 onward are set to 0 in place.
        int hourSlotIndex = CRPBleTimeUtil.getMinuteOfDay() / 5;

        //过滤异常数据
        if (heartRateList.size() <= hourSlotIndex) {
            // A list no longer than the current slot index has no future slots, so it is returned
            // unchanged.
            return heartRateList;
        }

        for (int i = hourSlotIndex; i < heartRateList.size(); i++) {
            heartRateList.set(i, 0);
        }

        return heartRateList;
    }

}
