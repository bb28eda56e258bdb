/*
 * Receives notifications and turns them into listener callbacks. Sport-UUID values go straight to
 * the SportDataParser, and heart-rate-UUID values go to the heart-rate parser. Every other value
 * is a fragment of a framed message. appendPacket joins these fragments in lenByte until the
 * length given in byte 3 is reached. dispatchCommand then reads the command from byte 4 and hands
 * the bytes from offset 5 on to the matching parser and listener. The frame state in isCorrect,
 * len, indexLen and lenByte carries over between calls, so fragments must arrive in order, one
 * frame at a time.
 */
package com.caltenex.ble.conn.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.ble.util.GattUuids;
import com.caltenex.ble.util.Logger;
import com.caltenex.ble.conn.command.AlarmParser;
import com.caltenex.ble.conn.command.BrightnessCommand;
import com.caltenex.ble.conn.command.ByteParser;
import com.caltenex.ble.conn.command.CountCommand;
import com.caltenex.ble.conn.command.EnableCommand;
import com.caltenex.ble.conn.command.FlagParser;
import com.caltenex.ble.conn.command.IntervalCommand;
import com.caltenex.ble.conn.command.StatusParser;
import com.caltenex.ble.conn.parser.StepCommand;
import com.caltenex.ble.conn.command.SwitchCommand;
import com.caltenex.ble.conn.command.TimeCommand;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.HeartRateRecord;
import com.caltenex.ble.conn.bean.HistoryRecord;
import com.caltenex.ble.conn.parser.HeartRateParser;
import com.caltenex.ble.conn.parser.PairDispatcher;
import com.caltenex.ble.conn.parser.SleepDataParser;
import com.caltenex.ble.conn.parser.SportDataParser;
import com.caltenex.ble.conn.callback.DeviceStateListener;
import com.caltenex.ble.conn.callback.HeartRateListener;
import com.caltenex.ble.conn.callback.LevelListener;
import com.caltenex.ble.conn.callback.RawDataListener;
import com.caltenex.ble.conn.callback.ResponseSender;
import com.caltenex.ble.conn.callback.SensorListener;
import com.caltenex.ble.conn.listener.CountListener;
import com.caltenex.ble.conn.listener.DataListener;
import com.caltenex.ble.conn.listener.EnabledListener;
import com.caltenex.ble.conn.listener.ModeListener;
import com.caltenex.ble.conn.listener.RecordsListener;
import com.caltenex.ble.conn.listener.SleepCountListener;
import com.caltenex.ble.conn.listener.StatusListener;
import com.caltenex.ble.conn.listener.StepListener;
import com.caltenex.ble.conn.listener.SwitchListener;
import com.caltenex.ble.conn.listener.TimeListener;
import com.caltenex.ble.conn.listener.ToggleListener;
import com.caltenex.ble.upgrade.transfer.UpgradeHeader;
import com.caltenex.ble.upgrade.transfer.UpgradeManager;

import java.util.List;
import java.util.UUID;

/**
 * notify command.
 */
public class CommandDispatcher extends BaseGattHandler {

    private StepListener stepListener;
    private DataListener dataListener;
    private ResponseSender sender;
    private SensorListener sensorListener;
    private HeartRateParser parser;
    private HeartRateListener heartRateListener;
    /**
     * True between frames; false while a frame is being collected.
     */
    private boolean isCorrect = true;
    /**
     * Total frame length taken from byte 3 of the first fragment, 0 to 255.
     */
    private int len = 0;
    /**
     * Number of frame bytes copied into lenByte so far.
     */
    private int indexLen = 0;
    /**
     * Frame buffer; after a frame completes it keeps that frame until the next 0xFE fragment
     * replaces it.
     */
    private byte[] lenByte = null;
    private RawDataListener rawListener;

    /**
     * Each parser instance lives as long as this dispatcher, so any state it keeps carries across
     * notifications.
     */
    private SportDataParser dataAssembler = new SportDataParser();
    private SleepDataParser commandParser = new SleepDataParser();
    private PairDispatcher frameBuilder = new PairDispatcher();

