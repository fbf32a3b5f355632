package com.syveria.smartmirror;

import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's Application on a phone as the host gives it before the app starts: Bluetooth LE present
 * and on, GPS on, Wi-Fi -Dwifi (default HomeWiFi, BSSID 02:00:00:00:00:01) connected; -Dgrant=true grants
 * the manifest's permissions as the system's dialogs would. The mirror's hosts point at 127.0.0.1 unless set.
 */
public class HostApp extends MirrorApplication {

    @Override
    public void onCreate() {
        for (String key : new String[]{"discovery", "ap", "smartconfig", "multicast"}) {
            if (System.getProperty("smartmirror." + key + ".host") == null) {
                System.setProperty("smartmirror." + key + ".host", "127.0.0.1");
            }
        }
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setWifi(System.getProperty("wifi", "HomeWiFi"));
        if (Boolean.getBoolean("grant")) {
            try {
                shadowOf(this).grantPermissions(getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }

    /** Connects the phone to the Wi-Fi network ssid. */
    public void setWifi(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setFrequency(2412);
        shadowOf(getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf(getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(network);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivity.setNetworkCapabilities(getSystemService(ConnectivityManager.class).getActiveNetwork(), capabilities);
    }
}
