package com.syveria.smartmirror.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.syveria.smartmirror.control.DeviceSetupController;

import java.util.List;

/**
 * Registered by the controller while it looks for a mirror's access point: on each scan it hands
 * the first "WiseMirror-" network, or null when there is none, to onScanResult.
 */
public class WifiScanBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ScanResult found = null;
        List<ScanResult> results = manager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID != null && result.SSID.startsWith("WiseMirror-")) {
                    found = result;
                    break;
                }
            }
        }
        DeviceSetupController.getInstance().onScanResult(found);
    }
}
