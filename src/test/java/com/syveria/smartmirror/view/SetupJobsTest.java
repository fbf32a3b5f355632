/*
 * Drives the add-a-mirror flows end to end under Robolectric, with every test starting from a
 * phone that has location and Bluetooth permissions granted, a GPS fix at 48.85, 2.35 and a
 * connected Wi-Fi named Home. Tests open screens, tap views and take the next started activity to
 * follow the navigation from page to page. They wait on background work through SavedMirror.await,
 * which polls while moving the main looper clock forward. The DeviceSetupController singleton
 * carries the Wi-Fi details and the current device across screens, so tests that begin mid-flow
 * set it directly, and the After hook stops its work and the mirror so no test leaks into the
 * next.
 */
package com.syveria.smartmirror.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syveria.smartmirror.R;
import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;
import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.LEDwifiAddress;

import app.ble.api.BleFacade;
import app.database.DeviceDao;
import app.database.WifiPasswordStore;
import app.ble.MirrorGattPeer;
import mirror.MirrorStandIn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Adding a mirror: the Wi-Fi page, smart config, BLE, AP mode, and the failure and retry pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetupJobsTest.ParisGeocoder.class)
public class SetupJobsTest {
    /**
     * BSSID of the phone's home Wi-Fi; the smart config test expects the mirror to receive this
     * same value.
     */
    static final String BSSID = "11:22:33:44:55:66";
    /**
     * The name each setup test waits for on the mirror, in the saved devices and, after smart
     * config, on the main screen.
     */
    static final String NAME = "WiseMirror-1122";
    private Application app;
    /**
     * Only some tests start it, but stopSetup stops it after every test.
     */
    private final MirrorStandIn mirror = new MirrorStandIn();

    /** The platform's reverse geocoder (no network here): every place is in Paris. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Paris");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void phoneOnHomeWifi() {
        // Points the four setup hosts at loopback before any screen is built, so traffic the app
        // sends through these properties reaches the local mirror.
        for (String key : new String[]{"discovery", "ap", "smartconfig", "multicast"}) {
            System.setProperty("smartmirror." + key + ".host", "127.0.0.1");
        }
        app = RuntimeEnvironment.getApplication();
        // With these granted, the screens need not prompt; the permission test denies single
        // permissions again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        // These coordinates and the Paris geocoder match the area text the smart config test waits
        // for on the mirror.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        joinWifi("Home", BSSID);
        // Setup starts from the main screen, which leaves no mirror selected.
        DeviceSetupController.getInstance().setCurrentDeviceOnly(null);
    }

    @After
    public void stopSetup() {
        // The controller is a singleton, so whatever one test leaves running or selected would
        // otherwise carry into the next test.
        DeviceSetupController ctl = DeviceSetupController.getInstance();
        ctl.stopConfig();
        ctl.stopDeviceSearch();
        ctl.stopRequests();
        ctl.setCurrentDeviceOnly(null);
        System.setProperty("smartmirror.multicast.host", "127.0.0.1");
        BleFacade.getInstance().stopScan();
        // Runs callbacks already posted to the main looper before the mirror goes away.
        shadowOf(Looper.getMainLooper()).idle();
        mirror.stop();
    }

    /**
     * Fakes a connected Wi-Fi: WifiManager reports the SSID and BSSID, ConnectivityManager reports
     * TYPE_WIFI as CONNECTED. AP mode tests pass the mirror's name and MAC so the phone appears to
     * be on the mirror's hotspot.
     */
    void joinWifi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setFrequency(2437);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    static Intent started(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the queue, so each start can be taken
        // only once; if nothing was started, the getComponent call throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Building from the started intent keeps any extras the previous screen put in it.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    static TextView dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads from the latest dialog only, so callers must look before another dialog opens.
        return (TextView) dialog.getWindow().findViewById(id);
    }

