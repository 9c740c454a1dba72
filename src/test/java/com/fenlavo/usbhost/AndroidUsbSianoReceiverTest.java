/*
 * Robolectric tests of the USB Siano receiver path, run against a simulated dongle. Engine
 * messages posted to the handler are recorded as "what:arg1,arg2" strings. waitFor polls for them
 * while advancing the main looper, because the receiver's own threads run in real time. One test
 * drives the receiver directly through connect, tune, PID filtering, statistics, a failed tune,
 * stop and detach. The other runs the whole app from the splash screen to playback and to the
 * detach dialog. tearDown finalizes the receiver and the engine after each test.
 */
package com.fenlavo.usbhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.protocol.siano.CommandPacket;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.MainScreenActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.MainScreenActivityTest;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Receiver;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.SplashActivity;

/**
 * The two shadows stand in for the USB manager and its connection, so the receiver's USB calls
 * reach the SianoDongle simulation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SianoDongleUsbManager.class, SianoDongleUsbManager.Connection.class })
public class AndroidUsbSianoReceiverTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	// A copy-on-write list, so the waitFor conditions and events.clear() can work on it while
	// messages are appended.
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// For example, what 1000, arg1 2 and arg2 0 are recorded as "1000:2,0", the form the
			// tests wait for.
			events.add(msg.what + ":" + msg.arg1 + "," + msg.arg2);
		}
	};
	private AndroidUsbSianoReceiver receiver;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Restores the unit type that the tests switch to DVBT_USB_SIANO.
		Constant.unitType = Constant.UNIT_TYPE.DVBT_WIFI_PORT9971_POLSAT;
		if (receiver != null)
			receiver.finalize(0);
		BREngine.getInstance()._finalize();
	}

	/** Runs the main looper until the condition holds; the receiver's threads run in real time. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms looper time plus a 20 ms real sleep, so about 20 s before
		// the timeout. Idling delivers posted messages; sleeping lets the receiver's threads get
		// on.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private int signalLevel() {
		byte[] data = new byte[4];
		Object size = receiver.newInteger(0);
		// The strength comes back in the first byte of data; size is the receiver's own integer
		// holder for the returned length.
		receiver.getParam(AndroidUsbSianoReceiver.GET_SIGNAL_STRENGTH, data, size);
		return data[0];
	}

	@Test
	public void connectsTunesSetsPidsAndReportsTheDetachOnce() throws Exception {
		SianoDongle dongle = new SianoDongle(Map.of(506000000, 78));
		dongle.plugIn(ctx);
		ByteArrayOutputStream ts = new ByteArrayOutputStream();
		receiver = new AndroidUsbSianoReceiver();
		// Not native mode: engine messages go to the handler, and transport stream bytes go into
		// ts.
		receiver.setNativeMode(false, handler, ts);
		assertTrue(receiver.initialize(ctx));
		Constant.unitType = Constant.UNIT_TYPE.DVBT_USB_SIANO;
		assertTrue(receiver.connect(Constant.getEngineConnectString(0) + "clientId=00:11:22:33:44:55; "));
		waitFor("connected", () -> events.contains("1000:2,0"));

		// Before any tune there is no tune string to read.
		assertFalse(receiver.getParam(AndroidUsbSianoReceiver.GET_TUNE_STRING, new byte[64], receiver.newInteger(0)));
		receiver.tune("frequency=506000000; bandwidth=8000000;");
		waitFor("tuned", () -> events.contains("1001:1,0"));
		receiver.start();
		receiver.setFilterList(new int[] { 0x00, 0x165, 0x265 });
		waitFor("PIDs set", () -> events.contains("1003:1,0"));
		// PID 0x00 is left out of the dongle's filter; only 0x165 and 0x265 are set on it.
		assertEquals(new HashSet<>(Set.of(0x165, 0x265)), new HashSet<>(dongle.pids));
		events.clear();
		receiver.setFilterList(new int[] { 0x00, 0x165, 0x266 }); // shares 0x165 with the list before
		waitFor("PIDs set again", () -> events.contains("1003:1,0"));
		// The new list replaces the old one: 0x265 is gone, 0x266 is added and 0x165 is kept.
		assertEquals(new HashSet<>(Set.of(0x165, 0x266)), new HashSet<>(dongle.pids));
		assertTrue(receiver.setIpFilterList(new int[0]));
		waitFor("statistics", () -> signalLevel() == 100);
		// Two whole 188-byte transport stream packets.
		waitFor("transport stream", () -> ts.size() >= 2 * 188);

		dongle.requests.clear();
		receiver.tune("frequency=538000000; bandwidth=8000000;");
		waitFor("no signal", () -> events.contains("1001:0,-603"));
		// 538 MHz is not in this dongle's map, so every tune request fails and the tune is
		// reported with -603.
		assertEquals(3, dongle.requests.stream().filter(t -> t == CommandPacket.RF_TUNE_REQ).count()); // two retries
		receiver.stop();
		// The 1.5 s pause lets requests already under way finish. The next 2.1 s without any
		// statistics request shows that polling ended with stop().
		Thread.sleep(1500);
		dongle.requests.clear();
		Thread.sleep(2100);
		assertFalse(dongle.requests.contains(CommandPacket.GET_STATISTICS_EX_REQ));

		dongle.unplug(ctx);
		// A second unplug must not produce a second detach message, as the count below checks.
		dongle.unplug(ctx);
		waitFor("detach", () -> events.contains("1005:2,0"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.stream().filter("1005:2,0"::equals).count());
	}

	@Test
	public void appPlaysThroughTheDongleAndShowsItsDetach() throws Exception {
		Constant.unitType = Constant.UNIT_TYPE.DVBT_USB_SIANO;
		new Receiver(tmp.newFolder());
		MainScreenActivityTest.storeScannedChannels();
		// Two channels, at 506 and 538 MHz. The app first plays at 506 MHz; clicking row 1 must
		// retune to 538 MHz and leave only that channel's PIDs set.
		SianoDongle dongle = new SianoDongle(Map.of(506000000, 78, 538000000, 55));
		dongle.plugIn(ctx);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("main screen started", () -> shadowOf(splash).peekNextStartedActivity() != null);
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		waitFor("PIDs of the channel played", () -> dongle.pids.contains(0x265));
		assertEquals(506000000, dongle.getTunedFrequency());
		shadowOf((ListView) main.findViewById(R.id.list_TVChannel)).performItemClick(1); // Kino Polska, 538 MHz
		waitFor("the PIDs of the second channel alone", () -> dongle.pids.equals(Set.of(0x1ca, 0x2ca, 0x3ca)));
		assertEquals(538000000, dongle.getTunedFrequency());
		// After the tune timeout the player notification must stay hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // past the tune timeout
		assertEquals(View.GONE, main.findViewById(R.id.layLIN_PlayerNotification).getVisibility());

		dongle.unplug(ctx);
		waitFor("detach dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& main.getString(R.string.cannot_find_device_title).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("app ended", main::isFinishing);
	}
}
