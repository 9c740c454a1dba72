/*
 * STAND-IN, not the real engine. It replaces the maker's native TV engine (demuxer, decoder,
 * renderer, channel storage) together with the Wi-Fi receiver box it drives, neither of which can
 * be had. The receiver is a description directory (system property "brengine.receiver", default
 * stubs/receiver): device.properties holds the box's settings and is written back when the app
 * changes one; air.txt holds what is on air. The connect string's deviceUrl is never dialled;
 * nothing is decoded or drawn. Events go to every handler as Messages (what, arg1, arg2).
 * Initialised with receiver=android-usb-siano, it drives a Siano USB receiver through the app's
 * AndroidUsbSianoReceiver instead: tune, PIDs and signal go through it, and its events are handed
 * on to the app's handlers.
 */
package com.fenlavo.brengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.usbhost.AndroidUsbSianoReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class BREngine {
	public enum JCFG_STANDARD {
		DVBT, OneSeg_Japan
	}

	public static final int EVT_CONNECTION = 1000, EVT_DEVICE = 1005, EVT_UPGRADE_RESULT = 1006,
			EVT_UPGRADE_PROGRESS = 1007, EVT_PSI_UPDATE = 1008, EVT_CAS_ERROR_CLEAR = 1010,
			EVT_CAS_ERROR = 1011, EVT_SCAN_PROGRESS = 3000, EVT_SCAN_DONE = 3001, EVT_TUNE = 3004;
	public static final int TUNE_RESULT = 1002, NO_SIGNAL = -603;
	private static final int STEP_MILLI = 100, POLL_MILLI = 1000;

	private static BREngine instance;

	public JCFG_STANDARD jcfgStandard = JCFG_STANDARD.DVBT;

	private Context context;
	private File receiverDir;
	private final Properties device = new Properties();
	private final List<Service> air = new ArrayList<Service>();
	private final List<String[]> queuedMessages = new ArrayList<String[]>();
	private final Map<Integer, String> params = new HashMap<Integer, String>();
	private int nextParamId = 1;

	private Handler eventHandler;
	private final List<Handler> moreHandlers = new CopyOnWriteArrayList<Handler>();
	private Handler timer;

	private String storagePath;
	private final Map<T1ChannelKey, Service> store = new LinkedHashMap<T1ChannelKey, Service>();
	private Map<T1ChannelKey, Service> storeBeforeScan = new LinkedHashMap<T1ChannelKey, Service>();
	private int serviceType = 0;

	private boolean connected;
	private Service playing;
	private int tunedFrequency = -1;
	private boolean casError;

	private Scan scan;

	private AndroidUsbSianoReceiver usb;
	private boolean usbReceiving;
	private String tuneAfterStop;

	/** One service on air, as air.txt lists it. */
	private static class Service {
		T1ChannelKey key;
		boolean radio, cas, hidden;
		int lcn, vendorLcn, vendorType;
		byte[] name;
		String casError;
		final List<long[]> eventTimes = new ArrayList<long[]>();
		final List<byte[][]> eventTexts = new ArrayList<byte[][]>();
	}

	/** A running scan: bands still to visit. */
	private class Scan implements Runnable {
		long start;
		int bandwidth, count, band;
		boolean paused, waitingForTune;

		int frequency() {
			return (int) (start + (long) bandwidth * band);
		}

		public void run() {
			if (paused || scan != this)
				return;
			if (usb != null) {
				waitingForTune = true;
				usb.tune("frequency=" + frequency() + "; bandwidth=" + bandwidth + ";");
				return;
			}
			bandDone(number("signal." + frequency(), 0) > 0);
		}

		/** Stores what the band carries when it has a signal, and goes on to the next band. */
		void bandDone(boolean signal) {
			tunedFrequency = frequency();
			int found = signal ? storeServicesAt(frequency()) : 0;
			sendEvent(EVT_SCAN_PROGRESS, band << 16, found > 0 ? (1 << 16) | found : 0);
			band++;
			if (band < count) {
				timer.postDelayed(this, STEP_MILLI);
			} else {
				scan = null;
				tunedFrequency = -1;
				saveStore();
				sendEvent(EVT_SCAN_DONE, 0, 0);
			}
		}
	}

	public static synchronized BREngine getInstance() {
		if (instance == null)
			instance = new BREngine();
		return instance;
	}

	/** The app counts its users of the engine; the stand-in has nothing to free, so keeps no count. */
	public void incRefCount() {
	}

	public void decRefCount() {
	}

	/** Takes the app context and reads the receiver description anew. */
	public void create(Context ctx) {
		context = ctx;
		timer = new Handler(Looper.getMainLooper());
		receiverDir = new File(System.getProperty("brengine.receiver", "stubs/receiver"));
		loadReceiver();
	}

	/** @return true on a rooted host, where the app must not run */
	public boolean parseParams() {
		for (String su : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" }) {
			if (new File(su).exists())
				return true;
		}
		return false;
	}

	public boolean initialize(String initString) {
		ParamList p = new ParamList(initString);
		storagePath = p.getString("storage-filepath");
		if (storagePath.length() == 0)
			return false;
		loadStore();
		boolean usbReceiver = p.getString("receiver").equals("android-usb-siano");
		if (!usbReceiver && usb != null) {
			usb.finalize(0);
			usb = null;
		}
		if (usbReceiver && usb == null) {
			usb = new AndroidUsbSianoReceiver();
			usb.setNativeMode(false, usbEvents, OutputStream.nullOutputStream()); // nothing decodes the stream
			if (!usb.initialize(context))
				usb = null;
		}
		return true;
	}

	/**
	 * The USB receiver's events: handed on to the app's handlers, and read for the engine's own
	 * state (connection, tune results of scan and play).
	 */
	private final Handler usbEvents = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			sendEvent(msg.what, msg.arg1, msg.arg2);
			if (msg.what == EVT_CONNECTION) {
				connected = msg.arg1 == 2;
			} else if (msg.what == EVT_DEVICE && msg.arg1 == 2) {
				connected = false;
				playing = null;
				tunedFrequency = -1;
			} else if (msg.what == 1001 && msg.arg1 == 0 && msg.arg2 == 0 && tuneAfterStop != null) {
				usb.tune(tuneAfterStop); // the receiver has stopped: its PIDs are gone, it tuned to 0
				tuneAfterStop = null;
			} else if (msg.what == 1001 && (msg.arg1 == 1 || msg.arg2 == NO_SIGNAL)) {
				boolean signal = msg.arg1 == 1;
				if (scan != null && scan.waitingForTune) {
					scan.waitingForTune = false;
					scan.bandDone(signal);
				} else {
					sendEvent(EVT_TUNE, signal ? 1 : NO_SIGNAL, TUNE_RESULT);
					if (signal && playing != null) {
						if (!usbReceiving)
							usb.start();
						usbReceiving = true;
						usb.setFilterList(pidsOf(playing));
					}
				}
			}
		}
	};

	/** The PIDs of a service: PAT, then its PMT, video and audio PIDs. */
	private static int[] pidsOf(Service s) {
		int n = s.key.serviceId & 0xff;
		return new int[] { 0x00, 0x100 + n, 0x200 + n, 0x300 + n };
	}

	/** The USB receiver's numeric parameter, or defaultValue when it has none. */
	private int usbParam(int paramId, int defaultValue) {
		byte[] data = new byte[4];
		Object size = usb.newInteger(0);
		if (!usb.getParam(paramId, data, size))
			return defaultValue;
		return (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | data[3] << 24;
	}

	public void setH264Support(boolean support) {
	}

	public String getStorageFilePath() {
		return storagePath;
	}

	public void _finalize() {
		stop();
		connected = false;
		if (usb != null) {
			usb.finalize(0);
			usb = null;
			usbReceiving = false;
		}
		if (timer != null)
			timer.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		_finalize();
		eventHandler = null;
		moreHandlers.clear();
	}

	// ---------------------------------------------------------------- events

	public void setEventHandler(Handler handler) {
		eventHandler = handler;
	}

	public void addEventHandler(Handler handler) {
		if (handler != null && !moreHandlers.contains(handler))
			moreHandlers.add(handler);
	}

	public void removeEventHandler(Handler handler) {
		moreHandlers.remove(handler);
	}

	private void sendEvent(int what, int arg1, int arg2) {
		if (eventHandler != null)
			eventHandler.sendMessage(Message.obtain(eventHandler, what, arg1, arg2));
		for (Handler h : moreHandlers)
			h.sendMessage(Message.obtain(h, what, arg1, arg2));
	}

	private int putParam(String text) {
		int id = nextParamId++;
		params.put(id, text);
		return id;
	}

	/** @return the text an event's parameter id stands for, "" for an unknown id */
	public String paramToString(int id) {
		String s = params.get(id);
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- connection

	/**
	 * Pairs with the receiver as the connect string asks; the outcome comes as event 1000.
	 *
	 * @return false when the engine was not initialised
	 */
	public boolean connect(String connectString) {
		if (storagePath == null)
			return false;
		loadReceiver();
		if (usb != null)
			return usb.connect(connectString);
		final ParamList p = new ParamList(connectString);
		timer.postDelayed(new Runnable() {
			public void run() {
				String pw = device.getProperty("password", "");
				if (!flag("reachable")) {
					sendEvent(EVT_CONNECTION, 1, 2);
				} else if (flag("inUse")) {
					sendEvent(EVT_CONNECTION, 1, 3);
				} else if (pw.length() == 0 && p.contains("setPassword")) {
					setDevice("password", decode(p.getString("setPassword")));
					onConnected();
				} else if (pw.length() == 0 && !p.getString("passwordType").equals("null")) {
					sendEvent(EVT_CONNECTION, 1, 8);
				} else if (pw.length() > 0 && !pw.equals(decode(p.getString("password")))) {
					sendEvent(EVT_CONNECTION, 1, 9);
				} else {
					onConnected();
				}
			}
		}, STEP_MILLI);
		return true;
	}

	private static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	private void onConnected() {
		connected = true;
		sendEvent(EVT_CONNECTION, 2, 0);
		long delay = 3 * POLL_MILLI; // the app is on its main screen by then
		for (final String[] m : queuedMessages) {
			timer.postDelayed(new Runnable() {
				public void run() {
					sendEvent(Integer.parseInt(m[0]), Integer.decode(m[1]), putParam(m[2]));
				}
			}, delay);
			delay += POLL_MILLI;
		}
		timer.postDelayed(poll, POLL_MILLI);
	}

	/** While connected, watches the receiver: once it is no longer reachable, 1005 (2,0). */
	private final Runnable poll = new Runnable() {
		public void run() {
			if (!connected)
				return;
			loadDevice();
			if (!flag("reachable")) {
				connected = false;
				stop();
				sendEvent(EVT_DEVICE, 2, 0);
			} else {
				timer.postDelayed(this, POLL_MILLI);
			}
		}
	};

	// ---------------------------------------------------------------- receiver settings

	private boolean flag(String key) {
		return number(key, 0) != 0;
	}

	private int number(String key, int defaultValue) {
		try {
			return Integer.parseInt(device.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The Wi-Fi receiver's firmware version; a USB receiver has none to upgrade, so "". */
	public String getFirmwareVersion() {
		return usb != null ? "" : device.getProperty("firmwareVersion", "");
	}

	public int getBatteryLevel() {
		return usb != null ? -1 : number("batteryLevel", -1);
	}

	public boolean isBatteryCharging() {
		return usb == null && flag("batteryCharging");
	}

	public boolean hasBattery() {
		return usb != null ? usbParam(AndroidUsbSianoReceiver.GET_HAS_BATTERY, 0) != 0 : flag("hasBattery");
	}

	public int getAutoShutdownTime() {
		return number("autoShutdownTime", 0);
	}

	public void setAutoShutdownTime(int minutes) {
		setDevice("autoShutdownTime", Integer.toString(minutes));
	}

	public int getUsbMode() {
		return number("usbMode", 0);
	}

	public void setUsbMode(int mode) {
		setDevice("usbMode", Integer.toString(mode));
	}

	public int getClientPlatform() {
		return number("clientPlatform", 1000);
	}

	public void setClientPlatform(int platform) {
		setDevice("clientPlatform", Integer.toString(platform));
	}

	public String getCasSerialNumber() {
		return device.getProperty("casSerialNumber", "");
	}

	public String getCASStatus() {
		return device.getProperty("casStatus", "");
	}

	public String getCASEmmService() {
		return device.getProperty("casEmmService", "");
	}

	public String getCASEcmService() {
		return device.getProperty("casEcmService", "");
	}

	public String getCASProductInfo() {
		return device.getProperty("casProductInfo", "");
	}

	public String getCASComponentVersion() {
		return device.getProperty("casComponentVersion", "");
	}

	/** Takes the user's answer to a private pop-up message (1 OK, 0 closed), which the box keeps. */
	public void setConfirmMessage(int result) {
		setDevice("confirmMessage", Integer.toString(result));
	}

	// ---------------------------------------------------------------- signal

	/** @return the signal strength (0..100) of the frequency tuned, 0 when none is */
	public int getSignalStrength() {
		if (tunedFrequency < 0)
			return 0;
		return usb != null ? usbParam(AndroidUsbSianoReceiver.GET_SIGNAL_STRENGTH, 0) : number("signal." + tunedFrequency, 0);
	}

	/** In-band power in dBm: -100 with no signal, up to -30. */
	public int getInbandPower() {
		return usb != null ? usbParam(AndroidUsbSianoReceiver.GET_HW_INBANDPOWER, 0) : -100 + getSignalStrength() * 70 / 100;
	}

	/** Signal to noise ratio in dB. */
	public int getSNR() {
		return usb != null ? usbParam(AndroidUsbSianoReceiver.GET_HW_SNR, 0) : getSignalStrength() * 30 / 100;
	}

	/** Bit errors per million bits. */
	public int getBER() {
		return usb != null ? usbParam(AndroidUsbSianoReceiver.GET_HW_BER, 0)
				: (100 - getSignalStrength()) * (100 - getSignalStrength());
	}

	// ---------------------------------------------------------------- scan

	/** HIGH (1) keeps vendor service types 0 and 1, STANDARD (2) keeps 2, anything else all. */
	public void setServiceType(int type) {
		serviceType = type;
	}

	private boolean isTargetted(Service s) {
		switch (serviceType) {
		case 1:
			return s.vendorType == 0 || s.vendorType == 1;
		case 2:
			return s.vendorType == 2;
		default:
			return true;
		}
	}

	/** Stores the services of the service type on the frequency. */
	private int storeServicesAt(int frequency) {
		int found = 0;
		for (Service s : air) {
			if (s.key.frequency == frequency && isTargetted(s)) {
				Service kept = store.get(s.key);
				s.hidden = kept != null && kept.hidden;
				store.put(s.key, s);
				found++;
			}
		}
		return found;
	}

	/** "type=air; start; bandwidth; count; timeout; clearstorage": progress 3000, done 3001. */
	public boolean startScan(String scanString) {
		ParamList p = new ParamList(scanString);
		stop();
		if (p.getString("clearstorage").equals("1")) {
			storeBeforeScan = new LinkedHashMap<T1ChannelKey, Service>(store);
			store.clear();
		}
		scan = new Scan();
		scan.start = p.getLong("start", 0);
		scan.bandwidth = (int) p.getLong("bandwidth", 0);
		scan.count = (int) p.getLong("count", 0);
		if (scan.count <= 0) {
			scan = null;
			sendEvent(EVT_SCAN_DONE, 0, 0);
			return true;
		}
		timer.postDelayed(scan, STEP_MILLI);
		return true;
	}

	public void pauseScan() {
		if (scan != null)
			scan.paused = true;
	}

	public void resumeScan() {
		if (scan != null && scan.paused) {
			scan.paused = false;
			timer.postDelayed(scan, STEP_MILLI);
		}
	}

	/**
	 * Ends the scan; with rollback the store goes back as it was when the scan began, else what it
	 * found is kept until rollbackDataStorage. Done comes as 3001 (1,0).
	 */
	public void stopScan(boolean rollback) {
		if (scan != null)
			timer.removeCallbacks(scan);
		scan = null;
		tunedFrequency = -1;
		if (rollback)
			rollbackDataStorage();
		else
			saveStore();
		sendEvent(EVT_SCAN_DONE, 1, 0);
	}

	/** Puts the store back as it was when the last scan with clearstorage=1 began. */
	public void rollbackDataStorage() {
		store.clear();
		store.putAll(storeBeforeScan);
		saveStore();
	}

	/** Tunes the receiver alone, for a signal readout; the result comes as 3004 (arg2 1002). */
	public boolean setReceiverTune(String tuneString) {
		ParamList p = new ParamList(tuneString);
		long frequency = p.getLong("frequency", -1);
		if (frequency < 0)
			return false;
		tunedFrequency = (int) frequency;
		if (usb != null)
			return usb.tune(tuneString);
		sendEventLater(EVT_TUNE, getSignalStrength() > 0 ? 1 : NO_SIGNAL, TUNE_RESULT);
		return true;
	}

	public void setReceiverStop() {
		if (playing == null) {
			tunedFrequency = -1;
			if (usb != null)
				usb.stop();
		}
	}

	private void sendEventLater(final int what, final int arg1, final int arg2) {
		timer.postDelayed(new Runnable() {
			public void run() {
				sendEvent(what, arg1, arg2);
			}
		}, STEP_MILLI);
	}

	// ---------------------------------------------------------------- play

	/**
	 * Plays the stored service the tune string names. The result comes as 3004 (arg2 1002); a
	 * service with a CAS error then reports 1011, and leaving it 1010.
	 *
	 * @return false when no stored service has that key
	 */
	public boolean play(String tuneString) {
		T1ChannelKey key = T1ChannelKey.fromTuneString(tuneString);
		Service s = key == null ? null : store.get(key);
		if (s == null)
			return false;
		stop();
		playing = s;
		tunedFrequency = key.frequency;
		if (usb != null && usb.status.bIsTryToStop) {
			tuneAfterStop = tuneString; // tuned once the receiver's stop is done (1001 0,0)
			return true;
		}
		if (usb != null)
			return usb.tune(tuneString);
		boolean signal = getSignalStrength() > 0;
		sendEventLater(EVT_TUNE, signal ? 1 : NO_SIGNAL, TUNE_RESULT);
		if (signal && s.casError != null) {
			casError = true;
			sendEventLater(EVT_CAS_ERROR, 0, putParam(s.casError));
		}
		return true;
	}

	public void stop() {
		if (playing != null && casError) {
			casError = false;
			sendEvent(EVT_CAS_ERROR_CLEAR, 0, 0);
		}
		if (playing != null && usb != null) {
			usb.stop(); // its statistics stop too: the next play starts it again
			usbReceiving = false;
		}
		playing = null;
		tuneAfterStop = null;
		tunedFrequency = -1;
	}

	public void getStatus(T1Status status) {
		status.isPlaying = playing != null;
		status.tuneString = playing == null ? "" : playing.key.toTuneString();
	}

	// ---------------------------------------------------------------- stored channels and EPG

	public int getStoredChannelCount() {
		return store.size();
	}

	/** Fills infos (name left null) and the broadcast name bytes of stored channels. */
	public int getStoredChannels(int start, int count, T1ChannelInfo[] infos, byte[][] names) {
		List<Service> list = new ArrayList<Service>(store.values());
		int n = 0;
		for (int i = start; i < list.size() && n < count; i++, n++) {
			Service s = list.get(i);
			infos[n] = T1ChannelInfo.createChannelInfo(s.key, null, s.radio, s.lcn, false, s.hidden, s.cas,
					s.vendorType, s.vendorLcn);
			names[n] = s.name;
		}
		return n;
	}

	public boolean setChannelHidden(T1ChannelKey key, boolean hidden) {
		Service s = store.get(key);
		if (s == null)
			return false;
		s.hidden = hidden;
		saveStore();
		return true;
	}

	public int getEventCount(T1ChannelKey key) {
		Service s = store.get(key);
		return s == null ? 0 : s.eventTimes.size();
	}

	public int getEvents(T1ChannelKey key, int start, int count, long[] starts, long[] ends, byte[][] names,
			byte[][] synopses) {
		Service s = store.get(key);
		int n = 0;
		for (int i = start; s != null && i < s.eventTimes.size() && n < count; i++, n++) {
			starts[n] = s.eventTimes.get(i)[0];
			ends[n] = s.eventTimes.get(i)[1];
			names[n] = s.eventTexts.get(i)[0];
			synopses[n] = s.eventTexts.get(i)[1];
		}
		return n;
	}

	// ---------------------------------------------------------------- firmware

	/**
	 * Sends the firmware image (a raw resource that starts with its version line) to the receiver:
	 * 1007 (bytes sent, total) per chunk, then 1006 (1 done, 0 refused) and, after a good upgrade,
	 * 1005 (2,0) while the receiver reboots with the image's version.
	 */
	public boolean upgradeReceiverFirmware(int resId) {
		final byte[] image;
		try (InputStream in = context.getResources().openRawResource(resId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			image = out.toByteArray();
		} catch (Exception e) {
			return false;
		}
		final int total = image.length, chunk = Math.max(1, total / 4);
		long delay = STEP_MILLI;
		for (int sent = Math.min(chunk, total); ; sent = Math.min(sent + chunk, total)) {
			final int bytes = sent;
			timer.postDelayed(new Runnable() {
				public void run() {
					sendEvent(EVT_UPGRADE_PROGRESS, bytes, total);
				}
			}, delay);
			delay += STEP_MILLI;
			if (sent == total)
				break;
		}
		timer.postDelayed(new Runnable() {
			public void run() {
				if (flag("refuseUpgrade")) {
					sendEvent(EVT_UPGRADE_RESULT, 0, 0);
					return;
				}
				String version = new String(image, StandardCharsets.ISO_8859_1).split("\n", 2)[0].trim();
				setDevice("firmwareVersion", version);
				sendEvent(EVT_UPGRADE_RESULT, 1, 0);
				connected = false;
				sendEvent(EVT_DEVICE, 2, 0);
			}
		}, delay);
		return true;
	}

	// ---------------------------------------------------------------- receiver description

	private void loadReceiver() {
		loadDevice();
		air.clear();
		queuedMessages.clear();
		File airFile = new File(receiverDir, "air.txt");
		if (!airFile.exists())
			return;
		long now = System.currentTimeMillis();
		try {
			for (String line : Files.readAllLines(airFile.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+", 2);
				if (f[0].equals("service")) {
					// service FREQ BW SID tv|radio LCN VENDOR_LCN VENDOR_TYPE CAS CHARSET NAME
					String[] a = f[1].split("\\s+", 10);
					Service s = new Service();
					s.key = new T1ChannelKey(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
					s.radio = a[3].equals("radio");
					s.lcn = Integer.parseInt(a[4]);
					s.vendorLcn = Integer.parseInt(a[5]);
					s.vendorType = Integer.parseInt(a[6]);
					s.cas = a[7].equals("1");
					s.name = a[9].getBytes(Charset.forName(a[8]));
					air.add(s);
				} else if (f[0].equals("event")) {
					// event SID START_MIN DURATION_MIN CHARSET NAME|SYNOPSIS (minutes from now)
					String[] a = f[1].split("\\s+", 5);
					String[] text = a[4].split("\\|", 2);
					Charset cs = Charset.forName(a[3]);
					long start = now + Long.parseLong(a[1]) * 60000L;
					for (Service s : air) {
						if (s.key.serviceId == Integer.parseInt(a[0])) {
							s.eventTimes.add(new long[] { start, start + Long.parseLong(a[2]) * 60000L });
							s.eventTexts.add(new byte[][] { text[0].getBytes(cs),
									(text.length > 1 ? text[1] : "").getBytes(cs) });
						}
					}
				} else if (f[0].equals("caserror")) {
					// caserror SID TEXT
					String[] a = f[1].split("\\s+", 2);
					for (Service s : air) {
						if (s.key.serviceId == Integer.parseInt(a[0]))
							s.casError = a[1];
					}
				} else if (f[0].equals("message")) {
					// message WHAT ARG1 TEXT, sent after connecting
					queuedMessages.add(f[1].split("\\s+", 3));
				}
			}
		} catch (IOException e) {
			android.util.Log.e("BREngine", "air.txt: " + e);
		}
	}

	private void loadDevice() {
		device.clear();
		try (InputStream in = new FileInputStream(new File(receiverDir, "device.properties"))) {
			device.load(in);
		} catch (IOException e) {
			android.util.Log.e("BREngine", "device.properties: " + e);
		}
	}

	/** Changes a setting of the receiver, which keeps it. */
	private void setDevice(String key, String value) {
		device.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(new File(receiverDir, "device.properties"))) {
			device.store(out, "receiver settings, written by the engine stand-in");
		} catch (IOException e) {
			android.util.Log.e("BREngine", "device.properties: " + e);
		}
	}

	/** The store file: one line per service, "FREQ BW SID hidden" of services on air. */
	private void loadStore() {
		store.clear();
		File f = new File(storagePath);
		if (!f.exists())
			return;
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String[] a = line.trim().split("\\s+");
				if (a.length < 4)
					continue;
				T1ChannelKey key = new T1ChannelKey(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				for (Service s : air) {
					if (s.key.equals(key)) {
						s.hidden = a[3].equals("1");
						store.put(key, s);
					}
				}
			}
		} catch (IOException e) {
			android.util.Log.e("BREngine", "store: " + e);
		}
	}

	private void saveStore() {
		if (storagePath == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (Service s : store.values())
			sb.append(s.key.frequency).append(' ').append(s.key.bandwidth).append(' ').append(s.key.serviceId)
					.append(' ').append(s.hidden ? 1 : 0).append('\n');
		try {
			Files.write(new File(storagePath).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			android.util.Log.e("BREngine", "store: " + e);
		}
	}
}
