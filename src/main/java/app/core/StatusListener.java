package app.core;

/**
 * Status code, permission and enabled changes arrive as separate callbacks.
 */
public interface StatusListener {

    void onStatusChanged(int state);

    void onPermissionChanged(boolean state);

    void onEnabledChanged(boolean state);
}
