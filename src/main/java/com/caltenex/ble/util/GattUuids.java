package com.caltenex.ble.util;

import java.util.UUID;

/**
 * The band's GATT profile. GattCharacteristics looks characteristics up by their place in the
 * services; the gatt handlers tell incoming values apart by the *_UUID names.
 */
public class GattUuids {

    public static final UUID CLIENT_CONFIG_UUID = expand("2902");

    /** Framed commands: written to one characteristic, answered on another. */
    public static final UUID PRIMARY_SERVICE = expand("FEE7");
    public static final UUID WRITE_CHARACTERISTIC = expand("FEE1");
    public static final UUID NOTIFY_CHARACTERISTIC = expand("FEE2");
    public static final UUID READ_CHARACTERISTIC = expand("FEE3");
    public static final UUID INTERACT_CHARACTERISTIC = expand("FEE5");
    /** Device information: firmware revision. */
    public static final UUID SPORT_SERVICE = expand("180A");
    public static final UUID SPORT_CHARACTERISTIC = expand("2A26");
    /** Battery level. */
    public static final UUID EXTRA_SERVICE = expand("180F");
    public static final UUID EXTRA_CHARACTERISTIC = expand("2A19");
    /** Heart rate measurement. */
    public static final UUID BATTERY_SERVICE = expand("180D");
    public static final UUID BATTERY_CHARACTERISTIC = expand("2A37");

    /** The notify characteristic that carries framed answers. */
    public static final UUID NOTIFY_UUID = READ_CHARACTERISTIC;
    /** Steps, kilocalories and distance, read and notified. */
    public static final UUID SPORT_UUID = WRITE_CHARACTERISTIC;
    public static final UUID VERSION_UUID = SPORT_CHARACTERISTIC;
    public static final UUID VALUE_UUID = EXTRA_CHARACTERISTIC;
    public static final UUID HEART_RATE_UUID = BATTERY_CHARACTERISTIC;

    private static UUID expand(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }
}
