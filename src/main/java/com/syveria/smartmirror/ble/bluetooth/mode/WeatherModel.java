package com.syveria.smartmirror.ble.bluetooth.mode;

import com.syveria.smartmirror.ble.bluetooth.base.BaseModel;

/**
 * The area and the weather settings; each command reads one of the arrays.
 */
public class WeatherModel extends BaseModel {
    public byte[] areaBytes;
    public byte[] weatherBytes;
}
