/*
 * Singleton entry point that relays app calls to BleConnection: connection control, state queries,
 * and one send method per device setting. Each send method validates its arguments, wraps the
 * bytes in a model object, and hands it with a CommandType and priority to
 * BleConnection.sendCommand. Bad arguments produce onFailure(501) on the calling thread. A send
 * made while not connected returns without calling the callback at all. The facade holds no state
 * of its own.
 */
package app.ble.api;

import android.content.Context;
import android.text.TextUtils;

import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.CommandType;
import com.syveria.smartmirror.ble.bluetooth.base.ConnState;
import com.syveria.smartmirror.ble.bluetooth.mode.BaseSettingsModel;
import com.syveria.smartmirror.ble.bluetooth.mode.DeviceModel;
import com.syveria.smartmirror.ble.bluetooth.mode.NightModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WeatherModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;

import app.ble.BleConnection;
import app.ble.ThreadHelper;
import ble.callback.DeviceCallback;
import ble.callback.ResponseCallback;

public class BleFacade {

    public static BleFacade getInstance()
    {
        return BleFacade.InstanceHolder.get();
    }

    /**
     * The holder class is initialized on first use, so the instance is built lazily on the first
     * getInstance call, and class initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static BleFacade instance = new BleFacade();

        static BleFacade get() {
            return instance;
        }
    }

    /**
     * Fetched on each call rather than cached, so every method follows whatever
     * BleConnection.getInstance returns.
     */
    private BleConnection getManager() {
        return BleConnection.getInstance();
    }

    private void disconnectInternal() {
        getManager().disconnect();
    }

    /**
     * Scans only when the pairing flag is set and isReady passes; otherwise the call does nothing.
     */
    public void reconnectIfPossible() {
        if (isPairing() && isReady()) {
            getManager().startScanLeAsync();
        }
    }

    public void stopScan() {
        getManager().stopScanLeAsync();
    }

    public ConnState getConnState() {
        return this.getManager().getConnState();
    }

    /**
     * Returns whatever BleConnection reports for the attempt; no state check happens here.
     */
    public boolean connectByMac(String mac) {
        return getManager().connectByMac(mac);
    }

    public void scheduleDisconnect() {
        // The state is checked now, but disconnect runs later on the main thread, so the link may
        // have changed by then; when the state is already DISCONNECT, nothing is posted.
        if (this.getManager().getConnState() != ConnState.DISCONNECT) {
            ThreadHelper.getMainHandler().post(() -> {
                this.disconnectInternal();
            });
        }
    }

    /**
     * Not a pure query: initAdapter runs on each call and may look up the system Bluetooth manager
     * and refresh the adapter.
     */
    public boolean isReady() {
        return getManager().initAdapter() && getManager().isAdapterEnabled();
    }

    public boolean isConnected() {
        // Only CONNECTED counts; any other state makes every send method skip its command
        // silently.
        return this.getManager().getConnState() == ConnState.CONNECTED;
    }

    public boolean isPairing() {
        return getManager().isPairingFlag();
    }

    /**
     * Reports only whether BleConnection is scanning.
     */
    public boolean isBusy() {
        return this.getManager().isScanning();
    }

    public void readData(String mac) {
        // An empty or null mac, or no connection, makes this a silent no-op.
        if (!TextUtils.isEmpty(mac) && this.isConnected()) {
            this.getManager().readData(mac);
        }

    }

    public void initialize(Context context, ResponseCallback responseListener) {
        getManager().init(context, responseListener);
    }

    public void sendArea(CommandPriority priority, byte[] area, ResponseCallback responseListener) {
        // Arguments are checked before the connection: sendArea(null, bytes, cb) fails with 501
        // even when offline, while sendArea(NORMAL, bytes, cb) offline returns without calling cb.
        if (priority != null && area != null) {
            if (isConnected()) {
                WeatherModel model = new WeatherModel();
                model.areaBytes = area;
                getManager().sendCommand(priority, CommandType.SendArea, model, responseListener);
            }
        } else {
            if (responseListener != null) {
                responseListener.onFailure(501, "Error:Invalid Parameter.");
            }

        }
    }

