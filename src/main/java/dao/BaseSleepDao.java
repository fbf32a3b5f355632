package dao;

/**
 * Base of app.database.SleepDao, which opens and releases the shared database itself and inherits
 * nothing.
 */
public abstract class BaseSleepDao {
}
