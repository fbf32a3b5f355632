package com.syveria.smartmirror.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveria.smartmirror.entity.CmdRequest;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import location.LedWifiCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import protocol.AddressParser;
import protocol.CommandEncoder;

/** The Wi-Fi side against a tiny UDP peer on 127.0.0.1:8408 that plays the mirror. */
public class WifiBaseManagerTest {
    private DatagramSocket peer;
    private Thread server;
    /**
     * Written by the peer thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();

    @Before
    public void openPeer() throws IOException {
        System.setProperty("smartmirror.discovery.host", "127.0.0.1");
        // Binding the fixed port fails if an earlier test's peer still holds it.
        peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8408));
    }

    @After
    public void closePeer() throws InterruptedException {
        // Closing makes the blocked receive throw an IOException, which ends the serve loop.
        peer.close();
        // The port is free only once the thread blocked in its receive has left it.
        if (server != null) server.join(1000);
        WifiBaseManager.getInstance().release();
    }

    /** Answers each datagram with the datagrams answer gives for it. */
    private void serve(Function<byte[], byte[][]> answer) {
        server = new Thread(() -> {
            byte[] buffer = new byte[512];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    peer.receive(packet);
                    // The buffer is reused for every receive, so each datagram is copied out at
                    // its real length first.
                    byte[] in = Arrays.copyOf(buffer, packet.getLength());
                    received.add(in);
                    for (byte[] out : answer.apply(in)) {
                        // Replies go back to the sender's own address and port, so the manager's
                        // socket receives them.
                        peer.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                // peer closed
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if a test fails before closing the
        // peer.
        server.setDaemon(true);
        server.start();
    }

    @Test
    public void framesAndReplyParsing() {
        byte[] frame = CommandEncoder.encodePacket(16, 0, new byte[]{0});
        // Cmd 16 with payload {0} gives nine bytes: 0xA5 first, the command second, 0x5A last.
        // Byte 7, 0x12, equals the sum 16+1+1 of bytes 1 to 6.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x10, 0, 1, 0, 1, 0, 0x12, 0x5A}, frame);
        assertEquals(16, WifiBaseManager.replyCommand(frame, frame.length));
        // A frame one byte short, or one altered after encoding (byte 6 set to 1 below), must be
        // rejected with -1.
        assertEquals(-1, WifiBaseManager.replyCommand(frame, frame.length - 1));
        frame[6] = 1;
        assertEquals(-1, WifiBaseManager.replyCommand(frame, frame.length));
        // Request codes 31, 36, 40, 41, 44 and 100 map to wire commands 11, 16, 48, 22, 49 and 18,
        // while 6 comes back unchanged.
        assertEquals(11, WifiBaseManager.commandOf(31));
        assertEquals(16, WifiBaseManager.commandOf(36));
        assertEquals(48, WifiBaseManager.commandOf(40));
        assertEquals(22, WifiBaseManager.commandOf(41));
        assertEquals(49, WifiBaseManager.commandOf(44));
        assertEquals(18, WifiBaseManager.commandOf(100));
        assertEquals(6, WifiBaseManager.commandOf(6));
    }

    @Test
    public void repliesReachHandleDataAndSilenceReachesHandleStatus() throws Exception {
        // The peer answers the heartbeat (cmd 18) and ignores the name (cmd 15).
        serve(in -> in[1] == 18 ? new byte[][]{CommandEncoder.encodePacket(18, 0, new byte[]{20, 0, 37, 1, 5, 20, 40})} : new byte[0][]);
        LEDwifiAddress device = AddressParser.parse(RequestDataType.TYPE_TEMP, "aa:bb:cc:00:11:22,127.0.0.1,WM-8J12");
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        LedWifiCallback callback = new LedWifiCallback() {
            @Override
            public void handleData(LEDwifiAddress address, byte[] frame) {
                events.add(frame);
                // Only the first delivery throws, and its frame is queued before the throw, so the
                // test still sees it arrive.
                if (events.size() == 1) {
                    throw new IllegalStateException("a callback that throws");
                }
            }

            @Override
            public void handleStatus(LEDwifiAddress address, byte status) {
                events.add(status);
            }
        };
        WifiBaseManager manager = WifiBaseManager.getInstance();
        manager.sendCommand(new CmdRequest(device, 100, new byte[]{0}), callback);
        byte[] reply = (byte[]) events.poll(2, TimeUnit.SECONDS);
        assertEquals(18, reply[1]);
        // A 7-byte payload plus the 8 framing bytes seen in the 9-byte frame above gives 15.
        assertEquals(15, reply.length);
        // The first callback threw; the receive thread still delivers the next reply.
        events.clear();
        manager.sendCommand(new CmdRequest(device, 100, new byte[]{0}), callback);
        assertEquals(18, ((byte[]) events.poll(2, TimeUnit.SECONDS))[1]);

        // Request 35 goes out as cmd 15, which this peer never answers.
        manager.sendCommand(new CmdRequest(device, 35, "Hall".getBytes(StandardCharsets.UTF_8)), callback);
        assertEquals((byte) 15, events.poll(5, TimeUnit.SECONDS));
        // The name was sent three times before the manager reported status 15 to handleStatus.
        assertEquals(3, received.stream().filter(in -> in[1] == 15).count());
    }

    @Test
    public void discoveryDedupesByMacAndAsksForNewOrAll() {
        String fresh = "aa:bb:cc:00:11:22,127.0.0.1,WM-8J12,,37";
        String known = "aa:bb:cc:00:33:44,127.0.0.1,WM-2K02,Hall,36";
        serve(in -> {
            // Only the exact text WISE?NEW gets the duplicate and the malformed line; any other
            // query gets one new and one known mirror.
            String[] texts = new String(in, StandardCharsets.ISO_8859_1).equals("WISE?NEW")
                    ? new String[]{fresh, fresh, "not a mirror"} : new String[]{fresh, known};
            return Arrays.stream(texts).map(t -> t.getBytes(StandardCharsets.ISO_8859_1)).toArray(byte[][]::new);
        });
        List<LEDwifiAddress> found = CommandEncoder.getDataList(RequestDataType.TYPE_NEW_DEVICE);
        // The duplicate MAC collapses to one entry and the malformed line is dropped.
        assertEquals(1, found.size());
        // An empty name field yields WiseMirror-1122 for MAC aa:bb:cc:00:11:22.
        assertEquals("WiseMirror-1122", found.get(0).getName());
        assertEquals(2, CommandEncoder.getDataList(RequestDataType.TYPE_TEMP).size());
        // With the peer gone no answer arrives, and getDataList is expected to return an empty
        // list rather than throw.
        peer.close();
        assertTrue(CommandEncoder.getDataList(RequestDataType.TYPE_TEMP).isEmpty());
    }
}
