/*
 * Both scanners here implement this and return the matching address they saw during a scan, or
 * null.
 */
package com.caltenex.ble.nrf.dfu.internal.scan;

public interface DeviceFinder {
    String findDeviceAddress(String address);
}
