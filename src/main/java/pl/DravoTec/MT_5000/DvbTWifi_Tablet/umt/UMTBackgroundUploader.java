/*
 * Uploads stored UMT data when the device's network connection changes. It turns itself on and off
 * by changing its own component state in the package manager. enable and disable do this from
 * outside the receiver, and UMTManager uses them around each session. onReceive checks the network
 * carried in the connectivity broadcast. Wi-Fi, and mobile data that is not roaming, go on to
 * upload from the UMT store path. Roaming, or a successful upload, disables the receiver and kills
 * the app process. Other network types, or no connection, just return.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.umt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.fenlavo.tools.UMT;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;

public class UMTBackgroundUploader extends BroadcastReceiver {
	private final static String TAG = "PolsatDVBT";

	/**
	 * Fetched lazily on the first connectivity broadcast and kept on this receiver object.
	 */
	private UMT umtInstance;
	/**
	 * Set in onReceive before any call to TerminateReceiver, which needs it to disable this
	 * component.
	 */
	private ComponentName component;

	public static void disable(Context _context) {
		UniLog.FUNCTION_START(TAG);
		ComponentName compoName = new ComponentName(_context,
				UMTBackgroundUploader.class);
		PackageManager pkgMgr = _context.getPackageManager();
	
		int status = pkgMgr.getComponentEnabledSetting(compoName);
		// check enable
		if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			UniLog.i(TAG, "UMT Receiver running on background, Receiver Stop");
			pkgMgr.setComponentEnabledSetting(compoName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
		UniLog.FUNCTION_RETURN(TAG);
	}

	public static void enable(Context _context) {
		UniLog.FUNCTION_START(TAG);
		ComponentName compoName = new ComponentName(_context,
				UMTBackgroundUploader.class);
		_context.getPackageManager().setComponentEnabledSetting(compoName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// if Connection Status Change
			UniLog.FUNCTION_START(TAG, "OnReceive - CONNECTIVITY_ACTION");

			if (component == null)
				component = new ComponentName(context,
						UMTBackgroundUploader.class);
			
			if (umtInstance == null) {
				umtInstance = UMT.getInstance();
			}
			// With no extras the network checks are skipped and the upload still runs.
			if (intent.getExtras() != null) {
				NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
						ConnectivityManager.EXTRA_NETWORK_INFO);
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				
				if (ni != null
						&& ni.getState() == NetworkInfo.State.CONNECTED) {
					// check network is Connected
					UniLog.i(TAG, "Network Type is " + ni.getTypeName()
							+ " connected.");
					if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
						// Mobile Connected.
						UniLog.i(TAG, "Mobile Connected");
						// Roaming counts if either NetworkInfo or TelephonyManager reports it, so
						// no upload is tried over a roaming mobile link.
						if (ni.isRoaming() || tm.isNetworkRoaming()) {
							// Roaming status
							UniLog.i(TAG, "Currently Roming.");
							// Terminate this
							TerminateReceiver(context);
							// Only reached if TerminateReceiver did not already end the process.
							return;
						}
					} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
						// Wi-Fi Connected
						UniLog.i(TAG, "WIFI Connected");
						// Upload Data
					} else {
						// another Connected
						UniLog.i(TAG, "Another device Connected Status.");
						UniLog.FUNCTION_RETURN(TAG, "OnReceive");
						return;
					}
				} else {
					UniLog.i(TAG, "Not Connected Status.");
					UniLog.FUNCTION_RETURN(TAG, "OnReceive");
					return;
				}
			}
			// Upload
			String strUMTAutoPath = Constant.getUmtStorePath(context);
			UniLog.i(TAG, "Upload Storage Path : " + strUMTAutoPath);
			int nRet = umtInstance.UMT_Upload(strUMTAutoPath, "0");
			// On failure the receiver stays enabled, so the next connectivity change tries the
			// upload again.
			if (nRet != UMT.OK) {
				UniLog.i(TAG, "Upload Fail.");
			} else {
				UniLog.i(TAG, "Upload Successful.");
				// After one successful upload, no further broadcasts are received until enable is
				// called again.
				TerminateReceiver(context);
			}
			UniLog.FUNCTION_RETURN(TAG, "OnReceive End.");
		}
	}

	/**
	 * Disables this component first so no further connectivity broadcasts start it, then kills the
	 * current process.
	 */
	private void TerminateReceiver(Context _context) {
		UniLog.i(TAG, "Destroy Receiver And Service Process");
		PackageManager pkgMgr = _context.getPackageManager();
		pkgMgr.setComponentEnabledSetting(component,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		// Ends the whole app process, not just this receiver, so nothing after this call in
		// onReceive runs.
		Process.killProcess(Process.myPid());
	}

}
