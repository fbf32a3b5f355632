package location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syveria.smartmirror.control.DeviceSetupController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.util.ExecutorUtils;

/**
 * The phone's location as a city (one fix from the platform's LocationManager, reverse-geocoded by
 * its Geocoder), city search by name, and the newest app version from the version service whose
 * address is the system property smartmirror.version.url.
 */
public class LocationHelper {
	private static final LocationHelper instance = new LocationHelper();
	private static final long FIX_TIMEOUT_MS = 30000L;
	private static final int PAGE_SIZE = 10;

	private volatile String city;
	private volatile double latitude;
	private volatile double longitude;
	private volatile LocationCallback callback;

	public interface LocationCallback {
		void onLocation(String city, double latitude, double longitude);

		void onFailed();
	}

	public static LocationHelper getInstance() {
		return instance;
	}

	/** The city of the last fix, or null before one. */
	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public void clearCallback() {
		callback = null;
	}

	public boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Takes the last known fix, or waits up to 30 s for one, then reports its city to the callback
	 * from a pool thread: onLocation, or onFailed without a fix, permission or city.
	 */
	@SuppressLint("MissingPermission")
	public void startLocating(Context context) {
		final Context appContext = context.getApplicationContext();
		final LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				geocode(appContext, last);
				return;
			}
			final Handler handler = new Handler(Looper.getMainLooper());
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					handler.removeCallbacksAndMessages(null);
					geocode(appContext, location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			handler.postDelayed(() -> {
				manager.removeUpdates(listener);
				notifyFailed();
			}, FIX_TIMEOUT_MS);
		} catch (Exception e) {
			// SecurityException without the location permission, IllegalArgumentException without
			// the provider
			e.printStackTrace();
			notifyFailed();
		}
	}

	private void geocode(Context context, Location location) {
		ExecutorUtils.runOnCachedPool(() -> {
			String found = null;
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					found = cityOf(addresses.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(found)) {
				notifyFailed();
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			city = found;
			LocationCallback cb = callback;
			if (cb != null) {
				cb.onLocation(found, location.getLatitude(), location.getLongitude());
			}
		});
	}

	private void notifyFailed() {
		LocationCallback cb = callback;
		if (cb != null) {
			cb.onFailed();
		}
	}

	private static String cityOf(Address address) {
		if (!TextUtils.isEmpty(address.getLocality())) {
			return address.getLocality();
		}
		if (!TextUtils.isEmpty(address.getSubAdminArea())) {
			return address.getSubAdminArea();
		}
		return !TextUtils.isEmpty(address.getAdminArea()) ? address.getAdminArea() : address.getFeatureName();
	}

	/**
	 * Blocking. Places named like query, in language lang, ten per page, as maps of "city",
	 * "latitude", "longitude" and "woeid" (always "": the Geocoder has no such id). Empty when
	 * nothing matches or the Geocoder fails.
	 */
	public List searchCities(String query, String lang, int page) {
		List cities = new ArrayList();
		Context context = DeviceSetupController.getInstance().getContext();
		if (context == null || TextUtils.isEmpty(query)) {
			return cities;
		}
		try {
			Locale locale = TextUtils.isEmpty(lang) ? Locale.getDefault() : Locale.forLanguageTag(lang);
			List<Address> addresses = new Geocoder(context, locale).getFromLocationName(query, (page + 1) * PAGE_SIZE);
			for (int i = page * PAGE_SIZE; addresses != null && i < addresses.size(); i++) {
				Address address = addresses.get(i);
				String name = cityOf(address);
				if (TextUtils.isEmpty(name) || !address.hasLatitude() || !address.hasLongitude()) {
					continue;
				}
				HashMap<String, String> row = new HashMap<>();
				row.put("city", name);
				row.put("latitude", String.valueOf(address.getLatitude()));
				row.put("longitude", String.valueOf(address.getLongitude()));
				row.put("woeid", "");
				cities.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cities;
	}

	/**
	 * Blocking. The trimmed body of a GET to smartmirror.version.url: the newest app version name,
	 * or null without the setting, on an error or an empty answer.
	 */
	public String fetchVersion() {
		String address = System.getProperty("smartmirror.version.url");
		if (TextUtils.isEmpty(address)) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			String version = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
			return version.isEmpty() ? null : version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
