/*
 * Wraps DeviceDao for stored device records. loadDevices reads on the calling thread and passes
 * the list to the BaseController callback. deleteDevice, saveArea and updateDevice hand their
 * writes to ExecutorUtils and report no result to anyone.
 */
package app.core;

import com.syveria.smartmirror.entity.LEDwifiAddress;

import java.util.List;

import app.database.DeviceDao;
import app.util.ExecutorUtils;

/**
 * WiFi设备控制器
 */
public class WifiDeviceController extends BaseController {

    private final DeviceDao wifiRepository;

    public WifiDeviceController() {
        wifiRepository = new DeviceDao();
    }

    public void loadDevices() {
        // Unlike the write methods, this read runs on the calling thread. It also has no
        // try/catch, so a DAO exception reaches the caller.
        List<LEDwifiAddress> devices = wifiRepository.getDevices();

        if (getCallback() != null) {
            getCallback().onResult(devices);
        }
    }


    public void deleteDevice(final LEDwifiAddress device) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A null device is ignored. Otherwise the record is deleted by the device's BSSID.
                if (device != null) {
                    wifiRepository.deleteDevice(device.getmBSSID());
                }
            }
        });
    }


    public void saveArea(final String mac, final String area) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the update is printed and dropped, so the caller never
                    // learns the area was not saved.
                    wifiRepository.updateArea(mac, area);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * No null check or exception handling here, unlike saveArea.
     */
    public void updateDevice(final LEDwifiAddress device, final boolean isFirst) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                wifiRepository.saveDevice(device, isFirst);
            }
        });
    }
}
