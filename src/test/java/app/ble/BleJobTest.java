/*
 * Robolectric tests of the BLE stack against shadowed Android Bluetooth. One test drives the
 * BleFacade singleton from scan through GATT connect, a command that a MirrorGattPeer answers, and
 * an unanswered command that runs out of resends. One checks that a bond-state broadcast reaches
 * the listener, and one checks that an LeScanner stopped during its pause stays stopped. Recorder
 * gathers the callbacks into volatile fields, and await polls them while idling the main looper.
 * The tests share the BleFacade and BleConnection singletons, so tuning fields set on
 * BleConnection carry over between tests unless set back.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.base.ConnState;
import com.syveria.smartmirror.ble.bluetooth.mode.LeDeviceEntity;

import app.ble.api.BleFacade;
import app.util.PacketUtils;
import ble.callback.DeviceCallback;
import ble.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Job: find a mirror by its advertisement, connect over GATT and send a setting that the mirror
 * answers by notify; an unanswered one is resent, then fails and drops the link.
 */
@RunWith(RobolectricTestRunner.class)
public class BleJobTest {
    /**
     * Address given to the shadowed device. ADV ends with the same six bytes, so
     * PacketUtils.getMacAddress on the scan record is expected to return this in lower case.
     */
    static final String MAC = "C4:7F:51:0A:0B:0C";
    // flags, name, manufacturer data: company 0x0059, product 9, configured, 23 degrees, 40 %, MAC
    static final byte[] ADV = {2, 1, 6, 15, 9, 'W', 'i', 's', 'e', 'M', 'i', 'r', 'r', 'o', 'r', '_', 'B', 'L', 'E',
            15, (byte) 0xFF, 0x59, 0x00, 9, 1, 0, 23, 40, (byte) 0xC4, 0x7F, 0x51, 0x0A, 0x0B, 0x0C, 0};

    /**
     * Acts as both the device listener and the response callback, so one object sees connection
     * state, scan results, replies and failures. The fields are volatile because callbacks run on
     * threads other than the test thread that reads them.
     */
    static class Recorder implements DeviceCallback, ResponseCallback {
        volatile ArrayList found;
        volatile ConnState state;
        volatile Object response;
        volatile int failure;
        /**
         * Counted by onDisconnected. The bond-state test treats any count above zero as the
         * broadcast having arrived.
         */
        volatile int bondChanges;

        public void onConnStateChanged(String connectId, ConnState connState) { state = connState; }
        /**
         * A null list is ignored so that it cannot wipe out an earlier result before the test
         * reads it.
         */
        public void onLeDevicesFound(ArrayList deviceList) { if (deviceList != null) found = deviceList; }
        public void onDataReceived(String btAddress, byte[] data) { }
        public void onDisconnected() { bondChanges++; }
        public void onConnectChanged(boolean connect) { }
        public void onResponse(Object data) { response = data; }
        public void onFailure(int code, String error) { failure = code; }
    }

