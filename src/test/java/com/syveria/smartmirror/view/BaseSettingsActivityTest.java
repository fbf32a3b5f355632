/*
 * Each test opens a saved mirror's general settings page from its device page and changes a
 * setting through the UI. It then waits until the mirror's MirrorSettings holds the new value and
 * checks the stored user record. The last test instead opens the page with no current user and
 * waits for the mirror's own values to fill it.
 */
package com.syveria.smartmirror.view;

import static org.junit.Assert.assertEquals;

import com.syveria.smartmirror.R;
import com.syveria.smartmirror.entity.UserEntity;

import app.core.DeviceManager;
import mirror.MirrorSettings;
import org.junit.Test;
import org.robolectric.Robolectric;

/** General settings, brightness and week language: each stored, sent to the mirror and shown. */
public class BaseSettingsActivityTest extends SavedMirror {

    @Test
    public void keyToneClockDateAndUnitSwitchesAreStoredAndSent() throws Exception {
        BaseSettingsActivity screen = read(open("8J11", 38, user()), R.id.app_update);
        slide(screen, R.id.switch_key_sound, false);
        slide(screen, R.id.switch_hour_24, false);
        slide(screen, R.id.switch_day_month, true);
        slide(screen, R.id.switch_unit, true);
        MirrorSettings set = mirror.settings;
        await(() -> set.keySound == 0 && set.hour24 == 0 && set.dayMonth == 1 && set.unit == 1);
        UserEntity stored = storedUser();
        // Key sound, 24-hour clock, day-month order and unit must read back as 0, 0, 1 and 1 after
        // the four slides.
        assertEquals("0011", "" + stored.getKey_sound() + stored.getHour_24() + stored.getDay_month() + stored.getUnit());
    }

    @Test
    public void brightnessIsStoredSentAndShown() throws Exception {
        BaseSettingsActivity settings = read(open("8J11", 38, user()), R.id.app_update);
        BrightnessActivity screen = read(settings, R.id.item_brightness);
        screen.findViewById(R.id.radio_brightness_high).performClick();
        screen.findViewById(R.id.title_back).performClick();
        back(screen, settings);
        assertEquals(settings.getString(R.string.brightness_high), text(settings, R.id.brightness_text));
        // The high brightness choice is sent as level 86 and shown with the brightness_high label.
        await(() -> mirror.settings.brightness == 86);
        assertEquals(86, storedUser().getBrightness());
    }

    @Test
    public void weekLanguageIsStoredSentAndShown() throws Exception {
        BaseSettingsActivity settings = read(open("8J11", 38, user()), R.id.app_update);
        WeekLanguageActivity screen = read(settings, R.id.item_week_language);
        // language_one is sent as week language 1 and shown with the week_language_alternative
        // label.
        screen.findViewById(R.id.language_one).performClick();
        screen.findViewById(R.id.back).performClick();
        back(screen, settings);
        assertEquals(settings.getString(R.string.week_language_alternative), text(settings, R.id.week_language_text));
        await(() -> mirror.settings.weekLanguage == 1);
        assertEquals(1, storedUser().getWeekLanguage());
    }

    @Test
    public void generalSettingsOpenBeforeTheMirrorsSettingsAreKnownAndFillWhenItAnswers() throws Exception {
        DeviceSettingsActivity page = open("8J11", 38, user());
        // With no current user the page has no local values, so the brightness label can only come
        // from the mirror's answer, 86, which shows as high.
        DeviceManager.getInstance().setCurrentUser(null);
        mirror.settings.brightness = 86;
        BaseSettingsActivity screen = late(page, R.id.app_update);
        await(() -> screen.getString(R.string.brightness_high).equals(text(screen, R.id.brightness_text)));

        // The brightness screen opened without a current user still sends the picked level.
        DeviceManager.getInstance().setCurrentUser(null);
        // Built with no intent, so picking medium (level 50) must reach the mirror even without a
        // current user.
        BrightnessActivity brightness = Robolectric.buildActivity(BrightnessActivity.class).setup().get();
        brightness.findViewById(R.id.radio_brightness_medium).performClick();
        await(() -> mirror.settings.brightness == 50);
    }
}
