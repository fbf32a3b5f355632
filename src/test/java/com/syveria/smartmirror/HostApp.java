package com.syveria.smartmirror;

import android.app.QueuedWork;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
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
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import app.ble.MirrorGattPeer;
import ble.codec.HexUtil;
import protocol.CommandEncoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's Application on a phone as the host gives it before the app starts: Bluetooth LE present
 * and on (off with -Dbluetooth=off), GPS on (off with -Dgps=off), Wi-Fi -Dwifi (default HomeWiFi, BSSID
 * 02:00:00:00:00:01) connected; -Dgrant=true grants the manifest's permissions as the system's dialogs
 * would. The mirror's hosts point at 127.0.0.1 unless set.
 * -Dlocation=lat,lon is the location provider's fix, -Dplaces=Name:lat:lon;... the places its geocoder
 * knows, and -Dble=MAC a mirror in Bluetooth range (see bluetooth()). -Ddata=DIR is the app's storage on
 * the phone (databases, shared preferences), kept in DIR between starts (see keepData()).
 */
public class HostApp extends MirrorApplication {
    private MirrorGattPeer ble;
    private boolean configured;

    @Override
    public void onCreate() {
        if (System.getProperty("data") != null) copy(Path.of(System.getProperty("data")), getDataDir().toPath());
        for (String key : new String[]{"discovery", "ap", "smartconfig", "multicast"}) {
            if (System.getProperty("smartmirror." + key + ".host") == null) {
                System.setProperty("smartmirror." + key + ".host", "127.0.0.1");
            }
        }
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(getSystemService(BluetoothManager.class).getAdapter()).setEnabled(!"off".equals(System.getProperty("bluetooth")));
        if (System.getProperty("ble") != null) {
            shadowOf(getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(System.getProperty("ble"))).setName("WISE");
        }
        setGps(!"off".equals(System.getProperty("gps")));
        setWifi(System.getProperty("wifi", "HomeWiFi"));
        String location = System.getProperty("location");
        if (location != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            String[] latLon = location.split(",");
            fix.setLatitude(Double.parseDouble(latLon[0]));
            fix.setLongitude(Double.parseDouble(latLon[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf(getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        if (Boolean.getBoolean("grant")) {
            try {
                shadowOf(this).grantPermissions(getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }

    /** Switches the location provider on or off as its system setting does (Robolectric tells the receivers). */
    public void setGps(boolean on) {
        shadowOf(getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Switches the Bluetooth adapter on or off as its system setting does, which tells the receivers. */
    public void setBluetooth(boolean on) {
        shadowOf(getSystemService(BluetoothManager.class).getAdapter()).setEnabled(on);
        sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /**
     * With -Ddata=DIR, leaves in DIR what the app has stored once its pending preference writes are on
     * disk, in place of what DIR held: the phone's next start of the app begins with it.
     */
    public void keepData() throws IOException {
        if (System.getProperty("data") == null) return;
        QueuedWork.waitToFinish();
        Path dir = Path.of(System.getProperty("data"));
        if (Files.isDirectory(dir)) {
            try (Stream<Path> old = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) {
                    if (!file.equals(dir)) Files.delete(file);
                }
            }
        }
        copy(getDataDir().toPath(), dir);
    }

    /** Copies the files under from (if it is there) to the same places under to. */
    private static void copy(Path from, Path to) {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects the phone to the Wi-Fi network ssid. */
    public void setWifi(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setFrequency(2412);
        shadowOf(getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf(getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(network);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivity.setNetworkCapabilities(getSystemService(ConnectivityManager.class).getActiveNetwork(), capabilities);
    }

    /**
     * The mirror -Dble=MAC in the phone's Bluetooth range, once a tick on the main thread as the radio's
     * callbacks come: its advertisement reaches each running scan (unconfigured until it has taken the
     * Wi-Fi), its GATT serves each connection the app opens and answers what the app writes. The
     * credentials go on to the mirror stand-in as the command-21 frame it takes on its smart-config port.
     */
    public void bluetooth() {
        String mac = System.getProperty("ble");
        if (mac == null) return;
        BluetoothAdapter adapter = getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice mirror = adapter.getRemoteDevice(mac);
        ScanResult advertisement = new ScanResult(mirror, ScanRecord.parseFromBytes(MirrorGattPeer.advertisement(mac, configured)), -60, 0);
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        List<BluetoothGatt> links = shadowOf(mirror).getBluetoothGatts();
        BluetoothGatt link = links.isEmpty() ? null : links.get(links.size() - 1);
        if (link != null && (ble == null || ble.gatt != link) && !shadowOf(link).isClosed()) {
            ble = new MirrorGattPeer(link, mac, new MirrorGattPeer.Listener() {
                public void onCredentials(String json) {
                    System.out.println("  (mirror over BLE took the Wi-Fi " + json + ")");
                    configured = true;
                    byte[] frame = CommandEncoder.encodeCommand((byte) 21, (byte) 0, json.getBytes(StandardCharsets.UTF_8));
                    try (DatagramSocket socket = new DatagramSocket()) {
                        socket.send(new DatagramPacket(frame, frame.length,
                                InetAddress.getByName(System.getProperty("smartmirror.smartconfig.host")), 18266));
                    } catch (IOException e) {
                        System.out.println("  (no mirror stand-in took it: " + e + ")");
                    }
                }

                public void onCommand(int cmd, byte[] payload) {
                    System.out.println("  (mirror over BLE took command " + cmd + " " + HexUtil.toHex(payload) + ")");
                }
            });
        }
        if (ble != null) ble.answer();
    }

    /**
     * The phone's geocoder, knowing the places of -Dplaces ("Name:lat:lon;..."): reverse geocoding gives
     * the nearest, a search by name those whose name starts with the typed text.
     */
    @Implements(Geocoder.class)
    public static class Places {
        private static List<Address> places() {
            List<Address> places = new ArrayList<>();
            for (String place : System.getProperty("places", "").split(";")) {
                String[] parts = place.split(":");
                if (parts.length < 3) continue;
                Address address = new Address(Locale.getDefault());
                address.setLocality(parts[0].trim());
                address.setLatitude(Double.parseDouble(parts[1]));
                address.setLongitude(Double.parseDouble(parts[2]));
                places.add(address);
            }
            return places;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> places = places();
            places.sort(Comparator.comparingDouble(place -> Math.pow(place.getLatitude() - latitude, 2)
                    + Math.pow((place.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude)), 2)));
            return places.subList(0, Math.min(max, places.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : places()) {
                if (found.size() < max && place.getLocality().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) {
                    found.add(place);
                }
            }
            return found;
        }
    }
}
