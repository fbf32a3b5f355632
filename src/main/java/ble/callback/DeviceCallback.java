/*
 * Adds to the connection callbacks: state changes for one connection id, batches of found LE
 * devices, and raw bytes received from an address.
 */
package ble.callback;

import com.syveria.smartmirror.ble.bluetooth.base.ConnState;

import java.util.ArrayList;

public interface DeviceCallback extends ConnectListener {

    void onConnStateChanged(String connectId, ConnState connState);

    void onLeDevicesFound(ArrayList deviceList);

    void onDataReceived(String btAddress, byte[] data);
}
