package com.syveria.smartmirror.control;

import static org.junit.Assert.assertEquals;


import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;


import app.ble.BleJobTest;
import mirror.MirrorStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.AddressParser;
import protocol.CommandEncoder;

/** The controller's setup states (0 idle, 1 configuring, 2 naming, 3 created) and its naming retries. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {
    private final MirrorStandIn mirror = new MirrorStandIn();
    private final DeviceSetupController ctl = DeviceSetupController.getInstance();

    @Before
    public void mirrorThatDoesNotAnswerItsName() throws Exception {
        for (String key : new String[]{"discovery", "smartconfig"}) {
            System.setProperty("smartmirror." + key + ".host", "127.0.0.1");
        }
        mirror.noNameReply = true;
        mirror.start();
        WifiInforModel home = new WifiInforModel();
        home.ssid = "Home";
        home.pwd = "homepass1";
        home.bssid = "11:22:33:44:55:66";
        ctl.setWifiInfo(home);
    }

    @After
    public void stop() {
        ctl.stopConfig();
        ctl.stopDeviceSearch();
        ctl.setCurrentDeviceOnly(null);
        mirror.stop();
        WifiBaseManager.getInstance().release();
    }

    @Test
    public void unansweredNameIsResentTwentyTimesThenSetupStartsOver() throws Exception {
        ctl.startSmartType(SmartType.BROCAST_ONLY_TYPE);
        assertEquals(1, ctl.getState());
        BleJobTest.await(() -> ctl.getState() == 2);
        LEDwifiAddress found = AddressParser.parse(RequestDataType.TYPE_NEW_DEVICE, mirror.hello());

        // Each unanswered name (status 15 from WifiBaseManager) resends it; a retry keeps naming.
        for (int i = 0; i < 20; i++) {
            ctl.handleStatus(found, (byte) 15);
        }
        ctl.retrySmartType(SmartType.BROCAST_ONLY_TYPE);
        assertEquals(2, ctl.getState());
        ctl.handleStatus(found, (byte) 15);
        assertEquals(1, ctl.getState());

        // The new run finds the mirror again and names it; with the pending send dropped, only the
        // controller's resend can reach the mirror, and this time it answers.
        BleJobTest.await(() -> ctl.getState() == 2);
        WifiBaseManager.getInstance().release();
        mirror.noNameReply = false;
        ctl.handleStatus(found, (byte) 15);
        BleJobTest.await(() -> ctl.getState() == 3 && "WiseMirror-1122".equals(mirror.getName()));

        // Once setup is stopped, a late name reply creates no mirror.
        ctl.stopConfig();
        assertEquals(0, ctl.getState());
        int known = ctl.getDevices().size();
        LEDwifiAddress late = AddressParser.parse(RequestDataType.TYPE_NEW_DEVICE, "aa:bb:cc:00:99:99,127.0.0.1,WM-8J12");
        ctl.handleData(late, CommandEncoder.encodePacket(15, 0, new byte[]{37, 1, 5, 20}));
        assertEquals(known, ctl.getDevices().size());
        assertEquals(0, ctl.getState());
    }
}
