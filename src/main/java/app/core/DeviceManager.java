/*
 * Decodes device status packets into a user record with alarm and sleep settings, keeps it as the
 * process-wide current user and hands it to a user store for asynchronous saving. The location
 * text carried after the settings is decoded and pushed to the setup controller as the device's
 * area. The current user is first filled by bindDevice's lookup, then replaced by each status
 * packet long enough to parse; the save methods write it out.
 */
package app.core;

import android.text.TextUtils;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.AlarmEntity;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.entity.SleepEntity;
import com.syveria.smartmirror.entity.UserEntity;

import java.net.URLDecoder;

public class DeviceManager {

    private static DeviceManager instance = new DeviceManager();

    /**
     * Null until a lookup result, setCurrentUser or a parsed packet supplies one.
     */
    private UserEntity currentUser;

    /**
     * Created lazily by the first method that needs it.
     */
    private UserDataManager userStore;

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }


    /**
     * Only the first lookup result is taken, so it never overwrites a user already set by a packet
     * or setter; taking it reports progress 36 to the setup UI if a UI callback exists.
     */
    private void initCurrentUser(UserEntity userEntity) {
        if (currentUser == null) {
            currentUser = userEntity;
            if (DeviceSetupController.getInstance().getUiCallback() != null)
                DeviceSetupController.getInstance().getUiCallback().onProgress(36);
        }
    }


    /**
     * Needs 38 bytes when weather_server_type is 1, since bytes 36-37 then hold weather settings,
     * otherwise 36; shorter or null packets are ignored.
     */
    public void parseDeviceStatus(LEDwifiAddress ledwifiAddress, byte[] receiveData, int weather_server_type) {
        int minLength = weather_server_type == 1 ? 38 : 36;
        if (receiveData == null || receiveData.length < minLength) {
            return;
        }
        //6字节 sound、时间格式、日期格式、摄氏度或华利摄氏度、常亮设置
        //7字节 亮度
        //8字节 亮度时效
        //9字节 时间格式及日期格式
        //10-29字节 闹钟设置
        //30-35字节 睡眠快速模式
        //mac
        String mac = ledwifiAddress.getmBSSID();
        //name
        String name = ledwifiAddress.getName();
        //produceName
        String produceName = ledwifiAddress.getProduceName();

        // Built fresh per packet; fields absent from the packet come from currentUser below.
        UserEntity userEntity = new UserEntity();
        userEntity.setName(name);
        userEntity.setMac(mac);
        userEntity.setProduceName(produceName);

        //6
        byte flags = receiveData[6];
        //sound
        boolean sound = (flags & 0x01) != 0;
        //时间格式
        int hour24 = (flags & 0x02) >> 1;
        //日期格式
        userEntity.setDay_month(((flags & 0x04) >> 2));

        //摄氏度或华利摄氏度
        int unit = (flags & 0x08) >> 3;
        //常亮设置
        int always_bright = (flags & 0x10) >> 4;


        // Byte 6 bits, low to high: sound, 24-hour clock, day/month order, unit, always bright,
        // weekday language. Example: flags 0x1B sets sound, hour_24, unit and always_bright to 1
        // and day_month to 0.
        userEntity.setKey_sound(sound ? 1 : 0);
        userEntity.setHour_24(hour24);
        userEntity.setUnit(unit);
        userEntity.setAlways_bright(always_bright);

        //星期几功能中显示文字的语言
        userEntity.setWeekLanguage(((flags & 0x20) >> 5));

        //7
        int brightness = receiveData[7] & 0xff;
        //8
        int brightness_duration = receiveData[8] & 0xff;
        //9
        int time_date = receiveData[9] & 0xff;

        // The 36-byte packet lacks roll screen, today weather and server, so the previous values
        // carry over; type 1 overwrites them from bytes 36-37 below.
        if (currentUser != null) {
            userEntity.setRollScreen(currentUser.getRollScreen());
            userEntity.setTodayWeather(currentUser.getTodayWeather());
            userEntity.setServer(currentUser.getServer());
        }

        userEntity.setBrightness(brightness);
        userEntity.setBrightness_duration(brightness_duration);
        userEntity.setTime_date(time_date);


        // Five alarms of 4 bytes each from byte 10: on flag, hour, minute, weekday cycle; alarm n
        // starts at 10 + 4*(n-1), so alarm 5 uses bytes 26-29.
        AlarmEntity alarmEntity = new AlarmEntity();
        alarmEntity.setName(name);
        alarmEntity.setMac(mac);
        alarmEntity.setProduceName(produceName);

        alarmEntity.setIsTurnOn1(receiveData[10] & 0xff);
        alarmEntity.setHour1(receiveData[11] & 0xff);
        alarmEntity.setMin1(receiveData[12] & 0xff);
        alarmEntity.setCycleWeek1(receiveData[13] & 0xff);

        alarmEntity.setIsTurnOn2(receiveData[14] & 0xff);
        alarmEntity.setHour2(receiveData[15] & 0xff);
        alarmEntity.setMin2(receiveData[16] & 0xff);
        alarmEntity.setCycleWeek2(receiveData[17] & 0xff);

        alarmEntity.setIsTurnOn3(receiveData[18] & 0xff);
        alarmEntity.setHour3(receiveData[19] & 0xff);
        alarmEntity.setMin3(receiveData[20] & 0xff);
        alarmEntity.setCycleWeek3(receiveData[21] & 0xff);

        alarmEntity.setIsTurnOn4(receiveData[22] & 0xff);
        alarmEntity.setHour4(receiveData[23] & 0xff);
        alarmEntity.setMin4(receiveData[24] & 0xff);
        alarmEntity.setCycleWeek4(receiveData[25] & 0xff);

        alarmEntity.setIsTurnOn5(receiveData[26] & 0xff);
        alarmEntity.setHour5(receiveData[27] & 0xff);
        alarmEntity.setMin5(receiveData[28] & 0xff);
        alarmEntity.setCycleWeek5(receiveData[29] & 0xff);


        SleepEntity sleepEntity = new SleepEntity();
        sleepEntity.setName(name);
        sleepEntity.setMac(mac);
        sleepEntity.setProduceName(produceName);

        sleepEntity.setIsTurnon(receiveData[30] & 0xff);
        sleepEntity.setStartH(receiveData[31] & 0xff);
        sleepEntity.setStartM(receiveData[32] & 0xff);
        sleepEntity.setEndH(receiveData[33] & 0xff);
        sleepEntity.setEndM(receiveData[34] & 0xff);
        sleepEntity.setLight(receiveData[35] & 0xff);
        // No separate byte: the time type reuses bit 1 of byte 6, the same bit as hour_24.
        sleepEntity.setTimeType(((flags & 0x02) >> 1));

        userEntity.setSleep(sleepEntity);
        userEntity.setAlarm(alarmEntity);

        // 36-37 滚屏、今日天气及天气服务器设置
        if (weather_server_type == 1) {
            byte weatherFlags = receiveData[36];
            int roll_screen = weatherFlags & 0x01;
            int today_weather = (weatherFlags & 0x02) >> 1;
            int weather_server = receiveData[37] & 0xff;
            userEntity.setRollScreen(roll_screen);
            userEntity.setTodayWeather(today_weather);
            userEntity.setServer(weather_server);
        }
        // Saved before the location is parsed, so the settings stick even when the location part
        // is missing or malformed.
        updateUser(userEntity);
        // 类型不为0时,位置长度和内容后移4字节
        int shift = weather_server_type == 0 ? 0 : 4;
        // With shift 0 the big-endian length is in bytes 36-37 and the text starts at 38; any
        // nonzero type moves both 4 bytes on.
        try {
            if (receiveData.length < 38 + shift) {
                return;
            }
            // Bytes 0x01 0x02 give 258; the next check returns when fewer bytes remain, keeping
            // arraycopy in bounds.
            int location_length = receiveData[36 + shift] << 8 & 0xff00 | receiveData[37 + shift] & 0xff;
            if (location_length > receiveData.length - (38 + shift)) {
                return;
            }
            byte[] locationBytes = new byte[location_length];
            System.arraycopy(receiveData, 38 + shift, locationBytes, 0, location_length);
            // Decoded as URL-encoded UTF-8, then cut before the first parenthesis, so "Paris (FR)"
            // becomes "Paris".
            String loc = URLDecoder.decode(new String(locationBytes).trim(), "UTF-8");
            loc = !TextUtils.isEmpty(loc) && loc.contains("(") ? loc.substring(0, loc.indexOf("(")).trim() : loc;
            LEDwifiAddress withArea = new LEDwifiAddress(produceName, name, mac, ledwifiAddress.getmInetAddress(), ledwifiAddress.getTemp(), ledwifiAddress.getTempUnit(), 1, loc, ledwifiAddress.getVersion(), ledwifiAddress.getStr_version(), ledwifiAddress.getHumidity(), ledwifiAddress.getLowpower(), ledwifiAddress.getBleStatus());
            DeviceSetupController.getInstance().updateDeviceArea(withArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a current user, and applies only a packet from that
     * user's device. Byte 6 bit 0 is roll screen, bit 1 is today weather, byte 7 is the server,
     * bytes 10-11 are the location length and the text starts at byte 12. Changes stay in memory
     * here.
     */
    public void updateUserFromPacket(LEDwifiAddress leDwifiAddress, byte[] receiveData) {
        if (currentUser != null && leDwifiAddress.getmBSSID().equals(currentUser.getMac())) {
            try {
                if (receiveData == null || receiveData.length < 12) {
                    return;
                }
                byte weatherFlags = receiveData[6];

                int weather_server = receiveData[7] & 0xff;

                // Written straight onto currentUser before the location check, so they stay even
                // if it returns early.
                currentUser.setRollScreen(((weatherFlags & 0x01)));
                currentUser.setTodayWeather(((weatherFlags & 0x02) >> 1));
                currentUser.setServer(weather_server);

                // Same big-endian length as above, in bytes 10-11; a 20-byte packet allows at most
                // 8 location bytes.
                int loc_length = receiveData[10] << 8 & 0xff00 | receiveData[11] & 0xff;
                if (loc_length > receiveData.length - 12) {
                    return;
                }

                byte[] locationBytes = new byte[loc_length];
                System.arraycopy(receiveData, 12, locationBytes, 0, locationBytes.length);
                String loc = new String(locationBytes).trim();
                loc = URLDecoder.decode(loc, "UTF-8");
                loc = !TextUtils.isEmpty(loc) && loc.contains("(") ? loc.substring(0, loc.indexOf("(")).trim() : loc;
                // Identity comes from the current user, address and sensor values from the sender.
                LEDwifiAddress withArea = new LEDwifiAddress(currentUser.getProduceName(), currentUser.getName(), currentUser.getMac(), leDwifiAddress.getmInetAddress(), leDwifiAddress.getTemp(), leDwifiAddress.getTempUnit(), 1, loc, leDwifiAddress.getVersion(), leDwifiAddress.getStr_version(), leDwifiAddress.getHumidity(), leDwifiAddress.getLowpower(), leDwifiAddress.getBleStatus());
                DeviceSetupController.getInstance().updateDeviceArea(withArea);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * May be null; returns the live object, so edits to it reach later saves.
     */
    public UserEntity getCurrentUser() {
        return currentUser;
    }

    /**
     * Looks up the stored user by BSSID; initCurrentUser keeps the result only if no current user
     * is set yet.
     */
    public void bindDevice(LEDwifiAddress leDwifiAddress) {
        if (userStore == null)
            userStore = new UserDataManager();
        userStore.setCallback(new ResultCallback() {
            @Override
            public void onResult(Object res) {
                initCurrentUser((UserEntity) res);
            }
        });
        userStore.fetchUser(leDwifiAddress.getmBSSID());
    }

    public void setCurrentUser(UserEntity userEntity) {
        currentUser=userEntity;
    }

    /**
     * Saves the current user asynchronously; the callback ignores the result.
     */
    public void saveCurrentUser() {
        if (userStore == null)
            userStore = new UserDataManager();
        userStore.setCallback(new ResultCallback() {
            @Override
            public void onResult(Object res) {
                onUser((UserEntity) res);
            }

            public void onUser(UserEntity res) {
            }
        });
        userStore.saveUserAsync(currentUser);
    }

    /**
     * Makes the record current before the asynchronous full save starts, so readers see it while
     * the save is pending; any existing user is replaced.
     */
    public void updateUser(UserEntity userEntity) {
        if (userStore == null)
            userStore = new UserDataManager();
        userStore.setCallback(new ResultCallback() {
            @Override
            public void onResult(Object res) {
                onUser((UserEntity) res);
            }

            public void onUser(UserEntity res) {
            }
        });
        currentUser = userEntity;
        userStore.saveAllAsync(userEntity);
    }

    /**
     * Saves the current user's sleep settings asynchronously; the result is ignored.
     */
    public void saveCurrentSleep() {
        if (userStore == null)
            userStore = new UserDataManager();
        userStore.setCallback(new ResultCallback() {
            @Override
            public void onResult(Object res) {
                onUser((UserEntity) res);
            }

            public void onUser(UserEntity res) {
            }
        });
        userStore.saveSleepAsync(currentUser);
    }
}
