/*
 * Keeps TCP sockets in a synchronized map keyed by a string: the fixed key ApConfig for the
 * access-point setup socket, or a device BSSID for a connection to a found device on port 8408.
 * Each connected socket gets a ReceiveThread that reads 70-byte packets and reports to
 * DeviceProvisioner: type 20 goes to onPacket, type 21 means setup succeeded, and an empty read or
 * an error means failure. Failures on the ApConfig key go to finishConfig, and all other keys go
 * to notifyControl.
 */
package socket;

import android.text.TextUtils;

import com.syveria.smartmirror.entity.LEDwifiAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import provision.DeviceProvisioner;

public class DeviceSocketManager {
    /**
     * Each map call is synchronized on its own; sequences such as containsKey followed by get are
     * not one atomic step.
     */
    private Map sockets = Collections.synchronizedMap(new HashMap<>());

    private class ReceiveThread extends Thread {
        /**
         * Set when a type 21 reply arrives, so a later end of stream or error does not report a
         * setup failure.
         */
        private boolean configured;
        /**
         * Null for the access-point socket and the BSSID for a device socket; it decides which
         * failure path is taken.
         */
        private String key;
        private Socket socket;

        private ReceiveThread(Socket socket, String key) {
            this.socket = socket;
            this.key = key;
            this.configured = false;
        }

        @Override
        public void run() {
            try {
                while (this.socket != null && this.socket.isConnected() && !this.socket.isClosed()) {
                    InputStream input = this.socket.getInputStream();
                    // Each read uses a fresh zeroed buffer. A read that returns -1 or nothing
                    // leaves buffer[0] at 0, which ends the thread; before a type 21 reply the
                    // access-point session then fails, which closes its socket.
                    byte[] buffer = new byte[70];
                    input.read(buffer);
                    if (buffer[0] == 0) {
                        // A device socket reports failure to the listener and is closed; the
                        // access-point socket reports failure only before setup has succeeded.
                        if (!TextUtils.isEmpty(this.key)) {
                            DeviceProvisioner.getInstance().notifyControl(this.key);
                            DeviceSocketManager.this.closeSocket(this.key);
                        } else if (!this.configured) {
                            DeviceProvisioner.getInstance().finishConfig(false);
                        }
                        return;
                    } else if (buffer[1] == 20) {
                        // Progress 100 closes the socket before the packet is passed on and ends
                        // the thread; onPacket then also resets the provisioner's connections.
                        if ((buffer[6] & 255) == 100) {
                            DeviceSocketManager.this.closeSocket(this.key);
                            DeviceProvisioner.getInstance().onPacket(buffer, key);
                            return;
                        }
                        DeviceProvisioner.getInstance().onPacket(buffer, key);
                    } else if (buffer[1] == 21) {
                        this.configured = true;
                        DeviceProvisioner.getInstance().finishConfig(true);
                    }
                }
            } catch (Exception e) {
                // A device socket is only closed here, with no report; the access-point socket
                // fails setup if it is not yet configured and is closed otherwise.
                if (!TextUtils.isEmpty(this.key)) {
                    DeviceSocketManager.this.closeSocket(this.key);
                } else if (!this.configured) {
                    DeviceProvisioner.getInstance().finishConfig(false);
                } else {
                    DeviceSocketManager.this.closeSocket("ApConfig");
                }
            }
        }
    }

    public DeviceSocketManager() {
    }

    /**
     * Connects on the calling thread. If the connect fails nothing is stored, so a later send with
     * this BSSID reports failure.
     */
    public DeviceSocketManager(LEDwifiAddress address) {
        try {
            Socket socket = new Socket(address.getmInetAddress().getHostAddress(), 8408);
            this.sockets.put(address.getmBSSID(), socket);
            new ReceiveThread(socket, address.getmBSSID()).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeSocket(String mac) {
        // A missing key does nothing; a close error is logged and the entry is still removed.
        if (this.sockets.containsKey(mac)) {
            Socket socket = (Socket) this.sockets.get(mac);

            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.sockets.remove(mac);
        }
    }

    /**
     * Does nothing when no ApConfig socket is held, and throws if that socket is already connected
     * or the connect fails. The host comes from a system property that has a fixed default.
     */
    public void reconnectAp() throws IOException {
        Socket socket = (Socket) this.sockets.get("ApConfig");

        if (socket != null) {
            socket.setReuseAddress(true);
            socket.connect(new InetSocketAddress(System.getProperty("smartmirror.ap.host", "192.168.4.1"), 8408));
            new ReceiveThread(socket, null).start();
        }
    }

    public Socket createApSocket() {
        // The new socket is unconnected; reconnectAp connects it later.
        Socket socket = new Socket();
        this.sockets.put("ApConfig", socket);
        return socket;
    }

    /**
     * A missing or null socket reports failure by key kind, an unconnected socket is closed
     * without any report, and a write error closes the socket and reports failure.
     */
    public void send(String mac, byte[] data) {
        try {
            if (!this.sockets.containsKey(mac)) {
                if(!mac.equals("ApConfig")){
                    DeviceProvisioner.getInstance().notifyControl(mac);
                } else {
                    DeviceProvisioner.getInstance().finishConfig(false);
                }
            } else if (this.sockets.get(mac) == null) {
                if(!mac.equals("ApConfig")){
                    DeviceProvisioner.getInstance().notifyControl(mac);
                } else {
                    DeviceProvisioner.getInstance().finishConfig(false);
                }
            } else if (((Socket) this.sockets.get(mac)).isConnected()) {
                OutputStream output = ((Socket) this.sockets.get(mac)).getOutputStream();
                output.write(data);
                output.flush();
            } else {
                closeSocket(mac);
            }
        } catch (Exception e) {
            closeSocket(mac);
            if (!mac.equals("ApConfig")) {
                DeviceProvisioner.getInstance().notifyControl(mac);
            } else {
                DeviceProvisioner.getInstance().finishConfig(false);
            }
        }
    }
}
