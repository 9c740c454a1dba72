/*
 * Robolectric tests of the main screen against the simulated receiver, covering: - the channel
 * lists, playback and EPG; - edit mode and the options menu; - engine and CAS messages; - battery
 * warnings, detach and exit. storeScannedChannels writes the channel store and the preferences
 * that a Polish scan leaves. startApp follows the splash screen to the main screen, giving each
 * step a simulated second of idle time. Other test classes call both helpers. Tests that pin the
 * default time zone rely on tearDown to undo it.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.fenlavo.InstanceBowl;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.t1data.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Receiver receiver;

	@Before
	public void setUp() throws Exception {
		// A fresh simulated receiver per test, in its own temporary folder and paired with a
		// password.
		receiver = new Receiver(tmp.newFolder()).paired("secret");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(null); // the JVM's own zone again, where a test pinned one
	}

	/**
	 * Every service of the air in the engine's store, with the character set and the (high)
	 * service quality a scan in Poland saves.
	 */
	public static void storeScannedChannels() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Preferences are written with commit, so they are stored before the app reads them.
		ctx.getSharedPreferences("CharacterSet", Context.MODE_PRIVATE).edit().putString("CharacterSet", "ISO-8859-2").commit();
		ctx.getSharedPreferences("PREF_KEY_SERIVCE_QUALITY_TYPE", Context.MODE_PRIVATE).edit()
				.putInt("PREF_KEY_SERIVCE_QUALITY_TYPE", 1).commit();
		// One line per service, giving frequency and bandwidth in Hz and then the service id.
		// There is one service at 191.5 MHz with 7 MHz bandwidth, three at 506 MHz and two at 538
		// MHz, the last five at 8 MHz.
		Files.write(new File(ctx.getFilesDir(), "chinfo_DVBT.dat").toPath(), ("191500000 7000000 301 0\n"
				+ "506000000 8000000 101 0\n506000000 8000000 102 0\n506000000 8000000 103 0\n"
				+ "538000000 8000000 201 0\n538000000 8000000 202 0\n").getBytes());
	}

	/** Starts the app at the splash and follows it to the main screen. */
	public static ActivityController<MainScreenActivity> startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling lets the splash finish its receiver checks and start the main screen; that intent
		// is taken to build MainScreenActivity.
		Receiver.idle(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainScreenActivity> c = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
		// A second idle lets the main screen load its lists and start playing.
		Receiver.idle(1000);
		return c;
	}

	/**
	 * Joins the list's names with a trailing ';', as in "A;B;".
	 */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((Channel) list.getAdapter().getItem(i)).getName()).append(';');
		return sb.toString();
	}

	@Test
	public void showsChannelsInFilterOrderAndPlaysTheFirst() throws Exception {
		storeScannedChannels();
		MainScreenActivity main = startApp().get();
		ListView tv = main.findViewById(R.id.list_TVChannel), radio = main.findViewById(R.id.list_RadioChannel);
		// Not in store order: row 2, service 102 at 506 MHz, comes after Kino Polska at 538 MHz.
		assertEquals("Polsat Łódź;Kino Polska Żółw;Polsat Sport Extra;", names(tv));
		assertEquals("Polskie Radio Dwójka;Radio Zet Gold;", names(radio));
		TextView iPlateName = main.findViewById(R.id.text_IPlateChName);
		// The first channel is played, so the info plate shows its name and its current programme.
		assertEquals("Polsat Łódź", iPlateName.getText().toString());
		assertEquals("Wiadomości", ((TextView) main.findViewById(R.id.text_IPlateProgram)).getText().toString());
	}

	/**
	 * Reads the engine's current status into a new T1Status.
	 */
	private static T1Status status() {
		T1Status st = new T1Status();
		BREngine.getInstance().getStatus(st);
		return st;
	}

	private static String latestAlertText(int viewId) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void splitScreenPartsMeetBelowTheActionBar() throws Exception {
		storeScannedChannels();
		ActivityController<MainScreenActivity> c = startApp();
		MainScreenActivity main = c.get();
		View player = main.getFragmentManager().findFragmentById(R.id.frag_Player).getView(),
				iPlate = main.getFragmentManager().findFragmentById(R.id.frag_IPlate).getView(),
				lists = main.findViewById(R.id.flip_ChannelAndEpg);
		assertEquals(player.getBottom(), iPlate.getTop());
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
		c.configurationChange();
		Receiver.idle(100);
		assertEquals(iPlate.getBottom(), lists.getTop());
	}

	@Test
	public void tapPlaysTheChannelAndEpgListsItsProgrammes() throws Exception {
		// local time is midday, so the events from -30 to +40 minutes fall on one day at any hour
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "Midday"));
		storeScannedChannels();
		receiver.air("event 101 40 20 ISO-8859-2 Sport|Wyniki."); // given after tomorrow's event
		MainScreenActivity main = startApp().get();
		ListView tv = main.findViewById(R.id.list_TVChannel);
		// Row 2 is service 102 at 506 MHz, as the tune string shows.
		shadowOf(tv).performItemClick(2);
		Receiver.idle(500);
		assertEquals("frequency=506000000; bandwidth=8000000; serviceid=102;", status().tuneString);
		assertTrue(status().isPlaying);
		assertEquals("3 Polsat Sport Extra", ((TextView) main.findViewById(R.id.text_PlayerNotiChannelName)).getText().toString());
		assertEquals("Liga Mistrzów", ((TextView) main.findViewById(R.id.text_IPlateProgram)).getText().toString());
		View played = tv.getAdapter().getView(2, null, tv); // a new row, as on the list's first display
		// The played row gets the highlighted background.
		assertEquals(R.drawable.list_01_hl_now, shadowOf(played.getBackground()).getCreatedFromResId());

		View row = tv.getAdapter().getView(0, null, tv);
		row.findViewById(R.id.btn_ChListOpenEPG).performClick();
		ViewFlipper flipper = main.findViewById(R.id.flip_ChannelAndEpg);
		// The EPG button of row 0 flips to the EPG page, child 1.
		assertEquals(1, flipper.getDisplayedChild());
		ListView epg = main.findViewById(R.id.list_Epg);
		assertEquals(4, epg.getAdapter().getCount());
		View first = epg.getAdapter().getView(0, null, epg), second = epg.getAdapter().getView(1, null, epg),
				third = epg.getAdapter().getView(2, null, epg), last = epg.getAdapter().getView(3, null, epg);
		assertEquals("Wiadomości", ((TextView) first.findViewById(R.id.text_EpgListEvent)).getText().toString());
		assertEquals("Sport", ((TextView) third.findViewById(R.id.text_EpgListEvent)).getText().toString());
		// Date separators show on the first event and on the last, which falls on another day, but
		// not on the second, which shares the first one's day.
		assertEquals(View.VISIBLE, first.findViewById(R.id.layLIN_EpgListDateSeparator).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.layLIN_EpgListDateSeparator).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.layLIN_EpgListDateSeparator).getVisibility());
		main.findViewById(R.id.btn_EpgListBack).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void editModeHidesAChannelAcrossARestart() throws Exception {
		storeScannedChannels();
		ActivityController<MainScreenActivity> c = startApp();
		MainScreenActivity main = c.get();
		// Unchecking row 1 in edit mode and applying hides it at once. The hidden state is read
		// back after the activity is destroyed and the app started again.
		shadowOf(main).clickMenuItem(R.id.menuitem_channel_edit);
		ListView tv = main.findViewById(R.id.list_TVChannel);
		View row = tv.getAdapter().getView(1, null, tv);
		((CheckBox) row.findViewById(R.id.cb_ChListEditShowHide)).setChecked(false);
		main.findViewById(R.id.btn_TabListChannelEditApply).performClick();
		assertEquals("Polsat Łódź;Polsat Sport Extra;", names(tv));

		c.pause().stop().destroy();
		main = startApp().get();
		assertEquals("Polsat Łódź;Polsat Sport Extra;", names((ListView) main.findViewById(R.id.list_TVChannel)));
	}

	@Test
	public void optionsMenuItemsDoTheirJobs() throws Exception {
		storeScannedChannels();
		ActivityController<MainScreenActivity> c = startApp();
		MainScreenActivity main = c.get();
		ShadowActivity sa = shadowOf(main);
		Receiver.idle(5000);
		// After 5 s the app has posted two notifications.
		assertEquals(2, shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().size());
		sa.clickMenuItem(R.id.menuitem_auto_sleep_10);
		// Menu choices are written to the receiver's settings.
		assertEquals("10", receiver.get("autoShutdownTime"));
		sa.clickMenuItem(R.id.menuitem_main_usb_mode);
		assertEquals("1", receiver.get("usbMode"));

		sa.clickMenuItem(R.id.menuitem_main_show_signal_level);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layLIN_SignalLevel).getVisibility());
		// The readout shows the signal at the playing 506 MHz frequency. After pause and resume, a
		// new value of 91 appears within 2 s, and the shown state is saved in preferences.
		assertEquals("78%", ((TextView) main.findViewById(R.id.text_PlayerSignalLevelText)).getText().toString());
		c.pause().resume();
		receiver.set("signal.506000000", "91");
		Receiver.idle(2000);
		assertEquals("91%", ((TextView) main.findViewById(R.id.text_PlayerSignalLevelText)).getText().toString());
		assertTrue(main.getSharedPreferences(MainScreenActivity.KEY_SIGNAL_LEVEL_DISP, 0)
				.getBoolean(MainScreenActivity.KEY_SIGNAL_LEVEL_DISP, false));

		sa.clickMenuItem(R.id.menuitem_screenmode_portrait);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
		sa.clickMenuItem(R.id.menuitem_video_aspect_ratio);
		// Two presses leave the aspect ratio at 16:9.
		sa.clickMenuItem(R.id.menuitem_video_aspect_ratio);
		PlayerFragmentCore player = (PlayerFragmentCore) InstanceBowl.getInstance().find("core.PlayerFragmentCore");
		assertEquals(PlayerFragmentCore.VideoAspectRatio.VAS_16_9, player.getVideoAspectRatio());
		sa.clickMenuItem(R.id.menuitem_video_zoom);
		assertTrue(player.isVideoZoom());

		sa.clickMenuItem(R.id.menuitem_about);
		// The about box shows the CAS number and the receiver battery; the CAS status dialog
		// reports the smartcard.
		assertEquals("7410223358", latestAlertText(R.id.text_AboutInfoCasNoValue));
		assertEquals("80%", latestAlertText(R.id.text_AboutInfoBatteryValue));
		sa.clickMenuItem(R.id.menuitem_cas_status);
		assertEquals("Smartcard 7410223358 OK, 2 products", latestAlertText(R.id.text_IrdetoInfoValue));
	}

	@Test
	public void engineMessagesShowTheirDialogs() throws Exception {
		storeScannedChannels();
		receiver.air("message 1013 0 Odnow abonament").air("message 2901 0x00000005 Witamy").air("message 1012 7 Nowa poczta")
				.air("message 1009 30 Komunikat CAS");
		// Four messages are aired before start. After 8 s, the first two have been shown as
		// dialogs and the pop-up is no longer awaiting confirmation. The mail icon and the CAS
		// pop-up text are showing, and the mailbox holds the single mail.
		MainScreenActivity main = startApp().get();
		Receiver.idle(8000);
		List<String> shown = shownMessages();
		assertTrue(shown.toString(), shown.contains("Odnow abonament") && shown.contains("Witamy"));
		assertEquals("0", receiver.get("confirmMessage")); // the pop-up closed by itself
		ImageButton mail = main.findViewById(R.id.btn_CasMail);
		assertEquals(View.VISIBLE, mail.getVisibility());
		TextView popup = main.findViewById(R.id.text_CasPopupMessage);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Komunikat CAS", popup.getText().toString());
		shadowOf(main).clickMenuItem(R.id.menuitem_mail_box);
		assertEquals("Nowa poczta", latestAlertText(android.R.id.message));
		assertEquals("Mail (1 of 1)", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

		ListView tv = main.findViewById(R.id.list_TVChannel);
		// Playing row 2 raises a CAS error dialog with the error code in its title.
		shadowOf(tv).performItemClick(2);
		Receiver.idle(500);
		assertTrue(main.getCore().isDuringCasError());
		assertEquals("CAS error E16-4", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	private static List<String> shownMessages() {
		List<String> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = d.findViewById(android.R.id.message);
			// Dialogs without a standard message view are skipped.
			if (msg != null)
				shown.add(msg.getText().toString());
		}
		return shown;
	}

	@Test
	public void lowReceiverBatteryIsAnnouncedOnce() throws Exception {
		storeScannedChannels();
		// With the battery at 8, the warning must be shown exactly once over 11 s.
		receiver.set("batteryLevel", "8");
		MainScreenActivity main = startApp().get();
		Receiver.idle(11000);
		String lowBattery = main.getString(R.string.message_acc_low_battery);
		assertEquals(1, shownMessages().stream().filter(lowBattery::equals).count());
	}

	@Test
	public void detachShowsTheDialogAndEndsTheApp() throws Exception {
		storeScannedChannels();
		MainScreenActivity main = startApp().get();
		// The receiver becomes unreachable. Within 1.5 s the detach message shows, and confirming
		// it ends the app.
		receiver.set("reachable", "0");
		Receiver.idle(1500);
		assertEquals(main.getString(R.string.cannot_find_device_message), latestAlertText(android.R.id.message));
		SplashActivityTest.clickPositive();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksBeforeTheAppEnds() throws Exception {
		storeScannedChannels();
		MainScreenActivity main = startApp().get();
		// Back asks for confirmation before the app finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.application_exit_message), latestAlertText(android.R.id.message));
		SplashActivityTest.clickPositive();
		assertTrue(main.isFinishing());
	}
}
