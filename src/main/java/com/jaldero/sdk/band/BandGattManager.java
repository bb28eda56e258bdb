/*
 * Drives a Bluetooth LE wristband over GATT: it connects, enables notifications, and sends
 * commands to the band one at a time from a shared queue. Public methods pass command numbers to a
 * single-thread executor, whose CommandRunnable appends CommandItems to commandList and wakes
 * CommandThread. That thread writes the head item and then waits until a matching reply frame, a
 * timeout completion or a drop removes it. Notification bytes go to FrameParser, whose onFrame
 * callback decodes sleep, heart-rate and blood-pressure data into shared fields, queues the
 * acknowledgements the band expects, and posts listener callbacks to the main thread. A looper
 * thread's TimeoutHandler resends an unanswered head, up to four sends in total, and nothing
 * leaves the queue until connect starts CommandThread.
 */
package com.jaldero.sdk.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaldero.sdk.band.callback.DeviceCallback;
import com.jaldero.sdk.band.callback.RecordCallback;
import com.jaldero.sdk.band.callback.SleepListCallback;
import com.jaldero.sdk.band.data.GattUuids;
import com.jaldero.sdk.band.data.StatusRecord;
import com.jaldero.sdk.band.data.SummaryRecord;
import com.jaldero.sdk.band.data.UserInfo2;
import com.jaldero.sdk.band.listener.FlagListener;
import com.jaldero.sdk.band.listener.RangeListener;
import com.jaldero.sdk.band.listener.StatusListener;
import com.jaldero.sdk.band.listener.ValueListener;
import com.jaldero.sdk.band.util.BandLogger;
import com.jaldero.sdk.band.util.ByteUtil;
import com.jaldero.sdk.band.util.CommandEncoder;
import com.jaldero.sdk.band.util.DelayEstimator;
import com.jaldero.sdk.band.util.FrameParser;
import com.jaldero.sdk.band.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Threads coordinate through two monitors. This object's monitor signals that commandList has
 * gained items. commandList's own monitor signals that the head was answered, completed by
 * timeout, dropped or cleared.
 */
public class BandGattManager {
    private String tag = BandGattManager.class.getSimpleName();

    private Context context;
    /**
     * There is a single worker thread, so CommandRunnables append to commandList in the order the
     * public methods were called.
     */
    private Executor executor;
    private String deviceAddress;
    /**
     * Every listener callback is posted here, so listeners always run on the main thread, never on
     * a GATT or parser thread.
     */
    private Handler mainHandler;

    /**
     * Receives byte flags. 1 is posted right after connect, 2 after each successful descriptor
     * write past the first, and 3 on service-discovery failure or an explicit disconnect. 4 is
     * posted on any other connection-state change, or on disconnect before any GATT exists.
     */
    private FlagListener         connectionListener;
    /**
     * Gets byte 1 of every notification from the heart-rate measurement characteristic, as an
     * unsigned value.
     */
    private ValueListener        keyListener;
    private volatile StatusListener       heartRateListener;
    /**
     * Gets dataList itself, not a copy, once the frame whose packet number equals packetCount has
     * been stored.
     */
    private volatile SleepListCallback    heartRateDataListener;
    private volatile RecordCallback       sleepRecordListener;
    private volatile DeviceCallback       batteryListener;
    private RangeListener        bloodPressureListener;

    /**
     * This is null before connect and after disconnect. While it is null, sendNextCommand discards
     * the head instead of writing it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Gets raw notify-characteristic values in onCharacteristicChanged and reports frames through
     * the listener installed in the constructor.
     */
    private FrameParser packetParser;

    private volatile CommandThread commandThread;
    /**
     * This is assigned on its own looper thread after the constructor returns. Until then it stays
     * null, and sendNextCommand completes the head at once instead of arming a timeout.
     */
    private volatile TimeoutHandler timeOutHandler;

    /**
     * Index 0 is the item in flight. Only four things remove it: a matching frame, a timeout on a
     * reply item, a drop in sendNextCommand, or the clear in disconnect.
     */
    private final List<CommandItem> commandList;
    /**
     * Holds heart-rate samples at index 36*(packet-1)+sample. The capacity of 288 equals eight
     * packets of 36 samples, which is as many as command 42 can request.
     */
    private final List<Integer> dataList = Collections.synchronizedList(new ArrayList<Integer>(288));
    /**
     * Written under the commandList lock on the frame path, then read by the runnable posted to
     * the main thread. It is null when the last sleep frame held no light or deep minutes.
     */
    private volatile SummaryRecord sleepRecord;

    /**
     * running keeps CommandThread looping, and pressureMonitoring gates the blood-pressure
     * callback. heartRateMonitoring makes every successful 7-byte write of the checked shape queue
     * another command 13.
     */
    private volatile boolean heartRateMonitoring, running, pressureMonitoring;
    /**
     * packetCount is the number of heart-rate requests queued by the latest command 42. systolic
     * and diastolic keep the last same-day blood-pressure record until a newer one replaces them.
     */
    private volatile int    packetCount, systolic, diastolic;

    /**
     * One queued write to the band. code is the internal command number, not the opcode on the
     * wire. code and time together identify the item when its timeout fires.
     */
    private class CommandItem {
        private byte[] data;
        private int    code;
        private long   time;
        /**
         * Volatile because both CommandThread and the timeout looper thread increment and read it
         * through sendNextCommand.
         */
        private volatile int     retryCount;
        /**
         * Set only by addCommand, for answers to frames the band started. These items never match
         * a reply, because getBleCode returns -1 for them, so they end when their timeout fires.
         */
        private boolean needsResponse;

        private CommandItem(int code, long time) {
            this.code = code;
            this.time = time;
        }

        int getCode() {
            return code;
        }

