/*
 * Reads and writes per-device alarm settings in alarm_table, keyed by the device mac. Each row
 * holds a name, a product name and five alarm slots. Each slot has an hour, a minute, an on switch
 * and a repeat cycle, mapped one to one onto the numbered AlarmEntity fields. Both methods wrap
 * their work in DatabaseManager.openDatabase and release, so the shared database stays open only
 * while some caller holds it.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dao.BaseAlarmDao;
import app.util.Logger;

import com.syveria.smartmirror.entity.AlarmEntity;

public class AlarmDao extends BaseAlarmDao {

	/**
	 * Always returns an entity. A null mac gives a blank entity without opening the database, and
	 * a mac with no stored row gives one that carries only the mac. When several rows match, only
	 * the first is read.
	 */
	public AlarmEntity getAlarm(String mac) {
		AlarmEntity alarm = new AlarmEntity();
		if (mac == null) {
			return alarm;
		}
		alarm.setMac(mac);
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from alarm_table where mac=? ", new String[] { mac });
		if (cursor != null) {
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				alarm.setName(name);
				String producename = cursor.getString(cursor.getColumnIndex("producename"));
				// An empty or null stored product name reads back as "adsmart".
				if (!TextUtils.isEmpty(producename)) {
					alarm.setProduceName(producename);
				} else {
					alarm.setProduceName("adsmart");
				}
				alarm.setHour1(cursor.getInt(cursor.getColumnIndex("hour1")));
				alarm.setMin1(cursor.getInt(cursor.getColumnIndex("min1")));
				alarm.setIsTurnOn1(cursor.getInt(cursor.getColumnIndex("switch1")));
				alarm.setCycleWeek1(cursor.getInt(cursor.getColumnIndex("remind_cycle1")));

				alarm.setHour2(cursor.getInt(cursor.getColumnIndex("hour2")));
				alarm.setMin2(cursor.getInt(cursor.getColumnIndex("min2")));
				alarm.setIsTurnOn2(cursor.getInt(cursor.getColumnIndex("switch2")));
				alarm.setCycleWeek2(cursor.getInt(cursor.getColumnIndex("remind_cycle2")));

				alarm.setHour3(cursor.getInt(cursor.getColumnIndex("hour3")));
				alarm.setMin3(cursor.getInt(cursor.getColumnIndex("min3")));
				alarm.setIsTurnOn3(cursor.getInt(cursor.getColumnIndex("switch3")));
				alarm.setCycleWeek3(cursor.getInt(cursor.getColumnIndex("remind_cycle3")));

				alarm.setHour4(cursor.getInt(cursor.getColumnIndex("hour4")));
				alarm.setMin4(cursor.getInt(cursor.getColumnIndex("min4")));
				alarm.setIsTurnOn4(cursor.getInt(cursor.getColumnIndex("switch4")));
				alarm.setCycleWeek4(cursor.getInt(cursor.getColumnIndex("remind_cycle4")));

				alarm.setHour5(cursor.getInt(cursor.getColumnIndex("hour5")));
				alarm.setMin5(cursor.getInt(cursor.getColumnIndex("min5")));
				alarm.setIsTurnOn5(cursor.getInt(cursor.getColumnIndex("switch5")));
				alarm.setCycleWeek5(cursor.getInt(cursor.getColumnIndex("remind_cycle5")));
			}
			// The cursor is closed before release, because release closes the database once no
			// other caller holds it.
			cursor.close();
		}
		DatabaseManager.getInstance().release();
		return alarm;
	}

	/**
	 * Inserts a row when none matches the mac; otherwise it overwrites every column of all rows
	 * with that mac. The result means different things per branch: insert gives the new row id, or
	 * -1 on failure, while update gives the number of rows changed. A caller therefore can't read
	 * it as a plain success flag.
	 */
	public long saveAlarm(AlarmEntity alarm) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from alarm_table where mac=? ",
				new String[] { String.valueOf(alarm.getMac()) });
		boolean isExists = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExists = true;
			}
			cursor.close();
		}
		ContentValues c = new ContentValues();
		c.put("mac", alarm.getMac());
		c.put("producename", alarm.getProduceName());
		c.put("name", alarm.getName());

		c.put("hour1", alarm.getHour1());
		c.put("min1", alarm.getMin1());
		c.put("switch1", alarm.getIsTurnOn1());
		c.put("remind_cycle1", alarm.getCycleWeek1());

		c.put("hour2", alarm.getHour2());
		c.put("min2", alarm.getMin2());
		c.put("switch2", alarm.getIsTurnOn2());
		c.put("remind_cycle2", alarm.getCycleWeek2());

		c.put("hour3", alarm.getHour3());
		c.put("min3", alarm.getMin3());
		c.put("switch3", alarm.getIsTurnOn3());
		c.put("remind_cycle3", alarm.getCycleWeek3());

		c.put("hour4", alarm.getHour4());
		c.put("min4", alarm.getMin4());
		c.put("switch4", alarm.getIsTurnOn4());
		c.put("remind_cycle4", alarm.getCycleWeek4());

		c.put("hour5", alarm.getHour5());
		c.put("min5", alarm.getMin5());
		c.put("switch5", alarm.getIsTurnOn5());
		c.put("remind_cycle5", alarm.getCycleWeek5());

		long ret = 0;
		if (!isExists) {
			ret = database.insert("alarm_table", null, c);
			Logger.info("", "insert row:" + ret);
		} else {
			ret = database.update("alarm_table", c, "mac=?", new String[] { alarm.getMac() });
			Logger.info("", "update row:" + ret);
		}
		DatabaseManager.getInstance().release();
		return ret;
	}
}
