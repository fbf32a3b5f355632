/*
 * Shares one SQLiteDatabase across the DAOs with a reference count. The first openDatabase opens
 * it with write-ahead logging, and the release that matches the last open closes it. Every
 * openDatabase must be paired with exactly one release.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper helper;
	// number of callers currently holding the database open
	private AtomicInteger openCount = new AtomicInteger();
	private SQLiteDatabase database;

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before the first openDatabase, which reads helper.
	 */
	public void init(Context context) {
		helper = DatabaseHelper.create(context);
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			database = helper.getWritableDatabase();
			database.enableWriteAheadLogging();
		}
		return database;
	}

	public synchronized void release() {
		if (openCount.decrementAndGet() == 0) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}
}
