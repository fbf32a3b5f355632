package protocol;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Turns what a mirror sends over Wi-Fi into an LEDwifiAddress: its hello text
 * "mac,ip,productName[,name[,version]]" (discovery replies, the TCP 18267 hello, the smart config
 * answer) and the tail of a heartbeat report.
 */
public abstract class AddressParser {

    public static int versionOf(byte b) {
        return b & 0xFF;
    }

    /**
     * "WiseMirror-" plus the last four hex digits of the MAC, e.g. "WiseMirror-1122": 15 bytes,
     * within the 16 the rename dialog allows.
     */
    public static String defaultName(String mac) {
        String hex = mac.replace(":", "").toUpperCase(Locale.ROOT);
        return "WiseMirror-" + hex.substring(Math.max(0, hex.length() - 4));
    }

    /**
     * The tail is [lowpower][nameLen][name UTF-8]. A tail without a name leaves the name null.
     */
    public static LEDwifiAddress parseDevice(LEDwifiAddress addr, byte temp, int unit, int versionCode, String versionText, String humidity, byte[] tail) {
        String name = null;
        if (tail.length > 1) {
            name = new String(tail, 2, Math.min(tail[1] & 0xFF, tail.length - 2), StandardCharsets.UTF_8);
        }
        int lowpower = tail.length > 0 ? tail[0] & 0xFF : 0;
        return new LEDwifiAddress(addr.getProduceName(), name, addr.getmBSSID(), addr.getmInetAddress(), temp, unit, 1, addr.getArea(), versionCode, versionText, humidity, lowpower, 0);
    }

    /**
     * Returns null for text that is not "mac,ip,productName[,name[,version]]" with a MAC of six
     * hex pairs and a dotted IPv4 address. The MAC is stored in lower case; a missing name
     * becomes defaultName(mac).
     */
    public static LEDwifiAddress parse(RequestDataType type, String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(",", -1);
        if (parts.length < 3 || parts.length > 5) {
            return null;
        }
        String mac = parts[0].trim().toLowerCase(Locale.ROOT);
        String[] octets = parts[1].trim().split("\\.", -1);
        String product = parts[2].trim();
        if (!mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}") || octets.length != 4 || product.isEmpty()) {
            return null;
        }
        try {
            byte[] ip = new byte[4];
            for (int i = 0; i < 4; i++) {
                // An address literal never triggers a name lookup: the bytes are built here.
                int value = octets[i].matches("\\d{1,3}") ? Integer.parseInt(octets[i]) : 256;
                if (value > 255) {
                    return null;
                }
                ip[i] = (byte) value;
            }
            LEDwifiAddress device = new LEDwifiAddress();
            device.setmBSSID(mac);
            device.setmInetAddress(InetAddress.getByAddress(ip));
            device.setProduceName(product);
            String name = parts.length > 3 ? parts[3].trim() : "";
            device.setName(name.isEmpty() ? defaultName(mac) : name);
            if (parts.length > 4) {
                device.setVersion(Integer.parseInt(parts[4].trim()));
            }
            device.setWifiStatus(1);
            return device;
        } catch (Exception e) {
            return null;
        }
    }
}