        void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        void setNeedsResponse(boolean needsResponse) {
            this.needsResponse = needsResponse;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        int getRetryCount() {
            return retryCount;
        }

        public long getTime() {
            return time;
        }

        boolean needsResponse() {
            return needsResponse;
        }

        /**
         * Returns the opcode expected in frame[1] of the reply, with -1 for codes that get none.
         * For example, codes 40, 41 and 42 all expect 0xa6, so any 0xa6 frame matches while one of
         * them is the head.
         */
        int getBleCode() {
            int cmd = code;
            switch (cmd) {
                case 10: return 0x83;
                case 30: return 0xa0;
                case 40:
                case 41:
                case 42: return 0xa6;
                case 20:
                case 21: return 0x93;
                case 13:
                case 14:
                case 15: return 0x86;
                case 25: return 0x94;
                case  1:
                case  2:
                case  3: return 0x82;
                case 50: return 0xaa;
                case 11: return 0x84;
                case 12: return 0x85;
                default: return -1;
            }
        }
    }

    /**
     * Runs on the executor thread. It turns a command number, plus an optional single-byte param
     * or a ready payload, into one or more CommandItems at the tail of commandList.
     */
    private class CommandRunnable implements Runnable {
        private int command;
        private byte param;
        private byte[] payload;

        private CommandRunnable(int command) {
            this.command = command;
        }

        private CommandRunnable(int command, byte param) {
            this.command = command;
            this.param = param;
        }

        private CommandRunnable(int command, byte[] payload) {
            this.command = command;
            this.payload = payload;
        }

        @Override
        public void run() {
            CommandItem item = null;
            byte[] data = null;

            // Cases that set item get their data attached after the switch. Cases that add
            // directly queue an item with null data and leave all encoding to CommandEncoder.
            switch (command) {
                case 1:
                    item = new CommandItem(1, System.currentTimeMillis());
                    // Codes 1, 2 and 3 all expect reply opcode 0x82. Their payloads differ only in
                    // the second byte, with the caller's param last.
                    data = new byte[]{(byte) 0x01, (byte) 0x00, param};
                    break;
                case 2:
                    item = new CommandItem(2, System.currentTimeMillis());
                    data = new byte[]{(byte) 0x01, (byte) 0x04, param};
                    break;
                case 3:
                    item = new CommandItem(3, System.currentTimeMillis());
                    data = new byte[]{(byte) 0x01, (byte) 0x06, param};
                    break;
                case 30:
                    commandList.add(new CommandItem(30, System.currentTimeMillis()));
                    break;
                case 10:
                    commandList.add(new CommandItem(10, System.currentTimeMillis()));
                    break;
                case 11:
                    item = new CommandItem(11, System.currentTimeMillis());
                    data = payload;
                    break;
                case 50:
                    item = new CommandItem(50, System.currentTimeMillis());
                    data = payload;
                    break;
                case 12:
                    item = new CommandItem(12, System.currentTimeMillis());
                    data = new byte[]{(byte) 0x00, (byte) 0x06, param};
                    break;
                case 20:
                    commandList.add(new CommandItem(20, System.currentTimeMillis()));
                    break;
                case 21:
                    commandList.add(new CommandItem(21, System.currentTimeMillis()));
                    break;
                case 25:
                    item = new CommandItem(25, System.currentTimeMillis());
                    // Only the third byte comes from the caller; the other seven bytes are fixed.
                    data = new byte[]{(byte) 0x01, (byte) 0x00, param, (byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 20, (byte) 30};
                    break;
                case 14:
                    commandList.add(new CommandItem(14, System.currentTimeMillis()));
                    break;
                case 15:
                    commandList.add(new CommandItem(15, System.currentTimeMillis()));
                    break;
                case 13:
                    commandList.add(new CommandItem(13, System.currentTimeMillis()));
                    break;
                case 40:
                    commandList.add(new CommandItem(40, System.currentTimeMillis()));
                    break;
                case 42:
                    // Cleared first so samples from an earlier query cannot mix with the new
                    // packets.
                    dataList.clear();
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    String end1 = format.format(new Date(System.currentTimeMillis()));
                    final int total = TimeUtils.minutesBetween("00:00", end1);
                    // one request per started 3-hour block of the day
                    packetCount = total / 180;
                    // At 07:30 the total is 450, and 450 / 180 = 2 with 90 left over, so 3 packets
                    // are requested. At 00:00 the total is 0, so nothing is queued and packetCount
                    // becomes 0.
                    if (total % 180 != 0) packetCount++;
                    byte[] timestamp = TimeUtils.currentDateBytes();
                    // The loop counter is a byte, but packetCount never exceeds 8: the largest
                    // total, 1439 minutes, gives 7 full blocks plus a remainder.
                    for (byte i = 1; i <= packetCount; i++) {
                        // Each request holds the first three date bytes, 0x03, 0x08 and the
                        // 1-based packet number. onCommandResult compares byte 5 to tell the
                        // packets apart.
                        byte[] requestData = new byte[6];
                        System.arraycopy(timestamp, 0, requestData, 0, 3);
                        requestData[3] = (byte) 0x03;
                        requestData[4] = (byte) 0x08;
                        requestData[5] = i;
                        // Every packet gets its own item. Items created in the same millisecond
                        // share code and time, which is why the timeout check also compares
                        // data[5].
                        CommandItem heartCommand = new CommandItem(42, System.currentTimeMillis());
                        heartCommand.setData(requestData);
                        commandList.add(heartCommand);
                    }
                    break;
                default:
                    break;
            }
            if (item != null) {
                item.setData(data);
                commandList.add(item);
            }

            // The notify goes to the BandGattManager.this monitor. That wakes the thread only if it
            // is waiting for the list to fill, not while it waits for a reply.
            synchronized (BandGattManager.this) {
                BandGattManager.this.notifyAll();
            }
        }
    }

    /**
     * Static, with a weak reference, so pending delayed messages do not keep the manager
     * reachable. Each message carries the exact CommandItem that was sent.
     */
    private static class TimeoutHandler extends Handler {
        private WeakReference<BandGattManager> outerRef;

