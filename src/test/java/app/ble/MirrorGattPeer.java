package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The mirror's side of a BLE link under Robolectric, for the tests and the start (a stand-in, not the
 * mirror's firmware). It serves service ae00 with ae01 (write) and ae02 (notify) on the app's GATT, and
 * answers each packet [seq, total, offset, data] the app writes, by notify: a packet of the Wi-Fi
 * credentials (raw JSON) with its [seq, total, offset, 0], a command frame [A5, cmd, ...] with
 * [seq, 5, 0, A5, cmd]. What it has received whole goes to its Listener.
 */
public class MirrorGattPeer {
    /** What the mirror received over BLE: the credentials JSON, or a command frame's cmd and payload. */
    public interface Listener {
        void onCredentials(String json);

        default void onCommand(int cmd, byte[] payload) {
        }
    }

    public final BluetoothGatt gatt;
    private final ShadowBluetoothGatt peer;
    private final BluetoothGattCharacteristic notify;
    private final Listener listener;
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private byte[] last;

    /** Serves the mirror's GATT on gatt, then reports the link connected to the app. */
    public MirrorGattPeer(BluetoothGatt gatt, String mac, Listener listener) {
        this.gatt = gatt;
        this.listener = listener;
        peer = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BleUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        peer.addDiscoverableService(service);
        peer.allowCharacteristicNotification(notify);
        peer.notifyConnection(mac);
    }

    /**
     * The advertisement of a mirror named "WISE": flags, name, then manufacturer data (company 0x0059,
     * product 9, flag bit 0 set once configured, 23 degrees, 40 %, the MAC).
     */
    public static byte[] advertisement(String mac, boolean configured) {
        byte[] adv = {2, 1, 6, 5, 9, 'W', 'I', 'S', 'E', 15, (byte) 0xFF, 0x59, 0x00, 9, (byte) (configured ? 1 : 0), 0, 23, 40,
                0, 0, 0, 0, 0, 0, 0};
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            adv[18 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return adv;
    }

    /** Answers the packet the app wrote last, unless it is answered already; false when there is none. */
    public boolean answer() {
        byte[] packet = peer.getLatestWrittenBytes();
        if (packet == null || packet == last || packet.length < 4) {
            return false;
        }
        last = packet;
        if (packet[2] == 0) {
            message.reset();
        }
        message.write(packet, 3, packet.length - 3);
        byte[] data = message.toByteArray();
        boolean frame = (data[0] & 255) == 0xA5;
        byte[] reply = frame && packet[2] == 0 ? new byte[]{packet[0], 5, 0, (byte) 0xA5, data[1]}
                : new byte[]{packet[0], packet[1], packet[2], 0};
        notify.setValue(reply);
        peer.getGattCallback().onCharacteristicChanged(gatt, notify);
        if (data.length >= (packet[1] & 255)) {
            if (!frame) {
                listener.onCredentials(new String(data, StandardCharsets.UTF_8));
            } else if (data.length >= 8) {
                listener.onCommand(data[1] & 255, Arrays.copyOfRange(data, 6, data.length - 2));
            }
        }
        return true;
    }
}
