/*
 * Runs the Wi-Fi mirror store, the user settings store and the Wi-Fi password store against the
 * database DatabaseManager opens on the Robolectric application. Store writes run on
 * ExecutorUtils, so the tests wait with drainDbQueue, or on a BlockingQueue that the store's
 * callback fills, before reading back; loadDevices and fetchUser deliver their results through
 * that callback.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.syveria.smartmirror.entity.AlarmEntity;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.entity.SleepEntity;
import com.syveria.smartmirror.entity.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.UserDataManager;
import app.core.WifiDeviceController;
import app.util.ExecutorUtils;

/**
 * The stores on the real schema (DatabaseHelper through DatabaseManager). The manifest's
 * MirrorApplication starts the controller, which is not built yet: a plain Application for now.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Before
    public void openDatabase() {
        // Points DatabaseManager at the Robolectric application before each test so the stores
        // below open their database there.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Queues a countdown behind the store writes already handed to ExecutorUtils and waits up to 5
     * s for it; the tests read afterwards, relying on those writes having run by then.
     */
    private static void drainDbQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorUtils.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void savedMirrorComesBackWithAreaAndLowPowerAndIsDeleted() throws Exception {
        WifiDeviceController controller = new WifiDeviceController();
        BlockingQueue<Object> loaded = new LinkedBlockingQueue<>();
        // loadDevices hands its device list to this callback; take() blocks until it arrives.
        controller.setCallback(loaded::add);
        LEDwifiAddress mirror = new LEDwifiAddress("WM-8J12", "Hall", "aa:bb:cc:00:11:22",
                InetAddress.getByName("127.0.0.1"), 21, 0, 1, null, 37, "V3.7.010520", "40", 0, 0);
        controller.updateDevice(mirror, false);   // unknown and not first: not stored
        drainDbQueue();
        controller.loadDevices();
        assertTrue(((List) loaded.take()).isEmpty());

        // Passing true stores the mirror this time; saveArea then updates the stored row.
        controller.updateDevice(mirror, true);
        controller.saveArea("aa:bb:cc:00:11:22", "Paris");
        drainDbQueue();
        ContentValues low = new ContentValues();
        low.put("low", 1);
        // Sets the low column of device_table directly for this MAC, then releases the handle
        // opened for the update.
        DatabaseManager.getInstance().openDatabase().update("device_table", low, "mac = ?", new String[] {"aa:bb:cc:00:11:22"});
        DatabaseManager.getInstance().release();

        controller.loadDevices();
        List devices = (List) loaded.take();
        assertEquals(1, devices.size());
        // Each field read back proves its column round-trips; lowpower 1 comes from the direct
        // update, not from updateDevice.
        LEDwifiAddress back = (LEDwifiAddress) devices.get(0);
        assertEquals("Hall", back.getName());
        assertEquals("Paris", back.getArea());
        assertEquals("127.0.0.1", back.getmInetAddress().getHostAddress());
        assertEquals(37, back.getVersion());
        assertEquals(1, back.getLowpower());
        assertEquals(0, back.getBleStatus());

        // After the delete, loading gives an empty list again.
        controller.deleteDevice(mirror);
        drainDbQueue();
        controller.loadDevices();
        assertTrue(((List) loaded.take()).isEmpty());
    }

    @Test
    public void userSettingsAlarmAndSleepRoundTripInOrder() throws Exception {
        UserDataManager store = new UserDataManager();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The store posts its results here; fetchUser's user is the third one taken below.
        store.setCallback(results::add);
        UserEntity user = new UserEntity();
        user.setMac("aa:bb:cc:00:11:22");
        user.setBrightness(55);
        user.setWeekLanguage(1);
        AlarmEntity alarm = new AlarmEntity();
        alarm.setMac("aa:bb:cc:00:11:22");
        alarm.setCycleWeek3(0x7f);
        user.setAlarm(alarm);
        SleepEntity sleep = new SleepEntity();
        sleep.setMac("aa:bb:cc:00:11:22");
        sleep.setStartH(22);
        sleep.setLight(20);
        user.setSleep(sleep);

        store.saveAllAsync(user);
        // Changed after saveAllAsync was queued; the later saveUserAsync writes 80 either way.
        user.setBrightness(80);
        store.saveUserAsync(user);   // queued after saveAll, so it lands last
        store.fetchUser("aa:bb:cc:00:11:22");
        // The first two results are dropped; the third, cast to UserEntity, is fetchUser's. Each
        // poll waits up to 5 s.
        results.poll(5, TimeUnit.SECONDS);
        results.poll(5, TimeUnit.SECONDS);
        UserEntity back = (UserEntity) results.poll(5, TimeUnit.SECONDS);
        assertEquals(80, back.getBrightness());
        assertEquals(1, back.getWeekLanguage());
        // Alarm and sleep went in only through saveAllAsync, so these asserts show fetchUser joins
        // them back onto the user.
        assertEquals(0x7f, back.getAlarm().getCycleWeek3());
        assertEquals(22, back.getSleep().getStartH());
        assertEquals(20, back.getSleep().getLight());
    }

    @Test
    public void wifiPasswordNeverStoredOptedOutSavedAndCleared() {
        WifiPasswordStore store = new WifiPasswordStore();
        // No entry gives null.
        assertNull(store.getPassword("00:11:22:33:44:55"));
        store.savePassword("00:11:22:33:44:55", "secret");
        assertEquals("secret", store.getPassword("00:11:22:33:44:55"));
        // An empty password is kept as empty, distinct from no entry.
        store.savePassword("00:11:22:33:44:55", "");
        assertEquals("", store.getPassword("00:11:22:33:44:55"));
        // Saving null removes the entry.
        store.savePassword("00:11:22:33:44:55", null);
        assertNull(store.getPassword("00:11:22:33:44:55"));
        store.savePassword(null, "secret");   // no location permission: no BSSID
        // A null BSSID stores nothing, so reading it back gives null.
        assertNull(store.getPassword(null));
    }
}