        @SuppressWarnings("unchecked")
        private TimeoutHandler(BandGattManager outer) {
            this.outerRef = new WeakReference(outer);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final CommandItem item = (CommandItem) msg.obj;
            BandGattManager outer = outerRef.get();
            if (outer == null) {
                return;
            }
            outer.onCommandResult(item);
        }
    }

    /**
     * Only the application context is kept. The command thread is not started here; connect starts
     * it.
     */
    public BandGattManager(Context context, String deviceAddress) {
        this.context = context.getApplicationContext();
        this.deviceAddress = deviceAddress;
        this.executor = Executors.newSingleThreadExecutor();
        this.commandList = Collections.synchronizedList(new ArrayList<CommandItem>());
        this.mainHandler = new Handler(Looper.getMainLooper());

        // This looper thread exists only to host timeOutHandler. Delayed timeout messages run
        // here, apart from CommandThread and the main thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                timeOutHandler = new TimeoutHandler(BandGattManager.this);
                Looper.loop();
            }
        }.start();

        packetParser = new FrameParser();
        // The whole callback runs holding commandList's lock. This keeps the head comparison,
        // reply insertion and head removal consistent with CommandThread, which holds the same
        // lock while it sends.
        packetParser.setFrameListener(new FrameParser.FrameListener() {
            @Override
            public void onFrame(final byte[] frame) {
                synchronized (commandList) {
                    final boolean match;
                    // Only the head is compared, and only by opcode. A frame the band sends on its
                    // own with the same opcode as the head also counts as the reply and removes
                    // the head.
                    if (commandList.size() > 0) {
                        match = (commandList.get(0).getBleCode() == (int) (frame[1] & 0xff));
                    } else {
                        match = false;
                    }

                    // This first switch only logs. It picks a message from the opcode and from a
                    // subtype byte at offset 4, 5 or 7, depending on the opcode.
                    switch ((int) (frame[1] & 0xff)) {
                        case 0x83:
                            BandLogger.info(tag, "查询电量 back : " + ByteUtil.toHexString(frame));
                            break;
                        case 0x84:
                            BandLogger.info(tag, "设置用户信息 back : " + ByteUtil.toHexString(frame));
                            break;
                        case 0x85:
                            BandLogger.info(tag, "开启或关闭翻腕亮屏 back : " + ByteUtil.toHexString(frame));
                            break;
                        case 0x86:
                            switch (frame[4]) {
                                case 0x00:
                                    BandLogger.info(tag, "获取当天步数 back : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x01:
                                    BandLogger.info(tag, "开始测量实时心率数据 back : " + ByteUtil.toHexString(frame));
                                    break;
                                default:
                                    BandLogger.info(tag, "停止测量实时心率数据 back : " + ByteUtil.toHexString(frame));
                                    break;
                            }
                            break;
                        case 0x82:
                            switch (frame[5]) {
                                case 0x00:
                                    BandLogger.info(tag, "设置时间制式 back : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x04:
                                    BandLogger.info(tag, "开启或关闭心率自动监测 back : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x06:
                                    BandLogger.info(tag, "设置语言 back : " + ByteUtil.toHexString(frame));
                                    break;
                                default:
                                    BandLogger.info(tag, "手环参数设置或读取 back : " + ByteUtil.toHexString(frame));
                                    break;
                            }
                            break;
                        case 0x93:
                            if (frame[4] == 0x00) {
                                BandLogger.info(tag, "开始寻找手环 back : " + ByteUtil.toHexString(frame));
                            } else {
                                BandLogger.info(tag, "停止寻找手环 back : " + ByteUtil.toHexString(frame));
                            }
                            break;
                        case 0x94:
                            BandLogger.info(tag, "开启关闭久坐提醒 back : " + ByteUtil.toHexString(frame));
                            break;
                        case 0xa0:
                            BandLogger.info(tag, "同步时间后同步数据 back : " + ByteUtil.toHexString(frame));
                            break;
                        case 0xa6:
                            switch ((int) frame[7]) {
                                case 0x02:
                                    if (match) {
                                        BandLogger.info(tag, "获取全天睡眠数据 back : " + ByteUtil.toHexString(frame));
                                    } else {
                                        BandLogger.debug(tag, "手环上传历史睡眠数据 receive : " + ByteUtil.toHexString(frame));
                                    }
                                    break;
                                case 0x03:
                                    if (match) {
                                        BandLogger.info(tag, "获取全天心率数据 back : " + ByteUtil.toHexString(frame));
                                    } else {
                                        BandLogger.debug(tag, "手环上传历史心率数据 receive : " + ByteUtil.toHexString(frame));
                                    }
                                    break;
                                default:
                                    if (match) {
                                        BandLogger.info(tag, "获取全天数据 back : " + ByteUtil.toHexString(frame));
                                    } else {
                                        BandLogger.debug(tag, "手环上传历史全天数据 receive : " + ByteUtil.toHexString(frame));
                                    }
                                    break;
                            }
                            break;
                        case 0xad:
                            if (frame[4] == (byte) 0x01) {
                                BandLogger.debug(tag, "手环获取运动及睡眠目标 receive : " + ByteUtil.toHexString(frame));
                            } else {
                                BandLogger.info(tag, "设置运动及睡眠目标 back : " + ByteUtil.toHexString(frame));
                            }
                            break;
                        case 0xaa: {
                            switch (frame[4]) {
                                case 0x00:
                                    BandLogger.debug(tag, "手环上传历史血压数据 receive : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x01:
                                    BandLogger.info(tag, "开始或结束血压测量 back : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x02:
                                    BandLogger.debug(tag, "手环询问是否接收血压数据 receive : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x03:
                                    BandLogger.debug(tag, "手环上传原始血压数据 receive : " + ByteUtil.toHexString(frame));
                                    break;
                                case 0x04:
                                    BandLogger.debug(tag, "手环获取血压校正参数 receive : " + ByteUtil.toHexString(frame));
                                    break;
                                default:
                                    BandLogger.info(tag, "校正血压参数 back : " + ByteUtil.toHexString(frame));
                                    break;
                            }
                            break;
                        }
                        case 0xb3:
                            BandLogger.debug(tag, "手环设置消息提醒最大长度 receive : " + ByteUtil.toHexString(frame));
                            break;
                        default:
                            BandLogger.warn(tag, "未知指令 back : " + ByteUtil.toHexString(frame));
                            break;
                    }

                    // This second switch changes state: it decodes data frames into fields and
                    // queues the acknowledgements the band expects.
                    switch ((int) (frame[1] & 0xff)) {
                        case 0xaa:
                            switch (frame[4]) {
                                case 0x00:
                                    // Records are 10 bytes long. For example, a declared length of
                                    // 30 in a 32-byte frame gives min(3, 3) = 3 records. Each
                                    // record's time starts at index+5, its diastolic value sits at
                                    // index+9 and its systolic value at index+10.
                                    int count = Math.min(ByteUtil.getLength(frame) / 10, (frame.length - 1) / 10);
                                    for (int i = 0; i < count; i++) {
                                        int index = i * 10;
                                        int time = ByteUtil.readInt(frame, index + 5) - 28800;
                                        // Only same-day records update the fields, and later
                                        // records overwrite earlier ones, so the last same-day
                                        // record wins. With none, the previous values remain.
                                        if (TimeUtils.isSameDay(time * 1000L)) {
                                            diastolic = frame[index + 9] & 0xff;
                                            systolic = frame[index + 10] & 0xff;
                                        }
                                    }
                                    // Every upload frame of this subtype gets a reply item, even
                                    // one that holds no same-day record.
                                    addCommand(105, new byte[]{0x00});
                                    break;
                            }
                            break;
                        case 0xa6:
                            if (match) {
                                switch (frame[7]) {
                                    case 0x02: {
                                        // bytes 8..22 each hold four 10-minute slots, two bits per slot (3 = no data)
                                        List<SummaryRecord.SummaryItem> segments = new ArrayList<>();
                                        SummaryRecord.SummaryItem segment = null;
                                        // awakeMinutes is tallied separately. totalMinutes counts
                                        // only light (state 1) and deep (state 2) slots.
                                        int totalMinutes = 0;
                                        int awakeMinutes = 0;
                                        int lightMinutes = 0;
                                        int deepMinutes = 0;
                                        // Fifteen bytes of four 10-minute slots cover 600 minutes.
                                        // A shorter frame ends the scan early.
                                        for (int byteIndex = 8; byteIndex < 23 && byteIndex < frame.length; byteIndex++) {
                                            // A byte of 0xff means four slots of state 3 and is
                                            // skipped whole. Skipping it does not close an open
                                            // segment, so a later slot with the same state still
                                            // extends that segment.
                                            if ((frame[byteIndex] & 0xff) != 255) {
                                                for (int slot = 0; slot < 4; slot++) {
                                                    // For byte 9, slot 2, the start is 1*40 + 20 = 60
                                                    // and the end is 70, so endTime is "01:10".
                                                    int startMinute = (byteIndex - 8) * 40 + slot * 10;
                                                    int endMinute = startMinute + 10;
                                                    String endTime;
                                                    // The last slot (byte 22, slot 3) ends at minute
                                                    // 600. The general format would prefix "0" to hour
                                                    // 10, so this end time is written out directly.
                                                    if (startMinute == 590) {
                                                        endTime = "10:00";
                                                    } else {
                                                        endTime = "0" + endMinute / 60 + ":"
                                                                + (endMinute % 60 < 10 ? "0" + endMinute % 60 : String.valueOf(endMinute % 60));
                                                    }
                                                    // Slot 0 reads the top two bits. A byte of 0x1B (00
                                                    // 01 10 11) gives states 0, 1, 2 and 3 for slots 0
                                                    // to 3.
                                                    int state = (frame[byteIndex] >> ((3 - slot) * 2)) & 3;
                                                    // A slot with the same state as the open segment
                                                    // adds 10 minutes to the segment's code and moves
                                                    // its end time. A different state closes the segment
                                                    // and opens a new one.
                                                    if (segment != null && segment.getIndex() == state) {
                                                        segment.setCode(segment.getCode() + 10);
                                                        segment.setValue(endTime);
                                                    } else {
                                                        if (segment != null) {
                                                            segments.add(segment);
                                                        }
                                                        // State 3 closes any open segment and leaves none
                                                        // open, so it never appears in segments.
                                                        if (state == 3) {
                                                            segment = null;
                                                        } else {
                                                            String startTime = "0" + startMinute / 60 + ":"
                                                                    + (startMinute % 60 < 10 ? "0" + startMinute % 60 : String.valueOf(startMinute % 60));
                                                            segment = new SummaryRecord.SummaryItem();
                                                            segment.setIndex(state);
                                                            segment.setCode(10);
                                                            segment.setLabel(startTime);
                                                            segment.setValue(endTime);
                                                        }
                                                    }
                                                    switch (state) {
                                                        case 0:
                                                            awakeMinutes += 10;
                                                            break;
                                                        case 1:
                                                            lightMinutes += 10;
                                                            totalMinutes += 10;
                                                            break;
                                                        case 2:
                                                            deepMinutes += 10;
                                                            totalMinutes += 10;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                        if (segment != null) {
                                            segments.add(segment);
                                        }
                                        // A night with only awake or empty slots gives
                                        // totalMinutes 0, and the sleep listener then receives
                                        // null.
                                        if (totalMinutes == 0) {
                                            sleepRecord = null;
                                        } else {
                                            sleepRecord = new SummaryRecord(totalMinutes, awakeMinutes, lightMinutes, deepMinutes, segments);
                                        }
                                        break;
                                    }
                                    case 0x03: {
                                        // 36 samples per packet, packet number in frame[9]; 0xff means no sample
                                        int packet = frame.length > 9 ? frame[9] : 0;
                                        if (packet < 1 || packet * 36 > 288 || frame.length < 190) {
                                            break;
                                        }
                                        // The 36 samples sit 5 bytes apart starting at byte 10,
                                        // and only the first byte of each is used. A value of 0xff
                                        // is stored as 0.
                                        for (int index = 10; index < 190; index += 5) {
                                            int value = frame[index] & 0xff;
                                            if (value == 255) {
                                                value = 0;
                                            }
                                            // For packet 2, the sample at index 15 goes to
                                            // (15-10)/5 + 36 = 37.
                                            int position = (index - 10) / 5 + (packet - 1) * 36;
                                            // Gaps left by missing or out-of-order packets are
                                            // padded with zeros, so set and add always land on the
                                            // computed position.
                                            while (dataList.size() < position) {
                                                dataList.add(0);
                                            }
                                            if (dataList.size() > position) {
                                                dataList.set(position, value);
                                            } else {
                                                dataList.add(value);
                                            }
                                        }
                                        // When the last requested packet arrives, the list is
                                        // padded to 288 entries, so the listener sees a full day
                                        // even if the requests covered less.
                                        if (packet == packetCount && dataList.size() < 288) {
                                            for (int size = dataList.size(); size < 288; size++) {
                                                dataList.add(0);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // A 0xa6 frame that does not match the head and has subtype 1 gets
                                // reply 100, which echoes bytes 4 to 7 of the frame.
                                switch (frame[7]) {
                                    case 0x01:
                                        addCommand(100, new byte[]{frame[4], frame[5], frame[6], frame[7]});
                                        break;
                                }
                            }
                            break;
                        // Reply 107, with a fixed payload, goes out only when this opcode arrives
                        // while the head is not waiting for it.
                        case 0xAD:
                            if (!match) {
                                addCommand(107, new byte[]{0x01, 0x40, 0x1f, 0x00, 0x00, (byte) 0xe0, 0x01, 0x00, 0x00, 0x00, 0x16});
                            }
                            break;
                        // Every 0xb3 frame gets reply 110, whatever the head is.
                        case 0xb3:
                            addCommand(110, new byte[]{0x01, 0x00, 0x02, 0x00});
                            break;
                    }

                    // Listener calls run later on the main thread. They read the state written
                    // above and the match flag computed for this frame.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (frame[1] & 0xff) {
                                case 0x83:
                                    if (batteryListener != null) {
                                        batteryListener.onError(frame[4] & 0xff);
                                    }
                                    break;
                                case 0x86:
                                    // Only 21-byte frames of this opcode are decoded. Steps,
                                    // calorie and distance are read from offsets 6, 10 and 14, and
                                    // bytes 5 and 18 are passed through unchanged.
                                    if (frame.length == 21) {
                                        int steps = ByteUtil.readInt(frame, 6);
                                        int calorie = ByteUtil.readInt(frame, 10);
                                        int distance = ByteUtil.readInt(frame, 14);
                                        if (heartRateListener != null) {
                                            heartRateListener.onStatusReceived(new StatusRecord(frame[5], steps, calorie, distance, frame[18]));
                                        }
                                    }
                                    break;
                                case 0xa6:
                                    switch (frame[7]) {
                                        case 0x02:
                                            if (match && sleepRecordListener != null) {
                                                sleepRecordListener.onRecordReceived(sleepRecord);
                                            }
                                            break;
                                        case 0x03:
                                            if (match) {
                                                // The heart-rate list is delivered once, on the
                                                // frame whose packet number equals packetCount.
                                                // Earlier packets only fill dataList.
                                                if (frame.length > 9 && frame[9] == packetCount) {
                                                    if (heartRateDataListener != null) {
                                                        heartRateDataListener.onListReceived(dataList);
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    break;
                                case 0xaa:
                                    switch (frame[4]) {
                                        case 0x00:
                                            // Decoded values reach the listener only after
                                            // enableBloodPressureMonitoring; otherwise they are
                                            // just stored.
                                            if (bloodPressureListener != null && pressureMonitoring) {
                                                bloodPressureListener.onRangeChanged(systolic, diastolic);
                                            }
                                            break;
                                    }
                                    break;
                            }
                        }
                    });
                    // Removing the head and notifying on commandList wakes CommandThread from its
                    // wait, so the next item can be sent.
                    if (match) {
                        commandList.remove(0);
                        commandList.notifyAll();
                    }
                }
            }
        });
    }

    // Replies to the band are queued after the head and earlier replies but ahead of pending requests.
    private void addCommand(int code, byte[] data) {
        // The search starts at 1 when the list is not empty, so the in-flight head is never
        // displaced, then skips earlier reply items. For [42, 100, 40], index 1 holds a reply, so
        // the new reply goes in at 2, giving [42, 100, new, 40].
        int index = this.commandList.isEmpty() ? 0 : 1;
        while (index < this.commandList.size()) {
            if (!this.commandList.get(index).needsResponse()) {
                break;
            }
            index++;
        }

        CommandItem item;
        // Only codes 100, 105, 107 and 110 add an item. Any other code adds nothing but still
        // notifies.
        switch (code) {
            case 100:
                item = new CommandItem(100, System.currentTimeMillis());
                item.setNeedsResponse(true);
                item.setData(data);
                this.commandList.add(index, item);
                break;
            case 105:
                item = new CommandItem(105, System.currentTimeMillis());
                item.setNeedsResponse(true);
                item.setData(data);
                this.commandList.add(index, item);
                break;
            case 107:
                item = new CommandItem(107, System.currentTimeMillis());
                item.setNeedsResponse(true);
                item.setData(data);
                this.commandList.add(index, item);
                break;
            case 110:
                item = new CommandItem(110, System.currentTimeMillis());
                item.setNeedsResponse(true);
                item.setData(data);
                this.commandList.add(index, item);
        }

        // This wakes CommandThread if it is waiting for an empty list to fill. A thread waiting on
        // commandList for a reply is not woken here.
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Runs on the timeout looper thread once an item's delay has passed, while holding
     * commandList's lock, as onFrame and CommandThread do.
     */
    private void onCommandResult(CommandItem item) {
        synchronized (commandList) {
        if (commandList.size() > 0) {
            // A reply item counts as done when its delay ends. The head is removed and
            // CommandThread is woken to send the next item.
            if (item.needsResponse()) {
                synchronized (commandList) {
                    BandLogger.info(tag, commandName(item.getCode()) + " 已回复");
                    commandList.remove(0);
                    commandList.notifyAll();
                    if (commandList.size() > 0) {
                        int i = 0;
                        while (i < commandList.size()) {
                            BandLogger.info(tag, (i + 1) + ". " + commandName(commandList.get(i).getCode()));
                            i++;
                        }
                    } else {
                        BandLogger.info(tag, "commandList 内没有待发送命令");
                    }
                }
            } else if (item.getCode() == commandList.get(0).getCode() && item.getTime() == commandList.get(0).getTime()) {
                // The head still has this item's code and creation time, so no reply removed it.
                // If the head had changed, the timeout would be stale and nothing would happen.
                if (item.getCode() == 42) {
                    // Packets of a heart-rate query can share code and time, so byte 5, the packet
                    // number, confirms that the timed-out packet is still the head.
                    if (item.getData()[5] == commandList.get(0).getData()[5]) {
                        BandLogger.info(tag, commandName(item.getCode()) + " " + item.getData()[5] + "/8 午时已到！重发指令!");
                    } else {
                        return;
                    }
                } else {
                    BandLogger.info(tag, commandName(item.getCode()) + " 午时已到！重发指令!");
                }
                // The resend rearms a new timeout but sends no notify, so CommandThread keeps
                // waiting on commandList until the head leaves.
                sendNextCommand();
            }
        }
        }
    }

    /**
     * Used only in log messages. Codes it does not list share one fallback name.
     */
    private String commandName(int cmd) {
        switch (cmd) {
            case 20: return "开始寻找手环";
            case 21: return "停止寻找手环";
            case 1: return "设置时间制式";
            case 3: return "设置语言";
            case 10: return "查询电量";
            case 13: return "获取当天步数";
            case 14: return "开始测量实时心率数据";
            case 15: return "停止测量实时心率数据";
            case 40: return "获取当天睡眠";
            case 41: return "获取昨天睡眠";
            case 42: return "获取当天心率";
            case 2: return "开启或关闭心率自动监测";
            case 25: return "开启关闭久坐提醒";
            case 30: return "同步时间后同步数据";
            case 100: return "对手环上传全天数据进行回复";
            case 105: return "对手环上传血压数据进行回复";
            case 107: return "对手环获取运动及睡眠目标进行回复";
            case 110: return "对手环设置消息提醒最大长度进行回复";
            case 11: return "设置用户信息";
            case 12: return "开启或关闭翻腕亮屏";
            case 50: return "校正血压参数";
        }
        return "未知控制码";
    }

    /**
     * Callers must ensure the list is not empty. It is called from CommandThread and from
     * onCommandResult, each holding commandList's lock.
     */
    private void sendNextCommand() {
        final CommandItem item = commandList.get(0);
        // With no GATT, the head is discarded without a write, and CommandThread is woken to try
        // the next item.
        if (bluetoothGatt == null) {
            synchronized (commandList) {
                BandLogger.info(tag, commandName(item.getCode()) + " bluetoothGatt == null，commandList.size = " + commandList.size());
                commandList.remove(0);
                commandList.notifyAll();
            }
        } else if (item.getRetryCount() > 3) {
            synchronized (commandList) {
                BandLogger.info(tag, commandName(item.getCode()) + " 请求数据超时3次，commandList.size = " + commandList.size());
                commandList.remove(0);
                commandList.notifyAll();
                if (commandList.size() > 0) {
                    int i = 0;
                    while (i < commandList.size()) {
                        BandLogger.info(tag, (i + 1) + ". " + commandName(commandList.get(i).getCode()));
                        i++;
                    }
                } else {
                    BandLogger.info(tag, "commandList 内没有待发送命令");
                }
            }
            // Of all dropped commands, only the battery query (code 10) tells its listener,
            // through onComplete.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (item.getCode()) {
                        case 10:
                            if (batteryListener != null) {
                                batteryListener.onComplete();
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            item.setRetryCount(item.getRetryCount() + 1);
            // The encoder builds the bytes from the command number and the item's data, which is
            // null for commands queued without a payload.
            byte[] data = CommandEncoder.buildCommand(item.getCode(), item.getData());
            BandLogger.info(tag, commandName(item.getCode()) + " send : " + ByteUtil.toHexString(data));

            BluetoothGattService service = bluetoothGatt.getService(GattUuids.mainService);
            // Without the main service nothing is written, but the timeout is still armed, so the
            // item uses up its retries and is then dropped.
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.writeCharacteristic);
                characteristic.setValue(data);
                // Uses the no-response write type, so onCharacteristicWrite reports only the local
                // write status, not an answer from the band.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                bluetoothGatt.writeCharacteristic(characteristic);
            }

            // Without a timeout handler, nothing could resend or complete the head later, so it is
            // removed at once as if answered.
            if (timeOutHandler == null) {
                BandLogger.warn(tag, "timeOutHandler is null!");
                synchronized (commandList) {
                    BandLogger.info(tag, commandName(item.getCode()) + " 已回复");
                    commandList.remove(0);
                    commandList.notifyAll();
                    if (commandList.size() > 0) {
                        int i = 0;
                        while (i < commandList.size()) {
                            BandLogger.info(tag, (i + 1) + ". " + commandName(commandList.get(i).getCode()));
                            i++;
                        }
                    } else {
                        BandLogger.info(tag, "commandList 内没有待发送命令");
                    }
                }
            } else {
                int timeout = DelayEstimator.estimateTimeout(item.getCode(), data.length);
                // Reply items wait at most 50 ms. An estimate of 200 for a reply item becomes 50,
                // while a request keeps the full estimate.
                if (timeout > 50 && item.needsResponse()) {
                    timeout = 50;
                }
                Message timeOutMessage = Message.obtain();
                timeOutMessage.what = item.getCode();
                // The message carries the item itself, so onCommandResult can compare its code and
                // time with the head when the delay ends.
                timeOutMessage.obj = item;
                timeOutHandler.sendMessageDelayed(timeOutMessage, timeout);
            }
        }
    }

    public void connect() {
        // running is set before the thread starts, so its loop is entered.
        running = true;
        commandThread = new CommandThread();
        commandThread.start();
        // autoConnect is false, so this is a direct connection attempt to the stored address.
        bluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress).connectGatt(context, false, new GattCallback());
        bluetoothGatt.connect();
        // Flag 1 is posted as soon as the attempt begins, before any connection-state callback.
        if (connectionListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectionListener.onFlagReceived((byte) 1);
                }
            });
        }
    }

    public void setTimeFormat(int format) {
        // 0 sends 0; any other format sends 1.
        executor.execute(new CommandRunnable(1, (byte)(format == 0 ? 0:1)));
    }

    public void calibratePressure(int systolic, int diastolic) {
        // The payload holds 0x05, then diastolic, then systolic. Each value keeps only its low 8
        // bits.
        executor.execute(new CommandRunnable(50, new byte[]{0x05, (byte) diastolic, (byte) systolic}));
    }

    public void setUserInfo(UserInfo2 userInfo) {
        // Each field is cast to a byte and keeps only its low 8 bits, so a height of 300 would be
        // sent as 44.
        byte[] data = new byte[4];
        data[0] = (byte) userInfo.getGender();
        data[1] = (byte) userInfo.getAge();
        data[2] = (byte) userInfo.getHeight();
        data[3] = (byte) userInfo.getWeight();
        executor.execute(new CommandRunnable(11, data));
    }

    public void queryBattery(DeviceCallback callback) {
        // Only one battery callback is kept. A second query replaces the first caller's callback.
        this.batteryListener = callback;
        executor.execute(new CommandRunnable(10));
    }

    public void queryHeartRate(SleepListCallback callback) {
        this.heartRateDataListener = callback;
        // Command 42 clears dataList and queues one request for each started 3-hour block of the
        // day so far.
        executor.execute(new CommandRunnable(42));
    }

    public void querySleep(RecordCallback callback) {
        this.sleepRecordListener = callback;
        executor.execute(new CommandRunnable(40));
    }

    /**
     * Loops while running is true. It sleeps on the manager's monitor while the queue is empty,
     * then sends the head and sleeps on commandList until the head is removed or disconnect
     * notifies.
     */
    private class CommandThread extends Thread {
        @Override
        public void run() {
            try {
                while (running) {
                    synchronized (BandGattManager.this) {
                        // The check uses if, not while. After waking, the size is checked again
                        // under commandList's lock before anything is sent.
                        if (commandList.size() == 0) {
                            BandGattManager.this.wait();
                        }
                    }
                    synchronized (commandList) {
                        if (commandList.size() > 0) {
                            sendNextCommand();
                            // Waiting releases commandList's lock, which lets onFrame and
                            // onCommandResult run and eventually notify.
                            commandList.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good; the thread is not restarted.
                e.printStackTrace();
            }
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        /**
         * Counts successful descriptor writes. connect creates a new callback for each connection,
         * so the count starts at zero each time.
         */
        private int writeCount;

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            String uuid = characteristic.getUuid().toString();
            if (uuid.equals(GattUuids.heartRateMeasurement.toString())) {
                if (keyListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            keyListener.onValueReceived(characteristic.getValue()[1] & 0xff);
                        }
                    });
                }
            } else if (uuid.equals(GattUuids.notifyCharacteristic.toString())) {
                // Only the main notify characteristic reaches the parser; heart-rate notifications
                // go to keyListener instead.
                packetParser.feed(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                BandLogger.info(tag, "The characteristic has success write and value is " + ByteUtil.toHexString(data));
                // A successful 7-byte write with byte 1 equal to 0x06 and byte 4 equal to 0x00
                // queues command 13 one second later while step monitoring is on. If command 13
                // encodes to that shape, this repeats until stopStepMonitor.
                if (data.length == 7) {
                    if (data[1] == 0x06 && data[4] == 0x00) {
                        if (heartRateMonitoring) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    executor.execute(new CommandRunnable(13));
                                }
                            }, 1000L);
                        }
                    }
                }
            } else {
                BandLogger.warn(tag, "Write characteristic fail!");
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BandLogger.info(tag, "The gatt status is " + status + " and new status is " + newState);
            // Status 0 is GATT_SUCCESS and state 2 is STATE_CONNECTED. Only that pair continues to
            // service discovery.
            if (status == 0 && newState == 2) {
                BandLogger.info(tag, "Connect to " + gatt.getDevice().getName() + " " + gatt.getDevice().getAddress());
                gatt.discoverServices();
            } else {
                // Any other status or state closes the GATT and posts flag 4. The bluetoothGatt
                // field is left as it is.
                gatt.close();
                if (connectionListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onFlagReceived((byte) 4);
                        }
                    });
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == 0) {
                BandLogger.info(tag, "The descriptor has success write");
                this.writeCount++;
                // the first descriptor write is the main one; then enable heart rate notifications
                if (this.writeCount == 1) {
                    BluetoothGattService heartRateService = gatt.getService(GattUuids.heartRateService);
                    if (heartRateService != null) {
                        BluetoothGattCharacteristic characteristic = heartRateService.getCharacteristic(GattUuids.heartRateMeasurement);
                        gatt.setCharacteristicNotification(characteristic, true);
                        for (BluetoothGattDescriptor each : characteristic.getDescriptors()) {
                            each.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            // Tries each descriptor up to ten times in a row while writeDescriptor
                            // returns false, logs only after the tenth failure, and moves on.
                            for (int i = 0; i < 10; i++) {
                                if (gatt.writeDescriptor(each)) {
                                    BandLogger.info(tag, "Write heart rate descriptor success, wait callback");
                                    break;
                                } else if (i == 9) {
                                    BandLogger.warn(tag, "Write heart rate descriptor fail!");
                                }
                            }
                        }
                        return;
                    }
                    // A band without the heart-rate service is disconnected, and the listener gets
                    // flag 3.
                    gatt.disconnect();
                    if (connectionListener == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onFlagReceived((byte) 3);
                        }
                    });
                    return;
                }

                if (connectionListener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectionListener.onFlagReceived((byte) 2);
                    }
                });
            } else {
                BandLogger.warn(tag, "Write descriptor fail!");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success, notifications are enabled on the main notify characteristic; the
            // heart-rate step then follows from onDescriptorWrite.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BandLogger.info(tag, "Discover services success!");
                BluetoothGattService mainService = gatt.getService(GattUuids.mainService);
                if (mainService != null) {
                    BluetoothGattCharacteristic characteristic = mainService.getCharacteristic(GattUuids.notifyCharacteristic);
                    gatt.setCharacteristicNotification(characteristic, true);
                    for (BluetoothGattDescriptor each : characteristic.getDescriptors()) {
                        each.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        for (int i = 0; i < 10; i++) {
                            if (gatt.writeDescriptor(each)) {
                                BandLogger.info(tag, "Write main descriptor success, wait callback");
                                break;
                            }
                            if (i == 9) {
                                BandLogger.warn(tag, "Write main descriptor fail!");
                            }
                        }
                    }
                    return;
                }
                // A band without the main service is disconnected, and the listener gets flag 3.
                gatt.disconnect();
                if (connectionListener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectionListener.onFlagReceived((byte) 3);
                    }
                });
                return;
            }
            // A failed discovery also disconnects and reports flag 3.
            BandLogger.warn(tag, "Discover services fail!");
            gatt.disconnect();
            if (connectionListener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectionListener.onFlagReceived((byte) 3);
                }
            });
        }
    }

    public void setConnectionListener(FlagListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setRangeListener(RangeListener pressureListener) {
        this.bloodPressureListener = pressureListener;
    }

    public void setKeyListener(ValueListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setHeartRateListener(StatusListener heartRateListener) {
        this.heartRateListener = heartRateListener;
    }

    public void setAutoHeartRateMonitor(boolean enable) {
        // true sends 1 and false sends 0.
        executor.execute(new CommandRunnable(2, (byte)(enable ? 1:0)));
    }

    /**
     * connect must have run first: the stopping thread below dereferences commandThread, which
     * only connect assigns.
     */
    public void disconnect() {
        if (bluetoothGatt == null) {
            if (connectionListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectionListener.onFlagReceived((byte) 4);
                    }
                });
            }
        } else {
            BandLogger.info(tag, "Now will be disconnect the gatt connect");
            // Flag 3 is posted for an explicit disconnect, and the field is cleared right after
            // the disconnect call. This makes sendNextCommand discard anything still queued.
            if (connectionListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectionListener.onFlagReceived((byte) 3);
                    }
                });
            }
            bluetoothGatt.disconnect();
            bluetoothGatt = null;
        }
        // Stopping happens on a separate thread. It clears running first, so that whichever
        // monitor CommandThread wakes on, the loop condition then fails.
        new Thread() {
            @Override
            public void run() {
                running = false;
                // Clearing before notifying means CommandThread finds no head to send if it wakes
                // inside its loop body.
                commandList.clear();
                synchronized (commandList) {
                    commandList.notifyAll();
                }
                // The manager monitor is notified only when the thread is parked in a wait, which
                // covers the wait for an empty list.
                if (commandThread.getState() == State.WAITING) {
                    synchronized (BandGattManager.this) {
                        BandGattManager.this.notifyAll();
                    }
                }
            }
        }.start();
    }

    public void setLanguage(int language) {
        // 0 sends 0; any other language value sends 1.
        executor.execute(new CommandRunnable(3, (byte)(language == 0 ? 0:1)));
    }

    public void setWristLightScreen(boolean enable) {
        // true sends 1 and false sends 0.
        executor.execute(new CommandRunnable(12, (byte)(enable ? 1:0)));
    }

    public void queryTodaySteps() {
        executor.execute(new CommandRunnable(13));
    }

    public void setSitReminder(boolean enable) {
        // The flag becomes the third byte of command 25's fixed eight-byte payload.
        executor.execute(new CommandRunnable(25, (byte)(enable ? 1:0)));
    }

    public void startRealtimeHeartRate() {
        executor.execute(new CommandRunnable(14));
    }

    public void stopRealtimeHeartRate() {
        executor.execute(new CommandRunnable(15));
    }

    public void startFindBand() {
        executor.execute(new CommandRunnable(20));
    }

    public void stopFindBand() {
        executor.execute(new CommandRunnable(21));
    }

    public void syncTime() {
        executor.execute(new CommandRunnable(30));
    }

    public void enableBloodPressureMonitoring() {
        // Sends nothing to the band. It only lets later blood-pressure uploads reach
        // bloodPressureListener.
        pressureMonitoring = true;
    }

    public void disableBloodPressureMonitoring() {
        pressureMonitoring = false;
    }

    public void startStepMonitor() {
        // The flag is set before the first query is queued, so the write callback for that query
        // already sees monitoring enabled.
        heartRateMonitoring = true;
        executor.execute(new CommandRunnable(13));
    }

    public void stopStepMonitor() {
        // Clearing the flag stops new queries from being scheduled. A query already posted for the
        // next second still runs.
        heartRateMonitoring = false;
    }
}
