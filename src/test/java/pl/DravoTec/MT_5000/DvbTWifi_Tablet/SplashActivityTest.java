/*
 * Drives SplashActivity under Robolectric through the receiver pairing cases. Each test edits the
 * copied receiver description or the splash's stored preferences, starts the splash, and idles the
 * main looper so the engine's delayed connect result and what follows it appear. It then answers
 * the latest dialog and checks where the splash went. The helpers all read ShadowDialog's latest
 * dialog, so each check must come right after the step that shows the dialog it reads. Success
 * means a MainScreenActivity intent plus a finishing splash.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.BluetoothWarningDlg;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.PasswordDlg;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.SsidListDlg;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Receiver receiver;

	@Before
	public void setUp() throws Exception {
		// A new Receiver per test copies stubs/receiver into the rule's fresh folder, so settings
		// one test writes, such as a password the engine stores, never reach the next test.
		receiver = new Receiver(tmp.newFolder());
	}

	private static void storePassword(String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE)
				.edit().putString("PairingPassword", password).commit();
	}

	private static String storedPassword() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE)
				.getString("PairingPassword", null);
	}

	private static SplashActivity start() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		// One second of looper time covers the engine's 100 ms connect step and what the splash
		// posts on its result within that time.
		Receiver.idle(1000);
		return c.get();
	}

	private static void assertMainScreenStarted(SplashActivity splash) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each activity can
		// confirm one start only.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private static void enterPassword(String password) {
		PasswordDlg dlg = (PasswordDlg) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edit_PasswordDlgInput)).setText(password);
		dlg.findViewById(R.id.btn_PasswordDlgOK).performClick();
		// The OK click starts another connect, which needs looper time before its result shows.
		Receiver.idle(1000);
	}

	private static String passwordDlgMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_PasswordDlgMessage)).getText().toString();
	}

	private static String latestAlertMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static void clickPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A shorter idle is enough here: the button only hands control back to the splash's next
		// step.
		Receiver.idle(100);
	}

	@Test
	public void storedPasswordConnectsAndOpensMainScreen() throws Exception {
		// paired sets the same password on the receiver and in the splash's preferences, so the
		// connect passes without any prompt and the stored value stays unchanged.
		receiver.paired("secret");
		assertMainScreenStarted(start());
		assertEquals("secret", storedPassword());
	}

	@Test
	public void receiverWithoutPasswordGetsTheNewOne() throws Exception {
		// Without paired(), the splash is expected to offer a new password; the typed one is then
		// written to device.properties by the engine and stored by the splash.
		SplashActivity splash = start();
		assertEquals(splash.getString(R.string.password_new_message), passwordDlgMessage());
		enterPassword("1234");
		assertEquals("1234", receiver.get("password"));
		assertEquals("1234", storedPassword());
		assertMainScreenStarted(splash);
	}

	@Test
	public void wifiOffIsTurnedOnAndTheReceiversNetworkChosen() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
		// Removing PairedSSID and turning Wi-Fi off makes the splash first ask to enable Wi-Fi,
		// then to pick a network. The shadow scan results set by Receiver hold only Receiver.SSID,
		// so item 0 is the receiver.
		prefs.edit().remove("PairedSSID").commit();
		WifiManager wifi = ctx.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		SplashActivity splash = start();
		assertEquals(ctx.getString(R.string.wifi_not_enabled_message), latestAlertMessage());
		clickPositive();
		Receiver.idle(1000);
		assertTrue(wifi.isWifiEnabled());
		SsidListDlg networks = (SsidListDlg) ShadowDialog.getLatestDialog();
		ListView list = networks.findViewById(R.id.list_ssid);
		assertEquals(Receiver.SSID, list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		networks.findViewById(R.id.btn_select_ssid_ok).performClick();
		Receiver.idle(1000);
		enterPassword("1234");
		assertMainScreenStarted(splash);
		assertEquals(Receiver.SSID, prefs.getString("PairedSSID", null));
	}

	@Test
	public void wrongStoredPasswordShowsInvalidThenAsksAgain() throws Exception {
		// A non-ASCII password checks the round trip: Properties.store escapes it in
		// device.properties, and the engine loads it back and compares it with the connect
		// string's password decoded from Base64 as UTF-8.
		receiver.set("password", "Żaba#2024");
		storePassword("wrong");
		SplashActivity splash = start();
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.invalid_password_message), latestAlertMessage());
		clickPositive();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDlg);
		enterPassword("Żaba#2024");
		assertMainScreenStarted(splash);
		assertEquals("Żaba#2024", storedPassword());
	}

	@Test
	public void neverTriedPasswordIsAskedForAtOnce() throws Exception {
		// The receiver has a password but the splash has none stored, so no invalid-password alert
		// comes first; the prompt shows password_exist_message straight away.
		receiver.set("password", "secret");
		start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_exist_message), passwordDlgMessage());
	}

	@Test
	public void receiverInUseOrUnreachableEndsTheSplash() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The engine reloads device.properties at each connect, so changing inUse and reachable
		// between two starts in one test changes the outcome without a new Receiver.
		receiver.set("inUse", "1");
		SplashActivity splash = start();
		assertEquals(ctx.getString(R.string.wifi_device_in_use_detail), latestAlertMessage());
		clickPositive();
		assertTrue(splash.isFinishing());

		receiver.set("inUse", "0").set("reachable", "0");
		splash = start();
		assertEquals(ctx.getString(R.string.wifi_connect_dev_failed_detail), latestAlertMessage());
	}

	@Test
	public void platformChangeIsAnnouncedAndTheNextStartGoesOn() throws Exception {
		// clientPlatform 2000 differs from the engine default of 1000. After the alert the
		// receiver's value reads 1000 again, so the second start goes straight to the main screen.
		receiver.paired("secret").set("clientPlatform", "2000");
		SplashActivity splash = start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_platform_changing), latestAlertMessage());
		clickPositive();
		assertTrue(splash.isFinishing());
		assertEquals("1000", receiver.get("clientPlatform"));
		assertMainScreenStarted(start());
	}

	@Test
	public void bluetoothWarningCanBeSilencedForLaterStarts() throws Exception {
		receiver.paired("secret");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SplashActivity splash = start();
		BluetoothWarningDlg warning = (BluetoothWarningDlg) ShadowDialog.getLatestDialog();
		warning.findViewById(R.id.chkText_BluetoothWarningNoMore).performClick();
		warning.findViewById(R.id.btn_BluetoothWarningOk).performClick();
		Receiver.idle(1000);
		assertMainScreenStarted(splash);
		// Clearing the latest dialog lets assertNull prove that the second start showed no dialog
		// at all, the warning included.
		ShadowDialog.reset();
		assertMainScreenStarted(start());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
