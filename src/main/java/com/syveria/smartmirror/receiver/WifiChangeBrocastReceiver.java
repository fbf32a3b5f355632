package com.syveria.smartmirror.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syveria.smartmirror.control.DeviceSetupController;

import app.core.StatusListener;

/**
 * Registered by the controller for connectivity and location-provider changes. Wi-Fi lost marks
 * every mirror offline on Wi-Fi and stops polling; Wi-Fi back restarts the polling. A GPS change
 * is stored on the controller. The mode listener hears both (status 1 = Wi-Fi connected, 0 = not).
 */
public class WifiChangeBrocastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceSetupController controller = DeviceSetupController.getInstance();
        StatusListener listener = controller.getModeListener();
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            controller.setGpsEnabled(enabled);
            if (listener != null) {
                listener.onGpsChanged(enabled);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean connected = wifi != null && wifi.isConnected();
            if (connected) {
                controller.startPeriodicTempRequest();
            } else {
                controller.resetDevices(0);
            }
            if (listener != null) {
                listener.onStatusChanged(connected ? 1 : 0);
            }
        }
    }
}
