package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Mirrors BluetoothGattCallback. BaseBleManager.mGattCallback forwards each platform callback to
 * the matching method here.
 */
public interface GattCallbackListener {
    void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Called only when the new state is 2 (connected).
     */
    void onConnected(BluetoothGatt gatt);

    void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * Called only when the new state is 0. It receives the raw GATT status.
     */
    void onDisconnected(BluetoothGatt gatt, int status);

    void onReadRemoteRssi2(BluetoothGatt gatt, int rssi, int status);

    void onServicesDiscovered2(BluetoothGatt gatt, int status);
}
