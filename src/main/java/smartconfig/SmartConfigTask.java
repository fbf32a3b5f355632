package smartconfig;

import android.content.Context;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import protocol.AddressParser;
import protocol.CommandEncoder;

/**
 * Hands the home Wi-Fi to a mirror that is not on it yet: every 500 ms a UDP datagram to port
 * 18266 holding a cmd 21 frame with {"ssid","bssid","pwd"}, sent to the broadcast host (setting
 * "smartmirror.smartconfig.host") or the multicast group ("smartmirror.multicast.host"). A mirror
 * that joins answers with its hello text. Runs on its own thread; no callback after stop() or
 * setCallback(null).
 */
public class SmartConfigTask {
    private final String ssid;
    private final String bssid;
    private final String pwd;
    private final int timeoutMs;
    private boolean broadcast;
    private volatile ConfigEventListener callback;
    private volatile boolean stopped;
    private volatile DatagramSocket socket;

    public SmartConfigTask(String ssid, String bssid, String pwd, Context context, int timeoutMs) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.pwd = pwd;
        this.timeoutMs = timeoutMs;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setCallback(ConfigEventListener callback) {
        this.callback = callback;
    }

    public void start(final int expectedResults) {
        new Thread(() -> run(expectedResults), "SmartConfigTask").start();
    }

    public void stop() {
        stopped = true;
        DatagramSocket current = socket;
        if (current != null) {
            current.close();
        }
    }

    private void run(int expectedResults) {
        int results = 0;
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setBroadcast(true);
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("bssid", bssid);
            json.put("pwd", pwd);
            byte[] frame = CommandEncoder.encodeCommand((byte) 21, (byte) 0, json.toString().getBytes(StandardCharsets.UTF_8));
            InetAddress target = InetAddress.getByName(broadcast
                    ? System.getProperty("smartmirror.smartconfig.host", "255.255.255.255")
                    : System.getProperty("smartmirror.multicast.host", "234.100.100.100"));
            long end = System.currentTimeMillis() + timeoutMs;
            byte[] buffer = new byte[512];
            for (long left = timeoutMs; left > 0 && !stopped; left = end - System.currentTimeMillis()) {
                try {
                    s.send(new DatagramPacket(frame, frame.length, target, 18266));
                } catch (IOException e) {
                    // No route yet (Wi-Fi still coming up): the next round tries again.
                }
                s.setSoTimeout((int) Math.min(500, left));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                LEDwifiAddress device = AddressParser.parse(RequestDataType.TYPE_NEW_DEVICE, new String(buffer, 0, reply.getLength(), StandardCharsets.ISO_8859_1));
                ConfigEventListener listener = callback;
                if (device != null && !stopped && listener != null) {
                    listener.onSmartConfigResult(new SmartConfigResult(device.getmBSSID(), device.getmInetAddress(), true));
                }
                if (device != null && ++results >= expectedResults) {
                    return;
                }
            }
        } catch (Exception e) {
            // stop() closing the socket lands here too; that stays silent.
            if (!stopped) {
                e.printStackTrace();
            }
        }
        ConfigEventListener listener = callback;
        if (!stopped && listener != null) {
            listener.onConfigCancelled();
        }
    }
}
