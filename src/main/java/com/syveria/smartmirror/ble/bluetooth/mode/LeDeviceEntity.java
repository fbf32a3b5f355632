package com.syveria.smartmirror.ble.bluetooth.mode;

import android.bluetooth.BluetoothDevice;

/**
 * One advertising mirror. rssi is the absolute dBm, so sorting puts the nearest mirror first.
 * scanRecord is the manufacturer data after the company id: [0] product, [1] flags (bit0
 * configured, bit1 Fahrenheit, bit2 bind by name), [2..3] temperature, [4] humidity, [5..10] MAC.
 */
public class LeDeviceEntity implements Comparable<LeDeviceEntity> {
    public String deviceName;
    public String deviceMac;
    public int rssi;
    public byte[] scanRecord;
    private BluetoothDevice device;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public int compareTo(LeDeviceEntity another) {
        return Integer.compare(rssi, another.rssi);
    }
}
