package com.syveria.smartmirror.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.control.WifiBaseManager;
import com.syveria.smartmirror.entity.AlarmEntity;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.entity.SleepEntity;
import com.syveria.smartmirror.entity.UserEntity;
import com.syveria.smartmirror.udp.RequestDataType;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.DeviceManager;
import app.core.UserDataManager;
import app.core.WifiConnectListener;
import app.core.WifiDeviceController;
import mirror.MirrorStandIn;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import protocol.AddressParser;

/**
 * What the settings jobs start from: the stand-in mirror on 127.0.0.1, joined and named, saved with
 * the app's stored settings (equal to the mirror's), and made current as a tap on its page does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SavedMirror {
    final MirrorStandIn mirror = new MirrorStandIn();
    final DeviceSetupController ctl = DeviceSetupController.getInstance();
    LEDwifiAddress device;

    /** Starts the mirror (product, version) and opens its page; the app's stored user is user. */
    DeviceSettingsActivity open(String product, int version, UserEntity user) throws Exception {
        for (String key : new String[] {"discovery", "ap", "smartconfig", "multicast"}) {
            System.setProperty("smartmirror." + key + ".host", "127.0.0.1");
        }
        mirror.productName = product;
        mirror.version = version;
        mirror.setName("Hall");
        mirror.settings.area = "Paris(48.85,2.35)()".getBytes();
        mirror.start();
        device = AddressParser.parse(RequestDataType.TYPE_TEMP, mirror.hello());
        ctl.setState(0);
        ctl.addDevice(device);
        user.setMac(device.getmBSSID());
        user.setProduceName(product);
        user.setAlarm(new AlarmEntity());
        user.getAlarm().setMac(device.getmBSSID());
        user.getSleep().setMac(device.getmBSSID());
        new UserDataManager().saveAllAsync(user);
        DeviceManager.getInstance().setCurrentUser(null);
        ctl.setViewListener(new WifiConnectListener() {
            public void onDeviceListChanged() {}
            public void onDeviceFound(LEDwifiAddress found) {}
            public void onAppUpdateAvailable() {}
        });
        ctl.setCurrentDevice(device);
        await(() -> DeviceManager.getInstance().getCurrentUser() != null);
        return Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
    }

    /** The app's stored settings, equal to the stand-in's defaults. */
    static UserEntity user() {
        UserEntity user = new UserEntity();
        user.setKey_sound(1);
        user.setHour_24(1);
        user.setBrightness(50);
        SleepEntity sleep = new SleepEntity();
        sleep.setIsTurnon(0);
        sleep.setStartH(22);
        sleep.setEndH(7);
        sleep.setLight(20);
        user.setSleep(sleep);
        return user;
    }

    @After
    public void leave() throws InterruptedException {
        stopMirror();
        ctl.removeDevice(device);
        ctl.bindDeviceDetail(null, null);
        ctl.setUiCallback(null);
        ctl.setViewListener(null);
        ctl.setCurrentDeviceOnly(null);
        ctl.setVersionKnown(false);
        DeviceManager.getInstance().setCurrentUser(null);
        WifiBaseManager.getInstance().release();
    }

    void stopMirror() throws InterruptedException {
        mirror.stop();
        // Its receive threads free the UDP ports a moment after stop().
        await(() -> free(8408) && free(18266));
    }

    private static boolean free(int port) {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Polls (the main looper's clock kept in step) until done, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen the given one started, built and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps a row that reads the mirror's settings (36 or 41); opens its screen once the answer is applied. */
    <T extends Activity> T read(Activity from, int row) throws Exception {
        ctl.getCurrentDevice().setArea(null);
        from.findViewById(row).performClick();
        // The answer (16 or 22) carries the mirror's area: it is set again before the screens hear of it.
        await(() -> ctl.getCurrentDevice().getArea() != null);
        return next(from);
    }

    /** Taps the row while the mirror is away and opens its screen; the mirror then answers the resent read. */
    <T extends Activity> T late(Activity page, int row) throws Exception {
        stopMirror();
        page.findViewById(row).performClick();
        T screen = next(page);
        mirror.start();
        return screen;
    }

    /** Slides a switch on or off as a finger does. */
    static void slide(Activity screen, int id, boolean on) {
        View view = screen.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 999 : 0, 1, 0));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the finished child's result to the screen that started it. */
    static void back(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** What the app stores: its saved mirrors, and the user settings of this mirror. */
    static List<LEDwifiAddress> storedMirrors() throws InterruptedException {
        LinkedBlockingQueue<Object> out = new LinkedBlockingQueue<>();
        WifiDeviceController store = new WifiDeviceController();
        store.setCallback(out::add);
        app.util.ExecutorUtils.execute(store::loadDevices);
        return (List<LEDwifiAddress>) out.poll(5, TimeUnit.SECONDS);
    }

    UserEntity storedUser() throws InterruptedException {
        LinkedBlockingQueue<Object> out = new LinkedBlockingQueue<>();
        UserDataManager store = new UserDataManager();
        store.setCallback(out::add);
        store.fetchUser(device.getmBSSID());
        return (UserEntity) out.poll(5, TimeUnit.SECONDS);
    }
}
