/*
 * Checks how PacketBuilder splits a command into Bluetooth frames and how FrameParser reads an
 * advertisement. Each frame starts with a three-byte header: sequence, total payload length and
 * offset. Joining the payloads that follow the header must give back the command.
 */
package ble.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.syveria.smartmirror.ble.bluetooth.mode.BaseSettingsModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Frames written to the mirror and the advertisement read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    @Test
    public void settingIsOneFrameWithChecksumBehindTheSplitHeader() {
        BaseSettingsModel model = new BaseSettingsModel();
        model.cmd = 6;
        model.bStatus = new byte[]{50};
        byte[][] packets = PacketBuilder.buildSettings(model);
        assertEquals(1, packets.length);
        byte[] p = packets[0];
        int seq = p[0] & 0xff;
        // 90 is 0x5A, the value of the frame's end byte, and the sequence must not take it.
        assertTrue(seq >= 1 && seq <= 255 && seq != 90);
        // [seq, total 9, offset 0] + A5 cmd lenHi lenLo 0 1 data checksum(6+1+1+50) 5A
        assertArrayEquals(new byte[]{9, 0, (byte) 0xA5, 6, 0, 1, 0, 1, 50, 58, 0x5A}, Arrays.copyOfRange(p, 1, p.length));
    }

    @Test
    public void longWifiPayloadSplitsInto17ByteChunksThatReassemble() throws Exception {
        WifiInforModel wifi = new WifiInforModel();
        wifi.ssid = "HomeNetwork-5G";
        wifi.pwd = "correct horse battery";
        byte[][] packets = PacketBuilder.buildWifiConfig(wifi);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < packets.length; i++) {
            assertEquals(packets[0][0], packets[i][0]);
            // Each chunk carries at most 17 payload bytes after its 3-byte header, so chunk i
            // starts at offset i × 17 and no packet exceeds 20 bytes.
            assertEquals(i * 17, packets[i][2] & 0xff);
            assertTrue(packets[i].length <= 20);
            joined.write(packets[i], 3, packets[i].length - 3);
        }
        // The header's total counts every chunk's payload bytes in one unsigned byte, so the
        // joined payload has to stay within 255 bytes.
        assertEquals(joined.size(), packets[0][1] & 0xff);
        JSONObject json = new JSONObject(joined.toString("UTF-8"));
        assertEquals("HomeNetwork-5G", json.getString("ssid"));
        assertEquals("correct horse battery", json.getString("pwd"));
    }

    @Test
    public void advertisementGivesNameAndManufacturerData() {
        // Three advertising structures, each given as length then type: flags (type 1, value 6),
        // the complete local name (type 9, WISE) and manufacturer data (type 0xFF, five bytes).
        byte[] adv = {2, 1, 6, 5, 9, 'W', 'I', 'S', 'E', 6, (byte) 0xFF, 0x59, 0x00, 9, 3, 0};
        String[] fields = FrameParser.parseFrame(adv);
        assertEquals("WISE", fields[2]);
        assertEquals("5900090300", fields[3]);
        assertEquals("06", fields[7]);
    }
}
