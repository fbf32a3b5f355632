package com.syveria.smartmirror.control;

/**
 * How smart config sends the Wi-Fi credentials: broadcast or multicast, alone or with new-device polling.
 */
public enum SmartType {
	BROCAST_ONLY_TYPE, BROCAST_POLLING_TYPE, MULTICAST_ONLY_TYPE, MULTICAST_POLLING_TYPE
}
