package mirror;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the mirror device (part of MirrorStandIn): the settings the mirror stores. The app's
 * setter commands change them, and the payloads of replies 16 and 22 are built from them
 * (layouts as the app reads them).
 */
public class MirrorSettings {
    public int keySound = 1, hour24 = 1, dayMonth = 0, unit = 0, alwaysBright = 0, weekLanguage = 0;
    public int brightness = 50, brightnessDuration = 0, timeDate = 0;
    /** Five alarms of (on, hour, min, weekday mask). No Wi-Fi command sets them. */
    public final byte[] alarms = new byte[20];
    public int sleepOn = 0, startH = 22, startM = 0, endH = 7, endM = 0, light = 20;
    public int rollScreen = 0, todayWeather = 0, server = 0;
    /** The area bytes as the app sent them in cmd 11 (URL-encoded "City(lat,lon)(...)"). */
    public byte[] area = new byte[0];

    /**
     * Stores the payload of setter cmd (the frame's cmd byte) and returns the field(s) it changed; null if
     * cmd is no setter or p is short.
     */
    synchronized String apply(int cmd, byte[] p) {
        int need = cmd == 13 ? 4 : cmd == 11 || cmd == 48 ? 2 : 1;
        if (p.length < need) {
            return null;
        }
        int v = p[0] & 255;
        switch (cmd) {
            case 1: keySound = v; return "keySound " + v;
            case 2: hour24 = v; return "hour24 " + v;
            case 3: dayMonth = v; return "dayMonth " + v;
            case 4: unit = v; return "unit " + v;
            case 6: brightness = v; return "brightness " + v;
            case 11:
                int n = v << 8 | (p[1] & 255);
                area = Arrays.copyOfRange(p, 2, 2 + Math.min(n, p.length - 2));
                return "area " + new String(area, StandardCharsets.UTF_8);
            case 12: sleepOn = v; return "sleepOn " + v;
            case 13: startH = v; startM = p[1] & 255; endH = p[2] & 255; endM = p[3] & 255;
                return "startH " + startH + ", startM " + startM + ", endH " + endH + ", endM " + endM;
            case 14: light = v; return "light " + v;
            case 48: rollScreen = v & 1; todayWeather = v >> 1 & 1; server = p[1] & 255;
                return "rollScreen " + rollScreen + ", todayWeather " + todayWeather + ", server " + server;
            case 49: weekLanguage = v; return "weekLanguage " + v;
            default: return null;
        }
    }

    /** Reply 16: flags, brightness, duration, time/date, alarms, sleep, then [lenHi,lenLo] + area. */
    synchronized byte[] payload16() {
        byte[] p = new byte[32 + area.length];
        p[0] = (byte) (bit(keySound, 0) | bit(hour24, 1) | bit(dayMonth, 2) | bit(unit, 3)
                | bit(alwaysBright, 4) | bit(weekLanguage, 5));
        p[1] = (byte) brightness;
        p[2] = (byte) brightnessDuration;
        p[3] = (byte) timeDate;
        System.arraycopy(alarms, 0, p, 4, 20);
        int[] sleep = {sleepOn, startH, startM, endH, endM, light};
        for (int i = 0; i < 6; i++) {
            p[24 + i] = (byte) sleep[i];
        }
        putArea(p, 30);
        return p;
    }

    /** Reply 22: [roll|today<<1, server, 0, 0] as cmd 48 set them, then [lenHi,lenLo] + area. */
    synchronized byte[] payload22() {
        byte[] p = new byte[6 + area.length];
        p[0] = (byte) (bit(rollScreen, 0) | bit(todayWeather, 1));
        p[1] = (byte) server;
        putArea(p, 4);
        return p;
    }

    private void putArea(byte[] p, int at) {
        p[at] = (byte) (area.length >> 8);
        p[at + 1] = (byte) area.length;
        System.arraycopy(area, 0, p, at + 2, area.length);
    }

    private static int bit(int value, int at) {
        return value != 0 ? 1 << at : 0;
    }
}
