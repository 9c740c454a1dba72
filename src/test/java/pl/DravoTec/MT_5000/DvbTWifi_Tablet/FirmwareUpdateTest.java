/*
 * Robolectric tests of the firmware upgrade offered at the splash screen when the simulated
 * receiver reports an older version. They follow the confirm dialog, then the progress dialog and
 * its confirm button. Afterwards they check the receiver's version and
 * FirmwareUpdate.isNowUpgradeing. Further tests cover a low receiver battery and a receiver that
 * refuses the upgrade.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.FirmwareUpgrade.FirmwareUpdate;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Receiver receiver;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// 2.1.500 makes start() find an upgrade due; the successful upgrade ends at 2.1.566.
		receiver = new Receiver(tmp.newFolder()).paired("secret").set("firmwareVersion", "2.1.500");
	}

	private static SplashActivity start() {
		// One simulated second lets the splash read the receiver and show its dialog.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Receiver.idle(1000);
		return splash;
	}

	private static String message(android.app.Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void olderReceiverIsUpgradedThenStartsUpToDate() throws Exception {
		SplashActivity splash = start();
		assertEquals(ctx.getString(R.string.firmware_start_update_message), message(ShadowDialog.getLatestDialog()));
		SplashActivityTest.clickPositive();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Receiver.idle(1000);
		// One second in, progress is 30. The confirm button stays hidden until progress reaches
		// 100, which takes 150 s more.
		assertEquals(30, progress.getProgress());
		View confirm = progress.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, confirm.getVisibility());
		Receiver.idle(150000);
		assertEquals(100, progress.getProgress());
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();
		Receiver.idle(1000);
		assertTrue(splash.isFinishing());
		assertFalse(FirmwareUpdate.isNowUpgradeing());
		// The receiver now reports the new version, and a second start goes straight to the main
		// screen.
		assertEquals("2.1.566", receiver.get("firmwareVersion"));

		Intent next = shadowOf(start()).getNextStartedActivity();
		assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void lowReceiverBatteryRefusesTheUpgrade() throws Exception {
		// At level 20 the upgrade is refused before it starts; confirming ends the splash.
		receiver.set("batteryLevel", "20");
		SplashActivity splash = start();
		assertEquals(ctx.getString(R.string.firmware_update_failed_by_battery_message), message(ShadowDialog.getLatestDialog()));
		SplashActivityTest.clickPositive();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void refusedUpgradeShowsTheFailure() throws Exception {
		// The receiver refuses the upgrade, so the progress dialog shows the failure and the
		// version stays at 2.1.500.
		receiver.set("refuseUpgrade", "1");
		start();
		SplashActivityTest.clickPositive();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Receiver.idle(1000);
		assertEquals(ctx.getString(R.string.firmware_update_fail_message), message(progress));
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Receiver.idle(1000);
		assertEquals("2.1.500", receiver.get("firmwareVersion"));
		assertFalse(FirmwareUpdate.isNowUpgradeing());
	}
}
