package com.syveria.smartmirror.ble.bluetooth.mode;

import com.syveria.smartmirror.ble.bluetooth.base.BaseModel;

/**
 * Night mode switch, times and brightness; each command reads one of the arrays.
 */
public class NightModel extends BaseModel {
    public byte[] switchBytes;
    public byte[] timeBytes;
    public byte[] brightnessBytes;
}
