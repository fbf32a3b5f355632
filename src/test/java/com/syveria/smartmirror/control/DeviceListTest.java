/*
 * Drives the controller's device list through the same calls the pollers make, then reads each
 * mirror back by MAC. Every test starts and ends with an empty list, because all tests share the
 * one controller instance. A mirror missing from a discovery list, or whose heartbeat goes
 * unanswered, moves through wifi statuses 2, 3 and 4. On the fourth miss it drops to 0, its
 * temperature becomes 1000 and its humidity null. A heartbeat reply or a discovery hit keeps it at
 * status 1.
 */
package com.syveria.smartmirror.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.ExecutorUtils;

import protocol.AddressParser;
import protocol.CommandEncoder;

/**
 * The controller's mirror list between polls: discovery lists (onTempList), heartbeat replies
 * (handleData, cmd 18) and heartbeats left unanswered (handleStatus 18), as the pollers hand them on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * getInstance gives every test the same controller, so mirrors left in it would carry into the
     * next test unless forgetMirrors clears them.
     */
    private final DeviceSetupController controller = DeviceSetupController.getInstance();

    @Before
    @After
    public void forgetMirrors() throws InterruptedException {
        controller.setViewListener(null);
        // Iterates a copy so that removing mirrors while looping cannot disturb the iteration.
        for (LEDwifiAddress saved : new ArrayList<LEDwifiAddress>(controller.getDevices())) {
            controller.removeDevice(saved);
        }
        // the list's DB writes run on the DB thread: let them end inside this test
        CountDownLatch done = new CountDownLatch(1);
        ExecutorUtils.execute(done::countDown);
        // Fails within five seconds if the queued task never runs, rather than hanging the suite
        // on a stuck DB thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private LEDwifiAddress online(String mac, String name) throws Exception {
        LEDwifiAddress mirror = new LEDwifiAddress("WM-8J12", name, mac, InetAddress.getByName("127.0.0.1"), 70, 1, 1,
                null, 37, "V3.7.010520", "45", 0, 0);
        controller.addDevice(mirror);
        return mirror;
    }

    /**
     * Linear search by MAC over the controller's list; returns null when the mirror is no longer
     * listed.
     */
    private LEDwifiAddress listed(String mac) {
        for (Object device : controller.getDevices()) {
            if (((LEDwifiAddress) device).getmBSSID().equals(mac)) return (LEDwifiAddress) device;
        }
        return null;
    }

    /**
     * Builds a cmd 18 heartbeat reply: payload byte 0 is the temperature, byte 1 its unit, byte 6
     * the humidity. Values over 127 wrap to negative bytes in the cast, so humidity 150 goes out
     * as 0x96, and the test expects it to show as "99".
     */
    private static byte[] report(int temp, int unit, int humidity) {
        return CommandEncoder.encodePacket(18, 0, new byte[]{(byte) temp, (byte) unit, 37, 1, 5, 20, (byte) humidity,
                0, 4, 'H', 'a', 'l', 'l'});
    }

    @Test
    public void discoveredMirrorsStayOnlineAndTheOthersGoOfflineOnTheFourthMiss() throws Exception {
        online("aa:bb:cc:00:11:22", "Hall");
        online("aa:bb:cc:00:33:44", "Bath");
        // Only Bath is in each discovery list, so Hall's status goes 2, 3, 4 over polls 1 to 3 and
        // 0 on poll 4, when its temperature turns from 70 to 1000.
        for (int poll = 1; poll <= 4; poll++) {
            controller.onTempList(List.of(AddressParser.parse(RequestDataType.TYPE_TEMP, "aa:bb:cc:00:33:44,127.0.0.1,WM-2K02")));
            LEDwifiAddress bath = listed("aa:bb:cc:00:33:44"), hall = listed("aa:bb:cc:00:11:22");
            assertEquals(1, bath.getWifiStatus());
            // The discovery text carries no name, yet the saved name Bath is kept.
            assertEquals("Bath", bath.getName());
            assertEquals(poll < 4 ? poll + 1 : 0, hall.getWifiStatus());
            assertEquals(poll < 4 ? 70 : 1000, hall.getTemp());
        }
        assertNull(listed("aa:bb:cc:00:11:22").getHumidity());
    }

    @Test
    public void heartbeatRepliesKeepAMirrorFreshAndUnansweredOnesAgeItOffline() throws Exception {
        LEDwifiAddress hall = online("aa:bb:cc:00:11:22", "Hall");
        // Temperature 77, unit 1, humidity 150. The empty poll after it must still leave the
        // mirror online, because the reply counts as contact.
        controller.handleData(hall, report(77, 1, 150));
        controller.onTempList(List.of());
        assertEquals(1, listed(hall.getmBSSID()).getWifiStatus());
        assertEquals(77, listed(hall.getmBSSID()).getTemp());
        assertEquals("99", listed(hall.getmBSSID()).getHumidity());
        // 120 is out of the -100..100 range of unit 1: the reading in the list stays.
        controller.handleData(hall, report(120, 1, 40));
        controller.onTempList(List.of());
        assertEquals(77, listed(hall.getmBSSID()).getTemp());
        assertEquals("40", listed(hall.getmBSSID()).getHumidity());
        // Each unanswered heartbeat (status 18) ages the mirror exactly like a missed discovery:
        // 2, 3, 4, then 0 with temperature 1000 on the fourth round.
        for (int round = 1; round <= 4; round++) {
            controller.handleStatus(hall, (byte) 18);
            controller.onTempList(List.of());
            assertEquals(round < 4 ? round + 1 : 0, listed(hall.getmBSSID()).getWifiStatus());
        }
        assertEquals(1000, listed(hall.getmBSSID()).getTemp());
    }
}
