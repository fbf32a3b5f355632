/*
 * Reads the state of the device's network connections through WifiManager and ConnectivityManager:
 * whether an active network with Wi-Fi, cellular or Ethernet transport exists, whether Wi-Fi is
 * connected, and the BSSID, SSID and frequency band of the current Wi-Fi. The SSID lookup relies
 * on the Wi-Fi connection check, and the band lookup falls back to the SSID text when the
 * frequency gives no clear answer. All methods are static and keep no state between calls.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public abstract class WifiUtils {


    /**
     * 获取wifi info
     */
    private static WifiInfo getWifiInfo(Context context) {
        // Takes the system service from the application context, so it is not bound to a
        // short-lived Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }


    /**
     * 获取wifi network info
     */
    private static NetworkInfo getWifiNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the network of type TYPE_WIFI; callers treat a null result as not connected.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    //检查网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Unlike the other lookups, this one uses the given context directly rather than its
        // application context.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            //验证sdk版本号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If there is no active network or no capabilities are returned for it, the method
                // falls through to false.
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

                if (networkCapabilities != null) {
                    // Networks with only other transports, such as Bluetooth, count as
                    // unavailable.
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        }
        return false;
    }
    public static boolean isWifiConnected(Context context) {
        NetworkInfo wifiNetworkInfo = getWifiNetworkInfo(context);
        return wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;
    }

    /**
     * 获取bssid
     */
    public static String getBssid(Context context) {

        String result = null;
        WifiInfo wifiInfo = getWifiInfo(context);

        if (wifiInfo != null) {
            result = wifiInfo.getBSSID();
            // The platform reports this fixed value when the real BSSID is withheld, so it is
            // turned into null.
            if ("02:00:00:00:00:00".equals(result)) {
                result = null;
            }
        }

        return result;
    }



    /**
     * 获取ssid
     */
    public static String getSsid(Context context) {

        String result = null;
        WifiInfo wifiInfo = getWifiInfo(context);

        // No SSID is returned unless Wi-Fi is reported connected, even when a WifiInfo exists.
        if (wifiInfo != null && isWifiConnected(context)) {
            int len = wifiInfo.getSSID().length();

            // Quoted names lose their quotes, so "Home" becomes Home; unquoted values are returned
            // as they are.
            if (wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")) {
                result = wifiInfo.getSSID().substring(1, len - 1);
            } else {
                result = wifiInfo.getSSID();
            }
        }

        return result;
    }

//获取Wi-Fi频段（Wi-Fi连接频率的2.4G和5G）
    public static int getWifiBand(Context context) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        int band = 0;
        //1为24G;2为5G;3为都不是；
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int frq = wifiInfo.getFrequency();
            // The bounds are exclusive: 2412 MHz gives 1, 5180 gives 2, and anything else, such as
            // exactly 2400 or a 6 GHz channel, gives 3.
            if (frq > 2400 && frq < 2500) {
                band = 1;
            } else if (frq > 4900 && frq < 5900) {
                band = 2;
            } else {
                band = 3;

            }

            if (ssid != null && ssid.length() > 2) {
                // Drops the first and last characters, which removes the quotes around a quoted
                // SSID.
                String head = ssid.substring(1, ssid.length() - 1);
                // The name decides only when the frequency gave 3 and the name is non-empty: a
                // name ending in 5G keeps 3, any other becomes 1, so frequency 0 with name Office
                // gives 1.
                if (TextUtils.isEmpty(head) || band != 3) {
                } else {
                    return head.endsWith("5G") ? band : 1;
                }
            }

            return band;
        } else {
            //获取当前wifi名
            if (ssid != null && ssid.length() > 2) {
                String head = ssid.substring(1, ssid.length() - 1);
                // The unquoted name is matched against the scan results, and the first matching
                // entry decides the band; if nothing matches, band stays 0.
                List<ScanResult> scaninfor = wifiManager.getScanResults();
                if (scaninfor != null && scaninfor.size() > 0) {
                    for (ScanResult sr : scaninfor) {
                        if (sr.SSID.equals(head)) {
                            int frq = sr.frequency;
                            if (frq > 2400 && frq < 2500) {
                                band = 1;
                            } else if (frq > 4900 && frq < 5900) {
                                band = 2;
                            } else {
                                band = 3;
                            }
                            break;
                        }
                    }
                } else {
                    // Empty or missing scan results give 3, which the name check below may turn
                    // into 1.
                    band = 3;
                }
                if (TextUtils.isEmpty(head) || band != 3) {
                } else {
                    band = head.endsWith("5G") ? band : 1;
                }
            }
            return band;

        }
    }
}
