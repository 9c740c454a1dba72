/*
 * STAND-IN plumbing for the Siano dongle stand-in: Robolectric's USB shadows, except that the
 * connection the app opens to the plugged dongle is handed to the dongle once the app has claimed
 * its interface, and the dongle answers on it. Tests use it with
 * @Config(shadows = { SianoDongleUsbManager.class, SianoDongleUsbManager.Connection.class }).
 */
package com.fenlavo.usbhost;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class SianoDongleUsbManager extends ShadowUsbManager {
	private static volatile UsbDeviceConnection dongleConnection;

	@Implementation
	@Override
	protected UsbDeviceConnection openDevice(UsbDevice device) {
		UsbDeviceConnection c = super.openDevice(device);
		if (SianoDongle.plugged != null && device.getVendorId() == SianoDongle.VENDOR_ID)
			dongleConnection = c;
		return c;
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		@RealObject
		private UsbDeviceConnection real;

		@Implementation
		@Override
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			boolean claimed = super.claimInterface(intf, force);
			SianoDongle dongle = SianoDongle.plugged;
			if (claimed && dongle != null && real == dongleConnection)
				dongle.opened(real);
			return claimed;
		}
	}
}