    /**
     * Needs at least five bytes: bytes 0 to 3 hold the start marker and length, and byte 4 holds
     * the command. For a 7-byte frame the content is bytes 5 and 6, two bytes long.
     */
    private void dispatchCommand() {
        if (lenByte == null || lenByte.length < 5) {
            return;
        }
        // cmd is a signed byte and every case lies below 0x80; codes of 0x80 or more arrive
        // negative and are only logged by the default case.
        byte cmd = lenByte[4];
        int contentLen = lenByte.length - 5;
        byte[] content = new byte[contentLen];
        System.arraycopy(lenByte, 5, content, 0, contentLen);
        Logger.log("cmd: " + cmd);
        // The labelled block lets each case leave with break cmd, and nothing follows the switch
        // inside it.
        cmd: {
            switch (cmd) {

                case 0x21:
                    List<HistoryRecord> alarmList = AlarmParser.parseAlarms(content);
                    if (recordsListener != null) {
                        recordsListener.onRecordsReceived(alarmList);
                    }
                    break cmd;
                case 0x24:
                    int count = CountCommand.parseCount(content);
                    if (countListener != null) {
                        countListener.onCountChanged(count);
                    }
                    break cmd;
                case 0x26:
                    int step = StepCommand.parseStep(content);
                    if (stepListener != null) {
                        stepListener.onStepChanged(step);
                    }
                    break cmd;
                case 0x27:
                    int time = TimeCommand.parseTime(content);
                    if (dataListener != null) {
                        dataListener.onDataChanged(time);
                    }
                    break cmd;
                case 0x28:
                    boolean isSetEnable = EnableCommand.parseEnabled(content);
                    if (enabledListener != null) {
                        enabledListener.onEnabledChanged(isSetEnable);
                    }
                    break cmd;
                case 0x29:
                    int interval = IntervalCommand.parseInterval(content);
                    if (sleepCountListener != null) {
                        sleepCountListener.onSleepCountChanged(interval);
                    }
                    break cmd;
                case 0x2A:
                    int eventCommand = StatusParser.parseStatus(content);
                    if (statusListener != null) {
                        statusListener.onStatusChanged(eventCommand);
                    }
                    break cmd;
                case 0x2B:
                    int brightness = BrightnessCommand.parseBrightness(content);
                    if (modeListener != null) {
                        modeListener.onModeChanged(brightness);
                    }
                    break cmd;
                case 0x2C:
                    boolean isEnabled = FlagParser.parseFlag(content);
                    if (toggleListener != null) {
                        toggleListener.onToggled(isEnabled);
                    }
                    break cmd;
                case 0x2D:
                    boolean isOn = SwitchCommand.parseSwitch(content);
                    if (switchListener != null) {
                        switchListener.onSwitchChanged(isOn);
                    }
                    break cmd;
                case 0x2E:
                    int version = ByteParser.parseFirstByte(content);
                    if (timeListener != null) {
                        timeListener.onTimeChanged(version);
                    }
                    break cmd;
                case 0x32:
                    // Parsed with the flag false, unlike the history path in case 0x33, which
                    // passes true.
                    HeartRateRecord heartRateRecord = commandParser.parseSleepData(content, false);
                    if (heartRateListener != null) {
                        heartRateListener.onRecordReceived(heartRateRecord);
                    }
                    break cmd;
                case 0x33:
                    if (content.length <= 0) {
                        break cmd;
                    }
                    // The first content byte is the record type and the rest is the record; for
                    // content {0x01, a, b}, num is 1 and newCon is {a, b}.
                    byte num = content[0];
                    byte[] newCon = new byte[content.length - 1];
                    System.arraycopy(content, 1, newCon, 0, newCon.length);
                    // types up to 0x02 go to the raw listener when one is set, the rest are heart rate records
                    if (num <= 0x02 && rawListener != null) {
                        rawListener.onSportDataReceived(num, dataAssembler.parseSportData(newCon));
                        break cmd;
                    }
                    // Types up to 0x02 also land here when no raw listener is set.
                    if (heartRateListener != null) {
                        HeartRateRecord data = commandParser.parseSleepData(newCon, true);
                        heartRateListener.onHistoryRecordReceived(num, data);
                    }
                    break cmd;
                case 0x34:
                    // Without a HeartRateParser from setSensorListener nothing is parsed, so the
                    // sensor listener is not called.
                    CRPHeartRateInfo crpHeartRateInfo = null;
                    if (parser != null) {
                        crpHeartRateInfo = parser.parseHeartRateInfo(content);
                    }
                    if (sensorListener != null && crpHeartRateInfo != null) {
                        sensorListener.onHeartRateInfo(crpHeartRateInfo);
                    }
                    break cmd;
                case 0x35:
                    CRPHeartRateInfo heartRateInfo = null;
                    if (parser != null) {
                        heartRateInfo = parser.parseDailyHeartRate(content);
                    }
                    if (sensorListener != null && heartRateInfo != null) {
                        sensorListener.onDailyHeartRateInfo(heartRateInfo);
                    }
                    break cmd;
                case 0x63:
                    // Hands the payload to UpgradeManager whether or not any listener is set.
                    UpgradeHeader upgradeHeader = new UpgradeHeader(content);
                    UpgradeManager.getInstance().handleOffset(upgradeHeader);
                    break cmd;
                case 0x67:
                    if (content.length <= 0) {
                        break cmd;
                    }
                    if (levelListener != null) {
                        levelListener.onLevelChanged(content[0]);
                    }
                    break cmd;
                case 0x68:
                    // -1 is reported when the payload is empty.
                    byte type = -1;
                    if (content.length > 0) {
                        type = content[0];
                    }
                    if (sensorListener != null) {
                        sensorListener.onHeartRateChanged(type);
                    }
                    break cmd;
                case 0x69:
                    // The sender set by setSender, or null if none was set, goes to PairDispatcher
                    // together with the payload.
                    frameBuilder.parse(content, sender);
                    break cmd;
                case 0x6B:
                    // An empty payload is dropped rather than indexed.
                    if (deviceStateListener == null || content.length == 0) {
                        break cmd;
                    }
                    deviceStateListener.onDeviceStateChanged(content[0]);
                    break cmd;
                default:
                    Logger.log("default cmd: " + cmd);
            }
        }
    }

