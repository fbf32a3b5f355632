/*
 * Drives a saved mirror's device page through SavedMirror's helpers and checks each action in up
 * to three places: the screen, the mirror's state and the stored records. Rename goes through the
 * edit dialog and removal through the confirm screen. The firmware update starts from the prompt
 * shown for a mirror whose version is below mirror.targetVersion. Read-back is checked on screens
 * opened after the mirror's settings were changed.
 */
package com.syveria.smartmirror.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syveria.smartmirror.R;

import mirror.MirrorSettings;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The mirror's page: rename, remove, firmware update. */
public class DeviceSettingsActivityTest extends SavedMirror {

    @Test
    public void renameRefusesAnEmptyNameThenStoresShowsAndSendsItAndRemoveForgetsTheMirror() throws Exception {
        DeviceSettingsActivity page = open("8J11", 38, user());
        page.findViewById(R.id.titlebar_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edittext);
        // Whitespace-only text counts as empty: a toast appears and the dialog stays open for
        // another try.
        name.setText("  ");
        dialog.findViewById(R.id.edit_ok).performClick();
        assertEquals(page.getString(R.string.tip_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Bedroom");
        dialog.findViewById(R.id.edit_ok).performClick();
        assertEquals("Bedroom", ((TextView) page.findViewById(R.id.devicesettings_name)).getText().toString());
        await(() -> "Bedroom".equals(mirror.getName()));
        assertEquals("Bedroom", storedMirrors().get(0).getName());

        page.findViewById(R.id.remove).performClick();
        DeleteDeviceActivity delete = next(page);
        delete.findViewById(R.id.delete_confirm).performClick();
        await(delete::isFinishing);
        // Confirming removal finishes both the delete screen and the device page, and neither the
        // controller nor the store keeps the mirror.
        assertTrue(page.isFinishing());
        assertTrue(ctl.getDevices().isEmpty());
        assertTrue(storedMirrors().isEmpty());
    }

    @Test
    public void anOldMirrorIsPromptedFetchesTheFirmwareAndReportsProgressUntilItRunsTheTarget() throws Exception {
        // A mirror opened at version 37 with target 39 is the case that raises the update prompt.
        mirror.targetVersion = 39;
        DeviceSettingsActivity page = open("8J12", 37, user());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.update_ok).performClick();
        View ring = ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        // Progress strictly between 0 and 100 shows the ring was updated mid-transfer, not only at
        // the end.
        await(() -> progress(ring) > 0 && progress(ring) < 100);
        // Version 39 is shown as V3.9.010520, the same form as V3.7.010520 for 37.
        await(() -> "V3.9.010520".equals(((TextView) page.findViewById(R.id.version)).getText().toString()));
        assertTrue(mirror.firmwareBytes > 0);
        assertEquals(39, mirror.version);
        assertEquals(39, ctl.getCurrentDevice().getVersion());
        // After the update the page shows the tip_device_connect_app toast.
        assertEquals(page.getString(R.string.tip_device_connect_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsReadBackFromTheMirrorRefreshTheOpenScreens() throws Exception {
        DeviceSettingsActivity page = open("8J11", 38, user());
        MirrorSettings set = mirror.settings;
        set.brightness = 86;
        set.weekLanguage = 1;
        set.startH = 23;
        set.startM = 30;
        set.server = 2;
        BaseSettingsActivity base = late(page, R.id.app_update);
        await(() -> text(base, R.id.brightness_text).equals(base.getString(R.string.brightness_high)));
        assertEquals(base.getString(R.string.week_language_alternative), text(base, R.id.week_language_text));
        SleepModeActivity sleep = late(page, R.id.sleep_mode);
        await(() -> text(sleep, R.id.sleep_close_time).equals("23:30"));
        // Only the part before the parenthesis, Oslo, is expected on the weather screen.
        set.area = "Oslo(59.91,10.75)()".getBytes();
        WeatherSettingsActivity weather = late(page, R.id.weather);
        await(() -> text(weather, R.id.tv_area).equals("Oslo"));
        // Server value 2 is shown with the oidc_server label.
        assertEquals(weather.getString(R.string.oidc_server), text(weather, R.id.tv_server));
    }

    private static int progress(View ring) {
        // Reads the ring's progress field by reflection.
        return ReflectionHelpers.getField(ring, "progress");
    }
}
