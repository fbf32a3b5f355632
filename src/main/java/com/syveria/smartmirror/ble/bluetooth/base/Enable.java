package com.syveria.smartmirror.ble.bluetooth.base;

/**
 * Which characteristic updates BleConnection turns on after service discovery.
 */
public enum Enable {
    NONE, NOTIFY, BOTH
}
