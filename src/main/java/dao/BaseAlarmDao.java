package dao;

/**
 * Base of app.database.AlarmDao, which opens and releases the shared database itself and inherits
 * nothing.
 */
public abstract class BaseAlarmDao {
}