    /**
     * A password saved for the BSSID fills the field; an emptied password brings a warning, and
     * confirming it still moves to mode selection.
     */
    @Test
    public void wifiPageRemembersThePasswordAndWarnsWhenItIsEmpty() {
        WifiPasswordStore store = new WifiPasswordStore();
        store.savePassword(BSSID, "secret123");
        SmartSettingsActivity page = Robolectric.buildActivity(SmartSettingsActivity.class).setup().get();
        EditText password = page.findViewById(R.id.et_password);
        assertEquals("Home", ((TextView) page.findViewById(R.id.tv_ssid)).getText().toString());
        assertEquals("secret123", password.getText().toString());

        page.findViewById(R.id.ib_eye).performClick();
        password.setText("");
        page.findViewById(R.id.bt_connect).performClick();
        assertEquals(app.getString(R.string.warn), dialogView(R.id.tv_dialog_title).getText().toString());
        assertEquals(app.getString(R.string.tip_password), dialogView(R.id.tv_submessage).getText().toString());
        dialogView(R.id.tv_ok).performClick();

        // Confirming the warning is what starts the mode selection screen.
        started(page, SelectSmartModeActivity.class);
        // The stored password is overwritten with the empty one, and the controller's Wi-Fi
        // details hold the SSID with "12345678" as the password.
        assertEquals("", store.getPassword(BSSID));
        assertEquals("12345678", DeviceSetupController.getInstance().getWifiInfo().pwd);
        assertEquals("Home", DeviceSetupController.getInstance().getWifiInfo().ssid);
    }

    /** Answers the page's last permission request as the system does when the request is interrupted. */
    static void interrupt(Activity page) {
        // Empty permission and result arrays are what an interrupted request delivers; the page
        // must treat them as a denial.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, new String[0], new int[0]);
    }

