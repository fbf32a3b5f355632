package com.syveria.smartmirror.ble.bluetooth.base;

/**
 * State of the GATT link to the mirror, as reported to DeviceCallback.onConnStateChanged.
 */
public enum ConnState {
    CONNECTING, CONNECTED, DISCONNECT, CONNECT_TIMEOUT, DFU
}
