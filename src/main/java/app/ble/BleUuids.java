/*
 * Fixed 128-bit UUIDs for one GATT service, its write and notify characteristics, and a
 * descriptor, shared as interface constants.
 */
package app.ble;

import java.util.UUID;

public interface BleUuids {
    UUID SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
