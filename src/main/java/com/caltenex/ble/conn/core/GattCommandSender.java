/*
 * Implements CommandApi by turning each call into a framed packet from the command builders and
 * putting it on the WriteQueue, which GattCallback advances as writes complete. Listener setters
 * are forwarded to the callback's CharacteristicReader or CommandDispatcher; setting a step or
 * data listener also queues a count or time request. The reader is published through ReaderHolder
 * when the sender is built.
 */
package com.caltenex.ble.conn.core;

import com.caltenex.ble.conn.CommandApi;
import com.caltenex.ble.conn.bean.ConfigBean;
import com.caltenex.ble.conn.callback.ConnectionListener;
import com.caltenex.ble.conn.callback.HeartRateListener;
import com.caltenex.ble.conn.callback.RawDataListener;
import com.caltenex.ble.conn.callback.ResponseSender;
import com.caltenex.ble.conn.callback.SensorListener;
import com.caltenex.ble.conn.command.BrightnessCommand;
import com.caltenex.ble.conn.command.ConfigCommand;
import com.caltenex.ble.conn.command.CountCommand;
import com.caltenex.ble.conn.command.EnableCommand;
import com.caltenex.ble.conn.command.IntervalCommand;
import com.caltenex.ble.conn.command.LevelCommand;
import com.caltenex.ble.conn.command.ModeCommand;
import com.caltenex.ble.conn.command.PacketBuilder;
import com.caltenex.ble.conn.command.ResetFlagCommand;
import com.caltenex.ble.conn.command.SwitchCommand;
import com.caltenex.ble.conn.command.SyncCommand;
import com.caltenex.ble.conn.command.TimeCommand;
import com.caltenex.ble.conn.command.ToggleCommand;
import com.caltenex.ble.conn.gatt.CharacteristicReader;
import com.caltenex.ble.conn.gatt.CommandDispatcher;
import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.conn.holder.ReaderHolder;
import com.caltenex.ble.conn.listener.DataListener;
import com.caltenex.ble.conn.listener.StepListener;
import com.caltenex.ble.conn.listener.ValueListener;
import com.caltenex.ble.conn.parser.HeartRateParser;

public class GattCommandSender implements CommandApi {

    private CharacteristicReader reader;
    private CommandDispatcher dispatcher;
    private WriteQueue writeQueue;
    private GattCallback callback;

    {
        // The queue comes from WriteQueue.getInstance, the same accessor GattCallback uses to send
        // the next packet, so commands queued here are released by its write callbacks.
        writeQueue = WriteQueue.getInstance();
    }

    public GattCommandSender(GattCallback gattCallback) {
        callback = gattCallback;
        reader = callback.getReader();
        dispatcher = callback.getWriter();
        // Makes this callback's reader reachable through ReaderHolder.
        ReaderHolder.setReader(reader);
    }

    @Override
    public void syncTime() {
        // buildTimeSync returns null when its date parse fails, and that null is enqueued as is.
        byte[] bytes = TimeCommand.buildTimeSync();
        writeQueue.enqueue(bytes);
    }

