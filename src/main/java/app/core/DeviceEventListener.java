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
     * 命令执行结果回调
     */
    void onCommandResult(int cmd, String result);

    /**
     * 设备名称更新回调
     */
    void onNameChanged(String name);
}
