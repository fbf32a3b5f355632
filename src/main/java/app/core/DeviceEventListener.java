package app.core;

import com.syveria.smartmirror.entity.LEDwifiAddress;

/**
 * 设备事件监听器
 */
public interface DeviceEventListener {

    /**
     * 设备选中回调
     */
    void onDeviceSelected(LEDwifiAddress ledWifiResult);

    /**
     * 固件更新进度回调
     */
    void onUpdateProgress(int progress, String address);

    /**
     * 固件更新失败回调
     */
    void onUpdateFailed(String address);
}
