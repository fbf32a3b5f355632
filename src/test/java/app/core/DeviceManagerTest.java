/*
 * Feeds DeviceManager status frames built with CommandEncoder and checks what they write into the
 * current user and into the current device's area. current() makes the parsed device current and
 * gives the manager a user on its MAC with roll screen 1 and server 3, so each assert shows which
 * fields a frame replaced; reset() clears both singletons again. Per the asserts, a frame that
 * overstates its area length still applies its other fields but keeps the old area, while a
 * truncated frame changes nothing.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.entity.UserEntity;
import com.syveria.smartmirror.udp.RequestDataType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.AddressParser;
import protocol.CommandEncoder;

/** The mirror's Wi-Fi answers 16 (its settings) and 22 (its weather settings) as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * A singleton, so the user set in current() is cleared in reset() to keep the tests apart.
     */
    private final DeviceManager manager = DeviceManager.getInstance();
    /**
     * Its MAC becomes the current user's in current(), which makes frames about this device the
     * ones the manager applies.
     */
    private final LEDwifiAddress device = AddressParser.parse(RequestDataType.TYPE_TEMP, "aa:bb:cc:00:11:22,127.0.0.1,8J11,Hall,38");

    @Before
    public void current() {
        DeviceSetupController.getInstance().setCurrentDeviceOnly(device);
        UserEntity user = new UserEntity();
        user.setMac(device.getmBSSID());
        user.setRollScreen(1);
        user.setServer(3);
        manager.setCurrentUser(user);
    }

    @After
    public void reset() {
        DeviceSetupController.getInstance().setCurrentDeviceOnly(null);
        manager.setCurrentUser(null);
    }

    /** A frame whose payload is head, then [lenHi, lenLo] and the area text; extra lengthens the stated length. */
    private static byte[] frame(int cmd, byte[] head, String area, int extra) {
        byte[] text = area.getBytes(StandardCharsets.UTF_8);
        byte[] p = Arrays.copyOf(head, head.length + 2 + text.length);
        // Only the low length byte is written; the high one stays 0 from copyOf. "Oslo()" with
        // extra 3 states 9 while only 6 bytes follow.
        p[head.length + 1] = (byte) (text.length + extra);
        System.arraycopy(text, 0, p, head.length + 2, text.length);
        return CommandEncoder.encodePacket(cmd, 0, p);
    }

    @Test
    public void settings16FillUserAlarmsAndSleepKeepWeatherAndSkipABadAreaOrAShortFrame() {
        byte[] head = new byte[30];
        // Per the first assert, bits 0 to 5 read key sound, 24 h, day/month, unit, always bright
        // and week language: 0x2B is 101011 in binary, giving 1, 1, 0, 1, 0, 1.
        head[0] = 0x2B;   // key sound, 24 h, unit, week language
        head[1] = 70;
        byte[] alarm3 = {1, 7, 45, 0x7f};
        System.arraycopy(alarm3, 0, head, 12, 4);
        byte[] sleep = {1, 23, 30, 6, 15, 10};
        System.arraycopy(sleep, 0, head, 24, 6);
        // Source 0 here; the BLE settings test passes 1 with a longer head.
        manager.parseDeviceStatus(device, frame(16, head, "Oslo+Fjord(59.9,10.7)()", 0), 0);
        UserEntity user = manager.getCurrentUser();
        assertEquals("110101", "" + user.getKey_sound() + user.getHour_24() + user.getDay_month() + user.getUnit()
                + user.getAlways_bright() + user.getWeekLanguage());
        assertEquals(70, user.getBrightness());
        assertEquals("7:45:127", user.getAlarm().getHour3() + ":" + user.getAlarm().getMin3() + ":" + user.getAlarm().getCycleWeek3());
        assertEquals("1 23:30 6:15 10 1", user.getSleep().getIsTurnon() + " " + user.getSleep().getStartH() + ":"
                + user.getSleep().getStartM() + " " + user.getSleep().getEndH() + ":" + user.getSleep().getEndM() + " "
                + user.getSleep().getLight() + " " + user.getSleep().getTimeType());
        // Roll screen and server keep the values current() set, as this frame does not replace
        // them.
        assertEquals("13", "" + user.getRollScreen() + user.getServer());
        // Per the assert, the plus becomes a space and the parenthesised parts are dropped from
        // the stored area.
        assertEquals("Oslo Fjord", device.getArea());

        head[1] = 30;
        // The stated area length runs 3 past the text: brightness still updates, the area does
        // not.
        manager.parseDeviceStatus(device, frame(16, head, "Bergen()", 3), 0);
        assertEquals(30, manager.getCurrentUser().getBrightness());
        assertEquals("Oslo Fjord", device.getArea());
        UserEntity before = manager.getCurrentUser();
        // Cut to 35 bytes, the frame is skipped whole, so not even a new user object is made.
        manager.parseDeviceStatus(device, Arrays.copyOf(frame(16, head, "", 0), 35), 0);
        assertSame(before, manager.getCurrentUser());
    }

    @Test
    public void bleSettingsReplaceTheRollScreenTodayWeatherAndServer() {
        byte[] head = new byte[34];
        head[30] = 2;     // today weather, no roll screen
        head[31] = 5;     // weather server
        // With source 1 the parser also reads head[30] and head[31], which the 30-byte head of the
        // first test never reached.
        manager.parseDeviceStatus(device, frame(16, head, "Oslo()", 0), 1);
        UserEntity user = manager.getCurrentUser();
        assertEquals("015", "" + user.getRollScreen() + user.getTodayWeather() + user.getServer());
    }

    @Test
    public void weather22AppliesToItsOwnMirrorOnlyAndSkipsABadAreaOrAShortFrame() {
        LEDwifiAddress other = AddressParser.parse(RequestDataType.TYPE_TEMP, "aa:bb:cc:00:33:44,127.0.0.1,8J11");
        // This MAC differs from the user's, so the frame changes nothing and setup's 1, 0, 3
        // remain.
        manager.updateUserFromPacket(other, frame(22, new byte[] {2, 2, 0, 0}, "Bergen()", 0));
        UserEntity user = manager.getCurrentUser();
        assertEquals("103", "" + user.getRollScreen() + user.getTodayWeather() + user.getServer());

        manager.updateUserFromPacket(device, frame(22, new byte[] {2, 2, 0, 0}, "Bergen(60.4,5.3)()", 0));
        assertEquals("012", "" + user.getRollScreen() + user.getTodayWeather() + user.getServer());
        assertEquals("Bergen", device.getArea());

        // Bad area length again: the leading bytes still set roll screen, today weather and server
        // 255; only the area stays Bergen.
        manager.updateUserFromPacket(device, frame(22, new byte[] {1, (byte) 255, 0, 0}, "Oslo()", 3));
        assertEquals("10255", "" + user.getRollScreen() + user.getTodayWeather() + user.getServer());
        assertEquals("Bergen", device.getArea());
        // Cut to 11 bytes, the whole frame is skipped, so the server stays 255 rather than
        // becoming 1.
        manager.updateUserFromPacket(device, Arrays.copyOf(frame(22, new byte[] {0, 1, 0, 0}, "", 0), 11));
        assertEquals(255, user.getServer());
    }
}
