/*
 * Hooks a BLE manager implements to receive GATT events, with connection changes split into
 * onConnected and onDisconnected instead of one state method.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Mirrors BluetoothGattCallback. BaseBleManager.mGattCallback forwards each platform callback to
 * the matching method here.
 */
public interface GattCallbackListener {
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onConnected(BluetoothGatt gatt);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * status is the platform GATT status, or 0 or the queried connection state when
     * BaseBleManager.disconnect reports a disconnect itself.
     */
    void onDisconnected(BluetoothGatt gatt, int status);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);
}
