package com.syveria.smartmirror.ble.bluetooth;

/**
 * The commands BleCommand builds; the spellings are those its callers use.
 */
public enum CommandType {
    sendWifiInfor, SendKeytone, SendHFormate, SendDMFormate, SendTempUnit, SendBrightness, SendArea,
    SendNightMode, SendNightTime, SendNightBrightness, SendDeviceName, SendWeatherSettings,
    SendWeekLanguage, ReadSettings, ReadWeatherSettings
}
