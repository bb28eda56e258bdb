/*
 * Empty base type that BleDataForSettingParams extends.
 */
package com.jaldero.sdk.band.Ble;

public class BleBaseData {
}
