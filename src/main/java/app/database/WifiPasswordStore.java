package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Wi-Fi password saved per access point (BSSID) in wifi_table. getPassword gives null for
 * "never stored", "" for "the user chose not to save" and else the password. A null BSSID (no
 * location permission) stores and finds nothing.
 */
public class WifiPasswordStore {

	public String getPassword(String bssid) {
		if (bssid == null) {
			return null;
		}
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor cursor = database.rawQuery("select pwd from wifi_table where bssid = ?", new String[] {bssid});
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} finally {
			DatabaseManager.getInstance().release();
		}
	}

	/**
	 * Upserts by BSSID; a null pwd stores NULL, which reads back as "never stored".
	 */
	public void savePassword(String bssid, String pwd) {
		if (bssid == null) {
			return;
		}
		ContentValues c = new ContentValues();
		c.put("bssid", bssid);
		c.put("pwd", pwd);
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			if (database.update("wifi_table", c, "bssid = ?", new String[] {bssid}) == 0) {
				database.insert("wifi_table", null, c);
			}
		} finally {
			DatabaseManager.getInstance().release();
		}
	}
}
