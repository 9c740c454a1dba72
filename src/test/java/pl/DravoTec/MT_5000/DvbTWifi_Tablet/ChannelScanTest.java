/*
 * Robolectric tests of automatic and manual channel scanning against the simulated receiver, going
 * from the main screen through the country selection and the scan screen and back. The child and
 * returnResult helpers replay Android's start-for-result handshake by hand. Each child call must
 * therefore be matched by a returnResult for the same parent, in stack order: scan back to select,
 * then select back to main. Receiver.idle advances simulated time between steps. The checks read
 * the scan counter, the dialogs and the main screen's TV list.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.t1data.Channel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.AutoScanDlgActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.ManualScanChannelNumDlgActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.SelectCountryTypeDlgActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Receiver receiver;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh simulated receiver in its own temporary folder, paired with a
		// password.
		receiver = new Receiver(tmp.newFolder()).paired("secret");
	}

	/** Starts the activity the parent asked for, as Android does, with the parent paused. */
	private static <T extends Activity> ActivityController<T> child(ActivityController<?> parent, Class<T> cls) {
		// Peek rather than take: the intent stays queued, so returnResult can take it later with
		// getNextStartedActivityForResult.
		IntentForResult next = shadowOf(parent.get()).peekNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		// The parent is paused before the child is set up, in the order Android uses, so the
		// parent's pause handling runs.
		parent.pause();
		ActivityController<T> child = Robolectric.buildActivity(cls, next.intent).setup();
		// 600 ms of simulated time lets the child's startup work run, such as the first step of a
		// scan.
		Receiver.idle(600);
		return child;
	}

	/** Hands the finished child's result back to its parent, as Android does. */
	private static void returnResult(ActivityController<?> childC, ActivityController<?> parent) {
		Activity child = childC.get();
		// The child must have finished itself, for example after OK or a confirmed cancel;
		// otherwise there is no result to hand back.
		assertTrue(child.isFinishing());
		// This takes the intent that child peeked, so the parent gets its result under the
		// original request.
		shadowOf(parent.get()).receiveResult(shadowOf(parent.get()).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Resuming after the result keeps Android's order: onActivityResult before onResume.
		parent.resume();
		Receiver.idle(600);
	}

	/**
	 * Joins the TV list names with a trailing ';', as in "A;B;", so both order and count show in
	 * one string.
	 */
	private static String tvNames(Activity main) {
		ListView list = main.findViewById(R.id.list_TVChannel);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((Channel) list.getAdapter().getItem(i)).getName()).append(';');
		return sb.toString();
	}

	/** From the country list (Poland is preselected): scan, and wait until the scan is done. */
	private static ActivityController<AutoScanDlgActivity> scanPoland(ActivityController<SelectCountryTypeDlgActivity> select) {
		// Clicks scan with whatever country is selected at that moment; a caller may change the
		// selection first.
		select.get().findViewById(R.id.btn_con_scan).performClick();
		return child(select, AutoScanDlgActivity.class);
	}

	@Test
	public void firstStartScansPolandAndShowsTheChannels() throws Exception {
		// With no stored channels, the main screen opens the country selection by itself.
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		ActivityController<SelectCountryTypeDlgActivity> select = child(main, SelectCountryTypeDlgActivity.class);
		ActivityController<AutoScanDlgActivity> scanC = scanPoland(select);
		AutoScanDlgActivity scan = scanC.get();
		// The VHF pass finds the radio at 191.5 MHz; the UHF pass adds 506 MHz, then 538 MHz.
		TextView count = scan.findViewById(R.id.scannedChannel);
		// The counter is checked at fixed times: 1 after the child's startup, 4 after 900 ms more,
		// and 5 after a further 12 s, when the OK button appears.
		assertEquals(scan.getString(R.string.scanned) + " : 1", count.getText().toString());
		Receiver.idle(900);
		assertEquals(scan.getString(R.string.scanned) + " : 4", count.getText().toString());
		Receiver.idle(12000);
		assertEquals(scan.getString(R.string.scanned) + " : 5", count.getText().toString());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.btn_ok).getVisibility());
		scan.findViewById(R.id.btn_ok).performClick();
		returnResult(scanC, select);
		returnResult(select, main);
		// Only the three TV services are listed here, fewer than the five the scan counted.
		assertEquals("Polsat Łódź;Kino Polska Żółw;Polsat Sport Extra;", tvNames(main.get()));
		// With every channel hidden, the scan is offered again, as after a restart.
		for (Channel ch : DataManager.getInstance().getChannelList())
			DataManager.getInstance().setChannelHidden(ch, true);
		// Pausing and resuming makes the main screen look at its list again, which now has nothing
		// visible, so it must open the country selection.
		main.pause().resume();
		assertEquals(SelectCountryTypeDlgActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the standard message view of the latest dialog.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void confirmedCancelRollsBackToTheChannelsBefore() throws Exception {
		MainScreenActivityTest.storeScannedChannels();
		// No signal at 191.5 MHz, so the VHF pass finds nothing and the stop comes before any
		// channel is found.
		receiver.set("signal.191500000", "0");
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		String before = tvNames(main.get());
		shadowOf(main.get()).clickMenuItem(R.id.menuitem_scan);
		ActivityController<SelectCountryTypeDlgActivity> select = child(main, SelectCountryTypeDlgActivity.class);
		ActivityController<AutoScanDlgActivity> scan = scanPoland(select);
		// Stop before anything was found, and scan again.
		scan.get().findViewById(R.id.btn_stop).performClick();
		// Stopping with nothing found shows the no-channel message; confirming keeps the scan
		// screen open.
		assertEquals(scan.get().getString(R.string.msg_no_channel_available), dialogMessage());
		SplashActivityTest.clickPositive();
		Receiver.idle(300);
		// Cancel asks before going back; confirming leaves the scan with the channels from before.
		scan.get().findViewById(R.id.btn_cancel).performClick();
		assertEquals(scan.get().getString(R.string.msg_cancel_channel_scan_go_previous), dialogMessage());
		SplashActivityTest.clickPositive();
		returnResult(scan, select);
		returnResult(select, main);
		assertEquals(before, tvNames(main.get()));
		// Row 1 must still play once the cancelled scan is left.
		shadowOf((ListView) main.get().findViewById(R.id.list_TVChannel)).performItemClick(1);
		Receiver.idle(500);
		T1Status status = new T1Status();
		BREngine.getInstance().getStatus(status);
		assertTrue(status.isPlaying);
	}

	@Test
	public void scanCountsWhatItFoundAtItsOwnQuality() throws Exception {
		MainScreenActivityTest.storeScannedChannels(); // high quality saved
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		shadowOf(main.get()).clickMenuItem(R.id.menuitem_scan);
		ActivityController<SelectCountryTypeDlgActivity> select = child(main, SelectCountryTypeDlgActivity.class);
		((ListView) select.get().findViewById(R.id.countryList)).setItemChecked(8, true); // Germany: all qualities
		ActivityController<AutoScanDlgActivity> scan = scanPoland(select);
		// 20 s covers the whole scan under the wider quality setting.
		Receiver.idle(20000);
		// Six found, one more than the Polish scan in the first test, because this scan keeps
		// services of every quality.
		assertEquals(scan.get().getString(R.string.scanned) + " : 6",
				((TextView) scan.get().findViewById(R.id.scannedChannel)).getText().toString());
		assertEquals(6, ((ListView) scan.get().findViewById(R.id.list)).getAdapter().getCount());
		scan.get().findViewById(R.id.btn_ok).performClick();
		returnResult(scan, select);
		returnResult(select, main);
		// Names decoded as Latin-1 after a German scan; still in vendor number order.
		assertTrue(tvNames(main.get()), tvNames(main.get()).endsWith("w;Polsat Sport Extra;TV Café SD;"));
	}

	@Test
	public void stopKeepsTheChannelsFoundSoFar() throws Exception {
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		ActivityController<SelectCountryTypeDlgActivity> select = child(main, SelectCountryTypeDlgActivity.class);
		ActivityController<AutoScanDlgActivity> scan = scanPoland(select);
		// By 900 ms the scan has covered 191.5 and 506 MHz but not 538 MHz (the first test counts
		// 4 at this point). The kept TV list therefore lacks Kino Polska.
		Receiver.idle(900);
		scan.get().findViewById(R.id.btn_stop).performClick();
		// Stopping after something was found offers to keep the current result instead of showing
		// the no-channel message.
		assertEquals(scan.get().getString(R.string.msg_cancel_channel_scan_go_current_scan), dialogMessage());
		SplashActivityTest.clickPositive();
		returnResult(scan, select);
		returnResult(select, main);
		assertEquals("Polsat Łódź;Polsat Sport Extra;", tvNames(main.get()));
	}

	@Test
	public void scanWithoutChannelsOffersARescan() throws Exception {
		// Zero signal on all three frequencies, so the scan ends with nothing found.
		receiver.set("signal.191500000", "0").set("signal.506000000", "0").set("signal.538000000", "0");
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		ActivityController<SelectCountryTypeDlgActivity> select = child(main, SelectCountryTypeDlgActivity.class);
		ActivityController<AutoScanDlgActivity> scan = scanPoland(select);
		Receiver.idle(12000);
		assertEquals(scan.get().getString(R.string.msg_no_channel_available), dialogMessage());
		SplashActivityTest.clickPositive();
		// Confirming keeps the scan screen open for another scan, with the counter at 0.
		assertFalse(scan.get().isFinishing());
		assertEquals(scan.get().getString(R.string.scanned) + " : 0",
				((TextView) scan.get().findViewById(R.id.scannedChannel)).getText().toString());
	}

	@Test
	public void manualScanTunesShowsSignalAndAddsTheChannelServices() throws Exception {
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		ActivityController<SelectCountryTypeDlgActivity> select = child(main, SelectCountryTypeDlgActivity.class);
		// Cancelling the first-start country selection leaves the main screen with no channels.
		select.get().findViewById(R.id.btn_con_cancel).performClick();
		returnResult(select, main);
		shadowOf(main.get()).clickMenuItem(R.id.menuitem_manual_scan);
		ActivityController<ManualScanChannelNumDlgActivity> manual = child(main, ManualScanChannelNumDlgActivity.class);
		ManualScanChannelNumDlgActivity m = manual.get();
		EditText number = m.findViewById(R.id.edit_ManualScanBandNumDlgInput);
		TextView info = m.findViewById(R.id.text_ManualScanBandNumDlgSinalInfo);
		// 99 is outside the accepted channel numbers, so the info line says so and OK stays
		// disabled.
		number.setText("99");
		assertEquals(m.getString(R.string.caption_invalid_channel_number), info.getText().toString());
		assertFalse(m.findViewById(R.id.btn_ManualScanBandNumDlgOK).isEnabled());

		// UHF channel 25 is 506 MHz (474 MHz for channel 21 plus 4 × 8 MHz), where the receiver
		// has signal. The checkbox starts the signal readout.
		number.setText("25");
		((CheckBox) m.findViewById(R.id.chk_ManualScanShowSignal)).performClick();
		Receiver.idle(700);
		// After 700 ms the readout shows three lines, one value each.
		assertEquals("INB: -46\nSNR: 23\nBER: 484", info.getText().toString());

		m.findViewById(R.id.btn_ManualScanBandNumDlgOK).performClick();
		ActivityController<AutoScanDlgActivity> scan = child(manual, AutoScanDlgActivity.class);
		// The manual scan runs on that one frequency, so only its two TV services are added, the
		// same list the stop test keeps.
		Receiver.idle(4000);
		scan.get().findViewById(R.id.btn_ok).performClick();
		returnResult(scan, manual);
		returnResult(manual, main);
		assertEquals("Polsat Łódź;Polsat Sport Extra;", tvNames(main.get()));
	}

	@Test
	public void backDuringTheSignalReadoutReleasesTheReceiver() throws Exception {
		MainScreenActivityTest.storeScannedChannels();
		ActivityController<MainScreenActivity> main = MainScreenActivityTest.startApp();
		shadowOf(main.get()).clickMenuItem(R.id.menuitem_manual_scan);
		ActivityController<ManualScanChannelNumDlgActivity> manual = child(main, ManualScanChannelNumDlgActivity.class);
		((EditText) manual.get().findViewById(R.id.edit_ManualScanBandNumDlgInput)).setText("25");
		((CheckBox) manual.get().findViewById(R.id.chk_ManualScanShowSignal)).performClick();
		Receiver.idle(700);
		// The readout keeps the engine tuned, so its signal strength is above 0.
		assertTrue(BREngine.getInstance().getSignalStrength() > 0);
		manual.get().onBackPressed();
		manual.pause().stop().destroy();
		// Leaving with back and destroying the activity releases the engine, whose signal strength
		// drops to 0.
		assertEquals(0, BREngine.getInstance().getSignalStrength());
	}
}