    /**
     * Polls up to 500 times: each round idles the paused main looper so main-thread posts run,
     * then sleeps 20 ms, at least 10 s in all. The final assert fails the test when the condition
     * never held.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void mirrorIsFoundConnectedAndAnswersCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BleFacade facade = BleFacade.getInstance();
        Recorder listener = new Recorder();
        // Set on the shared connection before the facade is initialised and the scan begins.
        BleConnection.getInstance().scanTimeout = 500;
        facade.setStateListener(listener);
        facade.initialize(app, null);
        facade.reconnectIfPossible();

        // The scan starts on LeScanner's thread; the mirror's advertisement reaches the callback.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Until a scan callback is registered, the onScanResult calls below would reach nobody.
        await(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        BluetoothDevice mirror = adapter.getRemoteDevice(MAC);
        shadowOf(mirror).setName("WiseMirror_BLE01");
        // The RSSI given here is -67; the entity is expected to carry 67, its magnitude.
        ScanResult result = new ScanResult(mirror, ScanRecord.parseFromBytes(ADV), -67, 0);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        await(() -> listener.found != null);
        LeDeviceEntity entity = (LeDeviceEntity) listener.found.get(0);
        assertEquals(67, entity.rssi);
        assertEquals(MAC.toLowerCase(), PacketUtils.getMacAddress(entity.scanRecord));
        assertEquals(1, entity.scanRecord[1] & 1);

        // Connect the way the controller does, then the mirror serves ae00 with ae01/ae02.
        facade.stopScan();
        // The result of connectByMac is asserted, but the link counts as up only once isConnected
        // holds, which is awaited below.
        assertTrue(facade.connectByMac(entity.getDevice().getAddress()));
        await(() -> !shadowOf(mirror).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(mirror).getBluetoothGatts().get(0);
        // A one-element array lets the anonymous listener hand the payload back, since a captured
        // local must be effectively final.
        byte[][] heard = {null};
        MirrorGattPeer peer = new MirrorGattPeer(gatt, MAC, new MirrorGattPeer.Listener() {
            public void onCredentials(String json) { }
            public void onCommand(int cmd, byte[] payload) { heard[0] = payload; }
        });
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        await(() -> facade.isConnected());
        assertEquals(ConnState.CONNECTED, listener.state);

        // Week language (0x31): the packet is written, and the mirror's notify reply completes it.
        facade.sendWeekLanguage(CommandPriority.NORMAL, new byte[]{2}, listener);
        await(() -> written(shadowGatt, 0x31));
        // Built before answer() so that byte 0 is taken from the request just written. Bytes 3 and
        // 4 are 0xA5 and the command, the layout that written() checks.
        byte[] reply = {shadowGatt.getLatestWrittenBytes()[0], 5, 0, (byte) 0xA5, 0x31};
        assertTrue(peer.answer());
        await(() -> listener.response != null);
        assertArrayEquals(reply, (byte[]) listener.response);
        // Proves the payload {2} passed through the packet and reached the mirror side intact.
        assertArrayEquals(new byte[]{2}, heard[0]);

        // Brightness left unanswered: resent up to the limit, then 500, and the link drops and the GATT closes.
        // A continuation frame on the way keeps the week-language code and does not stop the resends.
        BleConnection.getInstance().retryLimit = 2;
        // With 2 retries and 3000 ms per wait, the failure has to arrive within await's window of
        // at least 10 s. Both fields are set back to 3 and 5000 at the end.
        BleConnection.getInstance().timeoutMillis = 3000;
        facade.sendBrightness(CommandPriority.NORMAL, new byte[]{50}, listener);
        await(() -> written(shadowGatt, 0x06));
        // A notify characteristic built by hand and fed straight to onCharacteristicChanged,
        // bypassing the peer, while brightness is still pending.
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.setValue(new byte[]{1, 40, 17, 0, 0});
        BleConnection.getInstance().onCharacteristicChanged(gatt, notify);
        // 500 is the code the response callback receives once the resends run out.
        await(() -> listener.failure == 500);
        // After the failure the link drops: the state turns DISCONNECT and the shadowed GATT is
        // closed.
        await(() -> listener.state == ConnState.DISCONNECT && shadowGatt.isClosed());
        // The shared singleton keeps these values for later tests, so they are set back here.
        BleConnection.getInstance().retryLimit = 3;
        BleConnection.getInstance().timeoutMillis = 5000;
    }

    /**
     * Re-initialises the shared facade, then broadcasts ACTION_BOND_STATE_CHANGED with BOND_NONE.
     * The listener's onDisconnected count must rise above zero.
     */
    @Test
    public void bondChangesReachTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder listener = new Recorder();
        BleFacade.getInstance().setStateListener(listener);
        BleFacade.getInstance().initialize(app, null);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        await(() -> listener.bondChanges > 0);
    }

    @Test
    public void aScanStoppedDuringItsPauseStaysStopped() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The static adapter on BaseBleManager is pointed at the enabled shadow before the scanner
        // starts.
        BaseBleManager.bluetoothAdapter = adapter;
        // Seven ticks are counted, the tick at which the scan stops and pauses, as the assert's
        // comment notes.
        CountDownLatch ticks = new CountDownLatch(7);
        LeScanner scanner = new LeScanner() {
            @Override
            void onScanTick() { ticks.countDown(); }
        };
        scanner.start(BleConnection.getInstance(), adapter, 500);
        scanner.startScan();
        assertTrue(ticks.await(10, TimeUnit.SECONDS));   // the 7th tick stops the scan and pauses 500 ms
        scanner.stopScan();
        // Twice the 500 ms pause, so a scan resumed when the pause ends would show up in
        // isScanning.
        Thread.sleep(1000);
        assertFalse(scanner.isScanning());
    }

    /**
     * True only when the latest write is longer than four bytes, with 0xA5 at index 3 and cmd at
     * index 4; for example, cmd 0x31 matches the week-language packet. Only the latest write is
     * checked, so an earlier write stops matching once another one follows.
     */
    static boolean written(ShadowBluetoothGatt gatt, int cmd) {
        byte[] data = gatt.getLatestWrittenBytes();
        return data != null && data.length > 4 && data[3] == (byte) 0xA5 && data[4] == cmd;
    }
}
