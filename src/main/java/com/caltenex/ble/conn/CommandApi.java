/*
 * Commands sent to a connected band, plus setters that register one listener for each kind of
 * answer; BleConnection.connect and GattConnector.connect return it. Every method returns void, so
 * answers from the band reach the caller only through the listeners registered here.
 */
package com.caltenex.ble.conn;

import com.caltenex.ble.conn.bean.ConfigBean;
import com.caltenex.ble.conn.callback.ConnectionListener;
import com.caltenex.ble.conn.callback.HeartRateListener;
import com.caltenex.ble.conn.callback.RawDataListener;
import com.caltenex.ble.conn.callback.ResponseSender;
import com.caltenex.ble.conn.callback.SensorListener;
import com.caltenex.ble.conn.listener.DataListener;
import com.caltenex.ble.conn.listener.StepListener;
import com.caltenex.ble.conn.listener.ValueListener;

/**
 * Commands to a connected band and the listeners for its answers (GattCommandSender).
 */
public interface CommandApi {

    void syncTime();

    void toggle(byte value);

    void setModeLevel(int level);

    void setConfig(ConfigBean configBean);

    void setValueListener(ValueListener valueListener);

    void setStepListener(StepListener stepListener);

    void setDataListener(DataListener dataListener);

    void setResponseSender(ResponseSender responseSender);

    void setSensorListener(SensorListener sensorListener);

    /**
     * This listener receives sleep records (HeartRateRecord), not heart rate readings; heart rate
     * goes to the SensorListener set through setSensorListener.
     */
    void setHeartRateListener(HeartRateListener heartRateListener);

    /**
     * Sport data (calories, steps, distance) arrives here as SportInfo, both current values and
     * past days'.
     */
    void setRawListener(RawDataListener rawListener);

    void setEnabled(boolean enable);

    void setListener(ConnectionListener connectionListener);

    void sendInitRequest();

    void setSync(byte value);

    void setSwitch(boolean enable);

    void requestSync();

    void setTime(byte value);

    void requestData();

    void setLevel(byte value);

    void toggleMode();

    void setInterval(byte value);

    void disableMode();

    void setBrightness(byte value);

    void resetOff();

    void resetOn();

    void clearModeLevel();

    void resetMode();

    void setMode4();
}
