/*
 * Persists discovered devices in device_table, keyed by mac, and rebuilds LEDwifiAddress objects
 * from those rows. The IP is stored as text without slashes and parsed back into an InetAddress on
 * load. saveDevice inserts a new row only when told it is the first save, while updateArea
 * rewrites an existing row with a new area. Each method wraps its work in
 * DatabaseManager.openDatabase and release.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dao.BaseDeviceDao;

import com.syveria.smartmirror.entity.LEDwifiAddress;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDeviceDao {

	/**
	 * Removes every row with the given mac; nothing changes when none match.
	 */
	public void deleteDevice(String mac) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		database.delete("device_table", "mac = ?", new String[] {mac});
		DatabaseManager.getInstance().release();
	}
	
	/**
	 * Returns a raw List of LEDwifiAddress, one per stored row, or an empty list when the table is
	 * empty. Any exception, such as a stored IP that can't be parsed, ends the loop and returns
	 * the devices read so far.
	 */
	public List getDevices() {
		List ledWifiAddress = new ArrayList();
		try{
		    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		    if(database==null){
		        return ledWifiAddress;
            }
			Cursor cursor = database.rawQuery("select * from device_table", null);
			if(cursor!=null&&cursor.getCount()!=0){
				while(cursor.moveToNext()){
					String mac = cursor.getString(cursor.getColumnIndex("mac"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String producename = cursor.getString(cursor.getColumnIndex("producename"));
					if(TextUtils.isEmpty(producename)){
						producename = "adsmart";
					}
					String area = cursor.getString(cursor.getColumnIndex("area"));
					int temp = cursor.getInt(cursor.getColumnIndex("temp"));
					int unit = cursor.getInt(cursor.getColumnIndex("unit"));
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					int low = cursor.getInt(cursor.getColumnIndex("low"));
					int version = cursor.getInt(cursor.getColumnIndex("version"));
					String str_version = cursor.getString(cursor.getColumnIndex("str_version"));
					String ipAddress = cursor.getString(cursor.getColumnIndex("ip"));
					InetAddress inetAddress = null;
					if(!TextUtils.isEmpty(ipAddress)){
						if(ipAddress.contains("/")){
							ipAddress = ipAddress.replace("/", "").trim();
						}
						inetAddress = InetAddress.getByName(ipAddress);
					}
					LEDwifiAddress addr = new LEDwifiAddress(producename, name, mac, inetAddress, temp, unit, state, area, version, str_version, null, low, 0);
					ledWifiAddress.add(addr);
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			DatabaseManager.getInstance().release();
		}catch(Exception e){
			DatabaseManager.getInstance().release();
			e.printStackTrace();
		}

		return ledWifiAddress;
	}
	
	/**
	 * Upserts a device by mac. An unknown mac is inserted only when isFirst is true; otherwise the
	 * call writes nothing.
	 */
	public void saveDevice(LEDwifiAddress addr, boolean isFirst) {
		String mac = addr.getmBSSID();
		boolean isExists = false;
		String area = null;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor nCursor = database.rawQuery("select * from device_table where mac = ?",
				new String[] {String.valueOf(mac)});
		if (nCursor != null) {
			if (nCursor.getCount() > 0) {
				isExists = true;
				if (nCursor.moveToFirst()) {
					area = nCursor.getString(nCursor.getColumnIndex("area"));
				}
			}
			nCursor.close();
		}
		ContentValues c = new ContentValues();
		c.put("mac", addr.getmBSSID());
		c.put("name", addr.getName());
		c.put("producename", addr.getProduceName());
		// An empty incoming area keeps the stored one, so later saves without an area don't erase
		// it. For a new row this leaves area null.
		if(!TextUtils.isEmpty(addr.getArea())){
			c.put("area", addr.getArea());
		}else{
			c.put("area", area);
		}
		c.put("state", addr.getWifiStatus());
		c.put("temp", addr.getTemp());
		c.put("unit", addr.getTempUnit());
		c.put("str_version", addr.getStr_version());
		c.put("version", addr.getVersion());
		if(addr.getmInetAddress()!=null){
			String ipAddress = addr.getmInetAddress().toString();
			if(!TextUtils.isEmpty(ipAddress)){
				if(ipAddress.contains("/")){
					ipAddress = ipAddress.replace("/", "").trim();
				}
			}
			c.put("ip", ipAddress);
		}

		// low and maxch are never written here, so an update keeps their stored values.
		if (!isExists) {
			if (isFirst) {
				database.insert("device_table", null, c);
			}
		} else {
			database.update("device_table", c, "mac = ?", new String[] {mac});
		}
		DatabaseManager.getInstance().release();
	}
	
	/**
	 * Changes only the area of an existing row; a null mac, an empty area or a missing row leaves
	 * the table untouched. The other columns are read and written back unchanged, except that an
	 * empty product name is stored as "adsmart".
	 */
	public void updateArea(String mac, String area) {
		if(mac == null){
			return;
		}
		if(TextUtils.isEmpty(area)){
			return;
		}
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		Cursor nCursor = database.rawQuery("select * from device_table where mac = ?",
				new String[] {mac});
		if (nCursor != null) {
			if (nCursor.getCount() > 0) {
				if(nCursor.moveToFirst()){
					String name = nCursor.getString(nCursor.getColumnIndex("name"));
					String producename = nCursor.getString(nCursor.getColumnIndex("producename"));
					if(TextUtils.isEmpty(producename)){
						producename = "adsmart";
					}
					int temp = nCursor.getInt(nCursor.getColumnIndex("temp"));
					int unit = nCursor.getInt(nCursor.getColumnIndex("unit"));
					int state = nCursor.getInt(nCursor.getColumnIndex("state"));
					int version = nCursor.getInt(nCursor.getColumnIndex("version"));
					int low = nCursor.getInt(nCursor.getColumnIndex("low"));
					int maxch = nCursor.getInt(nCursor.getColumnIndex("maxch"));
					String str_version = nCursor.getString(nCursor.getColumnIndex("str_version"));
					String ip = nCursor.getString(nCursor.getColumnIndex("ip"));
					ContentValues c = new ContentValues();
					c.put("mac", mac);
					c.put("name", name);
					c.put("producename", producename);
					c.put("area", area);
					c.put("state", state);
					c.put("temp", temp);
					c.put("unit", unit);
					c.put("ip", ip);
					c.put("version", version);
					c.put("str_version", str_version);
					c.put("low", low);
					c.put("maxch", maxch);

					database.update("device_table", c, "mac = ?", new String[] {mac});
				}
				
			}
			nCursor.close();
		}
		DatabaseManager.getInstance().release();
	}

}