    @Override
    public void toggle(byte value) {
        // Produces the same command-51 packet as setSync for the same byte.
        byte[] bytes = ToggleCommand.buildToggle(value);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setModeLevel(int level) {
        // Non-positive levels are dropped here without sending anything; clearModeLevel is the
        // path that sends a zero level.
        if (level <= 0) {
            return;
        }
        byte[] bytes = ModeCommand.buildModeLevel(level);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setConfig(ConfigBean configBean) {
        // A null ConfigBean makes buildConfig return null, which is enqueued unchanged.
        byte[] bytes = ConfigCommand.buildConfig(configBean);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setValueListener(ValueListener valueListener) {
        reader.setValueListener(valueListener);
    }

    @Override
    public void setStepListener(StepListener stepListener) {
        // The listener is set before the count request (38) is queued, so it is in place before
        // the request goes out.
        dispatcher.setStepListener(stepListener);
        byte[] bytes = CountCommand.buildCountRequest();
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setDataListener(DataListener dataListener) {
        // The listener is set before the time request (39) is queued, so it is in place before the
        // request goes out.
        dispatcher.setDataListener(dataListener);
        byte[] bytes = TimeCommand.buildTimeRequest();
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setResponseSender(ResponseSender responseSender) {
        dispatcher.setSender(responseSender);
    }

    @Override
    public void setSensorListener(SensorListener sensorListener) {
        // A new HeartRateParser is created on each call and passed to the dispatcher together with
        // the listener.
        dispatcher.setSensorListener(sensorListener, new HeartRateParser());
    }

    @Override
    public void setHeartRateListener(HeartRateListener heartRateListener) {
        dispatcher.setHeartRateListener(heartRateListener);
    }

    @Override
    public void setRawListener(RawDataListener rawListener) {
        // The raw listener goes to both the dispatcher and the reader, so raw data from
        // notifications and from reads can reach it.
        dispatcher.setRawListener(rawListener);
        reader.setRawListener(rawListener);
    }

    @Override
    public void setEnabled(boolean enable) {
        byte[] bytes = EnableCommand.buildEnable(enable);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setListener(ConnectionListener connectionListener) {
        // The connection listener is held by the GattCallback, which reports the current state to
        // it immediately.
        callback.setListener(connectionListener);
    }

    @Override
    public void sendInitRequest() {
        // Delegated to the reader; nothing is put on the write queue here.
        reader.sendInitRequest();
    }

    @Override
    public void setSync(byte value) {
        byte[] bytes = SyncCommand.buildSyncSet(value);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setSwitch(boolean enable) {
        byte[] bytes = SwitchCommand.buildSwitch(enable);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void requestSync() {
        byte[] bytes = SyncCommand.buildSyncRequest();
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setTime(byte value) {
        byte[] bytes = TimeCommand.buildTimeValue(value);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void requestData() {
        // Command 97 has no builder class and is framed here with no payload.
        byte[] bytes = PacketBuilder.buildPacket(97, null);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setLevel(byte value) {
        // The byte is widened to int and cast back to a byte inside the builder, so the value is
        // sent unchanged; setInterval and setBrightness work the same way.
        byte[] bytes = LevelCommand.buildLevelCommand(value);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void toggleMode() {
        // toggleMode and disableMode send the same command 104, with payload 1 and 0.
        byte[] bytes = ModeCommand.buildModeToggle(true);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setInterval(byte value) {
        byte[] bytes = IntervalCommand.buildInterval(value);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void disableMode() {
        byte[] bytes = ModeCommand.buildModeToggle(false);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setBrightness(byte value) {
        byte[] bytes = BrightnessCommand.buildBrightness(value);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void resetOff() {
        // resetOff and resetOn share command 105 and differ only in their three payload bytes, all
        // 0 or all 0xFF.
        byte[] bytes = ResetFlagCommand.resetOff();
        writeQueue.enqueue(bytes);
    }

    @Override
    public void resetOn() {
        byte[] bytes = ResetFlagCommand.resetOn();
        writeQueue.enqueue(bytes);
    }

    @Override
    public void clearModeLevel() {
        // buildModeLevel clamps -1 to 0, so this sends command 31 with a zero level, the value
        // setModeLevel refuses to send.
        byte[] bytes = ModeCommand.buildModeLevel(-1);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void resetMode() {
        // resetMode and setMode4 both use command 53, with mode byte 0 and 4.
        byte[] bytes = ModeCommand.buildModeSet((byte) 0);
        writeQueue.enqueue(bytes);
    }

    @Override
    public void setMode4() {
        byte[] bytes = ModeCommand.buildModeSet((byte) 4);
        writeQueue.enqueue(bytes);
    }

}
