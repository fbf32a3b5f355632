/*
 * Wraps the platform LE scanner in a process-wide singleton. Each app ScanCallback is adapted to
 * one platform callback, kept in a map so that stopScan hands the scanner the same object
 * startScan used. Both methods are synchronized on the instance and fetch the scanner afresh on
 * every call, so Bluetooth being turned off between calls is noticed. Failures to start or stop
 * are only logged.
 */
package com.syveria.smartmirror.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;

import app.util.Logger;
import ble.scan.ScanCallback;

import java.util.HashMap;
import java.util.List;

/**
 * The platform LE scanner behind LeScanner. No filter is set, BleConnection filters by name.
 * With Bluetooth off (no scanner) the calls do nothing.
 */
public class ScanManager {
    private static final ScanManager instance = new ScanManager();

    /**
     * Entries are never removed, so a callback keeps its wrapper, and the same wrapper is reused
     * across repeated start and stop cycles.
     */
    private final HashMap<ScanCallback, android.bluetooth.le.ScanCallback> callbacks = new HashMap<>();

    public static ScanManager getInstance() {
        return instance;
    }

    private ScanManager() {
    }

    public synchronized void startScan(final ScanCallback callback) {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null || callback == null) {
            return;
        }
        android.bluetooth.le.ScanCallback platform = callbacks.get(callback);
        if (platform == null) {
            platform = new android.bluetooth.le.ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    callback.onScanResult(callbackType, result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    callback.onScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    callback.onScanFailed(errorCode);
                }
            };
            callbacks.put(callback, platform);
        }
        try {
            scanner.startScan(platform);
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn("ScanManager", "startScan:" + e);
        }
    }

    public synchronized void stopScan(ScanCallback callback) {
        BluetoothLeScanner scanner = getScanner();
        // A callback never passed to startScan has no wrapper here and is ignored.
        android.bluetooth.le.ScanCallback platform = callbacks.get(callback);
        if (scanner == null || platform == null) {
            return;
        }
        try {
            scanner.stopScan(platform);
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn("ScanManager", "stopScan:" + e);
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }
}
