/*
 * Scan listener base with empty default methods, so subclasses override only the batch,
 * single-result or failure events they need.
 */
package ble.scan;

import android.bluetooth.le.ScanResult;

import java.util.List;

public abstract class ScanCallback {
    public void onScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }

    public void onScanResult(int callbackType, ScanResult result) {
    }
}
