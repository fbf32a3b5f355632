package com.syveria.smartmirror.ble.bluetooth.mode;

import com.syveria.smartmirror.ble.bluetooth.base.BaseModel;

/**
 * The mirror's name, as text (preferred when not empty) or as bytes.
 */
public class DeviceModel extends BaseModel {
    public String deviceName;
    public byte[] deviceNames;
}
