package com.syveria.smartmirror.ble.bluetooth.mode;

import com.syveria.smartmirror.ble.bluetooth.base.BaseModel;

/**
 * A one-setting command: cmd is set by BleCommand, bStatus is the setting's bytes.
 */
public class BaseSettingsModel extends BaseModel {
    public byte cmd;
    public byte[] bStatus;
}
