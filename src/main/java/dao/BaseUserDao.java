package dao;

/**
 * Base of app.database.UserDao, which opens and releases the shared database itself and inherits
 * nothing.
 */
public abstract class BaseUserDao {
}
