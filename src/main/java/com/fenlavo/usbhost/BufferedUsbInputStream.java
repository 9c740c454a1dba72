package com.fenlavo.usbhost;

import com.fenlavo.protocol.siano.CommandPacket;
import com.fenlavo.util.Log;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread reads the receiver's bulk input and splits it into messages by the length in each
 * header; the messages wait in a queue until taken. Taken buffers are recycled.
 */
public class BufferedUsbInputStream {
	private static final String TAG = "BufferedUsbInputStream";
	private static final int MAX_PACKET = 0xffff;

	/** One message: buffer[0 .. length). */
	public static class MyByteBuffer {
		public byte[] buffer;
		public int length;
	}

	private final UsbReceiver receiver;
	private final LinkedBlockingQueue<MyByteBuffer> packets = new LinkedBlockingQueue<MyByteBuffer>();
	private final LinkedBlockingQueue<MyByteBuffer> pool = new LinkedBlockingQueue<MyByteBuffer>();
	private volatile boolean buffering;

	public BufferedUsbInputStream(UsbReceiver receiver) {
		this.receiver = receiver;
	}

	private final Runnable reader = new Runnable() {
		public void run() {
			byte[] header = new byte[CommandPacket.HEADER_LENGTH];
			try {
				while (buffering) {
					readFully(header, 0, header.length);
					int length = (header[4] & 0xff) | (header[5] & 0xff) << 8;
					if (length < header.length || length > MAX_PACKET)
						continue; // not a message header: skip it
					MyByteBuffer b = pool.poll();
					if (b == null || b.buffer.length < length) {
						b = new MyByteBuffer();
						b.buffer = new byte[Math.max(length, 4096)];
					}
					System.arraycopy(header, 0, b.buffer, 0, header.length);
					readFully(b.buffer, header.length, length - header.length);
					b.length = length;
					if (buffering)
						packets.add(b);
				}
			} catch (IOException e) {
				Log.w(TAG, "buffering ended: " + e.getMessage());
			}
			buffering = false;
		}
	};

	private void readFully(byte[] b, int offset, int length) throws IOException {
		int done = 0;
		while (done < length)
			done += receiver.read(b, offset + done, length - done);
	}

	public void startBuffering() {
		buffering = true;
		Thread t = new Thread(reader, TAG);
		t.setDaemon(true);
		t.start();
	}

	public void stopBuffering() {
		buffering = false;
	}

	/** Drops the messages not taken yet. */
	public void clearBuffering() {
		for (MyByteBuffer b; (b = packets.poll()) != null;)
			pool.add(b);
	}

	/** @return the oldest message not taken yet, or null */
	public MyByteBuffer getPacketBuffer() {
		return packets.poll();
	}

	public void recyclePacketBuffer(MyByteBuffer b) {
		pool.add(b);
	}
}
