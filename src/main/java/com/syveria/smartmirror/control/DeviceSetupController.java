/*
 * Singleton that finds mirror devices, provisions them onto Wi-Fi over smart config, the device's
 * own access point or BLE, and tracks their live status. A setup run starts in startSmartType or
 * connectToWifi, which set state to 1. The first device list moves state to 2 and sends a naming
 * command, which handleStatusCode resends on failure. A naming reply, either case 15 in
 * handleWifiReply or the BLE response in sendDeviceInfo, creates the device, sets state 3 and
 * sends area info. Afterwards DataPoller reports feed updateWifiDevices and BLE scans feed
 * updateBleStatus; both age per-device missed-report counters and match entries across devices,
 * allDevices and the static cachedDevices by BSSID, ignoring case. init must run first: it sets
 * the context and creates the poller, heartbeat and WifiDeviceController that most methods
 * dereference.
 */
package com.syveria.smartmirror.control;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.base.ConnState;
import com.syveria.smartmirror.ble.bluetooth.mode.LeDeviceEntity;
import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;
import com.syveria.smartmirror.entity.CmdRequest;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.receiver.WifiChangeBrocastReceiver;
import com.syveria.smartmirror.receiver.WifiScanBroadcastReceiver;
import com.syveria.smartmirror.udp.RequestDataType;

import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.ble.api.BleFacade;
import ble.callback.DeviceCallback;
import ble.callback.ResponseCallback;
import app.core.BaseController;
import app.core.DataCallback;
import app.core.DeviceEventListener;
import app.core.DeviceManager;
import app.core.ProgressListener;
import app.core.SettingsListener;
import app.core.StatusListener;
import app.core.WifiConnectListener;
import app.core.WifiDeviceController;
import app.core.WifiSpecifierFactory;
import app.database.DatabaseManager;
import location.LedWifiCallback;
import location.LocationHelper;
import protocol.AddressParser;
import app.poll.DataPoller;
import app.poll.DeviceHeartbeat;
import app.poll.ListCallback;
import provision.DeviceProvisioner;
import smartconfig.ConfigEventListener;
import smartconfig.SmartConfigResult;
import smartconfig.SmartConfigTask;
import app.ble.ThreadHelper;
import app.util.ExecutorUtils;
import app.util.FormatUtils;
import app.util.PacketUtils;

/**
 * Receives callbacks from the BLE facade, the data poller, the provisioner and the smart config
 * task. All of them write the same instance fields, and only updateWifiDevices takes a lock, so
 * ordering between callbacks is whatever the callers deliver.
 */
public class DeviceSetupController extends BaseController implements LedWifiCallback, ListCallback, DeviceCallback, DeviceProvisioner.Callback, ConfigEventListener {
   /**
    * Every known device, both those loaded at init and those added by addDevice; removeDevice
    * checks this list, and startPeriodicTempRequest only polls while it is non-empty.
    */
   private List allDevices = new ArrayList<>();
   /**
    * Displayed devices with their live Wi-Fi and BLE status counters; entries may be replaced by
    * new objects in addDevice and updateWifiDevices, so they do not always stay identical to the
    * allDevices entries.
    */
   private List devices = new ArrayList<>();
   /**
    * Latest BLE scan batch, cleared and refilled on each onLeDevicesFound call and consumed by
    * handleBleScanResults and onConnStateChanged.
    */
   private List bleDevices = new ArrayList<>();
   /**
    * Selected device; while it is null, BLE scan results are treated as setup candidates in
    * onLeDevicesFound instead of being used to reconnect a known device.
    */
   private LEDwifiAddress currentDevice = null;
   private Context context;
   private boolean gpsEnabled;
   private DataPoller requestTimer;
   private DataCallback resultCallback;
   /**
    * Device created by the most recent setup run, set right after createDevice or
    * createDeviceFromWifi and read back through getPendingDevice.
    */
   private LEDwifiAddress pendingDevice;
   /**
    * True while a DataPoller poll is running, whether for new devices or for temperatures; it
    * keeps a second poll from starting.
    */
   private boolean scanning = false;
   private boolean newDeviceSearch = false;
   /**
    * When true, BLE scan results pick a device to connect to for provisioning; when false, they
    * only refresh bleStatus on the known devices.
    */
   private boolean bleScanMode;
   /**
    * Set by updateVersion; once true, mergeSavedStatus stops overwriting versions from saved
    * reports and updateWifiDevices keeps the displayed version.
    */
   private boolean versionKnown = false;
   /**
    * Setup phase: 0 idle (stopConfig), 1 configuring (startSmartType, connectToWifi), 2 device
    * list received and naming in progress (onNewDeviceList), 3 device created. Many callbacks act
    * only in a given range, for example state 1 or 2 for BLE naming.
    */
   private int state = 0;
   /**
    * Naming resend counter: -1 when idle, reset to 0 by onNewDeviceList, then raised by
    * handleStatusCode up to 20 before setup restarts.
    */
   private int retryCount = -1;
   private SmartConfigTask smartConfigTask;
   private WifiInforModel wifiInfo;
   private Timer configTimer;
   private LEDwifiAddress cachedDevice = null;
   /**
    * Last Wi-Fi report for each BSSID, written by handleWifiReport and markWifiLost and merged
    * into devices by updateWifiDevices; being static, it is not tied to the instance.
    */
   private static List cachedDevices = new ArrayList<>();
   private DeviceHeartbeat deviceCache;
   private DeviceEventListener detailListener;
   private WifiConnectListener viewListener;
   private StatusListener modeListener;
   private SettingsListener controlPanelListener;
   private WifiChangeBrocastReceiver wifiChangeReceiver;
   private ConnectivityManager connectivityManager;
   private ConnectivityManager.NetworkCallback networkCallback;
   private WifiScanBroadcastReceiver scanReceiver;
   /**
    * Network id that was found or added for the device access point before Android Q; -1 means
    * there is nothing to disable on release.
    */
   private int wifiNetworkId = -1;
   /**
    * Access-point search progress: 1 at start, 2 while searching, 3 while connecting, 4 once
    * joined; connectToScanResult and step 0 of scheduleDelayedScan act only at 2.
    */
   private int wifiStep = 0;
   /**
    * Set while a detail screen is bound; onLeDevicesFound then stops starting BLE connections of
    * its own.
    */
   private boolean detailBound = false;
   private WifiDeviceController deviceDataManager;
   /**
    * Smart config mode used by startSmartConfigTask; restartSmartType and restartConfig derive the
    * next mode from it.
    */
   private SmartType smartType = SmartType.MULTICAST_POLLING_TYPE;
   private ProgressListener uiCallback;
   private Timer scanTimer;

   // Lazily created singleton holder
   private abstract static class InstanceHolder {
      /**
       * Java class initialization creates this once, on the first get call, even if getInstance is
       * called from several threads at the same time.
       */
      private static final DeviceSetupController instance = new DeviceSetupController();

      static DeviceSetupController get() {
         return instance;
      }
   }

   public static DeviceSetupController getInstance() {
      return InstanceHolder.get();
   }

   private void forwardUserData(byte[] data) {
      // Reads the field once into a local, so a concurrent change to currentDevice cannot make it
      // null between the check and the call.
      LEDwifiAddress device = currentDevice;
      // Only packets of at least 12 bytes are passed on; shorter ones are dropped without
      // notifying the UI.
      if(device != null && data.length >= 12) {
         DeviceManager.getInstance().updateUserFromPacket(device, data);
         if(uiCallback != null) {
            uiCallback.onProgress(41);
         }
      }
   }

