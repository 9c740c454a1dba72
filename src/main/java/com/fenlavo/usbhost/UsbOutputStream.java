/*
 * Adapts UsbReceiver.write to the OutputStream interface, so stream code can write to the
 * receiver's bulk-out endpoint.
 */
package com.fenlavo.usbhost;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to the receiver's bulk-out endpoint.
 */
public class UsbOutputStream extends OutputStream {
	private final UsbReceiver receiver;

	public UsbOutputStream(UsbReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void write(int b) throws IOException {
		// Each lone byte is sent as its own one-byte bulk transfer.
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		receiver.write(b, off, len);
	}
}
