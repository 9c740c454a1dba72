/*
 * STAND-IN for a Siano USB DVB-T dongle, for tests under Robolectric: a UsbDevice that the
 * ShadowUsbManager lists, and a thread that answers the host protocol's requests on the
 * connection the app opens and claims (see SianoDongleUsbManager): version, init, tune (signal detected or
 * no signal, from the signal strength per frequency it is given), PID add/remove, statistics
 * (SNR, BER and in-band power worked out from the signal) and GPIO; while tuned to a signal with
 * PIDs set it sends transport stream packets of those PIDs. Unplugging it is seen as a detach.
 */
package com.fenlavo.usbhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenlavo.protocol.siano.CommandPacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SianoDongle {
	public static final int VENDOR_ID = 0x187f, PRODUCT_ID = 0x0201;
	private static final int TS_PACKET = 188, TS_PERIOD_MILLI = 100;

	static volatile SianoDongle plugged;

	private final UsbDevice device;
	private final Map<Integer, Integer> signalByFrequency;
	/** The PIDs the host has added. */
	public final Set<Integer> pids = ConcurrentHashMap.newKeySet();
	/** The type of each request the host has sent. */
	public final List<Integer> requests = new CopyOnWriteArrayList<>();
	private volatile int tunedFrequency;
	private volatile boolean running;
	private UsbDeviceConnection connection;
	private final Object incomingLock = new Object();

	/**
	 * @param signalByFrequency signal strength (0..100) per frequency in Hz; others have none
	 */
	public SianoDongle(Map<Integer, Integer> signalByFrequency) {
		this.signalByFrequency = signalByFrequency;
		UsbInterface intf = new UsbInterface(0, 0, "sms", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		intf.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "sms", 0, 100);
		config.setInterfaces(new UsbInterface[] { intf });
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "Siano", "DVB-T",
				"1.0", new UsbConfiguration[] { config }, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	private static UsbManager usbManager(Context ctx) {
		return (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
	}

	public void plugIn(Context ctx) {
		plugged = this;
		shadowOf(usbManager(ctx)).addOrUpdateUsbDevice(device, true);
		ctx.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public void unplug(Context ctx) {
		running = false;
		plugged = null;
		shadowOf(usbManager(ctx)).removeUsbDevice(device);
		ctx.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public int getTunedFrequency() {
		return tunedFrequency;
	}

	/** The app opened the device and claimed its interface: answer what it sends. */
	void opened(UsbDeviceConnection c) {
		connection = c;
		running = true;
		Thread commands = new Thread(this::answerCommands, "SianoDongle");
		commands.setDaemon(true);
		commands.start();
		Thread ts = new Thread(this::sendTransportStream, "SianoDongle-TS");
		ts.setDaemon(true);
		ts.start();
	}

	private void answerCommands() {
		byte[] buf = new byte[0x10000];
		try {
			DataInputStream in = new DataInputStream(shadowOf(connection).getOutgoingDataStream());
			while (running) {
				in.readFully(buf, 0, CommandPacket.HEADER_LENGTH);
				int length = (buf[4] & 0xff) | (buf[5] & 0xff) << 8;
				in.readFully(buf, CommandPacket.HEADER_LENGTH, length - CommandPacket.HEADER_LENGTH);
				answer(new CommandPacket(buf, 0, length, true));
			}
		} catch (IOException e) {
			running = false;
		}
	}

	private int word(CommandPacket p, int index) {
		int at = p.payloadOffset + index * 4;
		return (p.payload[at] & 0xff) | (p.payload[at + 1] & 0xff) << 8 | (p.payload[at + 2] & 0xff) << 16 | p.payload[at + 3] << 24;
	}

	private int signal() {
		Integer s = signalByFrequency.get(tunedFrequency);
		return tunedFrequency == 0 || s == null ? 0 : s;
	}

	private void answer(CommandPacket p) {
		requests.add(p.packetType);
		switch (p.packetType) {
		case CommandPacket.GET_VERSION_EX_REQ: {
			CommandPacket r = p.reply();
			byte[] body = new byte[32];
			byte[] label = "SMS Dvbt stand-in".getBytes();
			System.arraycopy(label, 0, body, 10, label.length); // the chip family lands at byte 14
			r.payload = body;
			r.payloadLength = body.length;
			r.packetLength = CommandPacket.HEADER_LENGTH + body.length;
			send(r);
			break;
		}
		case CommandPacket.RF_TUNE_REQ:
			tunedFrequency = word(p, 0);
			send(p.reply());
			if (tunedFrequency != 0)
				send(CommandPacket.create(signal() > 0 ? CommandPacket.SIGNAL_DETECTED_IND : CommandPacket.NO_SIGNAL_IND));
			break;
		case CommandPacket.ADD_PID_FILTER_REQ:
			pids.add(word(p, 0));
			send(p.reply());
			break;
		case CommandPacket.REMOVE_PID_FILTER_REQ:
			pids.remove(word(p, 0));
			send(p.reply());
			break;
		case CommandPacket.GET_STATISTICS_EX_REQ: {
			int s = signal();
			int[] w = new int[22];
			w[0] = w[1] = s > 0 ? 1 : 0; // RF and demodulator locked
			w[6] = s / 6; // SNR in dB
			w[8] = -95 + s / 2; // in-band power in dBm
			w[21] = s >= 40 ? 0 : (40 - s) / 2; // BER
			send(p.reply(w));
			break;
		}
		case CommandPacket.GPIO_GET_LEVEL_REQ:
			send(p.reply(word(p, 0), tunedFrequency != 0 && tunedFrequency < 300000000 ? 1 : 0));
			break;
		default:
			send(p.reply());
			break;
		}
	}

	private void sendTransportStream() {
		while (running) {
			if (signal() > 0 && !pids.isEmpty()) {
				byte[] ts = new byte[TS_PACKET * pids.size()];
				int at = 0;
				for (int pid : pids) {
					ts[at] = 0x47;
					ts[at + 1] = (byte) (pid >> 8 & 0x1f);
					ts[at + 2] = (byte) pid;
					at += TS_PACKET;
				}
				CommandPacket data = CommandPacket.create(CommandPacket.DATA_MSG);
				data.payload = ts;
				data.payloadLength = ts.length;
				data.packetLength = CommandPacket.HEADER_LENGTH + ts.length;
				send(data);
			}
			try {
				Thread.sleep(TS_PERIOD_MILLI);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void send(CommandPacket p) {
		synchronized (incomingLock) {
			if (running)
				shadowOf(connection).writeIncomingData(p.toByteArray());
		}
	}
}
