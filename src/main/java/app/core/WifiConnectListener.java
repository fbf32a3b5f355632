package app.core;

import com.syveria.smartmirror.entity.LEDwifiAddress;

/**
 * Callbacks for one discovery run: start, each device found, and completion.
 */
public interface WifiConnectListener {

    void onStart();

    void onDeviceFound(LEDwifiAddress ledWifiResult);

    void onComplete();
}
