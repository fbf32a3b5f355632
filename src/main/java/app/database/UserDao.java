/*
 * Stores per-device preference settings such as key_sound, hour_24, day_month, unit and brightness
 * in user_table, keyed by mac, and maps them to UserEntity fields. Both methods open the shared
 * database through DatabaseManager and release it when done, keeping each open matched by one
 * release.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dao.BaseUserDao;
import app.util.Logger;

import com.syveria.smartmirror.entity.UserEntity;

public class UserDao extends BaseUserDao {

    /**
     * A null mac gives a blank entity without opening the database, and a mac with no row gives
     * one holding only the mac. When several rows match, only the first is read.
     */
    public UserEntity getUser(String mac) {
        UserEntity user = new UserEntity();
        if (mac == null) {
            return user;
        }
        user.setMac(mac);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("select * from user_table where mac=? ", new String[]{mac});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    user.setName(name);
                    String producename = cursor.getString(cursor.getColumnIndex("producename"));
                    // Rows saved with an empty product name read back as "adsmart".
                    if (TextUtils.isEmpty(producename)) {
                        producename = "adsmart";
                    }
                    user.setProduceName(producename);
                    user.setKey_sound(cursor.getInt(cursor.getColumnIndex("key_sound")));
                    user.setHour_24(cursor.getInt(cursor.getColumnIndex("hour_24")));
                    user.setDay_month(cursor.getInt(cursor.getColumnIndex("day_month")));
                    user.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                    user.setAlways_bright(cursor.getInt(cursor.getColumnIndex("always_bright")));
                    user.setBrightness(cursor.getInt(cursor.getColumnIndex("brightness")));
                    // The column brightness_length maps to the Brightness_duration property here
                    // and in saveUser, so both sides must change together.
                    user.setBrightness_duration(cursor.getInt(cursor.getColumnIndex("brightness_length")));
                    user.setTime_date(cursor.getInt(cursor.getColumnIndex("time_date")));
                    user.setRollScreen(cursor.getInt(cursor.getColumnIndex("rollscreen")));
                    user.setServer(cursor.getInt(cursor.getColumnIndex("server")));
                    user.setTodayWeather(cursor.getInt(cursor.getColumnIndex("todayweather")));
                    user.setWeekLanguage(cursor.getInt(cursor.getColumnIndex("weeklanguage")));
                }
            }
            cursor.close();

            // Logs the entity whether or not a row was found, but only when a cursor was returned.
            Logger.debug("UserDao", "user:"+user.toString());
        }
        DatabaseManager.getInstance().release();
        return user;
    }

    /**
     * Inserts when no row matches the mac and otherwise overwrites all matching rows. The result
     * is the insert's row id, -1 on a failed insert, or the update's count of changed rows. So a 1
     * may mean either a row id or one updated row.
     */
    public long saveUser(UserEntity user) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("select * from user_table where mac=? ",
                new String[]{String.valueOf(user.getMac())});
        boolean isExists = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExists = true;
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("mac", user.getMac());
        values.put("name", user.getName());
        values.put("producename", user.getProduceName());
        values.put("key_sound", user.getKey_sound());
        values.put("hour_24", user.getHour_24());
        values.put("day_month", user.getDay_month());
        values.put("unit", user.getUnit());
        values.put("always_bright", user.getAlways_bright());
        values.put("brightness", user.getBrightness());
        values.put("brightness_length", user.getBrightness_duration());
        values.put("time_date", user.getTime_date());
        values.put("rollscreen", user.getRollScreen());
        values.put("server", user.getServer());
        values.put("todayweather", user.getTodayWeather());
        values.put("weeklanguage", user.getWeekLanguage());

        long ret = 0;
        if (!isExists) {
            ret = database.insert("user_table", null, values);
            Logger.info("", "insert row:" + ret);
        } else {
            ret = database.update("user_table", values, "mac=?", new String[]{user.getMac()});
            Logger.info("", "update row:" + ret);
        }
        // Released only after the write, because the count reaching zero closes the database.
        DatabaseManager.getInstance().release();
        return ret;
    }

}
