package com.syveria.smartmirror.ble.bluetooth.base;

/**
 * The reply a packet waits for; BleConnection keys the command callbacks by it.
 */
public enum CmdStat {
    SendWifiInfor, SendKeytone, SendHFormate, SendDMFormate, SendTempUnit, SendBrightness, SendArea,
    SendNightMode, SendNightTime, SendNightBrightness, SEND_DEVICE_NAME, SendWeatgerSettings,
    SendWeekLanguage, ReadSettings, ReadWeatherSettings
}
