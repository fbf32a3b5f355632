package app.core;

/**
 * 设置事件监听器
 */
public interface SettingsListener {

    /**
     * BLE开关状态变化回调
     */
    void onBleChanged(boolean isChecked);

    /**
     * 位置状态变化回调
     */
    void onLocationChanged(boolean isChecked);

    /**
     * 隐私政策状态变化回调
     */
    void onPrivacyChanged(boolean accepted);

    /**
     * 重置回调
     */
    void onReset();
}