    /**
     * Reports -1 as the heart rate when no parser has been set.
     */
    private void notifySensorValue(byte[] con) {
        int heartRate = -1;
        if (parser != null) {
            heartRate = parser.parseHeartRate(con);
        }

        if (sensorListener != null) {
            sensorListener.onHeartRateChanged(heartRate);
        }
    }

    /**
     * Collects notification fragments into one frame; a frame starts with 0xFE and carries its
     * total length in byte 3. Returns true once the frame is complete.
     */
    private boolean appendPacket(byte[] con) {
        // A new frame starts only between frames and only from a fragment of at least four bytes
        // with 0xFE first; a fragment without that marker between frames is discarded. While a
        // frame is being collected, a fragment that begins with 0xFE is copied as a continuation.
        if (isCorrect && con.length > 3 && con[0] == (byte) 0xFE) {
            // Masked so that a length byte of 0xC8 gives 200, not -56.
            len = con[3] & 0xFF;
            lenByte = new byte[len];
            isCorrect = false;
            indexLen = 0;
        } else if (isCorrect) {
            return false;
        }

        if (indexLen < len) {
            // Example: with length 26 and 20-byte fragments, this copies 20 bytes, then 6 from the
            // next fragment; bytes past the frame length are dropped.
            int copyLen = Math.min(con.length, len - indexLen);
            System.arraycopy(con, 0, lenByte, indexLen, copyLen);
            indexLen = indexLen + copyLen;
        }

        // A length byte of 0 completes at once with an empty buffer, which dispatchCommand
        // ignores.
        if (indexLen >= len) {
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * A null value is ignored; an empty one cannot start a frame and adds nothing to a frame in
     * progress.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] con = characteristic.getValue();
        if (con == null) {
            return;
        }
        UUID uuid = characteristic.getUuid();
        if (GattUuids.SPORT_UUID.equals(uuid)) {
            dataAssembler.parseAndDeliver(con, rawListener);
        } else if (GattUuids.HEART_RATE_UUID.equals(uuid)) {
            notifySensorValue(con);
        } else if (appendPacket(con)) {
            dispatchCommand();
        }
    }

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setSender(ResponseSender sender) {
        this.sender = sender;
    }

    /**
     * The parser is needed for commands 0x34 and 0x35 and for heart-rate notifications; without it
     * they yield nothing or -1.
     */
    public void setSensorListener(SensorListener sensorListener, HeartRateParser parser) {
        this.sensorListener = sensorListener;
        this.parser = parser;
    }

    public void setHeartRateListener(HeartRateListener heartRateListener) {
        this.heartRateListener = heartRateListener;
    }

    public void setRawListener(RawDataListener rawListener) {
        this.rawListener = rawListener;
    }

    /**
     * Remaining listeners used by dispatchCommand; each is checked for null before its callback.
     */
    private LevelListener levelListener;
    private DeviceStateListener deviceStateListener;
    private RecordsListener recordsListener;
    private CountListener countListener;
    private ModeListener modeListener;
    private StatusListener statusListener;
    private ToggleListener toggleListener;
    private EnabledListener enabledListener;
    private SwitchListener switchListener;
    private SleepCountListener sleepCountListener;
    private TimeListener timeListener;
}