   // Area payload: city(latitude,longitude)()[epochSeconds,utcOffsetSeconds]
   private String buildAreaPayload() {
      String city = LocationHelper.getInstance().getCity();
      if(!TextUtils.isEmpty(city)) {
         try {
            // A comma-separated city keeps its first non-empty part, for example ",Paris,France"
            // becomes "Paris".
            if(city.contains(",")) {
               for(String part : city.split(",")) {
                  if(!TextUtils.isEmpty(part)) {
                     city = part;
                     break;
                  }
               }
            }

            // Stores the city as the current device's area, both in memory and in persistence,
            // before the payload is built, so the area is saved even if encoding fails afterwards.
            if(currentDevice != null) {
               this.updateArea(this.currentDevice.getmBSSID(), city);
            }

            String latitude = String.valueOf(LocationHelper.getInstance().getLatitude());
            String longitude = String.valueOf(LocationHelper.getInstance().getLongitude());
            // URL-encoded so that separators such as spaces do not clash with the payload
            // delimiters; for example "New York" becomes "New+York".
            String encodedCity = URLEncoder.encode(city, "UTF-8");
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Offset includes daylight saving: a zone offset of 3600000 ms plus a DST offset of
            // 3600000 ms gives 7200 seconds in the payload.
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            return encodedCity + "(" + latitude + "," + longitude + ")()[" + calendar.getTimeInMillis() / 1000L + "," + (zoneOffset + dstOffset) / 1000 + "]";
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Null when the city is empty or building the payload threw; callers treat that as the area
      // not being sent.
      return null;
   }

   private void checkAppVersion() {
      // Runs on a pool thread, started from checkForAppUpdate. The check is a case-insensitive
      // string comparison, so "2.0" against "1.9" gives a positive result and fires
      // onAppUpdateAvailable.
      String latestVersion = LocationHelper.getInstance().fetchVersion();
      PackageManager packageManager = this.context.getPackageManager();
      String versionName;
      try {
         versionName = packageManager.getPackageInfo(this.context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         versionName = null;
      }

      if(versionName != null && latestVersion != null && latestVersion.compareToIgnoreCase(versionName) > 0 && this.viewListener != null) {
         this.viewListener.onAppUpdateAvailable();
      }
   }

   public void cancelApConfig() {
      // Detaches the callback before stopping, so the stopped task cannot reach onConfigCancelled,
      // which would otherwise start another mode while state is 1.
      if(this.smartConfigTask != null) {
         this.smartConfigTask.setCallback(null);
         this.smartConfigTask.stop();
         this.smartConfigTask = null;
      }

      // Config type 1 is the access-point path; it releases the joined device network and closes
      // the provisioner's "ApConfig" connection. Type 0 has nothing more to undo.
      if(this.wifiInfo != null && this.wifiInfo.configType == 1) {
         this.releaseWifiNetwork();
         DeviceProvisioner.getInstance().closeConnection("ApConfig");
      }
   }

   void cancelScanTimer() {
      if(scanTimer != null) {
         scanTimer.cancel();
         scanTimer = null;
      }
   }

   private void finishConfig() {
      // Goes through getInstance, which returns this same singleton, to stop polling and listening
      // before cancelling the config timeout.
      getInstance().stopDeviceSearch();
      if(configTimer != null) {
         configTimer.cancel();
         configTimer = null;
      }
   }

   void checkGps(Context appContext) {
      LocationManager locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);
      if(locationManager != null) {
         // gpsEnabled keeps its previous value when no LocationManager is returned.
         this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      }
   }

   /**
    * Builds a device from a BLE advertisement record: byte 0 equal to 9 sets product name "2M09",
    * bit 1 of byte 1 is the temperature unit, bytes 2 and 3 are the temperature, and byte 4 is
    * humidity. For example, byte 1 of 0x03 gives unit 1.
    */
   private void createDevice(String bssid, String name, byte[] scanRecord) {
      LEDwifiAddress device = new LEDwifiAddress();
      if((scanRecord[0] & 255) == 9) {
         device.setProduceName("2M09");
      }

      device.setBleStatus(1);
      device.setmBSSID(bssid);
      device.setName(name);
      // A report parked by handleWifiReport takes precedence over the advertisement readings. It
      // is cleared at the end so it only applies once.
      if(cachedDevice == null) {
         device.setTempUnit((scanRecord[1] & 2) >> 1 & 255);
         device.setTemp(PacketUtils.bytesToShort(scanRecord[2], scanRecord[3]));
         device.setHumidity("" + (scanRecord[4] & 255));
      } else {
         device.setTempUnit(cachedDevice.getTempUnit());
         device.setTemp(cachedDevice.getTemp());
         device.setHumidity(cachedDevice.getHumidity());
      }

      this.currentDevice = device;
      this.addDevice(device);
      cachedDevice = null;
   }

   /**
    * Builds the device from the naming reply. Bytes 6 to 9 form the version: byte 6 goes through
    * AddressParser.versionOf and the next three become the minor parts of the text.
    */
   private void createDeviceFromWifi(LEDwifiAddress address, byte[] data) {
      try {
         String bssid = address.getmBSSID();
         String versionText = FormatUtils.formatVersion(AddressParser.versionOf(data[6]), data[7] & 255, data[8] & 255, data[9] & 255);
         LEDwifiAddress device;
         // With no current device, the full constructor is used and humidity comes only from a
         // parked report; otherwise setters copy the fields, taking humidity from the address when
         // nothing is parked.
         if(this.currentDevice == null) {
            if(cachedDevice != null) {
               device = new LEDwifiAddress(address.getProduceName(), address.getName(), bssid, address.getmInetAddress(), cachedDevice.getTemp(), cachedDevice.getTempUnit(), 1, cachedDevice.getArea(), data[6] & 255, versionText, cachedDevice.getHumidity(), 0, 0);
            } else {
               device = new LEDwifiAddress(address.getProduceName(), address.getName(), bssid, address.getmInetAddress(), address.getTemp(), address.getTempUnit(), 1, address.getArea(), data[6] & 255, versionText, null, 0, 0);
            }
         } else {
            device = new LEDwifiAddress();
            device.setWifiStatus(1);
            device.setName(address.getName());
            device.setProduceName(address.getProduceName());
            device.setArea(address.getArea());
            device.setmBSSID(bssid);
            device.setmInetAddress(address.getmInetAddress());
            device.setVersion(data[6] & 255);
            device.setStr_version(versionText);
            if(cachedDevice != null) {
               device.setTemp(cachedDevice.getTemp());
               device.setTempUnit(cachedDevice.getTempUnit());
               device.setHumidity(cachedDevice.getHumidity());
            } else {
               device.setTemp(address.getTemp());
               device.setTempUnit(address.getTempUnit());
               device.setHumidity(address.getHumidity());
            }
         }

         this.currentDevice = device;
         this.addDevice(device);
         cachedDevice = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void handleWifiReply(LEDwifiAddress address, byte[] data) {
      // Dispatches on the reply type in byte 1; types other than 15, 16, 18 and 22 are ignored.
      switch(data[1]) {
      case 15:
         // The naming reply counts only while a setup run is active; after stopConfig has set
         // state to 0, a late reply creates nothing.
         if(this.state != 0) {
            this.state = 3;
            this.createDeviceFromWifi(address, data);
            this.stopDeviceSearch();
            this.setPendingDevice(this.currentDevice);
            // Sends area info over Wi-Fi only after the device has become currentDevice, because
            // sendAreaInfo addresses its command to currentDevice.
            this.sendAreaInfo(address.getmBSSID());
         }
         break;
      case 16:
         this.forwardDeviceStatus(0, data);
         break;
      case 18:
         this.handleWifiReport(address, data);
         break;
      case 22:
         this.forwardUserData(data);
         break;
      default:
         break;
      }
   }

   /**
    * Receives the devices loaded by WifiDeviceController at init, gives them to the heartbeat, and
    * adds them to both lists in an offline state.
    */
   private void handleDeviceList(List list) {
      this.deviceCache.setDevices(list);
      this.addDevicesToLists(list);
   }

   private void handleStatusCode(LEDwifiAddress address, byte status) {
      // Status codes below 15 and codes other than 15 and 18 are ignored.
      if(status >= 15) {
         if(status != 15) {
            if(status == 18) {
               this.markWifiLost(address);
            }
         } else if(this.retryCount < 20) {
            ++this.retryCount;
            byte[] nameBytes = AddressParser.defaultName(address.getmBSSID()).getBytes(StandardCharsets.UTF_8);
            this.sendCommand(new CmdRequest(address, 35, nameBytes));
         } else {
            // Gives up on naming: smart config (type 0) restarts its mode, and the access-point
            // path makes sure the phone is on a device network before provisioning again.
            this.retryCount = -1;
            if(this.wifiInfo.configType == 0) {
               this.restartConfig();
            } else {
               this.registerScanReceiver();
               WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
               String ssid = wifiManager.getConnectionInfo().getSSID();
               int length = ssid.length();
               // getSSID wraps names in quotes, so they are stripped before the prefix check; for
               // example "\"WiseMirror-A1\"" becomes WiseMirror-A1.
               if((ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, length - 1) : ssid).startsWith("WiseMirror-")) {
                  this.connectToWifi();
               } else if(wifiManager.isWifiEnabled()) {
                  List<ScanResult> scanResults = wifiManager.getScanResults();
                  ScanResult result = null;
                  if(scanResults != null && scanResults.size() > 0) {
                     for(ScanResult scanResult : scanResults) {
                        if(scanResult.SSID.startsWith("WiseMirror-")) {
                           result = scanResult;
                           break;
                        }
                     }
                  }

                  if(result == null) {
                     // When the system refuses a scan, a step 0 retry is scheduled in 5000 ms;
                     // that step rescans only while wifiStep is 2.
                     if(!wifiManager.startScan()) {
                        this.scheduleDelayedScan(false, 0, false, 5000L);
                     }
                  } else {
                     this.connectToScanResult(result);
                  }
               }
            }
         }
      }
   }

   /**
    * Parses a temperature report. Bytes 2 and 3 are a big-endian payload length, byte 6 is the
    * temperature, byte 7 the unit, bytes 8 to 11 the version and byte 12 the humidity; any bytes
    * from 13 on go to AddressParser.parseDevice.
    */
   private void handleWifiReport(LEDwifiAddress address, byte[] data) {
      if(data.length < 12) {
         return;
      }

      int versionCode = AddressParser.versionOf(data[8]);
      String versionText = FormatUtils.formatVersion(versionCode, data[9] & 255, data[10] & 255, data[11] & 255);
      // The payload must fit after the 6 header bytes. For example, bytes 2 and 3 of 0 and 9 give
      // 9, which needs at least 15 bytes in total, and the two extra bytes 13 and 14 are copied.
      int payloadLength = (data[2] & 255) << 8 | (data[3] & 255);
      if(payloadLength > data.length - 6) {
         return;
      }

      LEDwifiAddress report;
      if(payloadLength > 6) {
         // Humidity is clamped to 1 through 99, so a byte of 0 reads as 1 and 255 reads as 99.
         int humidity = data[12] & 255;
         if(humidity > 99) {
            humidity = 99;
         } else if(humidity < 1) {
            humidity = 1;
         }

         String humidityText = String.valueOf(humidity);
         byte temp = data[6];
         if(payloadLength > 7) {
            int extraLength = payloadLength - 7;
            byte[] extra = new byte[extraLength];
            System.arraycopy(data, 13, extra, 0, extraLength);
            report = AddressParser.parseDevice(address, temp, data[7] & 255, versionCode, versionText, humidityText, extra);
            // A report without a name is parked in cachedDevice for the next createDevice or
            // createDeviceFromWifi call and is not stored per BSSID.
            if(report != null && TextUtils.isEmpty(report.getName())) {
               cachedDevice = report;
               return;
            }
         } else {
            report = new LEDwifiAddress(address.getProduceName(), address.getName(), address.getmBSSID(), address.getmInetAddress(), temp, data[7] & 255, 1, address.getArea(), versionCode, versionText, humidityText, 0, 0);
            if(TextUtils.isEmpty(report.getName())) {
               cachedDevice = report;
               return;
            }

            // Only this branch persists the report through WifiDeviceController; reports with
            // extra bytes are only cached.
            deviceDataManager.updateDevice(report, false);
         }
      } else {
         // A payload of 6 bytes or fewer stores nothing.
         report = null;
      }

      if(report != null) {
         // Replaces an existing report for the same BSSID in place; otherwise the report is
         // appended, so each BSSID appears at most once.
         if(cachedDevices.size() > 0) {
            for(int i = cachedDevices.size() - 1; i >= 0; --i) {
               if(((LEDwifiAddress)cachedDevices.get(i)).getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
                  cachedDevices.set(i, report);
                  return;
               }
            }
         }

         cachedDevices.add(report);
      }
   }

   void initBle() {
      // The listener is set before initialize, so state callbacks raised during initialization
      // already reach this controller.
      BleFacade.getInstance().setStateListener(this);
      BleFacade.getInstance().initialize(this.context, null);
   }

   // wifiStatus counts missed reports: 0 = offline, 1..4 = still seen recently
   private void markWifiLost(LEDwifiAddress address) {
      if(cachedDevices.size() > 0) {
         for(int i = cachedDevices.size() - 1; i >= 0; --i) {
            LEDwifiAddress device = (LEDwifiAddress)cachedDevices.get(i);
            if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
               // Counts from 1 up to 4; a device already at 4 or at 0 becomes 0, and its readings
               // are cleared. For example: 3 becomes 4, then 4 becomes 0.
               if(device.getWifiStatus() < 4 && device.getWifiStatus() > 0) {
                  device.setWifiStatus(device.getWifiStatus() + 1);
               } else {
                  device.setWifiStatus(0);
                  device.setTemp(1000);
                  device.setHumidity(null);
               }

               cachedDevices.set(i, device);
               return;
            }
         }
      }
   }

   /**
    * Merges the latest saved Wi-Fi reports into the displayed devices by BSSID, using the first
    * saved match from the end for each device.
    */
   private void mergeSavedStatus(List saved) {
      for(int i = devices.size() - 1; i >= 0; --i) {
         LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
         for(int j = saved.size() - 1; j >= 0; --j) {
            LEDwifiAddress savedDevice = (LEDwifiAddress)saved.get(j);
            if(!savedDevice.getmBSSID().equalsIgnoreCase(device.getmBSSID())) {
               continue;
            }

            int temp = savedDevice.getTemp();
            // A saved reading is accepted only within its unit's range: -100 to 100 for unit 1,
            // -212 to 212 otherwise. An out-of-range saved value keeps the current reading, unless
            // that reading is itself out of range for its own unit, in which case it becomes 1000.
            if(savedDevice.getTempUnit() == 1) {
               if(temp <= 100 && temp >= -100) {
                  device.setTemp(temp);
               } else if(device.getTempUnit() == 1) {
                  if(device.getTemp() > 100 || device.getTemp() < -100) {
                     device.setTemp(1000);
                  }
               } else if(device.getTemp() > 212 || device.getTemp() < -212) {
                  device.setTemp(1000);
               }
            } else if(temp <= 212 && temp >= -212) {
               device.setTemp(temp);
            } else if(device.getTempUnit() == 1) {
               if(device.getTemp() > 100 || device.getTemp() < -100) {
                  device.setTemp(1000);
               }
            } else if(device.getTemp() > 212 || device.getTemp() < -212) {
               device.setTemp(1000);
            }

            String humidity = savedDevice.getHumidity();
            if(!TextUtils.isEmpty(humidity)) {
               device.setHumidity(humidity);
            }

            device.setTempUnit(savedDevice.getTempUnit());
            if(!this.versionKnown) {
               device.setVersion(savedDevice.getVersion());
               device.setStr_version(savedDevice.getStr_version());
            }

            device.setName(savedDevice.getName());
            device.setLowpower(savedDevice.getLowpower());
            // A lower saved counter means a fresher report, so it wins. If the device was at 0, it
            // takes the saved counter, but a saved 4 or 0 still leaves it offline.
            if(savedDevice.getWifiStatus() < device.getWifiStatus()) {
               device.setWifiStatus(savedDevice.getWifiStatus());
               if(device.getWifiStatus() == 0 && device.getBleStatus() == 0) {
                  device.setTemp(1000);
                  device.setHumidity(null);
               }
            } else if(device.getWifiStatus() == 0) {
               device.setWifiStatus(savedDevice.getWifiStatus());
               if(device.getWifiStatus() == 4 || device.getWifiStatus() == 0) {
                  device.setWifiStatus(0);
                  if(device.getBleStatus() == 0) {
                     device.setTemp(1000);
                     device.setHumidity(null);
                  }
               }
            }

            devices.set(i, device);
            break;
         }
      }
   }

   private void onAppUpdateInfo(AppUpdateInfo info) {
      // Only an update that the Play update API marks available and allows as an immediate update
      // is reported.
      if(info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && this.viewListener != null) {
         this.viewListener.onAppUpdateAvailable();
      }
   }

   public void registerScanReceiver() {
      // The null check prevents a second registration; unregisterScanReceiver clears the field so
      // the receiver can be registered again.
      if(scanReceiver == null) {
         scanReceiver = new WifiScanBroadcastReceiver();
         IntentFilter filter = new IntentFilter();
         filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
         this.context.registerReceiver(scanReceiver, filter);
      }
   }

   /**
    * Registers only while no receiver is held, so init and Main2Activity register it once.
    */
   public void registerWifiChange() {
      if(wifiChangeReceiver != null) {
         return;
      }
      wifiChangeReceiver = new WifiChangeBrocastReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
      this.context.registerReceiver(wifiChangeReceiver, filter);
   }

   /**
    * Removing a device from the display also drops its saved report, so mergeSavedStatus cannot
    * bring its status back.
    */
   private void removeDeviceFromList(LEDwifiAddress address) {
      for(int i = devices.size() - 1; i >= 0; --i) {
         if(((LEDwifiAddress)devices.get(i)).getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
            devices.remove(i);
            this.removeSavedDevice(address);
            break;
         }
      }
   }

   private void removeSavedDevice(LEDwifiAddress address) {
      if(cachedDevices.size() > 0) {
         for(int i = 0; i < cachedDevices.size(); ++i) {
            if(((LEDwifiAddress)cachedDevices.get(i)).getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
               cachedDevices.remove(i);
               return;
            }
         }
      }
   }

   /**
    * Picks the next mode after a smart config task was cancelled. Broadcast-only and
    * multicast-only repeat themselves; multicast polling switches to broadcast polling, and
    * broadcast polling falls to the default, multicast polling, so the polling modes alternate.
    */
   private void restartSmartType() {
      switch(smartType) {
      case BROCAST_ONLY_TYPE:
         this.startSmartType(SmartType.BROCAST_ONLY_TYPE);
         break;
      case MULTICAST_ONLY_TYPE:
         this.startSmartType(SmartType.MULTICAST_ONLY_TYPE);
         break;
      case MULTICAST_POLLING_TYPE:
         this.startSmartType(SmartType.BROCAST_POLLING_TYPE);
         break;
      default:
         this.startSmartType(SmartType.MULTICAST_POLLING_TYPE);
         break;
      }
   }

   private void scheduleConfigTimeout() {
      (this.configTimer = new Timer()).schedule(new TimerTask() {
         @Override
         public void run() {
            DeviceSetupController.this.finishConfig();
            if(DeviceSetupController.this.state == 1) {
               DeviceSetupController.this.restartConfig();
            }
         }
      }, 20000L);
   }

   private void addDevicesToLists(List list) {
      if(list != null && list.size() > 0) {
         for(LEDwifiAddress device : (List<LEDwifiAddress>)list) {
            // Loaded devices start offline with unit 1, temperature 1000 and no humidity until
            // Wi-Fi or BLE reports update them; the same object goes into both lists.
            device.setTemp(1000);
            device.setTempUnit(1);
            device.setWifiStatus(0);
            device.setHumidity(null);
            device.setBleStatus(0);
            allDevices.add(device);
            devices.add(device);
         }
      }
   }

   private void selectDevice(List list, LEDwifiAddress address) {
      if(list.size() > 0 && address != null) {
         for(int i = list.size() - 1; i >= 0; --i) {
            LEDwifiAddress device = (LEDwifiAddress)list.get(i);
            if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
               // currentDevice becomes the list's own object, so later status updates to that
               // entry also show through currentDevice.
               this.currentDevice = device;
               if(uiCallback != null) {
                  // onError(0) when the device has neither a Wi-Fi report nor a BLE link, and
                  // onError(1) otherwise.
                  if(device.getWifiStatus() == 0 && !BleFacade.getInstance().isConnected()) {
                     uiCallback.onError(0);
                  } else {
                     uiCallback.onError(1);
                  }
               }

               if(detailListener != null) {
                  detailListener.onDeviceSelected(device);
               }
               return;
            }
         }
      }
   }

   void sendAreaInfo(String bssid) {
      String payload = this.buildAreaPayload();
      if(!TextUtils.isEmpty(payload)) {
         // The Wi-Fi command gets a length prefix and uses type 31, the same type that
         // sendCommandToCurrent sends to sendArea over BLE.
         byte[] data = PacketUtils.addLengthPrefix(payload.getBytes(StandardCharsets.UTF_8));
         this.sendCommand(new CmdRequest(this.currentDevice, 31, data));
         this.wifiInfo.sendArea = true;
         if(this.controlPanelListener != null) {
            this.controlPanelListener.onSetupDone(true);
         }
      } else {
         // With no payload, the stored area is cleared and the panel is told setup finished
         // without an area.
         this.updateArea(bssid, "");
         this.wifiInfo.sendArea = false;
         if(this.controlPanelListener != null) {
            this.controlPanelListener.onSetupDone(false);
         }
      }
   }

   void sendAreaCommand(String payload) {
      byte[] data = payload.getBytes(StandardCharsets.UTF_8);
      // BLE variant: the raw payload has no length prefix. The panel gets onSetupDone(true) on
      // both response and failure, and only a response schedules the disconnect.
      BleFacade.getInstance().sendArea(CommandPriority.NORMAL, data, new ResponseCallback() {
         @Override
         public void onResponse(Object response) {
            DeviceSetupController.this.wifiInfo.sendArea = true;
            BleFacade.getInstance().scheduleDisconnect();
            if(DeviceSetupController.this.controlPanelListener != null) {
               DeviceSetupController.this.controlPanelListener.onSetupDone(true);
            }
         }

         @Override
         public void onFailure(int code, String message) {
            DeviceSetupController.this.wifiInfo.sendArea = false;
            if(DeviceSetupController.this.controlPanelListener != null) {
               DeviceSetupController.this.controlPanelListener.onSetupDone(true);
            }
         }
      });
   }

   void sendDeviceInfo(LeDeviceEntity entity) {
      // The default name is derived from the MAC address carried in the advertisement record, so
      // it matches the name handleStatusCode would resend over Wi-Fi.
      String bssid = PacketUtils.getMacAddress(entity.scanRecord);
      String name = AddressParser.defaultName(bssid);

      try {
         byte[] data = name.getBytes(StandardCharsets.UTF_8);
         BleFacade.getInstance().sendDeviceNames(CommandPriority.NORMAL, data, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
               // The device is created only while setup is in state 1 or 2; a response arriving
               // after completion or stopConfig only schedules the BLE disconnect.
               if(DeviceSetupController.this.state > 0 && DeviceSetupController.this.state < 3) {
                  DeviceSetupController.this.state = 3;
                  DeviceSetupController.this.cancelApConfig();
                  DeviceSetupController.this.stopDeviceSearch();
                  DeviceSetupController.this.createDevice(bssid, name, entity.scanRecord);
                  DeviceSetupController.this.setPendingDevice(DeviceSetupController.this.currentDevice);
                  // The area goes over the same BLE link. When there is no payload, the area is
                  // cleared and the link is dropped here, since sendAreaCommand would otherwise do
                  // it.
                  String payload = DeviceSetupController.this.buildAreaPayload();
                  if(!TextUtils.isEmpty(payload)) {
                     DeviceSetupController.this.sendAreaCommand(payload);
                  } else {
                     DeviceSetupController.this.wifiInfo.sendArea = false;
                     DeviceSetupController.this.updateArea(bssid, "");
                     BleFacade.getInstance().scheduleDisconnect();
                     if(DeviceSetupController.this.controlPanelListener != null) {
                        DeviceSetupController.this.controlPanelListener.onSetupDone(true);
                     }
                  }
               } else {
                  BleFacade.getInstance().scheduleDisconnect();
               }
            }

            @Override
            public void onFailure(int code, String message) {
            }
         });
      } catch (Exception e) {
      }
   }

   public void setPendingDevice(LEDwifiAddress device) {
      pendingDevice = device;
   }

   void startBleConfig() {
      // Sends the Wi-Fi credentials over BLE. A response drops the link and, 4000 ms later, starts
      // polling for the device on Wi-Fi, but only if state is still 1, so a stop in the meantime
      // cancels the poll.
      BleFacade.getInstance().sendWifiInfo(CommandPriority.NORMAL, this.wifiInfo, new ResponseCallback() {
         private void continueConfig() {
            if(DeviceSetupController.this.state == 1) {
               DeviceSetupController.this.requestNewDevices();
            }
         }

         @Override
         public void onResponse(Object response) {
            if(DeviceSetupController.this.state != 0) {
               BleFacade.getInstance().scheduleDisconnect();
               ThreadHelper.postDelayed(() -> continueConfig(), 4000L);
            }
         }

         @Override
         public void onFailure(int code, String message) {
            BleFacade.getInstance().scheduleDisconnect();
         }
      });
   }

   private void startSmartConfigTask() {
      // Broadcast modes set the broadcast flag and multicast modes clear it; the only-types get a
      // 120000 ms timeout and the polling types 60000 ms.
      switch(smartType) {
      case BROCAST_ONLY_TYPE:
         this.smartConfigTask = new SmartConfigTask(this.wifiInfo.ssid, this.wifiInfo.bssid, this.wifiInfo.pwd, this.context, 120000);
         this.smartConfigTask.setBroadcast(true);
         break;
      case BROCAST_POLLING_TYPE:
         this.smartConfigTask = new SmartConfigTask(this.wifiInfo.ssid, this.wifiInfo.bssid, this.wifiInfo.pwd, this.context, 60000);
         this.smartConfigTask.setBroadcast(true);
         break;
      case MULTICAST_ONLY_TYPE:
         this.smartConfigTask = new SmartConfigTask(this.wifiInfo.ssid, this.wifiInfo.bssid, this.wifiInfo.pwd, this.context, 120000);
         this.smartConfigTask.setBroadcast(false);
         break;
      case MULTICAST_POLLING_TYPE:
         this.smartConfigTask = new SmartConfigTask(this.wifiInfo.ssid, this.wifiInfo.bssid, this.wifiInfo.pwd, this.context, 60000);
         this.smartConfigTask.setBroadcast(false);
         break;
      default:
         this.smartConfigTask.setBroadcast(false);
         break;
      }

      // Registers this controller for onSmartConfigResult and onConfigCancelled before the task
      // starts, so no early event is missed.
      this.smartConfigTask.setCallback(this);
      this.smartConfigTask.start(1);
   }

   private void unregisterScanReceiver() {
      // The field is cleared even when nothing was registered or no context exists, so a later
      // registerScanReceiver always registers a fresh receiver.
      if(this.context != null && scanReceiver != null) {
         this.context.unregisterReceiver(scanReceiver);
      }

      scanReceiver = null;
   }

   /**
    * Copies the network address, product name and name of a reported device into its allDevices
    * entry and passes the change to the heartbeat, which is what keeps polling the right address.
    */
   private void updateDeviceAddress(LEDwifiAddress address) {
      if(allDevices.size() > 0) {
         for(int i = allDevices.size() - 1; i >= 0; --i) {
            LEDwifiAddress device = (LEDwifiAddress)allDevices.get(i);
            if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
               device.setmInetAddress(address.getmInetAddress());
               device.setProduceName(address.getProduceName());
               device.setName(address.getName());
               allDevices.set(i, device);
               deviceCache.updateDevice(address);
               return;
            }
         }
      }
   }

   // bleStatus counts missed advertisements: 0 = offline, 1..4 = still seen recently
   private void updateBleStatus(List entities) {
      if(devices.size() > 0) {
         if(entities.size() > 0) {
            for(int i = devices.size() - 1; i >= 0; --i) {
               LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
               boolean found = false;
               for(int j = 0; j < entities.size(); ++j) {
                  LeDeviceEntity entity = (LeDeviceEntity)entities.get(j);
                  byte[] scanRecord = entity.scanRecord;
                  // Only advertisements with bit 0 of byte 1 set count as a known device;
                  // unconfigured ones are skipped.
                  if((scanRecord[1] & 1) != 1) {
                     continue;
                  }

                  String mac = PacketUtils.getMacAddress(scanRecord);
                  if(!device.getmBSSID().equalsIgnoreCase(mac)) {
                     continue;
                  }

                  int tempUnit = (scanRecord[1] & 2) >> 1 & 255;
                  int temp = PacketUtils.bytesToShort(scanRecord[2], scanRecord[3]);
                  int humidity = scanRecord[4] & 255;
                  device.setTemp(temp);
                  device.setTempUnit(tempUnit);
                  // A humidity byte of 0 keeps the previous humidity text instead of overwriting
                  // it.
                  if(humidity > 0) {
                     device.setHumidity("" + humidity);
                  }

                  device.setBleStatus(1);
                  devices.set(i, device);
                  found = true;
                  break;
               }

               // A device missing from the batch ages 1, 2, 3, 4, then 0; that is four missed
               // batches before it is BLE-offline. Its readings are cleared only if Wi-Fi is also
               // at 0.
               if(!found) {
                  int bleStatus = device.getBleStatus();
                  if(bleStatus == 4) {
                     bleStatus = 0;
                  } else if(bleStatus != 0) {
                     ++bleStatus;
                  }

                  device.setBleStatus(bleStatus);
                  if(device.getWifiStatus() == 0 && bleStatus == 0) {
                     device.setHumidity(null);
                     device.setTemp(1000);
                  }

                  devices.set(i, device);
               }
            }
         } else {
            for(int i = devices.size() - 1; i >= 0; --i) {
               LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
               int bleStatus = device.getBleStatus();
               if(bleStatus == 4) {
                  bleStatus = 0;
               } else if(bleStatus != 0) {
                  ++bleStatus;
               }

               device.setBleStatus(bleStatus);
               if(device.getWifiStatus() == 0 && bleStatus == 0) {
                  device.setHumidity(null);
                  device.setTemp(1000);
               }

               devices.set(i, device);
            }
         }

         // The list view is refreshed only when no poll is running and no device is selected; the
         // selected device's screen updates in other ways.
         if(!this.scanning) {
            if(this.currentDevice == null && this.viewListener != null) {
               this.viewListener.onDeviceListChanged();
            }
         }
      }
   }

   public void updateDeviceData(LEDwifiAddress address, boolean isFirst) {
      deviceDataManager.updateDevice(address, isFirst);
   }

   private void updateDeviceName(LEDwifiAddress address) {
      // Renames the first displayed match and then the saved report, so the next merge of saved
      // reports does not bring back the old name.
      for(int i = 0; i < devices.size(); ++i) {
         LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
         if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
            device.setName(address.getName());
            devices.set(i, device);
            break;
         }
      }

      updateSavedDevice(address);
   }

   private void updateSavedDevice(LEDwifiAddress address) {
      for(int i = 0; i < cachedDevices.size(); ++i) {
         LEDwifiAddress device = (LEDwifiAddress)cachedDevices.get(i);
         if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
            device.setName(address.getName());
            cachedDevices.set(i, device);
            break;
         }
      }
   }

   public void addDevice(LEDwifiAddress address) {
      // An existing BSSID keeps its live readings and area, and the new object replaces it in
      // devices. A new BSSID is inserted at the front of allDevices, the heartbeat and devices.
      int size = devices.size();
      if(size > 0) {
         for(int i = 0; i < size; ++i) {
            LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
            if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
               address.setTemp(device.getTemp());
               address.setTempUnit(device.getTempUnit());
               address.setHumidity(device.getHumidity());
               address.setArea(device.getArea());
               devices.set(i, address);
               updateDeviceAddress(address);
               break;
            }

            // Reached only when no earlier index matched, because a match breaks the loop before
            // this check.
            if(i == size - 1) {
               allDevices.add(0, address);
               deviceCache.addDevice(address);
               devices.add(0, address);
            }
         }
      } else {
         allDevices.add(address);
         deviceCache.addDevice(address);
         devices.add(address);
      }

      // Persists the device with isFirst true and refreshes the list even when the entry was only
      // replaced.
      deviceDataManager.updateDevice(address, true);
      if(this.viewListener != null) {
         this.viewListener.onDeviceListChanged();
      }
   }

   /**
    * A non-null listener sets detailBound, which stops onLeDevicesFound from starting BLE connections.
    * It also disconnects an idle BLE link before connecting through the provisioner.
    */
   public void bindDeviceDetail(DeviceEventListener listener, LEDwifiAddress address) {
      this.detailListener = listener;
      if(listener != null) {
         this.detailBound = true;
         if(!BleFacade.getInstance().isBusy()) {
            BleFacade.getInstance().scheduleDisconnect();
         }

         DeviceProvisioner.getInstance().connectDevice(address);
      } else {
         this.detailBound = false;
      }
   }

   public void checkForAppUpdate() {
      // Two independent checks, the server version string and the Play update API; either one can
      // call onAppUpdateAvailable, so the listener may be told twice.
      ExecutorUtils.runOnCachedPool(() -> checkAppVersion());
      AppUpdateManagerFactory.create(this.context).getAppUpdateInfo().addOnSuccessListener(info -> onAppUpdateInfo(info));
   }

   public void checkBluetooth(ResponseCallback callback) {
      // Answers TRUE only when the facade is both pairing and ready; all other cases answer FALSE.
      // A null callback is skipped.
      if(BleFacade.getInstance().isPairing()) {
         if(BleFacade.getInstance().isReady()) {
            if(callback != null) {
               callback.onResponse(Boolean.TRUE);
            }
         } else if(callback != null) {
            callback.onResponse(Boolean.FALSE);
         }
      } else if(callback != null) {
         callback.onResponse(Boolean.FALSE);
      }
   }

   public void clearBleDevices() {
      this.bleDevices.clear();
   }

   void connectToScanResult(ScanResult scanResult) {
      // Acts only while searching and moves to step 3 at once, so repeated scan results cannot
      // start a second connection.
      if(this.wifiStep == 2) {
         this.wifiStep = 3;
         this.cancelScanTimer();
         this.unregisterScanReceiver();
         // Before Android Q, a saved configuration for the SSID is reused, or a WPA one with the
         // fixed passphrase is added. The enableNetwork result is passed to the step 1 check,
         // which runs after 5000 ms.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration configuration = WifiBaseManager.getInstance().findConfiguration(this.context, wifiManager, scanResult.SSID);
            if(configuration != null) {
               this.wifiNetworkId = configuration.networkId;
            } else {
               WifiConfiguration newConfiguration = WifiBaseManager.getInstance().createConfiguration(scanResult.SSID, "12345678", WifiBaseManager.WifiCipherType.WIFICIPHER_WPA);
               if(newConfiguration == null) {
                  return;
               }

               this.wifiNetworkId = wifiManager.addNetwork(newConfiguration);
            }

            this.scheduleDelayedScan(false, 1, wifiManager.enableNetwork(this.wifiNetworkId, true), 5000L);
         } else if(this.connectivityManager == null) {
            WifiNetworkSpecifier specifier = WifiSpecifierFactory.newBuilder()
                .setSsidPattern(new PatternMatcher(scanResult.SSID, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase("12345678")
                .build();
            NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier).build();
            this.connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.networkCallback = new ConnectivityManager.NetworkCallback() {
               @Override
               public void onAvailable(Network network) {
                  super.onAvailable(network);
                  // On a Wi-Fi network, the provisioner's socket and then the whole process are
                  // bound to it, so provisioning traffic reaches the device instead of the phone's
                  // other networks.
                  NetworkCapabilities capabilities = DeviceSetupController.this.connectivityManager.getNetworkCapabilities(network);
                  if(capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                     try {
                        Socket socket = DeviceProvisioner.getInstance().openApSocket();
                        if(socket != null) {
                           network.bindSocket(socket);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        DeviceSetupController.this.connectivityManager.bindProcessToNetwork(network);
                     } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                     }
                  }

                  // The step 1 check runs after 2000 ms even when the network turned out not to be
                  // Wi-Fi; it decides from the SSID that is actually joined.
                  DeviceSetupController.this.scheduleDelayedScan(false, 1, true, 2000L);
               }

               @Override
               public void onLost(Network network) {
                  // The mirror drops its AP once it joins the home network: unbind, or every later
                  // socket (discovery included) stays on the lost network.
                  super.onLost(network);
                  context.getSystemService(ConnectivityManager.class).bindProcessToNetwork(null);
               }

               @Override
               public void onUnavailable() {
                  super.onUnavailable();
                  // A request the system cannot satisfy goes to the failure branch of step 1,
                  // which tears the request down and reports FALSE.
                  DeviceSetupController.this.scheduleDelayedScan(false, 1, false, 2000L);
               }
            };
            this.connectivityManager.requestNetwork(request, this.networkCallback);
         }
      }
   }

   public void connectToWifi() {
      // Sets state 1 before resetting, so callbacks raised by the provisioner are accepted as
      // belonging to this run.
      this.state = 1;
      this.resetConfigState();
      DeviceProvisioner.getInstance().setCallback(this);
      DeviceProvisioner.getInstance().configureWifi(this.wifiInfo.ssid, this.wifiInfo.pwd);
   }

   public void readCurrentDevice() {
      // Reads over BLE only when a device is selected and the link is up; otherwise the call does
      // nothing.
      if(this.currentDevice != null && BleFacade.getInstance().isConnected()) {
         BleFacade.getInstance().readData(this.currentDevice.getmBSSID());
      }
   }

   public DeviceEventListener getDetailListener() {
      return detailListener;
   }

   public List getDevices() {
      return this.devices;
   }

   public WifiInforModel getWifiInfo() {
      return this.wifiInfo;
   }

   @Override
   public void handleData(LEDwifiAddress address, byte[] data) {
      // Null replies are ignored; replies without a known type are ignored later in
      // handleWifiReply.
      if(data != null) {
         handleWifiReply(address, data);
      }
   }

   public void handleBleScanResults() {
      if(bleScanMode) {
         // Used only for smart config (type 0). The first entry after sorting that is not a
         // configured WISE device is chosen, meaning any other name or a WISE device with bit 0
         // clear.
         if(wifiInfo.configType == 0 && bleDevices.size() > 0) {
            LeDeviceEntity target = null;
            for(int i = 0; i < bleDevices.size(); ++i) {
               LeDeviceEntity entity = (LeDeviceEntity)bleDevices.get(i);
               if(!entity.deviceName.equals("WISE") || (entity.scanRecord[1] & 1) == 0) {
                  target = entity;
                  break;
               }
            }

            if(target != null) {
               BleFacade.getInstance().stopScan();
               // The scan stops before connecting; onConnStateChanged then decides what to send
               // once the link is up.
               BleFacade.getInstance().connectByMac(target.getDevice().getAddress());
            }
         }
      } else {
         updateBleStatus(bleDevices);
      }
   }

   @Override
   public void handleStatus(LEDwifiAddress address, byte status) {
      handleStatusCode(address, status);
   }

   public void init(Context appContext) {
      // Order matters: the context must be set before receivers are registered, and the poller,
      // heartbeat and manager must exist before loadDevices, whose callback feeds handleDeviceList
      // and the heartbeat.
      context = appContext;
      registerWifiChange();
      DatabaseManager.getInstance().init(appContext);
      checkGps(context);
      requestTimer = new DataPoller();
      deviceCache = new DeviceHeartbeat();
      (deviceDataManager = new WifiDeviceController()).setCallback(list -> handleDeviceList((List)list));
      deviceDataManager.loadDevices();
      initBle();
   }

   public boolean isDetailBound() {
      return this.detailBound;
   }

   public boolean isGpsEnabled() {
      return this.gpsEnabled;
   }

   public int isDeviceOnline() {
      // Returns 1 when a device is selected and has either a Wi-Fi report or a BLE link, and 0
      // otherwise.
      return currentDevice != null && (currentDevice.getWifiStatus() > 0 || BleFacade.getInstance().isConnected()) ? 1 : 0;
   }

   public boolean isVersionKnown() {
      return this.versionKnown;
   }

   @Override
   public void onConfigCancelled() {
      // The task has already ended, so it is only detached. A restart with the next mode happens
      // only while setup is still in state 1.
      if(this.smartConfigTask != null) {
         this.smartConfigTask.setCallback(null);
         this.smartConfigTask = null;
      }

      if(this.state == 1) {
         this.restartSmartType();
      }
   }

   @Override
   public void onConnStateChanged(String address, ConnState connState) {
      switch(connState) {
      case CONNECTED:
         // In scan mode, the connected address is matched against the scan batch to decide what to
         // provision; the loop ends at the first match.
         if(bleScanMode) {
            if(bleDevices.size() > 0) {
               for(int i = 0; i < bleDevices.size(); ++i) {
                  LeDeviceEntity entity = (LeDeviceEntity)bleDevices.get(i);
                  if(entity.getDevice().getAddress().equalsIgnoreCase(address)) {
                     if(entity.deviceName.equals("WISE")) {
                        bleDevices.clear();
                        // Bit 0 of byte 1 marks a configured device and bit 2 asks for naming over
                        // BLE. For example, 0x04 leads to sendDeviceInfo, 0x00 to startBleConfig,
                        // and 0x01 only disconnects.
                        byte flags = entity.scanRecord[1];
                        boolean unconfigured = (flags & 1) == 0;
                        boolean bindByName = (flags & 4) >> 2 == 1;
                        if(unconfigured) {
                           if(bindByName) {
                              if(state > 0 && state < 3) {
                                 sendDeviceInfo(entity);
                              } else {
                                 BleFacade.getInstance().scheduleDisconnect();
                              }
                           } else if(state > 0 && state < 3) {
                              startBleConfig();
                           } else {
                              BleFacade.getInstance().scheduleDisconnect();
                           }
                        } else {
                           BleFacade.getInstance().scheduleDisconnect();
                        }
                     } else if(state > 0 && state < 3) {
                        bleDevices.remove(entity);
                        startBleConfig();
                     } else {
                        BleFacade.getInstance().scheduleDisconnect();
                     }
                     break;
                  }
               }
            }
         } else if(currentDevice != null) {
            // Outside scan mode, a link to the selected device marks it BLE-online, reselects it
            // so the UI gets the link state, and reads its data.
            currentDevice.setBleStatus(1);
            selectDevice(devices, currentDevice);
            readCurrentDevice();
         } else {
            BleFacade.getInstance().scheduleDisconnect();
         }
         break;
      case DISCONNECT:
         // The UI is told whether the device can still be reached over Wi-Fi before a reconnect is
         // attempted.
         if(this.currentDevice != null) {
            if(this.currentDevice.getWifiStatus() <= 0 && !BleFacade.getInstance().isConnected()) {
               if(this.uiCallback != null) {
                  this.uiCallback.onError(0);
               }
            } else if(this.uiCallback != null) {
               this.uiCallback.onError(1);
            }
         }

         BleFacade.getInstance().reconnectIfPossible();
         break;
      default:
         break;
      }
   }

   @Override
   public void onConnectChanged(boolean enabled) {
      if(enabled) {
         BleFacade.getInstance().reconnectIfPossible();
      } else {
         // When turned off, the link and scan stop and every device's BLE status is reset to 0,
         // together with the scan batch; both listeners are told in either case.
         BleFacade.getInstance().scheduleDisconnect();
         BleFacade.getInstance().stopScan();
         this.resetDevices(1);
         this.bleDevices.clear();
      }

      if(this.modeListener != null) {
         this.modeListener.onBluetoothChanged(enabled);
      }

      if(this.controlPanelListener != null) {
         this.controlPanelListener.onBluetoothChanged(enabled);
      }
   }

   @Override
   public void onDataReceived(String address, byte[] data) {
      // BLE data goes to the same status parser as Wi-Fi replies, with source 1 instead of 0.
      forwardDeviceStatus(1, data);
   }

   @Override
   public void onLeDevicesFound(ArrayList list) {
      this.bleDevices.clear();
      if(list != null && list.size() > 0) {
         // Sorted in place by the entities' own ordering, which decides which device
         // handleBleScanResults picks first.
         Collections.sort(list);
         if(currentDevice == null) {
            for(int i = 0; i < list.size(); ++i) {
               bleDevices.add((LeDeviceEntity)list.get(i));
            }

            handleBleScanResults();
         } else if(!BleFacade.getInstance().isConnected() && !this.detailBound) {
            for(int i = 0; i < list.size(); ++i) {
               LeDeviceEntity entity = (LeDeviceEntity)list.get(i);
               if(entity.deviceName.equals("WISE")) {
                  byte[] scanRecord = entity.scanRecord;
                  boolean configured = (scanRecord[1] & 1) == 1;
                  String mac = PacketUtils.getMacAddress(scanRecord);
                  if(configured && currentDevice.getmBSSID().equalsIgnoreCase(mac)) {
                     // A device that was fully offline is marked BLE-online right away from this
                     // advertisement, so its readings show before the connection completes.
                     if(currentDevice.getWifiStatus() == 0 && currentDevice.getBleStatus() == 0) {
                        currentDevice.setBleStatus(1);
                        updateBleStatus(Arrays.asList(entity));
                     }

                     BleFacade.getInstance().stopScan();
                     BleFacade.getInstance().connectByMac(entity.getDevice().getAddress());
                     return;
                  }
               }
            }
         }
      } else if(!this.bleScanMode) {
         this.updateBleStatus(this.bleDevices);
      }
   }

   @Override
   public void onDevicesFound(List list) {
      this.onNewDeviceList(list);
   }

   public void onDeviceRenamed(LEDwifiAddress address) {
      // The rename goes to allDevices, the displayed list, the saved reports and persistence; the
      // progress event is sent even when no device matched.
      for(int i = 0; i < this.allDevices.size(); ++i) {
         LEDwifiAddress device = (LEDwifiAddress)this.allDevices.get(i);
         if(device.getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
            device.setName(address.getName());
            updateDeviceName(address);
            deviceDataManager.updateDevice(address, true);
            break;
         }
      }

      if(this.uiCallback != null) {
         this.uiCallback.onProgress(35);
      }
   }

   @Override
   public void onDisconnected() {
   }

   @Override
   public void onNewDeviceList(List list) {
      // Only the first non-empty list during state 1 counts. Moving to state 2 makes later lists
      // ignored while naming runs.
      if(list != null && list.size() > 0 && this.state == 1) {
         state = 2;
         finishConfig();
         stopDeviceSearch();
         wifiInfo.sendArea = false;
         retryCount = 0;
         cancelApConfig();
         // After sorting, the first device gets the naming command, type 35, with its default
         // name. retryCount 0 lets handleStatusCode count resends from there.
         Collections.sort(list);
         LEDwifiAddress device = (LEDwifiAddress)list.get(0);
         byte[] nameBytes = AddressParser.defaultName(device.getmBSSID()).getBytes(StandardCharsets.UTF_8);
         sendCommand(new CmdRequest(device, 35, nameBytes));
      }
   }

   @Override
   public void onResult(boolean success) {
      // A failed provisioning in state 1 runs step 2 after 2000 ms, which calls connectToWifi
      // again; success starts polling for the new device.
      if(!success) {
         if(this.state == 1) {
            scheduleDelayedScan(false, 2, true, 2000L);
         }
      } else {
         requestNewDevices();
      }
   }

   public void onScanResult(ScanResult scanResult) {
      // Scan results matter only while the access point is being searched for; null means nothing
      // matched, so another scan is scheduled.
      if(wifiStep == 2) {
         if(scanResult != null) {
            connectToScanResult(scanResult);
         } else {
            scheduleDelayedScan(false, 0, false, 5000L);
         }
      }
   }

   @Override
   public void onSmartConfigResult(SmartConfigResult result) {
      // Ignored unless setup is in state 1. The timeout is armed before polling so a silent device
      // still leads to a restart.
      if(this.state == 1) {
         this.scheduleConfigTimeout();
         this.requestNewDevices();
      }
   }

   @Override
   public void onTempList(List list) {
      this.updateWifiDevices(list);
   }

   public void refreshBluetoothState() {
      // Unlike checkBluetooth, the not-pairing case calls onReset instead of reporting false.
      if(BleFacade.getInstance().isPairing()) {
         if(BleFacade.getInstance().isReady()) {
            if(this.controlPanelListener != null) {
               this.controlPanelListener.onBluetoothChecked(true);
            }
         } else if(this.controlPanelListener != null) {
            this.controlPanelListener.onBluetoothChecked(false);
         }
      } else if(this.controlPanelListener != null) {
         this.controlPanelListener.onReset();
      }
   }

   public void releaseWifiNetwork() {
      // resultCallback is cleared first, so a scan timer that is still pending cannot report to
      // the caller after the release.
      this.resultCallback = null;
      this.cancelScanTimer();
      this.unregisterScanReceiver();
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
         // Before Android Q, the added or found network is disabled. From Q on, the request is
         // dropped and the process unbound, and the fields are cleared so connectToScanResult can
         // make a new request.
         if(this.wifiNetworkId >= 0) {
            ((WifiManager)this.context.getSystemService(Context.WIFI_SERVICE)).disableNetwork(this.wifiNetworkId);
            this.wifiNetworkId = -1;
         }
      } else if(this.connectivityManager != null && this.networkCallback != null) {
         this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
         this.connectivityManager.bindProcessToNetwork(null);
         this.networkCallback = null;
         this.connectivityManager = null;
      }
   }

   public void removeDevice(LEDwifiAddress address) {
      if(allDevices.size() > 0) {
         for(int i = 0; i < allDevices.size(); ++i) {
            if(((LEDwifiAddress)allDevices.get(i)).getmBSSID().equalsIgnoreCase(address.getmBSSID())) {
               allDevices.remove(i);
               deviceCache.removeDevice(address.getmBSSID());
               removeDeviceFromList(address);
               deviceDataManager.deleteDevice(address);
               // Removing the last device also releases the Wi-Fi manager and stops all polling,
               // since there is nothing left to poll.
               if(allDevices.size() == 0) {
                  WifiBaseManager.getInstance().release();
                  stopRequests();
               }
               break;
            }
         }
      }

      if(this.viewListener != null) {
         this.viewListener.onDeviceListChanged();
      }
   }

   public void requestNewDevices() {
      // The scanning guard keeps repeated callbacks from starting a second poll. newDeviceSearch
      // keeps startPeriodicTempRequest from taking over until stopDeviceSearch runs.
      if(!scanning && state == 1) {
         newDeviceSearch = true;
         scanning = true;
         // Polls every 1000 ms for new devices; results arrive through onDevicesFound and
         // onNewDeviceList.
         requestTimer.configure(this, 1000);
         requestTimer.startPolling(RequestDataType.TYPE_NEW_DEVICE);
      }
   }

   public void resetConfigState() {
      bleScanMode = false;
      // Access-point setup (type 1) drops any BLE link, so the device is provisioned over its
      // access point only.
      if(wifiInfo != null && wifiInfo.configType == 1) {
         BleFacade.getInstance().scheduleDisconnect();
      }
   }

   public void resetDevices(int source) {
      // The Wi-Fi manager is kept only while access-point naming is running (type 1, state 2, at
      // most 20 retries); in every other case it is released.
      if(wifiInfo == null || wifiInfo.configType != 1 || state != 2 || retryCount > 20) {
         WifiBaseManager.getInstance().release();
      }

      stopRequests();
      cachedDevices.clear();
      if(devices.size() > 0) {
         for(int i = devices.size() - 1; i >= 0; --i) {
            LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
            // Source 0 marks all devices Wi-Fi-offline and any other source marks them
            // BLE-offline. Readings are cleared only for devices whose other link is also at 0.
            if(source == 0) {
               device.setWifiStatus(0);
               if(device.getBleStatus() == 0) {
                  device.setTemp(1000);
                  device.setHumidity(null);
               }
            } else {
               device.setBleStatus(0);
               if(device.getWifiStatus() == 0) {
                  device.setTemp(1000);
                  device.setHumidity(null);
               }
            }

            devices.set(i, device);
         }

         if(currentDevice != null) {
            selectDevice(devices, currentDevice);
         }

         if(viewListener != null) {
            viewListener.onDeviceListChanged();
         }
      }
   }

   public void restartConfig() {
      // Only smart config (type 0) restarts, repeating the current mode, with multicast polling as
      // the default. Access-point setup is left to its own retry path.
      if(wifiInfo.configType == 0) {
         switch(smartType) {
         case BROCAST_ONLY_TYPE:
            startSmartType(SmartType.BROCAST_ONLY_TYPE);
            break;
         case BROCAST_POLLING_TYPE:
            startSmartType(SmartType.BROCAST_POLLING_TYPE);
            break;
         case MULTICAST_ONLY_TYPE:
            startSmartType(SmartType.MULTICAST_ONLY_TYPE);
            break;
         default:
            startSmartType(SmartType.MULTICAST_POLLING_TYPE);
            break;
         }
      }
   }

   public void sendCommand(CmdRequest request) {
      // Passes this controller as the listener, so replies come back through handleData and
      // handleStatus.
      WifiBaseManager.getInstance().sendCommand(request, this);
   }

   /**
    * Wi-Fi and BLE are independent: an online device gets the Wi-Fi command and, with viaBle, the
    * BLE one as well. Types 36 and 41 send no data over BLE and call readData instead.
    * Unlisted types are not sent over BLE.
    */
   public void sendCommandToCurrent(int type, byte[] data, boolean viaBle) {
      if(currentDevice != null) {
         if(currentDevice.getWifiStatus() > 0) {
            sendCommand(new CmdRequest(currentDevice, type, data));
         }

         if(viaBle) {
            switch(type) {
            case 1:
               BleFacade.getInstance().sendKeyTone(CommandPriority.NORMAL, data, null);
               return;
            case 2:
               BleFacade.getInstance().sendHourFormat(CommandPriority.NORMAL, data, null);
               return;
            case 3:
               BleFacade.getInstance().sendDateFormat(CommandPriority.NORMAL, data, null);
               return;
            case 4:
               BleFacade.getInstance().sendTempUnit(CommandPriority.NORMAL, data, null);
               return;
            case 6:
               BleFacade.getInstance().sendBrightness(CommandPriority.NORMAL, data, null);
               return;
            case 31:
               BleFacade.getInstance().sendArea(CommandPriority.NORMAL, data, null);
               return;
            case 32:
               BleFacade.getInstance().sendNightMode(CommandPriority.NORMAL, data, null);
               return;
            case 33:
               BleFacade.getInstance().sendNightTime(CommandPriority.NORMAL, data, null);
               return;
            case 35:
               BleFacade.getInstance().sendDeviceNames(CommandPriority.NORMAL, data, null);
               return;
            case 36:
            case 41:
               BleFacade.getInstance().readData(currentDevice.getmBSSID());
               return;
            case 40:
               BleFacade.getInstance().sendWeatherSettings(CommandPriority.NORMAL, data, null);
               return;
            case 44:
               BleFacade.getInstance().sendWeekLanguage(CommandPriority.NORMAL, data, null);
               return;
            default:
               return;
            }
         }
      }
   }

   public void setBleScanMode(boolean enabled) {
      bleScanMode = enabled;
   }

   public void setConfigType(int configType, boolean restart) {
      // With restart, the mechanism of the old type is stopped before the type changes. Smart
      // config then starts again in broadcast-only mode, and access-point setup starts through
      // connectToWifi.
      cancelScanTimer();
      if(restart) {
         if(wifiInfo.configType == 0) {
            if(smartConfigTask != null) {
               smartConfigTask.setCallback(null);
               smartConfigTask.stop();
               smartConfigTask = null;
            }
         } else {
            DeviceProvisioner.getInstance().closeConnection("ApConfig");
         }

         wifiInfo.configType = configType;
         if(configType == 0) {
            startSmartType(SmartType.BROCAST_ONLY_TYPE);
         } else {
            connectToWifi();
         }
      } else {
         wifiInfo.configType = configType;
      }
   }

   public void setControlPanel(SettingsListener listener) {
      controlPanelListener = listener;
   }

   public void setCurrentDevice(LEDwifiAddress device) {
      // Without a view listener, the call changes nothing, including currentDevice.
      if(viewListener != null) {
         currentDevice = device;
         DeviceManager.getInstance().bindDevice(device);
         viewListener.onDeviceFound(device);
      }
   }

   public void setCurrentDeviceOnly(LEDwifiAddress device) {
      // Clearing the selection also drops the BLE link, so onLeDevicesFound goes back to treating
      // results as setup candidates.
      currentDevice = device;
      if(device == null) {
         BleFacade.getInstance().scheduleDisconnect();
      }
   }

   public void setGpsEnabled(boolean enabled) {
      gpsEnabled = enabled;
   }

   public void setModeListener(StatusListener listener) {
      modeListener = listener;
   }

   public void setSmartType(SmartType type) {
      smartType = type;
   }

   public void setState(int newState) {
      state = newState;
   }

   public void setUiCallback(ProgressListener callback) {
      uiCallback = callback;
   }

   public void setVersionKnown(boolean known) {
      versionKnown = known;
   }

   public void setViewListener(WifiConnectListener listener) {
      viewListener = listener;
   }

   public void setWifiInfo(WifiInforModel info) {
      wifiInfo = info;
   }

   public void startPeriodicTempRequest() {
      // Temperature polling every 3000 ms starts only when no BLE scan mode, poll or new-device
      // search is active and there is at least one device; it also restarts the heartbeat over
      // allDevices.
      if(!bleScanMode && !scanning && !newDeviceSearch && requestTimer != null && allDevices.size() > 0) {
         WifiBaseManager.getInstance().release();
         scanning = true;
         requestTimer.configure(this, 3000);
         requestTimer.startPolling(RequestDataType.TYPE_TEMP);
         syncDevices(allDevices);
      }
   }

   /**
    * Restarts setup only before a device was found (state 0 or 1); once a device is being named or
    * was created, a retry would undo that, so it does nothing.
    */
   public void retrySmartType(SmartType type) {
      if(state < 2) {
         startSmartType(type);
      }
   }

   public void startSmartType(SmartType type) {
      // state is set to 1 before the task starts, so its first callbacks already count as part of
      // the run. The task itself is built on the single-thread pool.
      state = 1;
      smartType = type;
      DeviceProvisioner.getInstance().startListening();
      DeviceProvisioner.getInstance().setCallback(this);
      ExecutorUtils.runOnSinglePool(() -> startSmartConfigTask());
   }

   public void stopConfig() {
      // state goes to 0 first, so callbacks arriving during teardown are already ignored as idle.
      state = 0;
      finishConfig();
      DeviceProvisioner.getInstance().stopListening();
      cancelApConfig();
   }

   public void stopRequests() {
      // Stops both the poller and the heartbeat but, unlike stopDeviceSearch, keeps the
      // provisioner listening and newDeviceSearch unchanged.
      scanning = false;
      if(requestTimer != null) {
         requestTimer.stopPolling();
      }

      if(deviceCache != null) {
         deviceCache.stopPolling();
      }
   }

   void syncDevices(List list) {
      deviceCache.setDevices(list);
      deviceCache.restartPolling();
   }

   public void unregisterWifiChange() {
      if(wifiChangeReceiver != null && context != null) {
         context.unregisterReceiver(wifiChangeReceiver);
      }

      wifiChangeReceiver = null;
   }

   public void updateArea(String bssid, String area) {
      // The in-memory area changes only for the current device; persistence is updated for any
      // BSSID, so a mismatch only skips the in-memory part.
      if(currentDevice != null && bssid.equalsIgnoreCase(currentDevice.getmBSSID())) {
         currentDevice.setArea(area);
         if(devices != null && devices.size() > 0) {
            for(int i = 0; i < devices.size(); ++i) {
               LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
               if(bssid.equalsIgnoreCase(device.getmBSSID())) {
                  device.setArea(area);
                  devices.set(i, device);
                  break;
               }
            }
         }

         deviceCache.setDeviceArea(bssid, area);
      }

      deviceDataManager.saveArea(bssid, area);
   }

   public void updateDeviceArea(LEDwifiAddress address) {
      // Persists first, then mirrors the area into memory and the heartbeat only when it belongs
      // to the current device.
      deviceDataManager.updateDevice(address, true);
      if(currentDevice != null && address.getmBSSID().equalsIgnoreCase(currentDevice.getmBSSID())) {
         currentDevice.setArea(address.getArea());
         if(devices != null && devices.size() > 0) {
            for(int i = 0; i < devices.size(); ++i) {
               LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
               if(address.getmBSSID().equalsIgnoreCase(device.getmBSSID())) {
                  device.setArea(address.getArea());
                  devices.set(i, device);
                  break;
               }
            }
         }

         deviceCache.setDeviceArea(address.getmBSSID(), address.getArea());
      }
   }

   public void updateVersion(String bssid, String version) {
      if(bssid != null && devices != null && devices.size() > 0) {
         // Clears the saved reports, so a later merge cannot bring back an older version over this
         // one.
         this.versionKnown = true;
         cachedDevices.clear();

         for(int i = devices.size() - 1; i >= 0; --i) {
            LEDwifiAddress device = (LEDwifiAddress)devices.get(i);
            if(bssid.equalsIgnoreCase(device.getmBSSID())) {
               // The numeric version comes from the product name, while the text version is the
               // one passed in.
               int versionCode = WifiBaseManager.parseVersion(device.getProduceName());
               device.setVersion(versionCode);
               device.setStr_version(version);
               devices.set(i, device);
               if(bssid.equalsIgnoreCase(currentDevice.getmBSSID())) {
                  currentDevice.setVersion(versionCode);
                  currentDevice.setStr_version(version);
               }

               deviceCache.updateDeviceVersion(device);
               return;
            }
         }
      }
   }

   private void forwardDeviceStatus(int source, byte[] data) {
      LEDwifiAddress device = this.currentDevice;
      // Status packets shorter than 38 bytes are dropped. source is 0 for Wi-Fi replies and 1 for
      // BLE data.
      if(device != null && data.length >= 38) {
         DeviceManager.getInstance().parseDeviceStatus(device, data, source);
         if(this.uiCallback != null) {
            this.uiCallback.onProgress(36);
         }
      }
   }

   private void updateWifiDevices(List list) {
      // Locks on the class, so two poll results cannot interleave their updates to the lists.
      synchronized (DeviceSetupController.class) {
         List reported = new ArrayList<>();
         for(LEDwifiAddress device : (List<LEDwifiAddress>)list) {
            reported.add(device);
         }

         if(this.devices != null && this.devices.size() > 0) {
            if(reported.size() > 0) {
               for(int i = this.devices.size() - 1; i >= 0; --i) {
                  LEDwifiAddress device = (LEDwifiAddress)this.devices.get(i);
                  boolean found = false;

                  for(int j = 0; j < reported.size(); ++j) {
                     LEDwifiAddress reportedDevice = (LEDwifiAddress)reported.get(j);
                     // A reported device replaces the displayed entry, keeping its name, area and
                     // BLE status (and its version once known), with wifiStatus set to 1.
                     if(device.getmBSSID().equalsIgnoreCase(reportedDevice.getmBSSID())) {
                        reportedDevice.setName(device.getName());
                        reportedDevice.setWifiStatus(1);
                        reportedDevice.setArea(device.getArea());
                        reportedDevice.setBleStatus(device.getBleStatus());
                        if(this.versionKnown) {
                           reportedDevice.setVersion(device.getVersion());
                        }

                        this.devices.set(i, reportedDevice);
                        found = true;
                        // An unknown or changed network address is passed on to allDevices and the
                        // heartbeat; an unchanged address is not.
                        if(device.getmInetAddress() == null || !reportedDevice.getmInetAddress().getHostAddress().equals(device.getmInetAddress().getHostAddress())) {
                           this.updateDeviceAddress(reportedDevice);
                        }
                        break;
                     }
                  }

                  // Devices missing from the report age 1 to 4 and then become 0; at that point
                  // readings are cleared if BLE is also at 0. Devices already at 0 stay untouched.
                  if(!found) {
                     int wifiStatus = device.getWifiStatus();
                     if(wifiStatus > 0) {
                        if(wifiStatus < 4) {
                           device.setWifiStatus(wifiStatus + 1);
                        } else {
                           if(device.getBleStatus() == 0) {
                              device.setTemp(1000);
                              device.setHumidity(null);
                           }

                           device.setWifiStatus(0);
                        }

                        this.devices.set(i, device);
                     }
                  }
               }
            } else {
               for(int i = this.devices.size() - 1; i >= 0; --i) {
                  LEDwifiAddress device = (LEDwifiAddress)this.devices.get(i);
                  int wifiStatus = device.getWifiStatus();
                  if(wifiStatus > 0) {
                     if(wifiStatus < 4) {
                        device.setWifiStatus(wifiStatus + 1);
                     } else {
                        if(device.getBleStatus() == 0) {
                           device.setTemp(1000);
                           device.setHumidity(null);
                        }

                        device.setWifiStatus(0);
                     }

                     this.devices.set(i, device);
                  }
               }
            }

            // Saved reports are applied afterwards, so a report from handleWifiReport can override
            // the counters and readings set above.
            if(cachedDevices.size() > 0) {
               List saved = new ArrayList<>();
               for(LEDwifiAddress device : (List<LEDwifiAddress>)cachedDevices) {
                  saved.add(device);
               }

               this.mergeSavedStatus(saved);
            }

            if(this.currentDevice != null) {
               selectDevice(this.devices, this.currentDevice);
            }

            if(this.viewListener != null) {
               this.viewListener.onDeviceListChanged();
            }
         }
      }
   }

   // step: 0 = rescan for the device AP, 1 = check the joined network, 2 = restart AP config, 3 = release network
   void scheduleDelayedScan(boolean flag, int step, boolean success, long delay) {
      this.cancelScanTimer();
      (this.scanTimer = new Timer()).schedule(new TimerTask() {
         @Override
         public void run() {
            // The flag argument is not read. Each step runs on the timer thread after the delay,
            // and a new schedule cancels any pending one.
            ScanResult result = null;
            if(step != 0) {
               if(step != 1) {
                  if(step != 2) {
                     if(step == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        releaseWifiNetwork();
                     }
                  } else {
                     connectToWifi();
                  }
               } else if(success) {
                  // On success, the SSID actually joined decides the outcome: a device access
                  // point reports TRUE with step 4; otherwise the search goes back to step 2 and
                  // connects to a matching scan result or rescans.
                  wifiStep = 4;
                  WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                  String ssid = wifiManager.getConnectionInfo().getSSID();
                  int length = ssid.length();
                  if((ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, length - 1) : ssid).startsWith("WiseMirror-")) {
                     if(resultCallback != null) {
                        resultCallback.onData(Boolean.TRUE);
                     }
                  } else {
                     List<ScanResult> scanResults = wifiManager.getScanResults();
                     if(scanResults != null && scanResults.size() > 0) {
                        for(ScanResult scanResult : scanResults) {
                           if(scanResult.SSID.startsWith("WiseMirror-")) {
                              result = scanResult;
                              break;
                           }
                        }
                     }

                     wifiStep = 2;
                     if(result != null) {
                        connectToScanResult(result);
                     } else {
                        scheduleDelayedScan(false, 0, false, 5000L);
                     }
                  }
               } else {
                  // On failure, the joined network or request is dropped as in releaseWifiNetwork,
                  // but the process binding and resultCallback are kept, and FALSE is reported.
                  cancelScanTimer();
                  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                     if(wifiNetworkId >= 0) {
                        ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).disableNetwork(wifiNetworkId);
                        wifiNetworkId = -1;
                     }
                  } else if(connectivityManager != null && networkCallback != null) {
                     connectivityManager.unregisterNetworkCallback(networkCallback);
                     networkCallback = null;
                     connectivityManager = null;
                  }

                  if(resultCallback != null) {
                     resultCallback.onData(Boolean.FALSE);
                  }
               }
            } else if(wifiStep == 2) {
               WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
               // An accepted scan ends this timer, and results are expected through the scan
               // receiver; a refused scan checks the cached results and tries again in 5000 ms.
               if(wifiManager.startScan()) {
                  cancelScanTimer();
               } else {
                  List<ScanResult> scanResults = wifiManager.getScanResults();
                  if(scanResults != null && scanResults.size() > 0) {
                     for(ScanResult scanResult : scanResults) {
                        if(scanResult.SSID.startsWith("WiseMirror-")) {
                           result = scanResult;
                           break;
                        }
                     }
                  }

                  if(result != null) {
                     connectToScanResult(result);
                  } else {
                     scheduleDelayedScan(false, 0, false, 5000L);
                  }
               }
            }
         }
      }, delay);
   }

   public void startWifiSetup(DataCallback callback) {
      // Entry point of the access-point search. The callback gets TRUE once the phone is on a
      // device access point and FALSE when the connection fails.
      wifiStep = 1;
      resultCallback = callback;
      registerScanReceiver();
      WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      String ssid = wifiManager.getConnectionInfo().getSSID();
      int length = ssid.length();
      if((ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, length - 1) : ssid).startsWith("WiseMirror-")) {
         this.wifiStep = 4;
         if(callback != null) {
            callback.onData(Boolean.TRUE);
         }
      } else {
         this.wifiStep = 2;
         // With Wi-Fi disabled, the search stays at step 2 and nothing is scheduled, so the
         // callback does not fire until something else triggers a scan.
         if(wifiManager.isWifiEnabled()) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            ScanResult result = null;
            if(scanResults != null && scanResults.size() > 0) {
               for(ScanResult scanResult : scanResults) {
                  if(scanResult.SSID.startsWith("WiseMirror-")) {
                     result = scanResult;
                     break;
                  }
               }
            }

            if(result == null) {
               if(!wifiManager.startScan()) {
                  scheduleDelayedScan(false, 0, false, 5000L);
               }
            } else {
               connectToScanResult(result);
            }
         }
      }
   }

   public void stopDeviceSearch() {
      // Ends the new-device search: both flags cleared, provisioner listening stopped and polling
      // stopped. This lets startPeriodicTempRequest run again.
      scanning = false;
      newDeviceSearch = false;
      DeviceProvisioner.getInstance().stopListening();
      if(requestTimer != null) {
         requestTimer.stopPolling();
      }
   }

   /**
    * Returns the device created by the last setup run, or null if none was created since it was
    * last cleared.
    */
   public LEDwifiAddress getPendingDevice() {
      return pendingDevice;
   }

   public LEDwifiAddress getCurrentDevice() {
      return currentDevice;
   }

   public int getState() {
      return state;
   }

   public StatusListener getModeListener() {
      return modeListener;
   }

   public ProgressListener getUiCallback() {
      return uiCallback;
   }

   public Context getContext() {
      return context;
   }
}
