package com.fenlavo.usbhost;

/**
 * Told when a supported USB receiver is plugged in or pulled out.
 */
public interface DeviceEvent {
	void onDeviceAttach();

	void onDeviceDetach();
}
