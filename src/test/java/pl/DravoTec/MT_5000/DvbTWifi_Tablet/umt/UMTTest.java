/*
 * Checks the usage log written over one main-screen session and how the background uploader treats
 * it. The session runs two taps and the scan menu item, and tearing the activity down ends it.
 * Connectivity broadcasts are then handed straight to UMTBackgroundUploader.onReceive. Only the
 * Wi-Fi broadcast is expected to remove the log and disable the uploader component; a roaming
 * mobile one leaves both as they were.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.umt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.MainScreenActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.MainScreenActivityTest;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Receiver;

@RunWith(RobolectricTestRunner.class)
public class UMTTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The uploader's component name is used to read whether it is enabled in the package manager.
	 */
	private final ComponentName uploader = new ComponentName(ctx, UMTBackgroundUploader.class);

	@Before
	public void setUp() throws Exception {
		UMTManager.finalInstance(); // a session an earlier test left open
		new Receiver(tmp.newFolder()).paired("secret");
		MainScreenActivityTest.storeScannedChannels();
	}

	private File[] logs() {
		// Only files named umt_ count, so other files under the UMT store path do not change the
		// counts asserted below.
		return new File(Constant.getUmtStorePath(ctx)).listFiles((d, name) -> name.startsWith("umt_"));
	}

	private static Intent connectivity(int type, boolean roaming) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// The roaming flag lets the mobile case below be a roaming connection.
		ni.setRoaming(roaming);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
	}

	@Test
	public void sessionIsLoggedAndUploadedOnWifiOnly() throws Exception {
		ActivityController<MainScreenActivity> c = MainScreenActivityTest.startApp();
		MainScreenActivity main = c.get();
		main.findViewById(R.id.layFRM_TouchScreen).performClick();
		main.findViewById(R.id.layFRM_TouchScreen).performClick();
		shadowOf(main).clickMenuItem(R.id.menuitem_scan);
		// Pausing, stopping and destroying the activity ends the session, so one complete log is
		// expected on disk before it is read.
		c.pause().stop().destroy();

		assertEquals(1, logs().length);
		String log = new String(Files.readAllBytes(logs()[0].toPath()), StandardCharsets.UTF_8);
		String[] types = { " 1 ", " 101 frequency=506000000; bandwidth=8000000; serviceid=101;", " 1012 ", " 1011 ", " 102 ", " 2 " };
		// Each search starts where the previous type was found, so the types must appear in this
		// order. For example, if " 1012 " occurred only before the " 101 ..." record, indexOf
		// would return -1 and the assert would fail. Requiring at > 0 also rejects a match at the
		// very start of the log.
		int at = 0;
		for (String type : types) {
			at = log.indexOf(type, at);
			assertTrue(type + " in order in\n" + log, at > 0);
		}
		// The " 1 " record is expected to carry the device manufacturer right after its type.
		assertTrue(log.contains(" 1 " + android.os.Build.MANUFACTURER));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, ctx.getPackageManager().getComponentEnabledSetting(uploader));

		// onReceive is called directly rather than through a real broadcast; a roaming mobile
		// connection must leave the log in place.
		new UMTBackgroundUploader().onReceive(ctx, connectivity(ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(1, logs().length);

		new UMTBackgroundUploader().onReceive(ctx, connectivity(ConnectivityManager.TYPE_WIFI, false));
		assertEquals(0, logs().length);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, ctx.getPackageManager().getComponentEnabledSetting(uploader));
	}
}
