package com.syveria.smartmirror.ble.bluetooth.mode;

import com.syveria.smartmirror.ble.bluetooth.base.BaseModel;

/**
 * The home Wi-Fi handed to a new mirror. configType 0 is smart-config/BLE, 1 is AP mode;
 * sendArea tells whether the area has been sent to the mirror (false before it is sent, when there
 * is none to send, or when sending it failed).
 */
public class WifiInforModel extends BaseModel {
    public String ssid;
    public String pwd;
    public String bssid;
    public int configType;
    public boolean sendArea;
}
