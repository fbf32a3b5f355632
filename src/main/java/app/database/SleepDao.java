/*
 * Reads and writes each device's sleep schedule in sleep_table, keyed by mac. A schedule has an on
 * switch, a start and end hour and minute, and a sleep brightness. Both methods wrap their work in
 * DatabaseManager.openDatabase and release.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dao.BaseSleepDao;
import app.util.Logger;

import com.syveria.smartmirror.entity.SleepEntity;

public class SleepDao extends BaseSleepDao {

	/**
	 * A null mac gives a blank entity without touching the database, and a mac with no row gives
	 * an entity holding only the mac. Only the first matching row is used, and an empty product
	 * name falls back to "adsmart".
	 */
	public SleepEntity getSleep(String mac) {
		SleepEntity sleep = new SleepEntity();
		if (mac == null) {
			return sleep;
		}
		sleep.setMac(mac);
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from sleep_table where mac=? ", new String[] { mac });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					sleep.setName(name);
					String producename = cursor.getString(cursor.getColumnIndex("producename"));
					if (TextUtils.isEmpty(producename)) {
						producename = "adsmart";
					}
					sleep.setProduceName(producename);
					sleep.setIsTurnon(cursor.getInt(cursor.getColumnIndex("switch")));
					sleep.setStartH(cursor.getInt(cursor.getColumnIndex("start_hour")));
					sleep.setStartM(cursor.getInt(cursor.getColumnIndex("start_min")));
					sleep.setEndH(cursor.getInt(cursor.getColumnIndex("end_hour")));
					sleep.setEndM(cursor.getInt(cursor.getColumnIndex("end_min")));
					sleep.setLight(cursor.getInt(cursor.getColumnIndex("sleep_brightness")));
				}
			}
			// Closed before release, since release may close the database itself.
			cursor.close();
		}
		DatabaseManager.getInstance().release();
		return sleep;

	}

	/**
	 * Inserts when no row has the mac and otherwise updates all rows that have it. Depending on
	 * the branch, the result is the new row id, -1 on a failed insert, or the number of updated
	 * rows.
	 */
	public long saveSleep(SleepEntity sleep) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from sleep_table where mac=? ",
				new String[] { String.valueOf(sleep.getMac()) });
		boolean isExists = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExists = true;
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("mac", sleep.getMac());
		values.put("name", sleep.getName());
		values.put("producename", sleep.getProduceName());
		values.put("switch", sleep.getIsTurnon());
		values.put("start_hour", sleep.getStartH());
		values.put("start_min", sleep.getStartM());
		values.put("end_hour", sleep.getEndH());
		values.put("end_min", sleep.getEndM());
		values.put("sleep_brightness", sleep.getLight());

		long ret = 0;
		if (!isExists) {
			ret = database.insert("sleep_table", null, values);
			Logger.info("", "insert row:" + ret);
		} else {
			ret = database.update("sleep_table", values, "mac=?", new String[] { sleep.getMac() });
			Logger.info("", "update row:" + ret);
		}
		DatabaseManager.getInstance().release();
		return ret;
	}

}
