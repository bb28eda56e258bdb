/*
 * Builds GATT service and characteristic UUIDs from 16-bit short ids by expanding them into the
 * Bluetooth base UUID.
 */
package com.jaldero.sdk.band.data;

import java.util.UUID;

/**
 * GATT services and characteristics UUID constants.
 */
public class GattUuids {

    public static final UUID mainService =
            UUID.fromString(expandUuid("FFF0"));
    public static final UUID writeCharacteristic =
            UUID.fromString(expandUuid("FFF2"));
    public static final UUID notifyCharacteristic =
            UUID.fromString(expandUuid("FFF1"));
    public static final UUID heartRateService =
            UUID.fromString(expandUuid("180D"));
    public static final UUID heartRateMeasurement =
            UUID.fromString(expandUuid("2A37"));

    /**
     * For example "FFF0" becomes "0000FFF0-0000-1000-8000-00805F9B34FB"; the id must be four hex
     * digits to form a valid UUID.
     */
    private static String expandUuid(String id) {
        return "0000" + id + "-0000-1000-8000-00805F9B34FB";
    }
}
