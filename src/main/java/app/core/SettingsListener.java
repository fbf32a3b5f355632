package app.core;

/**
 * 设置事件监听器
 */
public interface SettingsListener {

    /**
     * 设备配置完成回调
     */
    void onSetupDone(boolean areaSent);

    /**
     * 蓝牙开关状态变化回调
     */
    void onBluetoothChanged(boolean enabled);

    /**
     * 蓝牙状态查询结果回调
     */
    void onBluetoothChecked(boolean enabled);

    /**
     * 重置回调
     */
    void onReset();
}
