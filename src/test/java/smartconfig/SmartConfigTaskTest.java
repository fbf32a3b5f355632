package smartconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class SmartConfigTaskTest {
    /**
     * Shared by every listener; the tag tells which task reported.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private ConfigEventListener listener(String tag) {
        return new ConfigEventListener() {
            @Override
            public void onSmartConfigResult(SmartConfigResult result) {
                events.add(tag + ":" + result.bssid + "@" + result.address.getHostAddress());
            }

            @Override
            public void onConfigCancelled() {
                events.add(tag + ":cancelled");
            }
        };
    }

    @Test
    public void aMirrorThatAnswersGivesOneResult() throws Exception {
        // Sends the task's datagrams to the loopback address where the test socket listens.
        System.setProperty("smartmirror.multicast.host", "127.0.0.1");
        try (DatagramSocket mirror = new DatagramSocket(new InetSocketAddress("127.0.0.1", 18266))) {
            SmartConfigTask task = new SmartConfigTask("Home", "11:22:33:44:55:66", "secret", null, 1500);
            task.setBroadcast(false);
            task.setCallback(listener("task"));
            task.start(1);
            byte[] buffer = new byte[512];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            mirror.receive(packet);
            // Byte 1 is the command, 21 for the credentials; bytes 2 and 3 hold the payload
            // length, high byte first, and the JSON starts at byte 6.
            assertEquals(21, buffer[1]);
            JSONObject json = new JSONObject(new String(buffer, 6, (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF, StandardCharsets.UTF_8));
            assertEquals("Home", json.getString("ssid"));
            assertEquals("secret", json.getString("pwd"));
            byte[] hello = "AA:BB:CC:00:11:22,127.0.0.1,WM-8J12".getBytes(StandardCharsets.ISO_8859_1);
            // The hello goes back to the task's own source address, as a mirror would answer it.
            mirror.send(new DatagramPacket(hello, hello.length, packet.getSocketAddress()));
            // The listener gets the MAC lower-cased and the address taken from the hello.
            assertEquals("task:aa:bb:cc:00:11:22@127.0.0.1", events.poll(2, TimeUnit.SECONDS));
            // Answered: nothing more, not even a cancel when the 1.5 s run out.
            assertNull(events.poll(2, TimeUnit.SECONDS));
        }
    }

    @Test
    public void timeoutCancelsAndStopIsSilent() throws Exception {
        // The broadcast path reads a different property; nothing listens there, so no answer ever
        // comes.
        System.setProperty("smartmirror.smartconfig.host", "127.0.0.1");
        SmartConfigTask timed = new SmartConfigTask("Home", "11:22:33:44:55:66", "secret", null, 600);
        timed.setBroadcast(true);
        timed.setCallback(listener("timed"));
        timed.start(1);
        SmartConfigTask stopped = new SmartConfigTask("Home", "11:22:33:44:55:66", "secret", null, 600);
        stopped.setBroadcast(true);
        stopped.setCallback(listener("stopped"));
        stopped.start(1);
        // A task stopped before its 600 ms run out must report nothing, so the only event is the
        // timed task's cancel.
        stopped.stop();
        assertEquals("timed:cancelled", events.poll(3, TimeUnit.SECONDS));
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }
}
