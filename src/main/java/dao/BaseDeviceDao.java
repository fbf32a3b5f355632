package dao;

/**
 * Base of app.database.DeviceDao, which opens and releases the shared database itself and inherits
 * nothing.
 */
public abstract class BaseDeviceDao {
}
