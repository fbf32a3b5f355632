/*
 * Converts between byte arrays and hex text. toHex writes uppercase pairs with no separator.
 * toHexDelimited joins the pairs with colons, optionally in reverse byte order. fromHex parses
 * pairs back into bytes.
 */
package ble.codec;

import android.text.TextUtils;

import java.util.Formatter;

public abstract class HexUtil {
    /**
     * For a Byte argument, %02X prints a negative value as unsigned, so -1 becomes "FF". Example:
     * {0x01, 0xAB} gives "01AB". An empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        Formatter formatter = new Formatter(builder);
        for (int i = 0; i < bytes.length; i++) {
            if (i < bytes.length - 1) {
                formatter.format("%02X", Byte.valueOf(bytes[i]));
            } else {
                formatter.format("%02X", Byte.valueOf(bytes[i]));
            }
        }
        formatter.close();
        return builder.toString();
    }

    /**
     * Example: {0x01, 0xAB} gives "01:AB", and with isReverse true it gives "AB:01". Only the last
     * pair written has no colon after it.
     */
    public static String toHexDelimited(byte[] bytes, boolean isReverse) {
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        Formatter formatter = new Formatter(builder);
        int i = 0;
        if (!isReverse) {
            while (i < bytes.length) {
                if (i < bytes.length - 1) {
                    formatter.format("%02X:", Byte.valueOf(bytes[i]));
                } else {
                    formatter.format("%02X", Byte.valueOf(bytes[i]));
                }
                i++;
            }
        } else {
            for (i = bytes.length - 1; i >= 0; i--) {
                if (i > 0) {
                    formatter.format("%02X:", Byte.valueOf(bytes[i]));
                } else {
                    formatter.format("%02X", Byte.valueOf(bytes[i]));
                }
            }
        }
        formatter.close();
        return builder.toString();
    }

    /**
     * An odd-length string pads its last nibble with '0' on the right, so "ABC" gives {0xAB,
     * 0xC0}. Null or empty input gives null. A non-hex char makes parseInt throw
     * NumberFormatException.
     */
    public static byte[] fromHex(String hex) {
        if (!isEmpty(hex)) {
            int len = hex.length();
            int byteLen = len % 2 == 0 ? len / 2 : (len / 2) + 1;
            if (byteLen > 0) {
                byte[] buf = new byte[byteLen];
                for (int i = 0; i < byteLen; i++) {
                    int j = i * 2;
                    buf[i] = (byte) Integer.parseInt(hex.charAt(j) + (((j + 1) < len ? hex.charAt(j + 1) : '0') + ""), 16);
                }
                return buf;
            }
        }
        return null;
    }

    private static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
