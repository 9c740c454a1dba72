/*
 * Finds, opens and talks to a USB receiver matched by vendor and product id. initialize must run
 * before connect, since connect reads the UsbManager it stores; initialize also registers a
 * broadcast receiver that passes attach and detach of matching devices on to the DeviceEvent.
 * connect claims the first interface and keeps a UsbRequest on its bulk-in endpoint for read, and
 * the bulk-out endpoint for write. Both read and write throw IOException once disconnect has
 * cleared the connection.
 */
package com.fenlavo.usbhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.fenlavo.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A USB receiver of one of the listed vendor/product ids, reached through android.hardware.usb:
 * its first interface's bulk endpoints carry the host protocol. Attach and detach come from the
 * USB broadcasts.
 */
public class UsbReceiver {
	private static final String TAG = "UsbReceiver";
	/**
	 * Milliseconds a bulk write may take before bulkTransfer returns a negative count.
	 */
	private static final int WRITE_TIMEOUT_MILLI = 1000;

	/**
	 * Each entry is {vendorId, productId}; a device is supported when both match one entry.
	 */
	private final List<int[]> products = new ArrayList<int[]>();
	private UsbManager usbManager;
	private UsbDevice device;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointOut;
	/**
	 * Bound to the bulk-in endpoint once in open and reused by every read.
	 */
	private UsbRequest request;
	private DeviceEvent deviceEvent;

	private final BroadcastReceiver usbBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Broadcasts for other devices, or arriving before setDeviceEvent, are ignored.
			if (d == null || !isSupported(d) || deviceEvent == null)
				return;
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
				deviceEvent.onDeviceAttach();
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction()))
				deviceEvent.onDeviceDetach();
		}
	};

	public UsbReceiver(int vendorId, int productId) {
		addProduct(vendorId, productId);
	}

	public void addProduct(int vendorId, int productId) {
		products.add(new int[] { vendorId, productId });
	}

	private boolean isSupported(UsbDevice d) {
		for (int[] p : products) {
			if (p[0] == d.getVendorId() && p[1] == d.getProductId())
				return true;
		}
		return false;
	}

	/**
	 * @return false when the host has no USB service
	 */
	public boolean initialize(Context context) {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null)
			return false;
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Registered on the application context, so it is not tied to the lifetime of the context
		// passed in.
		context.getApplicationContext().registerReceiver(usbBroadcast, filter);
		return true;
	}

	public void setDeviceEvent(DeviceEvent event) {
		deviceEvent = event;
	}

	/**
	 * Opens the first supported device the app may use and claims its bulk endpoints.
	 *
	 * @return false when there is none or it cannot be opened
	 */
	public boolean connect() {
		// Devices without granted permission are skipped, not asked for; the first one that also
		// opens is used.
		for (UsbDevice d : usbManager.getDeviceList().values()) {
			if (isSupported(d) && usbManager.hasPermission(d) && open(d))
				return true;
		}
		return false;
	}

	private boolean open(UsbDevice d) {
		if (d.getInterfaceCount() == 0)
			return false;
		// Only interface 0 is used; with several bulk endpoints per direction, the last IN and
		// last OUT found are kept.
		UsbInterface intf = d.getInterface(0);
		UsbEndpoint in = null, out = null;
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint ep = intf.getEndpoint(i);
			if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
				continue;
			if (ep.getDirection() == UsbConstants.USB_DIR_IN)
				in = ep;
			else
				out = ep;
		}
		// Without both a bulk-in and a bulk-out endpoint the device is not opened at all.
		UsbDeviceConnection conn = in == null || out == null ? null : usbManager.openDevice(d);
		// Passing true lets the claim detach a kernel driver that holds the interface.
		if (conn == null || !conn.claimInterface(intf, true))
			return false;
		request = new UsbRequest();
		request.initialize(conn, in);
		device = d;
		connection = conn;
		usbInterface = intf;
		endpointOut = out;
		Log.i(TAG, "connected " + d.getDeviceName());
		return true;
	}

	public void disconnect() {
		if (connection == null)
			return;
		// Closes the request before releasing the interface; connection is nulled last, so later
		// read and write throw.
		request.close();
		connection.releaseInterface(usbInterface);
		connection.close();
		connection = null;
	}

	/**
	 * 0 before any device has been opened.
	 */
	public int getVendorId() {
		return device == null ? 0 : device.getVendorId();
	}

	public int getProductId() {
		return device == null ? 0 : device.getProductId();
	}

	/**
	 * Reads from the bulk-in endpoint into buffer[offset .. offset + length).
	 *
	 * @return the number of bytes read
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Read once into a local, so the null check and the transfer use the same connection.
		UsbDeviceConnection conn = connection;
		if (conn == null)
			throw new IOException("not connected");
		// The wrapped buffer starts at position offset and the completed request advances the
		// position by the bytes received, so position minus offset is the count: offset 8 and 56
		// bytes received gives position 64 and a return of 56.
		ByteBuffer bb = ByteBuffer.wrap(buffer, offset, length);
		// queue starts the transfer and requestWait blocks until a queued request completes;
		// failure of either becomes an IOException.
		if (!request.queue(bb) || conn.requestWait() == null)
			throw new IOException("bulk read failed");
		return bb.position() - offset;
	}

	/**
	 * Writes buffer[offset .. offset + length) to the bulk-out endpoint.
	 */
	public void write(byte[] buffer, int offset, int length) throws IOException {
		UsbDeviceConnection conn = connection;
		// A negative bulkTransfer result means an error or a timeout after WRITE_TIMEOUT_MILLI.
		if (conn == null || conn.bulkTransfer(endpointOut, buffer, offset, length, WRITE_TIMEOUT_MILLI) < 0)
			throw new IOException("bulk write failed");
	}
}
