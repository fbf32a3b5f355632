/*
 * Connection callbacks: one for a disconnect and one for a change in the connected flag.
 */
package ble.callback;

public interface ConnectListener {

    void onDisconnected();

    void onConnectChanged(boolean connect);
}
