/*
 * Builds the byte frames sent to the device and cuts them into numbered pieces. Most build methods
 * wrap a model's payload with buildPacket under a fixed command code (buildSettings takes the code
 * from the model). The framed bytes then go through splitPackets. buildWifiConfig sends a JSON
 * object of ssid and pwd through splitPackets with no frame around it. buildDeviceName puts a
 * length byte before the name and returns null if building throws.
 */
package ble.codec;

import android.text.TextUtils;

import com.syveria.smartmirror.ble.bluetooth.mode.BaseSettingsModel;
import com.syveria.smartmirror.ble.bluetooth.mode.DeviceModel;
import com.syveria.smartmirror.ble.bluetooth.mode.NightModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WeatherModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public abstract class PacketBuilder {
    /**
     * Each piece is [sequence, total length, offset, up to 17 data bytes]. Example: a 40-byte
     * frame gives 3 pieces at offsets 0, 17 and 34, carrying 17, 17 and 6 bytes. Total and offset
     * are cast to one byte, so past 255 only their low 8 bits are sent.
     */
    private static byte[][] splitPackets(byte[] data) {
        byte[][] packets;
        int dataLength = data.length;
        int length = dataLength % 17 == 0 ? dataLength / 17 : (dataLength / 17) + 1;
        int i = 0;
        packets = new byte[length][];
        // The sequence is random in 1 to 254 and shared by all pieces of one frame. 90 is moved to
        // 91, so the first byte of a piece never equals 90, the value buildPacket uses as its end
        // marker.
        int sequence = new Random().nextInt(254) + 1;
        if (sequence == 90) {
            sequence += 1;
        }
        while (i < data.length) {
            if (i + 17 < data.length) {
                length = 17;
            } else {
                length = data.length - i;
            }
            byte[] piece = new byte[(length + 3)];
            piece[0] = (byte) sequence;
            piece[1] = (byte) data.length;
            piece[2] = (byte) i;
            System.arraycopy(data, i, piece, 3, length);
            packets[i / 17] = piece;
            i += 17;
        }
        return packets;
    }


    /**
     * The layout is [0xA5, cmd, lenHi, lenLo, index, 1, data..., checksum, 0x5A]. The checksum is the
     * low byte of bytes 1 to 5 plus the data sum. For example, cmd 16 with data {0} gives A5 10 00
     * 01 00 01 00 12 5A.
     */
    public static byte[] buildPacket(byte cmd, byte index, byte[] data) {
        byte[] muPackage = new byte[(data.length + 8)];
        // The loop runs with j ascending, so bytes 1 to 5 are already filled when the checksum
        // index data.length + 6 is reached. The length is split into a high byte at 2 and a low
        // byte at 3, so only its low 16 bits are kept.
        for (int j = 0; j < muPackage.length; j++) {
            if (j == 0) {
                muPackage[0] = -91;
            } else if (j == data.length + 7) {
                muPackage[j] = 90;
            } else if (j == 1) {
                muPackage[j] = cmd;
            } else if (j == 4) {
                muPackage[j] = index;
            } else if (j == 5) {
                muPackage[j] = 1;
            } else if (j == 3) {
                muPackage[j] = (byte) (data.length & 255);
            } else if (j == 2) {
                muPackage[j] = (byte) ((data.length & 65280) >> 8);
            } else if (j == data.length + 6) {
                byte sum = (byte) 0;
                // The data sum is kept in a byte, so it wraps as it is added.
                for (byte b : data) {
                    sum = (byte) (sum + b);
                }
                muPackage[j] = (byte) ((((((muPackage[1] + muPackage[2]) + muPackage[3]) + muPackage[4]) + muPackage[5]) + sum) & 255);
            } else {
                muPackage[j] = data[j - 6];
            }
        }
        return muPackage;
    }

    public static byte[][] buildQueryStatus() {
        return splitPackets(buildPacket((byte) 16, (byte) 0, new byte[]{(byte) 0}));
    }

    public static byte[][] buildQueryInfo() {
        return splitPackets(buildPacket((byte) 22, (byte) 0, new byte[]{(byte) 0}));
    }

    public static byte[][] buildNightBrightness(NightModel sets) {
        return splitPackets(buildPacket((byte) 14, (byte) 0, sets.brightnessBytes));
    }

    public static byte[][] buildNightSwitch(NightModel sets) {
        return splitPackets(buildPacket((byte) 12, (byte) 0, sets.switchBytes));
    }

    public static byte[][] buildNightTime(NightModel sets) {
        return splitPackets(buildPacket((byte) 13, (byte) 0, sets.timeBytes));
    }

    public static byte[][] buildWifiConfig(WifiInforModel sets) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pwd", sets.pwd);
        params.put("ssid", sets.ssid);
        // getBytes uses the platform default charset. These pieces carry the JSON text itself,
        // with no 0xA5 header and no checksum.
        return splitPackets(new JSONObject(params).toString().getBytes());
    }

    public static byte[][] buildWeatherArea(WeatherModel sets) {
        return splitPackets(buildPacket((byte) 11, (byte) 0, sets.areaBytes));
    }

    public static byte[][] buildSettings(BaseSettingsModel sets) {
        return splitPackets(buildPacket(sets.cmd, (byte) 0, sets.bStatus));
    }

    public static byte[][] buildDeviceName(DeviceModel sets) {
        byte[] deviceNameBytes;
        try {
            byte[] bytes;
            if (!TextUtils.isEmpty(sets.deviceName)) {
                bytes = sets.deviceName.getBytes(StandardCharsets.UTF_8);
            } else {
                bytes = sets.deviceNames;
            }
            // The payload is a one-byte name length followed by the name. A name longer than 255
            // bytes has its length cast down to the low 8 bits. An empty deviceName with a null
            // deviceNames throws here, and the method then returns null.
            deviceNameBytes = new byte[(bytes.length + 1)];
            deviceNameBytes[0] = (byte) bytes.length;
            System.arraycopy(bytes, 0, deviceNameBytes, 1, bytes.length);
            return splitPackets(buildPacket((byte) 15, (byte) 0, deviceNameBytes));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static byte[][] buildWeatherData(WeatherModel sets) {
        return splitPackets(buildPacket((byte) 48, (byte) 0, sets.weatherBytes));
    }
}
