/*
 * Drives the sleep mode screens under Robolectric against a running mirror. For each change it
 * checks three things: the mirror's settings, the stored user's sleep part, and what the screen
 * shows or hands back. Each test opens the device page for product code 8J11 at version 38 and
 * changes one thing. It then waits with await, because the mirror applies commands only after a
 * delay. Two tests take the mirror down before a screen opens and start it again later, so the
 * screens must handle settings that arrive late.
 */
package com.syveria.smartmirror.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syveria.smartmirror.R;
import com.syveria.smartmirror.customview.wheelview.WheelView;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.entity.SleepEntity;

import app.core.DeviceManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Sleep mode on/off, its times and its light level: each sent to the mirror and stored. */
public class SleepModeActivityTest extends SavedMirror {

    @Test
    public void sleepSwitchIsStoredAndSent() throws Exception {
        SleepModeActivity screen = read(open("8J11", 38, user()), R.id.sleep_mode);
        slide(screen, R.id.switch_sleep_mode, true);
        await(() -> mirror.settings.sleepOn == 1);
        assertEquals(1, storedUser().getSleep().getIsTurnon());
    }

    @Test
    public void sleepStartPickedOnTheWheelIsSentStoredAndShown() throws Exception {
        SleepModeActivity mode = read(open("8J11", 38, user()), R.id.sleep_mode);
        SleepTimeActivity time = read(mode, R.id.sleep_close_time);
        View wheel = time.findViewById(R.id.time_two_start_layout).findViewById(R.id.hour_view);
        // The touch point lies one item height below the wheel's middle, so the tap lands on the
        // row after the selected one; with the default start hour of 22 this picks 23, as the
        // later asserts expect.
        float below = wheel.getHeight() / 2f + (int) ReflectionHelpers.getField(wheel, "itemHeight");
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, below, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, below, 0));
        // Clicking the title's right icon is what makes the pick take effect; the checks that
        // follow rely on it.
        time.findViewById(R.id.title_righticon).performClick();
        back(time, mode);
        assertEquals("23:00", text(mode, R.id.sleep_close_time));
        // The end hour stays at its default of 7, so only the start changed.
        await(() -> mirror.settings.startH == 23 && mirror.settings.endH == 7);
        assertEquals(23, storedUser().getSleep().getStartH());
    }

    @Test
    public void sleepLightLevelIsSentStoredAndHandedBack() throws Exception {
        SleepModeActivity mode = read(open("8J11", 38, user()), R.id.sleep_mode);
        mode.findViewById(R.id.sleep_light).performClick();
        LightActivity light = next(mode);
        light.findViewById(R.id.rb_light_high).performClick();
        // The high light option arrives on the mirror as 30, up from the default 20.
        await(() -> mirror.settings.light == 30);
        assertEquals(30, storedUser().getSleep().getLight());
        light.findViewById(R.id.ib_head_back).performClick();
        back(light, mode);
        mode.findViewById(R.id.title_bar_back).performClick();
        // Leaving the sleep screen sets its result intent, and the light picked on the light
        // screen must be inside the Entity it hands back under "mode".
        Entity<SleepEntity> handed = (Entity<SleepEntity>) shadowOf(mode).getResultIntent().getSerializableExtra("mode");
        assertEquals(30, handed.getVar().getLight());
    }

    @Test
    public void sleepSwitchOpenedBeforeTheMirrorsSettingsAreKnownStillReachesTheMirror() throws Exception {
        open("8J11", 38, user());
        // With no current user, the page has no stored settings to show until the mirror answers.
        DeviceManager.getInstance().setCurrentUser(null);
        DeviceSettingsActivity page = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
        // With the mirror down, the switch command can reach the mirror only once it is back; the
        // later await shows it was kept and sent, and that the times read back show the 22:00
        // default.
        stopMirror();
        page.findViewById(R.id.sleep_mode).performClick();
        SleepModeActivity mode = next(page);
        slide(mode, R.id.switch_sleep_mode, true);
        mirror.start();
        await(() -> mirror.settings.sleepOn == 1 && text(mode, R.id.sleep_close_time).equals("22:00"));
        mode.findViewById(R.id.title_bar_back).performClick();
        back(mode, page);
    }

    @Test
    public void sleepTimesReadBackWhileTheWheelsAreOpenKeepTheirLayout() throws Exception {
        SleepModeActivity mode = read(open("8J11", 38, user()), R.id.sleep_mode);
        stopMirror();
        // Changed while the mirror is down, so the time screen opens before these values arrive:
        // 12-hour display and a start hour of 23.
        mirror.settings.hour24 = 0;
        mirror.settings.startH = 23;
        mode.findViewById(R.id.sleep_close_time).performClick();
        SleepTimeActivity time = next(mode);
        mirror.start();
        WheelView hour = time.findViewById(R.id.time_two_start_layout).findViewById(R.id.hour_view);
        // The hour wheel must land on item 23 once the read-back arrives, even though the mirror
        // now reports hour24 as 0.
        await(() -> hour.getCurrentItem() == 23);
        time.findViewById(R.id.title_righticon).performClick();
        Entity<SleepEntity> saved = (Entity<SleepEntity>) shadowOf(time).getResultIntent().getSerializableExtra("time");
        // After the mirror reported hour24 as 0, the saved entity's time type must be 1.
        assertEquals(1, saved.getVar().getTimeType());
        await(() -> mirror.settings.startH == 23);
    }

    @Test
    public void sleepLightIsSentWhenTheStoredSettingsHaveNoSleepPart() throws Exception {
        SleepModeActivity mode = read(open("8J11", 38, user()), R.id.sleep_mode);
        // The sleep part is removed after the screen opened, so the light command must still go
        // out with nothing stored to update.
        DeviceManager.getInstance().getCurrentUser().setSleep(null);
        mode.findViewById(R.id.sleep_light).performClick();
        LightActivity light = next(mode);
        light.findViewById(R.id.rb_light_high).performClick();
        await(() -> mirror.settings.light == 30);
    }
}