    public void sendDateFormat(CommandPriority priority, byte[] date, ResponseCallback callback) {
        // As in every BaseSettingsModel sender below, only priority is checked, so a null byte
        // array is placed in the model and passed to sendCommand.
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (isConnected()) {
                BaseSettingsModel data = new BaseSettingsModel();
                data.bStatus = date;
                getManager().sendCommand(priority, CommandType.SendDMFormate, data, callback);
            }
        }
    }

    public void sendBrightness(CommandPriority priority, byte[] brightness, ResponseCallback callback) {
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (isConnected()) {
                BaseSettingsModel data = new BaseSettingsModel();
                data.bStatus = brightness;
                getManager().sendCommand(priority, CommandType.SendBrightness, data, callback);
            }
        }
    }

    public void sendDeviceNames(CommandPriority priority, byte[] devicesNames, ResponseCallback responseListener) {
        // Unlike the other byte senders, this one also rejects an empty array:
        // sendDeviceNames(HIGH, new byte[0], cb) calls cb.onFailure(501, ...).
        if (priority != null && devicesNames != null && devicesNames.length != 0) {
            if (isConnected()) {
                DeviceModel data = new DeviceModel();
                data.deviceNames = devicesNames;
                getManager().sendCommand(priority, CommandType.SendDeviceName, data, responseListener);
            }

        } else {
            if (responseListener != null) {
                responseListener.onFailure(501, "Error:Invalid Parameter.");
            }

        }
    }

    public void sendHourFormat(CommandPriority priority, byte[] hourFormat, ResponseCallback callback) {
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (isConnected()) {
                BaseSettingsModel data = new BaseSettingsModel();
                data.bStatus = hourFormat;
                getManager().sendCommand(priority, CommandType.SendHFormate, data, callback);
            }
        }
    }

    public void sendKeyTone(CommandPriority priority, byte[] keyTone, ResponseCallback callback) {
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (isConnected()) {
                BaseSettingsModel data = new BaseSettingsModel();
                data.bStatus = keyTone;
                getManager().sendCommand(priority, CommandType.SendKeytone, data, callback);
            }
        }
    }

    public void sendNightMode(CommandPriority priority, byte[] nightMode, ResponseCallback responseListener) {
        if (priority != null && nightMode != null) {
            if (isConnected()) {
                NightModel data = new NightModel();
                // Fills only switchBytes, while sendNightTime fills timeBytes, so each call sets a
                // single field of a fresh NightModel.
                data.switchBytes = nightMode;
                getManager().sendCommand(priority, CommandType.SendNightMode, data, responseListener);
            }
        } else {
            if (responseListener != null) {
                responseListener.onFailure(501, "Error:Invalid Parameter.");
            }

        }
    }

    public void sendNightTime(CommandPriority priority, byte[] nightTime, ResponseCallback responseListener) {
        if (priority != null && nightTime != null) {
            if (isConnected()) {
                NightModel data = new NightModel();
                data.timeBytes = nightTime;
                getManager().sendCommand(priority, CommandType.SendNightTime, data, responseListener);
            }

        } else {
            if (responseListener != null) {
                responseListener.onFailure(501, "Error:Invalid Parameter.");
            }

        }
    }

    public void sendTempUnit(CommandPriority priority, byte[] tempUnit, ResponseCallback callback) {
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (isConnected()) {
                BaseSettingsModel data = new BaseSettingsModel();
                data.bStatus = tempUnit;
                getManager().sendCommand(priority, CommandType.SendTempUnit, data, callback);
            }
        }
    }

    public void sendWeatherSettings(CommandPriority priority, byte[] weather, ResponseCallback parcelCallback) {
        if (priority != null && weather != null) {
            if (isConnected()) {
                WeatherModel data = new WeatherModel();
                // weatherBytes here and areaBytes in sendArea go into separate WeatherModel
                // instances under different command types.
                data.weatherBytes = weather;
                getManager().sendCommand(priority, CommandType.SendWeatherSettings, data, parcelCallback);
            }

        } else {
            if (parcelCallback != null) {
                parcelCallback.onFailure(501, "Error:Invalid Parameter.");
            }

        }
    }

    public void sendWeekLanguage(CommandPriority priority, byte[] languageInfo, ResponseCallback callback) {
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (isConnected()) {
                BaseSettingsModel data = new BaseSettingsModel();
                data.bStatus = languageInfo;
                getManager().sendCommand(priority, CommandType.SendWeekLanguage, data, callback);
            }
        }
    }

    public void sendWifiInfo(CommandPriority priority, WifiInforModel model, ResponseCallback callback) {
        // The model itself is not checked, and may be null when it is passed to sendCommand.
        if (priority == null) {
            if (callback != null) {
                callback.onFailure(501, "Error:Invalid Parameter.");
            }

        } else {
            if (this.isConnected()) {
                this.getManager().sendCommand(priority, CommandType.sendWifiInfor, model, callback);
            }
        }

    }

    /**
     * Registers the listener on BleConnection; the facade keeps no copy.
     */
    public void setStateListener(DeviceCallback listener) {
        this.getManager().setCallback(listener);
    }

    /**
     * Private so that getInstance is the only way to obtain the facade.
     */
    private BleFacade() {
    }
}
