/*
 * Checks how AddressParser turns a mirror's comma-separated hello text into an LEDwifiAddress,
 * gives a new mirror a default name, and merges a status report with its name tail into an
 * existing address.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AddressParserTest {

    @Test
    public void parsesTheHelloText() {
        // A leading space and trailing NUL bytes are tolerated, and the MAC comes back
        // lower-cased.
        LEDwifiAddress device = AddressParser.parse(RequestDataType.TYPE_TEMP, " AA:BB:CC:00:11:22,127.0.0.1,WM-8J12,Hall,37\0\0");
        assertEquals("aa:bb:cc:00:11:22", device.getmBSSID());
        assertEquals("127.0.0.1", device.getmInetAddress().getHostAddress());
        assertEquals("WM-8J12", device.getProduceName());
        assertEquals("Hall", device.getName());
        assertEquals(37, device.getVersion());
        // A parsed hello marks the mirror as on Wi-Fi.
        assertEquals(1, device.getWifiStatus());

        // A new mirror has no name yet: it gets the default one, which fits the 16-byte limit.
        device = AddressParser.parse(RequestDataType.TYPE_NEW_DEVICE, "aa:bb:cc:00:11:22,127.0.0.1,WM-2K02");
        // The default name is WiseMirror- followed by the last two MAC octets without the colon.
        assertEquals("WiseMirror-1122", device.getName());
        assertTrue(AddressParser.defaultName("aa:bb:cc:00:11:22").getBytes(StandardCharsets.UTF_8).length <= 16);
        // versionOf reads the byte as unsigned, so 0xFF gives 255, not -1.
        assertEquals(255, AddressParser.versionOf((byte) 0xFF));
    }

    @Test
    public void malformedTextGivesNull() {
        // Each entry breaks one rule: null or empty text, too few fields, a five-part MAC, an IP
        // octet over 255, a host name in place of an address, a version that is no number, or an
        // empty product name.
        String[] bad = {null, "", "aa:bb:cc:00:11:22,127.0.0.1", "aa:bb:cc:00:11,127.0.0.1,WM-8J12",
                "aa:bb:cc:00:11:22,127.0.0.300,WM-8J12", "aa:bb:cc:00:11:22,mirror.local,WM-8J12",
                "aa:bb:cc:00:11:22,127.0.0.1,WM-8J12,Hall,x", "aa:bb:cc:00:11:22,127.0.0.1,,Hall"};
        for (String text : bad) {
            assertNull(text, AddressParser.parse(RequestDataType.TYPE_NEW_DEVICE, text));
        }
    }

    @Test
    public void parseDeviceTakesNameAndLowpowerFromTheTail() {
        LEDwifiAddress addr = AddressParser.parse(RequestDataType.TYPE_TEMP, "aa:bb:cc:00:11:22,127.0.0.1,WM-8J11,Hall");
        addr.setArea("Paris");
        byte[] name = "Bad".getBytes(StandardCharsets.UTF_8);
        // The tail is [lowpower, name length, name bytes]: lowpower 2 and a three-byte name.
        byte[] tail = {2, 3, name[0], name[1], name[2]};
        // The temperature byte is signed, so -5 must come back as -5.
        LEDwifiAddress report = AddressParser.parseDevice(addr, (byte) -5, 1, 37, "V3.7.010520", "40", tail);
        assertEquals("Bad", report.getName());
        assertEquals(2, report.getLowpower());
        assertEquals(-5, report.getTemp());
        // Fields the report does not carry, such as area and address, are taken from addr.
        assertEquals("Paris", report.getArea());
        assertEquals(addr.getmInetAddress(), report.getmInetAddress());
        assertEquals(1, report.getWifiStatus());
        // Without a name the controller parks the report.
        assertNull(AddressParser.parseDevice(addr, (byte) 20, 0, 37, "V3.7.010520", "40", new byte[]{0}).getName());
    }
}
