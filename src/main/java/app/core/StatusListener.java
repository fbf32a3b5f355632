package app.core;

/**
 * Wi-Fi status code, Bluetooth switch and GPS changes arrive as separate callbacks.
 */
public interface StatusListener {

    void onStatusChanged(int state);

    void onBluetoothChanged(boolean state);

    void onGpsChanged(boolean state);
}
