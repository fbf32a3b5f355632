/*
 * Declares five constants naming permission and Bluetooth state kinds.
 */
package com.syveria.smartmirror.tools;

public enum PermissionType {
    TYPE_PERMISSION_LOCATION,
    TYPE_PERMISSION_GPS,
    TYPE_PERMISSION_SETTINGS,
    TYPE_PERMISSION_BLE,
    TYPE_STATE_BLE
}
