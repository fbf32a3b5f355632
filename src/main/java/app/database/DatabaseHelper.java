/*
 * Defines the SQLite schema of the app's database, opened as db_smartmirror at version 1. On first
 * creation it builds the device, user, alarm, sleep and wifi tables. The DAOs read these columns
 * by name, so a column renamed here must be renamed there too.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "db_smartmirror";
	private static final int DATABASE_VERSION = 1;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Static factory that DatabaseManager.init uses to build the helper.
	 */
	public static DatabaseHelper create(Context context) {
		return new DatabaseHelper(context);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses "if not exists", so running them again is harmless. An exception is
		// printed and swallowed, which leaves any tables after the failing statement uncreated.
		try{
			//device_table
			db.execSQL("create table if not exists device_table(_id integer primary key autoincrement,mac text,name text,producename text,area text,state integer,temp integer,unit integer,ip text,"
					   +"version integer,str_version text,low integer,maxch integer)");

			//user_table
			db.execSQL("create table if not exists user_table(_id integer primary key autoincrement,mac text,name text,producename text,"
					+ "key_sound integer,hour_24 integer,day_month integer,unit integer,"
					+ "always_bright integer,brightness integer,brightness_length integer,time_date integer,"
					+ "rollscreen integer,server integer,todayweather integer,weeklanguage integer)");
			//alarm_table
			db.execSQL("create table if not exists alarm_table(_id integer primary key autoincrement,mac text,name text,producename text,"
					+ "hour1 integer,min1 integer,switch1 integer,remind_cycle1 integer,"
					+ "hour2 integer,min2 integer,switch2 integer,remind_cycle2 integer,"
					+ "hour3 integer,min3 integer,switch3 integer,remind_cycle3 integer,"
					+ "hour4 integer,min4 integer,switch4 integer,remind_cycle4 integer,"
					+ "hour5 integer,min5 integer,switch5 integer,remind_cycle5 integer)");
			//sleep_table
			db.execSQL("create table if not exists sleep_table(_id integer primary key autoincrement,mac text,name text,producename text,"
					+ "switch integer,start_hour integer,start_min integer,end_hour integer,end_min integer,sleep_brightness integer)");
			//wifi table
			db.execSQL("create table if not exists wifi_table(_id integer primary key autoincrement,bssid text,pwd text)");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty: raising DATABASE_VERSION would call this and alter nothing, so schema changes for
	 * existing installs need code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