    /**
     * Two rounds, location first and then Bluetooth scan. In each, once the request is
     * interrupted, tapping the action view opens the app's details settings instead of asking
     * again.
     */
    @Test
    public void interruptedPermissionRequestsCountAsDenials() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SmartSettingsActivity page = Robolectric.buildActivity(SmartSettingsActivity.class).setup().get();
        // With location denied, the page shows its explanation dialog right after setup;
        // confirming it makes the request that is then interrupted.
        dialogView(R.id.tv_ok).performClick();
        interrupt(page);
        page.findViewById(R.id.tv_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        page = Robolectric.buildActivity(SmartSettingsActivity.class).setup().get();
        // With location granted, the dialog only comes after the action view is tapped.
        page.findViewById(R.id.tv_action).performClick();
        dialogView(R.id.tv_ok).performClick();
        interrupt(page);
        page.findViewById(R.id.tv_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    static boolean shows(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so text on a hidden page does
        // not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        // Depth-first over the children; the loop never runs for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static boolean saved(String mac, String name) {
        // Reads the device table directly, casting each entry to LEDwifiAddress; the MAC and the
        // name must both match, so a saved mirror that has not been named does not count.
        for (Object o : new DeviceDao().getDevices()) {
            LEDwifiAddress device = (LEDwifiAddress) o;
            if (device.getmBSSID().equals(mac) && name.equals(device.getName())) return true;
        }
        return false;
    }

    /**
     * The typed password goes through smart config to the mirror; the mirror is then named, given
     * an area and saved, and the flow ends on the main screen listing it.
     */
    @Test
    public void smartConfigHandsTheWifiToTheMirrorWhichIsNamedAndListed() throws Exception {
        mirror.start();
        SmartSettingsActivity page = Robolectric.buildActivity(SmartSettingsActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_password)).setText("homepass1");
        page.findViewById(R.id.bt_connect).performClick();
        SelectSmartModeActivity select = next(page, SelectSmartModeActivity.class);

        DeviceSetupController ctl = DeviceSetupController.getInstance();
        // Waits for controller state 3 and for the name to reach the mirror.
        SavedMirror.await(() -> ctl.getState() == 3 && NAME.equals(mirror.getName()));
        assertEquals("Home", mirror.getSsid());
        assertEquals("homepass1", mirror.getPwd());
        assertEquals(BSSID, mirror.getBssid());
        // Beyond the place text built from the fix, the area must go on with "[", which the app
        // appends.
        SavedMirror.await(() -> new String(mirror.settings.area, StandardCharsets.UTF_8).startsWith("Paris(48.85,2.35)()["));
        SavedMirror.await(() -> saved(mirror.mac, NAME));

        // Peeks rather than takes, so next can still consume the intent; the page starts its next
        // screen only after some delay.
        SavedMirror.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        WaitingSettingsActivity waiting = next(select, WaitingSettingsActivity.class);
        SavedMirror.await(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        Main2Activity main = next(waiting, Main2Activity.class);
        assertTrue(shows(main.getWindow().getDecorView(), NAME));
    }

    WifiInforModel homeWifi() {
        // Sets the controller's Wi-Fi details as if the Wi-Fi page had been passed, and returns
        // the same object so tests can read the configType the screens change.
        WifiInforModel home = new WifiInforModel();
        home.ssid = "Home";
        home.pwd = "homepass1";
        home.bssid = BSSID;
        DeviceSetupController.getInstance().setWifiInfo(home);
        return home;
    }

    @Test
    public void bleHandsTheWifiToAnUnconfiguredMirrorThenFindsItOnWifi() throws Exception {
        // The mirror hears no smart config here: it takes the Wi-Fi over BLE only.
        System.setProperty("smartmirror.multicast.host", "127.0.0.2");
        mirror.start();
        homeWifi();
        // A phone with Bluetooth LE on: the app's start-up BLE init runs again, as the Application
        // started before the test could switch Bluetooth on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Enabling the adapter after start-up does nothing by itself; the init has to run again to
        // see it.
        BleFacade.getInstance().initialize(app, null);
        // Only the screen's side effects matter: the test next waits for a scan callback to be
        // registered.
        Robolectric.buildActivity(SelectSmartModeActivity.class).setup();

        // The scan finds the mirror: "WISE", flags 0 (not configured), product 9, 23 degrees, 40 %.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Waits for a registered scan callback before reporting the result.
        SavedMirror.await(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:00:11:22");
        shadowOf(device).setName("WISE");
        byte[] adv = MirrorGattPeer.advertisement(device.getAddress(), false);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            // Every registered callback gets the same result, at an RSSI of -60.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, 0));
        }
        // Waits until the app opens a GATT connection to the found device.
        SavedMirror.await(() -> !shadowOf(device).getBluetoothGatts().isEmpty());

        // Each 20-byte packet [seq, total, offset, data] is answered with its [seq, total, offset].
        String[] json = {null};
        // The callback writes the assembled JSON into a one-element array, since the lambda cannot
        // assign a local.
        MirrorGattPeer peer = new MirrorGattPeer(shadowOf(device).getBluetoothGatts().get(0), device.getAddress(), j -> json[0] = j);
        SavedMirror.await(() -> {
            // Answers on each poll until the whole JSON has arrived.
            peer.answer();
            return json[0] != null;
        });
        JSONObject credentials = new JSONObject(json[0]);
        assertEquals("Home", credentials.getString("ssid"));
        assertEquals("homepass1", credentials.getString("pwd"));

        // The mirror joins the home Wi-Fi; 4 s after its answer the app looks for it there.
        mirror.join(credentials.getString("ssid"), credentials.getString("pwd"));
        // Advancing the looper covers the delay in one step instead of sleeping for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        DeviceSetupController ctl = DeviceSetupController.getInstance();
        SavedMirror.await(() -> ctl.getState() == 3 && NAME.equals(mirror.getName()));
        SavedMirror.await(() -> saved(mirror.mac, NAME));
    }

    /**
     * The phone is on the mirror's hotspot, so the other-mode screen moves on to the waiting page
     * at once and sends the Wi-Fi details through the hotspot.
     */
    @Test
    public void apModeSendsTheWifiOverTheMirrorsHotspot() throws Exception {
        mirror.start();
        WifiInforModel home = homeWifi();
        DeviceSetupController ctl = DeviceSetupController.getInstance();
        joinWifi(NAME, mirror.mac);
        OtherModeActivity other = Robolectric.buildActivity(OtherModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        started(other, WaitingSettingsActivity.class);
        // A configType of 1 marks that AP mode was chosen; the error page test relies on it.
        assertEquals(1, home.configType);

        SavedMirror.await(() -> ctl.getState() == 3 && NAME.equals(mirror.getName()));
        assertEquals("Home", mirror.getSsid());
        assertEquals("homepass1", mirror.getPwd());
        SavedMirror.await(() -> saved(mirror.mac, NAME));
    }

    @Test
    public void waitingPageStopsItsProgressWhenDestroyed() throws Exception {
        homeWifi();
        ActivityController<WaitingSettingsActivity> waiting = Robolectric.buildActivity(WaitingSettingsActivity.class).setup();
        View ring = waiting.get().findViewById(R.id.progress_bar);
        waiting.pause().stop().destroy();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) ReflectionHelpers.getField(ring, "progress"));
    }

    @Test
    public void apModeSendsAgainWhenTheHotspotClosesBeforeItsReply() throws Exception {
        homeWifi();
        joinWifi(NAME, mirror.mac);
        int[] heard = {0};
        // Takes port 8408 on loopback in place of the mirror; closing it at the end of the try
        // makes accept throw, which ends the thread.
        try (ServerSocket hotspot = new ServerSocket(8408, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = hotspot.accept()) {
                            s.getInputStream().read(new byte[256]);
                            heard[0]++;
                        }   // closed with no reply: the app reads the end of the stream
                    }
                } catch (IOException e) {
                    // the hotspot is closed
                }
            }).start();
            OtherModeActivity other = Robolectric.buildActivity(OtherModeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            started(other, WaitingSettingsActivity.class);
            // Two connections mean the app sent the Wi-Fi details again after the first one closed
            // without a reply.
            SavedMirror.await(() -> heard[0] >= 2);
        }
    }

    /** Opens the screen, taps the view and gives the name of the screen it starts. */
    static String tap(Class<? extends Activity> screen, int id) {
        // Each call builds a fresh screen, so one tap never affects the next.
        Activity shown = Robolectric.buildActivity(screen).setup().get();
        shown.findViewById(id).performClick();
        // The greedy pattern strips everything up to the last dot, leaving the simple class name.
        return shadowOf(shown).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void errorPageRetriesTheSameModeOrOffersTheOther() {
        WifiInforModel wifi = homeWifi();
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals(app.getString(R.string.tip_setup_failed), ((TextView) error.findViewById(R.id.tip)).getText().toString());
        assertEquals("SmartSettingsActivity", tap(ErrorActivity.class, R.id.btn_retry));
        assertEquals("ApModeActivity", tap(ErrorActivity.class, R.id.btn_retry_mode));
        assertEquals("Main2Activity", tap(ErrorActivity.class, R.id.titlebar_left));
        assertEquals("OtherModeActivity", tap(ApModeActivity.class, R.id.S));
        assertEquals("ErrorActivity", tap(ApModeActivity.class, R.id.k));

        // Switches the held details to AP mode, which changes both the tip and the targets of the
        // retry buttons.
        wifi.configType = 1;
        error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals(app.getString(R.string.checking_network_instead), ((TextView) error.findViewById(R.id.tip)).getText().toString());
        assertEquals("WaitingSettingsActivity", tap(ErrorActivity.class, R.id.btn_retry));
        assertEquals("EzModeActivity", tap(ErrorActivity.class, R.id.btn_retry_mode));
        assertEquals("ErrorActivity", tap(EzModeActivity.class, R.id.titlebar_back));
        assertEquals("WaitingSettingsActivity", tap(EzModeActivity.class, R.id.ok));
        // By the end of the taps on the EZ page, configType has been set back to 0.
        assertEquals(0, wifi.configType);

        // No Wi-Fi details held, as the page's tip allows: retry starts at the Wi-Fi page, the other mode is AP.
        DeviceSetupController.getInstance().setWifiInfo(null);
        assertEquals("SmartSettingsActivity", tap(ErrorActivity.class, R.id.btn_retry));
        assertEquals("ApModeActivity", tap(ErrorActivity.class, R.id.btn_retry_mode));
    }
}
