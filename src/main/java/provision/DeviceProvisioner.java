/*
 * Singleton that drives device setup: it sends Wi-Fi credentials over the access-point socket,
 * listens on port 18267 for a device announcing itself, and sends a found device the port of a
 * freshly started RawResourceServer, whose progress packets are then passed on. Socket work runs
 * on a cached thread pool; discovery and credential results go back through Callback, while
 * progress and failures go to DeviceSetupController's detail listener. The connecting and
 * listening flags stop a second configure or listen from starting until the first is closed or
 * stopped, and only one DeviceSocketManager and one server are held at a time.
 */
package provision;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.server.RawResourceServer;

import socket.ConfigServer;
import socket.DeviceSocketManager;
import protocol.CommandEncoder;
import app.util.ExecutorUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceProvisioner extends ProvisionBase {
    /**
     * Cleared by closeConnection and by stopListening, so later results are dropped until
     * setCallback is called again.
     */
    private Callback callback;
    /**
     * Set by configureWifi and cleared by closeConnection and finishConfig.
     */
    private boolean connecting;
    private ConfigServer configServer;
    /**
     * Set by startListening and cleared by stopListening, including when the listener task fails.
     */
    private boolean listening;
    private DeviceSocketManager socketManager;
    private RawResourceServer server;

    public interface Callback {
        void onDevicesFound(List list);

        void onResult(boolean success);
    }

    /**
     * The holder class delays creating the instance until the first getInstance call, and class
     * initialisation makes sure only one instance is created.
     */
    private static abstract class InstanceHolder {
        private static final DeviceProvisioner instance = new DeviceProvisioner();

        static DeviceProvisioner getInstance() {
            return instance;
        }
    }

    public static DeviceProvisioner getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Encodes {"ssid":…,"pwd":…} as command 21 and sends it on the ApConfig socket, creating that
     * socket if no manager is held; the receive thread later reports success when the type 21
     * reply arrives. Any exception, such as a failed connect, ends the attempt through
     * finishConfig(false).
     */
    private void sendWifiCredentials(String ssid, String password) {
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("pwd", password);
            byte[] payload = CommandEncoder.encodeCommand((byte) 21, (byte) 0, json.toString().getBytes());
            if (socketManager == null) {
                socketManager = new DeviceSocketManager();
                socketManager.createApSocket();
            }
            // The socket is connected and its receive thread started before the send, so the reply
            // is already being read.
            socketManager.reconnectAp();
            socketManager.send("ApConfig", payload);
        } catch (Exception e) {
            e.printStackTrace();
            this.finishConfig(false);
        }
    }

    /**
     * Replaces the held manager with a new one holding an unconnected ApConfig socket; returns
     * null if this throws.
     */
    public Socket openApSocket() {
        Socket socket = null;
        try {
            socketManager = new DeviceSocketManager();
            socket = this.socketManager.createApSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * The callback is dropped before the close, so no result is delivered for this session;
     * connecting is cleared even when no manager is held.
     */
    public void closeConnection(String key) {
        if (socketManager != null) {
            callback = null;
            socketManager.closeSocket(key);
            socketManager = null;
        }
        connecting = false;
    }

    /**
     * Ignored while a configuration is in progress; the sending runs off the calling thread.
     */
    public void configureWifi(final String ssid, final String password) {
        if (!connecting) {
            connecting = true;
            ExecutorUtils.runOnCachedPool(() -> sendWifiCredentials(ssid, password));
        }
    }

    /**
     * The pool thread stays blocked in listen() until a device is found or the server is stopped.
     * If the server object was already created when the failure happened, stopListening clears the
     * callback first, so onDevicesFound(null) reaches it only when creating the server itself
     * failed.
     */
    public void startListening() {
        if (!listening) {
            listening = true;
            ExecutorUtils.runOnCachedPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        configServer = new ConfigServer(18267);
                        configServer.listen();
                    } catch (Exception e) {
                        DeviceProvisioner.this.stopListening();
                        if (DeviceProvisioner.this.callback != null) {
                            DeviceProvisioner.this.callback.onDevicesFound(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * The callback is cleared only when a server is running.
     */
    public void stopListening() {
        listening = false;
        if (configServer != null) {
            callback = null;
            configServer.stop();
            configServer = null;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called from the receive thread when a reply arrives or a read fails, and from send failures;
     * it closes the ApConfig socket before reporting.
     */
    public void finishConfig(boolean success) {
        if (socketManager != null) {
            socketManager.closeSocket("ApConfig");
            socketManager = null;
        }
        connecting = false;
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * A found address is wrapped in a one-element list; null is passed on as null.
     */
    public void onDeviceFound(LEDwifiAddress address) {
        List<LEDwifiAddress> list;
        if (address != null) {
            if (callback != null) {
                list = new ArrayList<>();
                list.add(address);
                callback.onDevicesFound(list);
            }
        } else if (callback != null) {
            callback.onDevicesFound(null);
        }
    }

    /**
     * Opens a TCP connection to the device on a pool thread, then sends command 39 with the port
     * as two big-endian bytes, so 8080 becomes 0x1F 0x90. The socket is keyed by the device BSSID,
     * the same key used for later progress and failure reports; if the connect fails, send finds
     * no socket and reports failure through notifyControl.
     */
    public void sendPortToDevice(final LEDwifiAddress address, final int port) {
        ExecutorUtils.runOnCachedPool(new Runnable() {
            @Override
            public void run() {
                socketManager = new DeviceSocketManager(address);
                byte[] payload = CommandEncoder.encodePacket(39, 0, new byte[]{(byte) ((65280 & port) >> 8), (byte) (port & 255)});
                socketManager.send(address.getmBSSID(), payload);
            }
        });
    }

    /**
     * deviceIp is used as the socket map key, so it must match the BSSID key used in
     * sendPortToDevice.
     */
    public void resetConnections(String deviceIp) {

        if (server != null) {
            server.stop();
            server = null;
        }

        // reset tcp socket manager

        if (socketManager != null) {
            socketManager.closeSocket(deviceIp);
            socketManager = null;
        }
    }

    /**
     * data[1] holds the event. For event 20, data[6] holds the progress: values 0 to 99 are
     * reported as they are, 100 is reported after the connections are reset, and anything above
     * 100 counts as a timeout and reports failure. Without a detail listener, event 20 does
     * nothing, not even the reset.
     */
    public void onPacket(byte[] data, String key) {
        byte event = data[1];

        if (event == 20) {

            if (DeviceSetupController.getInstance().getDetailListener() != null) {

                int progress = data[6] & 0xff;

                boolean isTimeout = (progress > 100);

                if (!isTimeout) {
                    if (progress == 100) {
                        resetConnections(key);
                    }
                    DeviceSetupController.getInstance().getDetailListener().onUpdateProgress(progress, key);
                } else {
                    resetConnections(key);
                    DeviceSetupController.getInstance().getDetailListener().onUpdateFailed(key);
                }
            }
        } else if (event == 19) {
            // packets of type 19 need no handling
        } else {
            // Any event other than 19 or 20 resets the connections and reports failure.
            resetConnections(key);
            notifyControl(key);
        }
    }

    //通知控制层发送数据失败
    public void notifyControl(String key) {
        // Does nothing when no detail listener is registered.
        if (DeviceSetupController.getInstance().getDetailListener() != null) {
            DeviceSetupController.getInstance().getDetailListener().onUpdateFailed(key);
        }
    }

    /**
     * Any previous resource server is stopped first, and the device is told the new server's
     * actual port only after it has started.
     */
    public void connectDevice(final LEDwifiAddress address) {

        if (server != null) {
            server.stop();
            server = null;
        }

        server = new RawResourceServer();
        try {
            server.start();
        } catch (IOException e) {
            // Port 5000 taken: the update fails like any other send failure.
            notifyControl(address.getmBSSID());
            return;
        }
        int port = server.getListeningPort();
        sendPortToDevice(address, port);
    }
}
