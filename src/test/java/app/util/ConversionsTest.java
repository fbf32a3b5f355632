/*
 * Pins down the display texts and packet byte helpers with fixed inputs and their exact expected
 * outputs. The time checks need an Android Context, which Robolectric supplies.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FormatUtils' version, temperature and time texts; PacketUtils' byte helpers. */
@RunWith(RobolectricTestRunner.class)
public class ConversionsTest {

    @Test
    public void versionAndTemperatureTexts() {
        // The first number reads as tenths, so 37 gives 3.7 and 3 gives 3.0. Each of the other
        // three is zero-padded to two digits, so 1, 5 and 20 give 010520.
        assertEquals("V3.7.010520", FormatUtils.formatVersion(37, 1, 5, 20));
        assertEquals("V3.0.101112", FormatUtils.formatVersion(3, 10, 11, 12));
        // unit 1 is °F: same unit passes through, °F→°C and °C→°F round half up, or truncate with reverse 0
        assertEquals("70", FormatUtils.formatTemperature(1, 1, 70, 1));
        assertEquals("-10", FormatUtils.formatTemperature(0, 0, -10, 1));
        assertEquals("25", FormatUtils.formatTemperature(1, 0, 77, 1));
        assertEquals("21", FormatUtils.formatTemperature(1, 0, 70, 1));
        // 21 °C is 21 × 9 / 5 + 32 = 69.8. Rounding gives 70, while truncation with reverse 0
        // gives 69. Likewise 77 °F is (77 − 32) × 5 / 9 = 25 exactly.
        assertEquals("70", FormatUtils.formatTemperature(0, 1, 21, 1));
        assertEquals("69", FormatUtils.formatTemperature(0, 1, 21, 0));
        // 1000 is "no reading"; a °F text stops below 100
        assertEquals("", FormatUtils.formatTemperature(1, 0, 1000, 1));
        assertEquals("", FormatUtils.formatTemperature(1, 1, 100, 1));
    }

    @Test
    public void timeTextsIn24And12Hours() {
        Context context = RuntimeEnvironment.getApplication();
        // Time style 1 pads the hour to two digits. Style 0 leaves it unpadded, as 9:30 shows, and
        // puts AM or PM in front; hour 0 reads as 12 AM and hour 12 as 12 PM.
        assertEquals("07:05", FormatUtils.formatTime(context, 1, 7, 5));
        assertEquals("AM 12:05", FormatUtils.formatTime(context, 0, 0, 5));
        assertEquals("AM 9:30", FormatUtils.formatTime(context, 0, 9, 30));
        assertEquals("PM 12:00", FormatUtils.formatTime(context, 0, 12, 0));
        assertEquals("PM 11:45", FormatUtils.formatTime(context, 0, 23, 45));
        assertEquals("22:00～07:30", FormatUtils.formatTimeRange(context, 1, 22, 0, 7, 30));
    }

    @Test
    public void packetHelpers() {
        // A 300-byte body gains two big-endian length bytes: 300 = 0x012C, so the prefix is 1,
        // 0x2C.
        byte[] prefixed = PacketUtils.addLengthPrefix(new byte[300]);
        assertEquals(302, prefixed.length);
        assertArrayEquals(new byte[]{1, 0x2C}, new byte[]{prefixed[0], prefixed[1]});
        assertArrayEquals(new byte[]{0, 2, 'a', 'b'}, PacketUtils.addLengthPrefix(new byte[]{'a', 'b'}));
        assertArrayEquals(new byte[]{3, 2, 0, 0}, PacketUtils.buildHeader(1, 1, 2));
        assertEquals(21, PacketUtils.bytesToShort((byte) 0, (byte) 21));
        // The two bytes read big-endian as a signed short: 0xFFF6 is −10, and 1, 2 give 1 × 256 +
        // 2 = 258.
        assertEquals(-10, PacketUtils.bytesToShort((byte) 0xFF, (byte) 0xF6));
        assertEquals(258, PacketUtils.bytesToShort((byte) 1, (byte) 2));
        byte[] record = {9, 1, 0, 21, 45, 0x0A, (byte) 0xBB, (byte) 0xCC, 0, 0x11, 0x22, 0};
        // Bytes 5 to 10 of the 12-byte record become the lower-case, colon-separated MAC. An
        // 11-byte record gives null instead.
        assertEquals("0a:bb:cc:00:11:22", PacketUtils.getMacAddress(record));
        assertNull(PacketUtils.getMacAddress(new byte[11]));
    }
}
