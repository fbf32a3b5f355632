package com.syveria.smartmirror.udp;

/**
 * What a Wi-Fi discovery asks for: mirrors that have just joined and have no name yet, or every known mirror.
 */
public enum RequestDataType {
	TYPE_NEW_DEVICE, TYPE_TEMP
}
