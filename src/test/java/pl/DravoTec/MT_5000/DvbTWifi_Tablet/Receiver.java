package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: a copy of stubs/receiver in a folder of the test's, made the engine stand-in's
 * receiver, with the main looper's clock. The tablet's Wi-Fi is on and has joined the receiver's
 * network, which the splash paired with before.
 */
public class Receiver {
	public static final String SSID = "POLSAT_DVBT_0001";
	public final File dir;

	public Receiver(File folder) throws IOException {
		dir = folder;
		for (File f : new File("stubs/receiver").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("brengine.receiver", dir.getPath());
		Context ctx = RuntimeEnvironment.getApplication();
		ScanResult network = new ScanResult();
		network.SSID = SSID;
		WifiManager wifi = ctx.getSystemService(WifiManager.class);
		shadowOf(wifi).setScanResults(List.of(network));
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID(SSID);
		shadowOf(wifi).setConnectionInfo(joined);
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ctx.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).edit().putString("PairedSSID", SSID).commit();
	}

	public Receiver set(String key, String value) throws IOException {
		Properties p = new Properties();
		File f = new File(dir, "device.properties");
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		p.setProperty(key, value);
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		return this;
	}

	/** Sets the receiver's password and stores it as the one the splash paired with last. */
	public Receiver paired(String password) throws IOException {
		RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).edit()
				.putString("PairingPassword", password).commit();
		return set("password", password);
	}

	public String get(String key) throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "device.properties"))) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	public Receiver air(String line) throws IOException {
		Files.write(new File(dir, "air.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		return this;
	}

	/** Runs what the main looper has due within the next millis. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
