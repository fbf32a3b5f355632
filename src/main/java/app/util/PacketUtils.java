/*
 * Byte helpers for a small binary frame format: prefixing a payload with a two-byte big-endian
 * length, building a four-byte frame header, reading two bytes back as a signed 16-bit value, and
 * formatting six bytes of a received buffer as a colon-separated MAC string.
 */
package app.util;

public abstract class PacketUtils {

    /**
     * 字节数组添加长度头
     */

    public static byte[] addLengthPrefix(byte[] data) {
        // Only the low 16 bits of the length are written, so a length of 70000 (0x11170) is stored
        // as the bytes 0x11 0x70, which reads back as 4464.
        int length = data.length;
        byte[] newPayload = new byte[length + 2];

        for (int i = 0; i < newPayload.length; i++) {
            if (i == 1) {
                newPayload[i] = (byte) (length & 255);
            } else if (i == 0) {
                newPayload[i] = (byte) ((length & 65280) >> 8);
            } else {
                newPayload[i] = data[i - 2];
            }
        }

        return newPayload;
    }

    /**
     * 拼接帧头
     */

    public static byte[] buildHeader(int seq, int typeFlag, int playType) {
        // seq and typeFlag share the first byte, so seq 1 with typeFlag 2 gives 1 + (2 << 1) = 5;
        // the last two bytes are always zero.
        return new byte[]{(byte) (seq + (typeFlag << 1)), (byte) playType, 0, 0};
    }


    public static int bytesToShort(byte b0, byte b1) {
        // The cast to short makes the result signed, so the bytes 0xFF 0xFE give -2, not 65534.
        return (short) (b0 << 8 & 0xff00 | b1 & 0xff);
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddress(byte[] buffer) {

            // At least 12 bytes are required although only indexes 5 to 10 are read; shorter
            // buffers give null.
            if (buffer.length > 11) {

                StringBuilder builder = new StringBuilder();
                for (int i = 5; i < 11; i++) {
                    String ipHex = Integer.toHexString(buffer[i] & 0xff);
                    if (ipHex.length() < 2) {
                        builder.append(0).append(ipHex);
                    } else {
                        builder.append(ipHex);
                    }
                    if (i < 10) {
                        builder.append(":");
                    }
                }

                return builder.toString().toLowerCase();
            }
            return null;
    }
}
