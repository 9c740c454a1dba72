package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Receiver receiver;

	@Before
	public void setUp() throws Exception {
		receiver = new Receiver(tmp.newFolder());
		receiver.set("password", "secret");
		RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE)
				.edit().putString("PairingPassword", "secret").commit();
	}

	/**
	 * What a scan in Poland leaves: every service but the standard-quality one in the store, and
	 * ISO-8859-2 as the character set.
	 */
	static void storeScannedChannels() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("CharacterSet", Context.MODE_PRIVATE)
				.edit().putString("CharacterSet", "ISO-8859-2").commit();
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "chinfo_DVBT.dat").toPath(),
				("191500000 7000000 301 0\n506000000 8000000 101 0\n506000000 8000000 102 0\n"
						+ "506000000 8000000 103 0\n538000000 8000000 202 0\n").getBytes());
	}

	/** Starts the app at the splash and follows it to the main screen. */
	static ActivityController<MainScreenActivity> startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Receiver.idle(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainScreenActivity> c = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
		Receiver.idle(1000);
		return c;
	}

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
		assertEquals("Polsat Łódź;Kino Polska Żółw;Polsat Sport Extra;", names(tv));
		assertEquals("Polskie Radio Dwójka;Radio Zet Gold;", names(radio));
		TextView iPlateName = main.findViewById(R.id.text_IPlateChName);
		assertEquals("Polsat Łódź", iPlateName.getText().toString());
		assertEquals("Wiadomości", ((TextView) main.findViewById(R.id.text_IPlateProgram)).getText().toString());
	}
}
