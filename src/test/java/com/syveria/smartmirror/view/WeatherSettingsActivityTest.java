/*
 * Tests the weather screens: the roll-screen switch, the weather source picker and the area
 * picker. The area comes either from a typed city search or from the phone's current location. The
 * Places shadow registered in @Config replaces geocoding, so both area routes resolve to one known
 * place. The @After step clears the fix and callback that LocationHelper keeps between tests. Each
 * pick is checked on screen, in the mirror's settings and in the stored mirror list, and
 * pickedOslo holds the checks both area routes share.
 */
package com.syveria.smartmirror.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syveria.smartmirror.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.DeviceManager;
import location.LocationHelper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Weather source and roll screen, and the area picked by city search or by the current location. */
@Config(shadows = WeatherSettingsActivityTest.Places.class)
public class WeatherSettingsActivityTest extends SavedMirror {

    /** The platform's geocoder knows one place. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * One locality with fixed coordinates; the area sent to the mirror carries them as
         * Oslo(59.91,10.75).
         */
        private static List<Address> oslo() {
            Address oslo = new Address(Locale.ROOT);
            oslo.setLocality("Oslo");
            oslo.setLatitude(59.91);
            oslo.setLongitude(10.75);
            return Collections.singletonList(oslo);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Matches any prefix of Oslo, so partial text typed in the search field still finds
            // it; any other name gives no result.
            return "Oslo".startsWith(name) ? oslo() : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Exact double comparison holds because the location test's fix uses these same
            // literals.
            return latitude == 59.91 && longitude == 10.75 ? oslo() : Collections.emptyList();
        }
    }

    @After
    public void forgetTheFix() {
        // The helper keeps the last fix for the setup path; other jobs start without one.
        ReflectionHelpers.setField(LocationHelper.getInstance(), "city", null);
        LocationHelper.getInstance().clearCallback();
    }

    @Test
    public void rollScreenAndWeatherSourceAreSentAndShown() throws Exception {
        WeatherSettingsActivity settings = read(open("8J11", 38, user()), R.id.weather);
        // The switch alone sends cmd 48 with the roll bit set; the await checks it arrived before
        // the source is changed.
        slide(settings, R.id.sw_rollscreen, true);
        await(() -> mirror.settings.rollScreen == 1);
        WeatherSourceActivity source = read(settings, R.id.ll_server);
        // The six_three option arrives on the mirror as server 2 and is shown with the oidc_server
        // label.
        source.findViewById(R.id.six_three).performClick();
        source.findViewById(R.id.back).performClick();
        back(source, settings);
        assertEquals(settings.getString(R.string.oidc_server), text(settings, R.id.tv_server));
        // Roll screen must still be 1: cmd 48 sets the roll flag and the server together, so the
        // source change has to carry the earlier switch value.
        await(() -> mirror.settings.server == 2 && mirror.settings.rollScreen == 1);
    }

    @Test
    public void rollScreenAndThreeSourcePickerWorkWithoutStoredSettings() throws Exception {
        // A 2K02 mirror with the current user removed, so the screens have no stored settings to
        // start from.
        DeviceSettingsActivity page = open("2K02", 38, user());
        DeviceManager.getInstance().setCurrentUser(null);
        page.findViewById(R.id.weather).performClick();
        WeatherSettingsActivity settings = next(page);
        slide(settings, R.id.sw_rollscreen, true);
        settings.findViewById(R.id.ll_server).performClick();
        WeatherSourceActivity source = next(settings);
        source.findViewById(R.id.five_two).performClick();
        source.findViewById(R.id.back).performClick();
        back(source, settings);
        assertEquals(settings.getString(R.string.oidc_server), text(settings, R.id.tv_server));
    }

    @Test
    public void areaFoundByCitySearchIsSentStoredAndShown() throws Exception {
        WeatherSettingsActivity settings = read(open("8J11", 38, user()), R.id.weather);
        settings.findViewById(R.id.ll_weather).performClick();
        AreaSettingsActivity area = next(settings);
        ((TextView) area.findViewById(R.id.Y)).setText("Osl");
        ListView rows = area.findViewById(R.id.J0);
        // The list can fill later than the text change, so wait until it has exactly one row.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("Oslo", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        rows.performItemClick(null, 0, 0);
        pickedOslo(area, settings);
    }

    @Test
    public void areaOfTheCurrentLocationIsSentStoredAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission grants, an enabled network provider and a known last fix give the
        // location route a position that the Places shadow turns back into Oslo.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        WeatherSettingsActivity settings = read(open("8J11", 38, user()), R.id.weather);
        settings.findViewById(R.id.ll_weather).performClick();
        AreaSettingsActivity area = next(settings);
        // This row shows the located city only once the reverse lookup has come back.
        await(() -> text(area, R.id.F).equals("Oslo"));
        area.findViewById(R.id.F).performClick();
        pickedOslo(area, settings);
    }

    private void pickedOslo(AreaSettingsActivity area, WeatherSettingsActivity settings) throws Exception {
        back(area, settings);
        assertEquals("Oslo", text(settings, R.id.tv_area));
        // The mirror keeps the area bytes as sent: city, then the coordinates in brackets, then a
        // further bracketed part not checked here.
        await(() -> new String(mirror.settings.area).startsWith("Oslo(59.91,10.75)("));
        // The first stored mirror keeps only the city name.
        assertEquals("Oslo", storedMirrors().get(0).getArea());
    }
}
