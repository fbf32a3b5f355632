package com.syveria.smartmirror.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syveria.smartmirror.MirrorApplication;
import com.syveria.smartmirror.R;
import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.customview.SlidingMenu.SlidingMenu;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.tools.PermissionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.PermissionManager;
import app.core.WifiDeviceController;
import app.util.ExecutorUtils;
import mirror.MirrorStandIn;
import mirror.VersionService;

/**
 * The launcher screen: first-run consent, the one-time prompts, privacy pages, the side menu and the
 * mirror list, with the stand-in mirror on 127.0.0.1 where the list talks to a mirror.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * prefs and controller are process-wide singletons, so their state carries over between tests
     * unless reset here.
     */
    private final PermissionManager prefs = PermissionManager.getInstance();
    private final DeviceSetupController controller = DeviceSetupController.getInstance();
    /**
     * Set only by the tests that start them; the cleanup checks for null before stopping.
     */
    private MirrorStandIn mirror;
    private VersionService versions;

    @Before
    public void freshStart() throws Exception {
        for (String key : new String[]{"discovery", "ap", "smartconfig", "multicast"}) {
            System.setProperty("smartmirror." + key + ".host", "127.0.0.1");
        }
        // Running the cleanup first as well clears mirrors another test class may have left saved.
        forgetMirrors();
        // The controller outlives each test's Application: drop the receiver it registered on an
        // earlier one and register it on this one, as a process start does.
        java.lang.reflect.Field receiver = DeviceSetupController.class.getDeclaredField("wifiChangeReceiver");
        receiver.setAccessible(true);
        receiver.set(controller, null);
        controller.registerWifiChange();
    }

    @After
    public void forgetMirrors() throws InterruptedException {
        if (mirror != null) mirror.stop();
        if (versions != null) versions.stop();
        System.clearProperty("smartmirror.version.url");
        for (LEDwifiAddress saved : new ArrayList<LEDwifiAddress>(controller.getDevices())) {
            controller.removeDevice(saved);
        }
        // Resets the version and pending-device flags so this test's values cannot reach the next
        // test.
        controller.setVersionKnown(false);
        controller.setPendingDevice(null);
        drainDb();
    }

    /**
     * Queues a task behind pending DB work and waits up to 5 s for it to run, so records are
     * written before the next step.
     */
    private static void drainDb() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorUtils.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static Main2Activity start() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // Robolectric's main looper is paused, so idleFor runs the tasks due in the next 300 ms of
        // simulated time, delayed dialogs included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets the app's threads run until the condition holds on the main thread (at most 10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 100 ms sleep plus idling, about 10 s, before the final assert
        // reports failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Object screen, int id) {
        // Accepts a dialog or an activity, so prompts and screens are read the same way.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void tap(Object screen, int id) {
        (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id)).performClick();
        idle();
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Takes the intent the activity last started, checks its target class and builds that
        // activity from it, so its extras are kept.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A mirror the app has set up: online with a reading, or offline without one. */
    private LEDwifiAddress saveMirror(boolean online) throws InterruptedException {
        // Online mirrors get temperature 70, humidity "45" and status 1; offline ones get 1000 and
        // null, the values the list gives a mirror that went offline.
        LEDwifiAddress hall = new LEDwifiAddress("WM-8J12", "Hall", "aa:bb:cc:00:11:22", null, online ? 70 : 1000, 1,
                online ? 1 : 0, null, 37, "V3.7.010520", online ? "45" : null, 0, 0);
        controller.addDevice(hall);
        drainDb();
        return hall;
    }

    @Test
    public void consentAgreeIsStoredAndDeclineEndsTheApp() {
        start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.privacy_dialog_title), text(consent, R.id.tv_alert_title));
        // Agreeing stores the flag, and the second start must show no new dialog.
        tap(consent, R.id.tv_alert_confirm);
        assertTrue(prefs.isPrivacyAccepted(app));
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        prefs.setPrivacyAccepted(app, false);
        Main2Activity main = start();
        SecurityManager before = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        // System.exit must not end the test JVM, so this manager records the status and throws.
        // checkPermission is left empty so that every other check passes, restoring the previous
        // manager included.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_cancel).performClick();
        } catch (SecurityException expected) {
            // the exit the app asked for, held back so the test JVM goes on
        } finally {
            System.setSecurityManager(before);
        }
        // Exactly one exit, with status 0; the activity is finishing and consent is still not
        // stored.
        assertEquals(List.of(0), exits);
        assertTrue(main.isFinishing());
        assertFalse(prefs.isPrivacyAccepted(app));
    }

    @Test
    public void promptsWithASavedMirrorComeOnceEachInOrder() throws Exception {
        prefs.setPrivacyAccepted(app, true);
        saveMirror(false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        // With the GPS provider off, the expected order is location, GPS off, Bluetooth
        // permission, Bluetooth off; each prompt is cancelled before the next is read.
        for (int tip : new int[]{R.string.tip_location_permission, R.string.tip_gps_off,
                R.string.tip_bluetooth_permission, R.string.tip_bluetooth_off}) {
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals(app.getString(tip), text(prompt, R.id.tv_alert_message));
            tap(prompt, R.id.tv_alert_cancel);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (PermissionType type : new PermissionType[]{PermissionType.TYPE_PERMISSION_LOCATION,
                PermissionType.TYPE_PERMISSION_GPS, PermissionType.TYPE_PERMISSION_BLE, PermissionType.TYPE_STATE_BLE}) {
            // Each cancelled prompt is still recorded as requested, and the restart below must
            // show none of them again.
            assertTrue(type.name(), prefs.isPermissionRequested(app, type));
        }
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void keysOtherThanBackKeepTheirDefaultHandling() {
        Main2Activity main = start();
        // onKeyDown must return false for volume up, leaving that key to default handling.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void privacyAndAgreementPagesFromTheConsentLinksAndTheMenu() {
        Main2Activity main = start();
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_message);
        Spanned links = (Spanned) body.getText();
        // The consent text holds two clickable spans. The first opens the agreement page, whose
        // URL has an agreementType= parameter; the second opens the privacy page, whose URL lacks
        // it.
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        int[] titles = {R.string.agreement_title, R.string.privacy_title};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(body);
            PrivacyActivity page = opened(main, PrivacyActivity.class);
            assertEquals(app.getString(titles[i]), text(page, R.id.privacy_title_text));
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals(i == 0, url.contains("agreementType="));
            tap(page, R.id.close_button);
            assertTrue(page.isFinishing());
        }
        for (int row : new int[]{R.id.menu_terms, R.id.menu_policy}) {
            tap(main, row);
            // The page title must equal the text of the menu row that opened it.
            assertEquals(text(main, row), text(opened(main, PrivacyActivity.class), R.id.privacy_title_text));
        }
    }

    @Test
    public void sideMenuUnitSwitchFeedbackAndUpdateBadge() throws Exception {
        prefs.setPrivacyAccepted(app, true);
        // A local version service whose URL is placed in smartmirror.version.url before the
        // activity starts.
        versions = new VersionService("1.1", 0);
        versions.start();
        System.setProperty("smartmirror.version.url", versions.url());
        Main2Activity main = start();
        tap(main, R.id.ib_head_left);
        View unit = main.findViewById(R.id.switch_unit);
        View menu = unit;
        while (!(menu instanceof SlidingMenu)) menu = (View) menu.getParent();
        assertTrue(((SlidingMenu) menu).isMenuShowing());
        // A touch down and up at (1,1) toggles the unit switch, after which the stored app unit
        // must be 0.
        unit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        unit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, prefs.getAppUnit(app));
        tap(main, R.id.menu_feedback);
        opened(main, AppProblemActivity.class);

        // The rate item and the badged menu icon appear after the version answer arrives, so the
        // test waits for them.
        await(() -> main.findViewById(R.id.ib_menu_rate).getVisibility() == View.VISIBLE);
        ImageButton head = main.findViewById(R.id.ib_head_left);
        assertEquals(R.drawable.ic_head_menu_badge, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savedMirrorsComeBackAsTabsAfterARestart() throws Exception {
        WifiDeviceController store = new WifiDeviceController();
        for (String name : new String[]{"Hall", "Bath"}) {
            // The MAC ends in the name's length and first letter: Hall gives aa:bb:cc:00:11:4H and
            // Bath gives aa:bb:cc:00:11:4B, so the two records differ.
            store.updateDevice(new LEDwifiAddress("WM-8J12", name, "aa:bb:cc:00:11:" + name.length() + name.charAt(0),
                    null, 21, 0, 1, null, 37, "V3.7.010520", "40", 0, 0), true);
        }
        drainDb();
        ((MirrorApplication) app).onCreate(); // the next process start
        ViewPager pages = start().findViewById(R.id.vp_condition_pages);
        // Two saved records give two tabs, in either order.
        assertEquals(2, pages.getAdapter().getCount());
        List<String> titles = List.of(pages.getAdapter().getPageTitle(0).toString(), pages.getAdapter().getPageTitle(1).toString());
        assertTrue(titles.toString(), titles.containsAll(List.of("Hall", "Bath")));
    }

    @Test
    public void liveReadingsFromTheMirrorShowOnItsPage() throws Exception {
        mirror = new MirrorStandIn();
        mirror.setName("Hall");
        mirror.start();
        saveMirror(false);
        prefs.setPrivacyAccepted(app, true);
        Main2Activity main = start();
        // The offline mirror shows "--" until a live reading arrives as 70℉ and 45%.
        assertEquals("--", text(main, R.id.device_temp));
        await(() -> text(main, R.id.device_temp).equals("70℉") && text(main, R.id.device_humidity).equals("45%"));
        assertEquals("Wi-Fi", text(main, R.id.device_state));
    }

    @Test
    public void wifiLostMarksTheMirrorsOffline() throws Exception {
        saveMirror(true);
        prefs.setPrivacyAccepted(app, true);
        Main2Activity main = start();
        assertEquals("Wi-Fi", text(main, R.id.device_state));
        // Marks Wi-Fi disconnected in the connectivity shadow, then broadcasts the change to the
        // receiver registered in freshStart.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(app.getString(R.string.wifiNotConnected), text(main, R.id.device_state));
        assertEquals("--", text(main, R.id.device_temp));
    }

    @Test
    public void aTapOnAMirrorPageOpensItsSettings() throws Exception {
        saveMirror(true);
        prefs.setPrivacyAccepted(app, true);
        Main2Activity main = start();
        // Tapping the mirror's page must open DeviceSettingsActivity showing that mirror's name.
        tap(main, R.id.device_page);
        DeviceSettingsActivity settings = opened(main, DeviceSettingsActivity.class);
        assertEquals("Hall", text(settings, R.id.devicesettings_name));
    }
}
