package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.FirmwareUpgrade.FirmwareUpdate;

/**
 * Turns engine event 1005 (device disconnected) into a blocking dialog, or into finishing the
 * managed activities when no screen is visible.
 */
public class DeviceDetachHandler {
	private static final String TAG = "PolsatDVBT";

	/**
	 * The no-arg Handler binds to the Looper of the thread that first loads this class. That
	 * thread must have a Looper.
	 */
	private static Handler handler_Disconnection = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1005: // device disconnected
				showDeviceDetachedDlg();
				break;
			default:
				UniLog.i(TAG, "Unknown Message");
				break;
			}
		}
	};

	/**
	 * Register and unregister use the same static handler instance, so they must be called in
	 * pairs.
	 */
	public static void registerDisconnectionHandler() {
		BREngine be = BREngine.getInstance();
		be.addEventHandler(handler_Disconnection);
	}

	public static void unregisterDisconnectionHandler() {
		BREngine be = BREngine.getInstance();
		be.removeEventHandler(handler_Disconnection);
	}
	
	public static Handler getDisconnectionHandler() {
		return handler_Disconnection;
	}

	private static void showDeviceDetachedDlg() {
		int cntStack = ActivityToFinishListManager.getSize();
		// An empty finish list, or a firmware upgrade in progress, suppresses both the dialog and
		// the shutdown.
		if (cntStack == 0 || FirmwareUpdate.isNowUpgradeing()) {
			// if no activity to finish or while firmware upgrade, no need to
			// show up message
			return;
		}
		UniLog.i(TAG, "Number of Activities to finish %d", cntStack);

		// Find top screen visual activity
		Activity act = ActivityToFinishListManager.getCurrentTopActivity();
		if (act == null)
			return;

		// The top activity is required to implement NotVisibleSensingActivity. This cast runs
		// before the try.
		if (((NotVisibleSensingActivity) act).isScreenNotVisible()) {
			// if there no screen visual activity, don't display any dialog.
			// just finish managed activities.
			UniLog.i(TAG,
					"Device is detached and top screen activity is not visual.\nWill automatically terminate App!");
			ActivityToFinishListManager
					.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
			return;
		}

		try {
			// if there is screen visual activity, display dialog for remotly
			// disconnected.
			AlertDialog.Builder bld = new AlertDialog.Builder(act);
			bld.setTitle(R.string.cannot_find_device_title);
			bld.setMessage(R.string.cannot_find_device_message);
			bld.setPositiveButton(R.string.cannot_find_device_ok_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int i) {
							UniLog.FUNCTION_CALL(TAG,
									"Disconnection Receiver - OnClick");
							dlg.dismiss();
							ActivityToFinishListManager
									.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
						}
					});
			AlertDialog msgDlg = bld.create();
			// With both cancel paths off, the OK button is the only way out, and it always
			// finishes the managed activities.
			msgDlg.setCancelable(false);
			msgDlg.setCanceledOnTouchOutside(false);
			msgDlg.show();
			UniLog.i(TAG, "Device Detached Dlg shown ");
		} catch (Exception e) {
			// Without the dialog, the managed activities are finished at once, as its OK would.
			UniLog.e(TAG, "Device Detached - error : %s", e.getMessage());
			ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
		}
	}
}
