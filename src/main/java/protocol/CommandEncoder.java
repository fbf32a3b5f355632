package protocol;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ble.codec.PacketBuilder;

/**
 * Wi-Fi side of the mirror protocol: the frame (the one PacketBuilder builds for BLE) and the UDP
 * discovery on port 8408. The discovery host is the setting "smartmirror.discovery.host".
 */
public abstract class CommandEncoder {

    public static byte[] encodeCommand(byte cmd, byte index, byte[] payload) {
        return PacketBuilder.buildPacket(cmd, index, payload);
    }

    public static byte[] encodePacket(int cmd, int index, byte[] payload) {
        return PacketBuilder.buildPacket((byte) cmd, (byte) index, payload);
    }

    /**
     * Blocks for 800 ms: sends "WISE?NEW" (mirrors that joined and have no name yet) or "WISE?ALL",
     * then collects the hello texts that come back, one entry per MAC. Never null.
     */
    public static List getDataList(RequestDataType type) {
        List<LEDwifiAddress> list = new ArrayList<>();
        byte[] query = (type == RequestDataType.TYPE_NEW_DEVICE ? "WISE?NEW" : "WISE?ALL").getBytes(StandardCharsets.ISO_8859_1);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress host = InetAddress.getByName(System.getProperty("smartmirror.discovery.host", "255.255.255.255"));
            socket.send(new DatagramPacket(query, query.length, host, 8408));
            long end = System.currentTimeMillis() + 800;
            byte[] buffer = new byte[512];
            for (long left = 800; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                LEDwifiAddress device = AddressParser.parse(type, new String(buffer, 0, reply.getLength(), StandardCharsets.ISO_8859_1));
                // LEDwifiAddress equals compares the MAC alone.
                if (device != null && !list.contains(device)) {
                    list.add(device);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
