/*
 * Groups unrelated static helpers of the app: file checks and Java serialization to and from
 * files, Wi-Fi, Bluetooth and screen state, the soft keyboard, Base64 text, the client description
 * sent to the receiver, and duration formatting. The methods share no state; each takes what it
 * needs as arguments.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

public final class EtcUtil {
	private static final String TAG = "EtcUtil";

	private EtcUtil() {
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * @return the SSID of the Wi-Fi network the host is on, without quotes; "" when there is none
	 */
	public static String getConnectedSSID(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
		// The platform reports UNKNOWN_SSID when the name is unavailable, which is treated like
		// having no network.
		if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID))
			return "";
		// SSIDs that decode as UTF-8 come back wrapped in double quotes; replace drops every
		// quote, leaving the bare name.
		return info.getSSID().replace("\"", "");
	}

	public static void disableScreenOff(Activity activity) {
		// The flag keeps the screen on only while this activity's window is shown.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * @return false when the object could not be written
	 */
	public static boolean saveToFile(String filename, Serializable obj) {
		// try-with-resources closes the stream whether or not writeObject succeeds; any failure,
		// such as a member that is not serializable, is logged and reported as false.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename))) {
			out.writeObject(obj);
			return true;
		} catch (Exception e) {
			UniLog.e(TAG, "saveToFile %s : %s", filename, e.getMessage());
			return false;
		}
	}

	/**
	 * @return the object stored by saveToFile, or null when the file is missing or unreadable
	 */
	public static Object loadFromFile(String filename) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename))) {
			// The caller must cast the result; a missing file, a stream not written by saveToFile
			// or an unknown class all yield null after a warning.
			return in.readObject();
		} catch (Exception e) {
			UniLog.w(TAG, "loadFromFile %s : %s", filename, e.getMessage());
			return null;
		}
	}

	public static void popupScreenKeyboard(EditText edit) {
		// Focus comes first so the input method has a target; SHOW_IMPLICIT makes the show a
		// request the system may decline.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	public static String getBase64EncodedString(String text) {
		// Encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks even for long
		// text.
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	public static boolean isBluetoothAdapterEnabled(Context context) {
		// getDefaultAdapter gives null on hosts without Bluetooth, which reads as disabled.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * The client description the receiver is told on connect, as "key=value; " fields.
	 */
	public static String getWifiDeviceClientTypeString(String appVersion) {
		// Every field, the last included, ends with "; ", matching the tune-string style the
		// engine parses.
		return "clientType=android-tablet; clientOS=" + getOSVersionString() + "; clientModel="
				+ getHostDeviceModelString() + "; clientVersion=" + appVersion + "; ";
	}

	public static String getOSVersionString() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getHostDeviceModelString() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * @return the duration as H:MM:SS, e.g. 3725000 ms gives "1:02:05"
	 */
	public static String getDurationHMSString(long milli) {
		// Sub-second parts are dropped and hours do not wrap at a day, so 90000000 ms gives
		// "25:00:00".
		long sec = milli / 1000;
		return String.format("%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}
}
