package smartconfig;

import java.net.InetAddress;

/**
 * A mirror that took the credentials: its MAC and address.
 */
public class SmartConfigResult {
    public final String bssid;
    public final InetAddress address;
    public final boolean success;

    public SmartConfigResult(String bssid, InetAddress address, boolean success) {
        this.bssid = bssid;
        this.address = address;
        this.success = success;
    }
}
