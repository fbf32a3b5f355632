package com.syveria.smartmirror.ble.bluetooth.base;

/**
 * Base of the parameter models a BLE command is built from.
 */
public abstract class BaseModel {
}
