/*
 * Turns a raw byte record into a fixed 22-slot string array. parseFrame pipes the bytes through
 * toHexWithSpaces, then splitFrame, which cuts the hex into length-prefixed segments. mapFields
 * then places each segment's data in a slot chosen by its type byte. Slots with no matching
 * segment stay null. stateName is separate and turns a BluetoothAdapter state code into text.
 */
package ble.codec;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;

public abstract class FrameParser {
    /**
     * Each byte is masked with 255 so negative bytes do not sign-extend. A zero is added when
     * needed so every byte shows as two digits. Every byte is followed by a space, the last one
     * too. Example: {0x0A, 0xFF} gives "0A FF ". Null or empty input gives null.
     */
    public static String toHexWithSpaces(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() < 2) {
                    buffer.append("0");
                }
                buffer.append(hex + " ");
            }
            return buffer.toString().toUpperCase();
        }
        return null;
    }

    /**
     * The four adapter states map to their name plus numeric value. Any other code gives the fixed
     * unknown text.
     */
    public static String stateName(int state) {
        String name;
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                name = "STATE_OFF:10";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                name = "STATE_TURNING_ON:11";
                break;
            case BluetoothAdapter.STATE_ON:
                name = "STATE_ON:12";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                name = "STATE_TURNING_OFF:13";
                break;
            default:
                name = "Unkown Le State.";
                break;
        }
        return name;
    }

    public static String[] parseFrame(byte[] bytes) {
        return mapFields(splitFrame(toHexWithSpaces(bytes)));
    }

    // Each segment starts with its length byte; index points at the segment's last element.
    public static ArrayList splitFrame(String frame) {
        ArrayList frames = new ArrayList();
        ArrayList current = new ArrayList();
        // split drops trailing empty strings, so the space after the last byte does not add an
        // empty part.
        String[] parts = frame.split(" ");
        // Trace: "02 01 06 03 FF AA BB" starts with index 2, so [02,01,06] closes at i=2. At i=3
        // the index becomes 2+3+1=6, so [03,FF,AA,BB] closes at i=6. Bytes after the last complete
        // segment stay in current and are dropped.
        int index = Integer.parseInt(parts[0], 16);
        boolean started = false;
        for (int i = 0; i < parts.length; i++) {
            if (started) {
                // The next segment's length byte sits at i, so that segment ends at i plus its
                // length. A length of 0 ends the segment at its own length byte, making a
                // one-element segment.
                index = index + Integer.parseInt(parts[i], 16) + 1;
                started = false;
            }
            if (i == index) {
                current.add(parts[i]);
                frames.add(current);
                current = new ArrayList();
                started = true;
            } else {
                current.add(parts[i]);
            }
        }
        return frames;
    }

    /**
     * Element 0 of a segment is its length and element 1 its type. Only elements 2 onward are
     * data, so segments with no type byte are skipped. A later segment whose type maps to the same
     * slot overwrites the earlier one.
     */
    public static String[] mapFields(ArrayList segments) {
        String[] targetArray = new String[22];
        for (int i = 0; i < segments.size(); i++) {
            if (((ArrayList) segments.get(i)).size() > 1) {
                int j;
                int fieldType = Integer.parseInt((String) ((ArrayList) segments.get(i)).get(1), 16);
                switch (fieldType) {
                    case 1:
                        fieldType = 7;
                        break;
                    case 2:
                        fieldType = 1;
                        break;
                    case 3:
                        fieldType = 12;
                        break;
                    case 4:
                        fieldType = 13;
                        break;
                    case 5:
                        fieldType = 14;
                        break;
                    case 6:
                        fieldType = 0;
                        break;
                    case 7:
                        fieldType = 15;
                        break;
                    case 8:
                        fieldType = 16;
                        break;
                    case 9:
                        fieldType = 2;
                        break;
                    case 10:
                        fieldType = 4;
                        break;
                    // Types 13 to 22, 25 and 255 are mapped here. Every other type, including 11,
                    // 12, 23 and 24, becomes -1 and is skipped.
                    default:
                        switch (fieldType) {
                            case 13:
                                fieldType = 17;
                                break;
                            case 14:
                                fieldType = 18;
                                break;
                            case 15:
                                fieldType = 19;
                                break;
                            case 16:
                                fieldType = 20;
                                break;
                            case 17:
                                fieldType = 21;
                                break;
                            case 18:
                                fieldType = 8;
                                break;
                            case 19:
                                fieldType = 9;
                                break;
                            case 20:
                                fieldType = 10;
                                break;
                            case 21:
                                fieldType = 11;
                                break;
                            case 22:
                                fieldType = 5;
                                break;
                            case 25:
                                fieldType = 6;
                                break;
                            case 255:
                                fieldType = 3;
                                break;
                            default:
                                fieldType = -1;
                                break;
                        }
                }
                if (fieldType != -1) {
                    StringBuilder buffer = new StringBuilder();
                    // Slot 0 (type 6) is written with the data bytes in reverse order. A dash
                    // follows the elements at 8, 10, 12 and 14. With 16 data bytes this gives
                    // groups of 8, 4, 4, 4 and 12 hex digits.
                    if (fieldType == 0) {
                        j = ((ArrayList) segments.get(i)).size() - 1;
                        while (j >= 2) {
                            buffer.append((String) ((ArrayList) segments.get(i)).get(j));
                            if (j == 8 || j == 10 || j == 12 || j == 14) {
                                buffer.append("-");
                            }
                            j--;
                        }
                    } else {
                        j = 2;
                        while (j < ((ArrayList) segments.get(i)).size()) {
                            buffer.append((String) ((ArrayList) segments.get(i)).get(j));
                            j++;
                        }
                    }
                    // Only slot 2 (type 9) is decoded from hex into text. Every other slot keeps
                    // the concatenated hex digits.
                    if (fieldType == 2) {
                        targetArray[fieldType] = hexToText(buffer.toString());
                    } else {
                        targetArray[fieldType] = buffer.toString();
                    }
                }
            }
        }
        return targetArray;
    }

    /**
     * Reads the hex two digits at a time. A pair that fails to parse leaves a 0 byte, and an odd
     * last digit is ignored. Malformed UTF-8 is replaced by the decoder rather than thrown, so the
     * fallback to the hex input is reached only if the charset lookup fails.
     */
    public static String hexToText(String hex) {
        int outLength = hex.length() / 2;
        byte[] bytes = new byte[outLength];
        int i = 0;
        while (i < outLength) {
            try {
                bytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16) & 255);
            } catch (Exception e) {
            }
            i++;
        }
        try {
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            return hex;
        }
    }
}
