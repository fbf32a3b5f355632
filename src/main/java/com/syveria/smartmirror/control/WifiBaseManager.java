package com.syveria.smartmirror.control;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.syveria.smartmirror.entity.CmdRequest;
import com.syveria.smartmirror.entity.LEDwifiAddress;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.ExecutorUtils;
import app.util.FormatUtils;
import location.LedWifiCallback;
import protocol.CommandEncoder;

/**
 * Wi-Fi side of the mirrors: commands over UDP to port 8408 of the device, each answered by a
 * frame with the same cmd byte, which goes to LedWifiCallback.handleData on the receive thread.
 * No answer within 1 s is retried, 3 tries in all, then handleStatus gets the missed cmd byte.
 * Also holds the saved Wi-Fi profiles and what the bundled firmware offers per product code.
 */
public class WifiBaseManager {
    private static final WifiBaseManager instance = new WifiBaseManager();

    /** Product codes, and for each the bundled firmware: version code and the three version parts. */
    private static final String[] PRODUCT_CODES = {"2K02", "2M09", "8J11", "8J12"};
    private static final int[][] FIRMWARE = {{36, 1, 5, 20}, {36, 1, 5, 20}, {38, 1, 5, 20}, {39, 1, 5, 20}};

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private DatagramSocket socket;

    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_INVALID
    }

    private static class Pending {
        final LEDwifiAddress device;
        final LedWifiCallback callback;
        final CountDownLatch answered = new CountDownLatch(1);

        Pending(LEDwifiAddress device, LedWifiCallback callback) {
            this.device = device;
            this.callback = callback;
        }
    }

    public static WifiBaseManager getInstance() {
        return instance;
    }

    /** The saved profile for the SSID, or null (API 28 and below). */
    @SuppressWarnings("deprecation")
    public WifiConfiguration findConfiguration(Context context, WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public WifiConfiguration createConfiguration(String ssid, String pwd, WifiCipherType type) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        switch (type) {
            case WIFICIPHER_NOPASS:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WIFICIPHER_WEP:
                configuration.wepKeys[0] = "\"" + pwd + "\"";
                configuration.wepTxKeyIndex = 0;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WIFICIPHER_WPA:
                configuration.preSharedKey = "\"" + pwd + "\"";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                return null;
        }
        return configuration;
    }

    /** Closes the socket and forgets the pending requests; the next sendCommand opens a new one. */
    public synchronized void release() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        pending.clear();
    }

    public void sendCommand(final CmdRequest request, final LedWifiCallback callback) {
        ExecutorUtils.runOnCachedPool(() -> exchange(request, callback));
    }

    /** App command type to the frame's cmd byte: 31..36 are sent as 11..16. */
    static int commandOf(int type) {
        switch (type) {
            case 40:
                return 48;
            case 41:
                return 22;
            case 44:
                return 49;
            case 100:
                return 18;
            default:
                return type > 30 && type < 37 ? type - 20 : type;
        }
    }

    /** The cmd byte of a whole, well-formed frame of len bytes, or -1. */
    static int replyCommand(byte[] frame, int len) {
        if (len < 8 || frame[0] != (byte) 0xA5) {
            return -1;
        }
        int n = (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF);
        if (len < n + 8 || frame[n + 7] != 0x5A) {
            return -1;
        }
        int sum = 0;
        for (int i = 1; i < n + 6; i++) {
            sum += frame[i];
        }
        return (sum & 0xFF) == (frame[n + 6] & 0xFF) ? frame[1] & 0xFF : -1;
    }

    private static String keyOf(InetAddress address, int cmd) {
        return (address == null ? null : address.getHostAddress()) + "#" + cmd;
    }

    private void exchange(CmdRequest request, LedWifiCallback callback) {
        LEDwifiAddress device = request.getDevice();
        int cmd = commandOf(request.getType_cmd());
        String key = keyOf(device.getmInetAddress(), cmd);
        Pending waiting = new Pending(device, callback);
        pending.put(key, waiting);
        try {
            byte[] frame = CommandEncoder.encodePacket(cmd, 0, request.getDatas());
            DatagramSocket current = open();
            for (int i = 0; i < 3; i++) {
                current.send(new DatagramPacket(frame, frame.length, device.getmInetAddress(), 8408));
                if (waiting.answered.await(1000, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still pending means no reply took it: the receive thread removes what it answers.
        if (pending.remove(key, waiting)) {
            try {
                callback.handleStatus(device, (byte) cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized DatagramSocket open() throws SocketException {
        if (socket == null) {
            final DatagramSocket opened = new DatagramSocket();
            socket = opened;
            Thread receiver = new Thread(() -> receive(opened), "WifiBaseManager");
            receiver.setDaemon(true);
            receiver.start();
        }
        return socket;
    }

    /** Matches each reply to the request by sender address and cmd byte; ends when the socket closes. */
    private void receive(DatagramSocket opened) {
        byte[] buffer = new byte[1024];
        while (!opened.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                opened.receive(packet);
                int cmd = replyCommand(buffer, packet.getLength());
                Pending waiting = cmd < 0 ? null : pending.remove(keyOf(packet.getAddress(), cmd));
                if (waiting != null) {
                    waiting.answered.countDown();
                    waiting.callback.handleData(waiting.device, Arrays.copyOf(buffer, packet.getLength()));
                }
            } catch (Exception e) {
                // A callback that throws must not end the thread; a closed socket ends the loop.
                if (!opened.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static int[] firmwareOf(String produceName) {
        for (int i = 0; produceName != null && i < PRODUCT_CODES.length; i++) {
            if (produceName.contains(PRODUCT_CODES[i])) {
                return FIRMWARE[i];
            }
        }
        return null;
    }

    /** The version code of the bundled firmware for the product, 0 for an unknown product. */
    public static int parseVersion(String produceName) {
        int[] firmware = firmwareOf(produceName);
        return firmware == null ? 0 : firmware[0];
    }

    public static int getTargetVersion(String produceName) {
        return parseVersion(produceName);
    }

    public String getTargetVersionName(LEDwifiAddress device) {
        int[] firmware = firmwareOf(device.getProduceName());
        return firmware == null ? null : FormatUtils.formatVersion(firmware[0], firmware[1], firmware[2], firmware[3]);
    }

    /**
     * 0: up to date, or the version is not known yet. 2: an 8J12 below 38, the version the update
     * screen warns about, must update. 1: any other version below the bundled one.
     */
    public int getUpgradeState(LEDwifiAddress device) {
        int version = device.getVersion();
        if (version <= 0 || version >= getTargetVersion(device.getProduceName())) {
            return 0;
        }
        return device.getProduceName().contains("8J12") && version < 38 ? 2 : 1;
    }

    /** The 8J mirrors offer the five-button weather source layout. */
    public boolean hasExtendedSources(LEDwifiAddress device) {
        return device != null && device.getProduceName() != null && device.getProduceName().matches(".*8J1[12].*");
    }

    /** 8J12 from version 38 on has a sixth weather source. */
    public boolean hasSixthSource(LEDwifiAddress device) {
        return hasExtendedSources(device) && device.getProduceName().contains("8J12") && device.getVersion() >= 38;
    }
}
