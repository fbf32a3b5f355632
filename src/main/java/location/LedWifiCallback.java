package location;

import com.syveria.smartmirror.entity.LEDwifiAddress;

/**
 * Receives what a mirror answers to a Wi-Fi command.
 */
public interface LedWifiCallback {
	/** The whole reply frame; frame[1] is the reply command. */
	void handleData(LEDwifiAddress device, byte[] frame);

	/** The reply command that never arrived. */
	void handleStatus(LEDwifiAddress device, byte status);
}
