package app.core;

import com.syveria.smartmirror.entity.LEDwifiAddress;

/**
 * Controller callbacks: the device list changed, a device was chosen, an app update is available.
 */
public interface WifiConnectListener {

    void onDeviceListChanged();

    void onDeviceFound(LEDwifiAddress ledWifiResult);

    void onAppUpdateAvailable();
}
