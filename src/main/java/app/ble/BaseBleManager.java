/*
 * Base for a BLE central that owns the shared adapter, a timed scan and one GATT handle, and turns
 * platform events into calls on subclass hooks. mGattCallback hands each GATT callback to the
 * GattCallbackListener methods and splits connection changes into onConnected and onDisconnected.
 * stateReceiver passes adapter and bond broadcasts to onAdapterStateChanged and
 * onBondStateChanged. The adapter and manager are static, so every instance shares them;
 * initAdapter fills them and reads context, so a subclass must set context before calling it.
 * disconnect either asks the stack to drop the link or, when there is nothing live to drop,
 * reports onDisconnected itself.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.syveria.smartmirror.ble.bluetooth.mode.LeDeviceEntity;

import app.util.Logger;
import ble.scan.ScanCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class BaseBleManager extends ScanCallback implements GattCallbackListener {

    protected static final ArrayList<LeDeviceEntity> scannedEntities = new ArrayList<>();
    protected static Boolean pairingFlag = false;
    /**
     * Gates most debug logs in this package; the warn logs in stateReceiver and the debug log in
     * disconnect are written regardless.
     */
    protected static boolean debugEnabled = true;
    protected static BluetoothAdapter bluetoothAdapter;
    protected static BluetoothManager bluetoothManager;

    protected Context context;

    /**
     * disconnect resolves the remote device from this address, and returns without any callback
     * when it is null.
     */
    public volatile String deviceAddress;

    /**
     * closeGatt leaves this null after a successful close; disconnect reads it to decide whether a
     * link may exist.
     */
    protected BluetoothGatt mBluetoothGatt;

    /**
     * disconnectGatt calls gatt.disconnect only while this is true; otherwise it only logs.
     */
    protected boolean connectRequested = false;

    /**
     * Each override hands the event to the matching method of this manager, except onMtuChanged,
     * which only runs the platform default.
     */
    protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BaseBleManager.this.onCharacteristicChanged(gatt, characteristic);
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseBleManager.this.onCharacteristicRead(gatt, characteristic, status);
        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseBleManager.this.onCharacteristicWrite(gatt, characteristic, status);
        }

        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only CONNECTED and DISCONNECTED are forwarded, and other states such as CONNECTING
            // are dropped; status reaches onDisconnected but not onConnected.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                if (BaseBleManager.debugEnabled) {
                    Logger.debug("ILeBaseManager", "CONNECTED:newState=2 status=" + status);
                }

                BaseBleManager.this.onConnected(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (BaseBleManager.debugEnabled) {
                    Logger.debug("ILeBaseManager", "DISCONNECTED:newState=0 status=" + status);
                }
                BaseBleManager.this.onDisconnected(gatt, status);
            }

        }

        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BaseBleManager.this.onDescriptorWrite(gatt, descriptor, status);
        }

        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BaseBleManager.this.onReadRemoteRssi(gatt, rssi, status);
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BaseBleManager.this.onServicesDiscovered(gatt, status);
        }
    };
    /**
     * startScan builds a scanner only while this is null, so repeated calls do nothing until it is
     * cleared.
     */
    protected LeScanner scanTask = null;

    protected int scanTimeout = 3000;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    // Falls back to BOND_NONE when the extra is missing, just as the adapter
                    // branch falls back to STATE_OFF.
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    Logger.warn("ILeBaseManager", "ble bond state changed:" + state);
                    BaseBleManager.this.onBondStateChanged(state);
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    Logger.warn("ILeBaseManager", "ble pairing request");
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    BaseBleManager.this.onAdapterStateChanged(adapterState);
                    break;

            }
        }
    };

    /**
     * Synchronized on the class; unboxes pairingFlag, which starts false.
     */
    public static synchronized boolean isPairingFlag() {
        return pairingFlag;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Looks up a public no-argument method named refresh on the runtime class of gatt and invokes
     * it, logging the Boolean it returns, but only when checkFailed is true. Any exception is
     * swallowed, including a missing method or a null gatt, so callers get no signal either way.
     */
    private void refreshGatt(final BluetoothGatt gatt, boolean checkFailed) {
        try {
            if (checkFailed) {
                Method method = ReflectUtils.getMethod("refresh", gatt.getClass());
                if (method != null) {
                    boolean result = (Boolean) ReflectUtils.invokeMethod(method, gatt);
                    if (BaseBleManager.debugEnabled) {
                        Logger.debug("ILeBaseManager", "Refreshing result: " + result);
                    }
                }
            }
        } catch (Exception ex) {
        }


    }

    void closeGatt(final BluetoothGatt gatt) {
        try {
            // Because gatt is assigned first, the field ends up null both when gatt is null and
            // when close succeeds; only a throwing close leaves the field pointing at gatt.
            this.mBluetoothGatt = gatt;
            if (gatt != null) {
                gatt.close();
                this.mBluetoothGatt = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void startScan() {
        if (scanTask == null) {
            // The anonymous scanner posts onScanTimeout through ThreadHelper on each tick, and
            // this manager is passed in as the ScanCallback that receives results.
            scanTask = new LeScanner() {
                @Override
                void onScanTick() {
                    ThreadHelper.post(() -> BaseBleManager.this.onScanTimeout());
                }
            };
            scanTask.start(this, bluetoothAdapter, scanTimeout);
        }
    }

    /**
     * Three outcomes. With the adapter on, a handle present and a known address, the stack is
     * asked for the GATT connection state, and gatt.disconnect is called unless that state already
     * reads DISCONNECTED, in which case onDisconnected runs at once. With the adapter off or no
     * handle, onDisconnected runs with status 0 and a possibly null gatt. With a handle but a null
     * address, nothing happens.
     */
    public void disconnect() {
        try {
            if (isAdapterEnabled() && this.mBluetoothGatt != null) {
                if (this.deviceAddress == null) {
                    return;
                }


                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceAddress);
                int connectionState = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
                Logger.debug("ILeBaseManager", "disconnect connectionState:" + connectionState);
                BluetoothGatt tempGatt = this.mBluetoothGatt;
                if (tempGatt != null) {
                    if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                        tempGatt.disconnect();
                    } else {
                        // connectionState is STATE_DISCONNECTED on this branch, so that value is
                        // passed as the status.
                        this.onDisconnected(tempGatt, connectionState);
                    }
                }
            } else {
                Logger.debug("ILeBaseManager", "no need to disconnect " + this.connectRequested);
                this.onDisconnected(this.mBluetoothGatt, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void disconnectGatt(final BluetoothGatt gatt) {
        try {
            if (isAdapterEnabled() && gatt != null && this.connectRequested) {
                Logger.debug("ILeBaseManager", "disconnect0:" + Thread.currentThread().getName());
                gatt.disconnect();
            } else {
                if (BaseBleManager.debugEnabled) {
                    Logger.warn("ILeBaseManager", "no need to disconnect " + this.connectRequested);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * The manager is cached in the static field after the first lookup, but the adapter is fetched
     * again on each call. Returns true only when both exist and the device reports the BLE
     * feature.
     */
    public boolean initAdapter() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
    }

    /**
     * False before initAdapter has found an adapter, as well as when Bluetooth is off.
     */
    public boolean isAdapterEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public abstract void onBondStateChanged(int state);

    public abstract void onAdapterStateChanged(int state);

    /**
     * Subscribes to ACTION_STATE_CHANGED and ACTION_BOND_STATE_CHANGED. The receiver is registered
     * on the application context, so it holds no screen or service.
     */
    public void registerReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        ctx.getApplicationContext().registerReceiver(this.stateReceiver, filter);
    }

    public void terminateConnection(BluetoothGatt tGatt, int errorCode) {
        if (BaseBleManager.debugEnabled) {
            Logger.debug("ILeBaseManager", "terminateConnection");
        }
        // Refresh runs only for error code 133; any other code just logs, and the handle is
        // neither disconnected nor closed here.
        this.refreshGatt(tGatt, errorCode == 133);


    }

    /**
     * Reached through ThreadHelper.post on every scanner tick.
     */
    public abstract void onScanTimeout();
}
