/*
 * Runs the startup handshake that connects the app to the receiver and then opens
 * MainScreenActivity. A small state machine runs on a Handler: while it is not paused, a message
 * arrives every 100 ms and operationScheduler runs the step for opState. Each step either moves on
 * through goNextState or parks in WaitAsyncResult through goAsyncWaitState, and a dialog button or
 * the engine event handler then resumes it. SharedPreferences keep the paired SSID, the pairing
 * password and the Bluetooth warning opt-out across launches. onCreate must set up prefs,
 * wifiProxy and the engine before the first signalScheduler, because every step reads them.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.T1Honeycomb.core.SplashActivityCore;
import com.fenlavo.brengine.BREngine;

import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;
import kr.co.brivivex.tivizen.uniapp.util.WifiProxy;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.BluetoothWarningDlg;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.PasswordDlg;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.SsidListDlg;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatChannelFilter;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.FirmwareUpgrade.FirmwareUpdate;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;

/**
 * onCreate registers the activity with ActivityToFinishListManager, so a later launch can close it
 * through finishActivity.
 */
public class SplashActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {

	/**
	 * Steps of the startup sequence. WaitAsyncResult holds the machine still until a callback
	 * moves it on. The two password waits, WaitFirmwareVerCheck and ErrorOut all restart from
	 * WifiOn.
	 */
	private enum State {
		Start, WifiOn, WifiOff, BluetoothWarningNotified, Paired, WaitConnectSSID, NotPaired, WaitScanSSID, WaitFirmwareVerCheck, WaitNewPassword, WaitPrevPassword, Finish, ErrorOut, WaitAsyncResult
	};

	/**
	 * These keys live in getPreferences(MODE_PRIVATE), which is the preference file of this
	 * activity class only.
	 */
	private static final String PREFS_KEY_PAIRED_SSID = "PairedSSID";
	private static final String PREFS_KEY_PAIRING_PASSWORD = "PairingPassword";
	private static final String PREFS_KEY_NOMORE_BLUETOOTH_WARN = "NoMoreBluetoothWarning";

	private final String TAG = "PolsatDVBT";

	private SplashActivityCore core;
	private BluetoothWarningDlg bluetoothWarningDlg;
	private SsidListDlg selectSSIDDlg;
	private PasswordDlg passwordDlg;
	private DataManager dataManager;
	private BREngine engine;
	private WifiProxy wifiProxy;
	private SharedPreferences prefs;
	/**
	 * Set when Back or Home is pressed in onKeyDown. onDestroy then kills the whole process
	 * instead of leaving it running.
	 */
	private boolean needDestroyEngine = false;
	/**
	 * Becomes true only after engine.initialize succeeds in initEngine.
	 */
	private boolean bInitiated = false;

	/**
	 * An empty string means not paired, because isPaired only checks the length. loadPairedSSID
	 * defaults to "" for that reason.
	 */
	private String pairedSSID = "";
	private String pairingPassword = "";
	/**
	 * Stays true while no password has ever been stored or typed. A wrong-password event then
	 * shows the plain password prompt rather than the invalid-password warning.
	 */
	private boolean pairingPasswordNeverTryed = true;
	private State opState = State.Start;
	/**
	 * Stamped on every state change. The SSID timeouts in the Paired and WaitConnectSSID steps are
	 * measured from this value.
	 */
	private long lastActionAt;
	private boolean schedulerPaused = false;
	/**
	 * Each message runs exactly one step and then re-arms the tick 100 ms later, unless that step
	 * paused the scheduler. Steps and dialogs therefore run on the thread that owns this Handler.
	 */
	private Handler schedulerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			operationScheduler();
			if (schedulerPaused == false) {
				signalScheduler();
			}
		}
	};

	/**
	 * The constructor runs before onCreate. The flags loaded here set the logging levels and
	 * tuning values before any other code reads them.
	 */
	public SplashActivity() throws Exception {
		Constant.loadFlagFromFile();
		UniLog.setUseTraceLog(Constant.useTraceLog);
		UniLog.setUseInfoLog(Constant.useInfoLog);
		UniLog.setUseWarnLog(Constant.useWarnLog);
		UniLog.setUseErrorLog(Constant.useErrorLog);
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#                                                                       #");
		UniLog.i(TAG, "#                           APPLICATION START                           #");
		UniLog.i(TAG, "#                                                                       #");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");

		UniLog.FUNCTION_START(TAG);

		// Copies this app's settings into the library Constant classes, so library code uses the
		// app's values for duplicate channels, air time shift and batch sizes.
		com.fenlavo.t1data.Constant.useDuplicateChannel = Constant.useDuplicateChannel;
		com.fenlavo.t1data.Constant.channelDupeCount = Constant.channelDupeCount;
		com.fenlavo.T1Honeycomb.core.Constant.airTimeShiftMilli = Constant.airTimeShiftMilli;
		com.fenlavo.T1Honeycomb.core.Constant.displayDetectedAirTime = Constant.displayDetectedAirTime;
		com.fenlavo.T1Honeycomb.core.Constant.channelRetrievingAtOnce = Constant.channelRetrievingAtOnce;
		com.fenlavo.T1Honeycomb.core.Constant.epgRetrievingAtOnce = Constant.epgRetrievingAtOnce;

		// Finishes any activities a previous launch left registered, so this splash starts the
		// flow alone.
		if (ActivityToFinishListManager.getSize() > 0) {
			UniLog.i(TAG, "Clear Previous Activity");
			ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_CLEAR_PREVIOUS_ACTIVITY);
		}
		UniLog.FUNCTION_RETURN(TAG);
	}

	public SplashActivityCore getCore() {
		return this.core;
	}

	@Override
	public void finishActivity() {
		finish();
	}

	/**
	 * Runs one step per tick. In WaitAsyncResult it only pauses again, so a stray tick in that
	 * state does nothing.
	 */
	private void operationScheduler() {
		switch (opState) {
		case Start:
			schprocStart();
			break;

		case WifiOn:
			schprocWifiOn();
			break;

		case WifiOff:
			schprocWifiOff();
			break;

		case BluetoothWarningNotified:
			schprocBluetoothWarningNotified();
			break;

		case Paired:
			schprocPaired();
			break;

		case WaitConnectSSID:
			schprocWaitConnectSSID();
			break;

		case NotPaired:
			schprocNotPaired();
			break;

		case WaitScanSSID:
			schprocWaitScanSSID();
			break;

		case WaitFirmwareVerCheck:
			schprocWaitFirmwareVerCheck();
			break;

		case WaitNewPassword:
			schprocWaitNewPassword();
			break;

		case WaitPrevPassword:
			schprocWaitPrevPassword();
			break;

		case Finish:
			schprocFinish();
			break;

		case ErrorOut:
			schprocErrorOut();
			break;

		case WaitAsyncResult:
			pauseScheduler();
			break;

		default:
			goNextState(State.ErrorOut);
			break;
		}
	}

	/**
	 * Resets lastActionAt and restarts the tick, which gives every new state a fresh timeout
	 * window. Example: if Paired is entered at t=0 and wifiConnectionTimeoutMilli is 10000, the
	 * fallback to the SSID list happens on the first tick after t=10000.
	 */
	private void goNextState(State nextState) {
		opState = nextState;
		lastActionAt = System.currentTimeMillis();
		signalScheduler();
	}

	/**
	 * Cancels any pending tick, unlike goNextState. Only a callback that calls goNextState or
	 * signalScheduler restarts the machine.
	 */
	private void goAsyncWaitState() {
		opState = State.WaitAsyncResult;
		lastActionAt = System.currentTimeMillis();
		pauseScheduler();
	}

	/**
	 * Removing the message before sending keeps at most one tick pending. Repeated signals
	 * therefore never speed the step rate above one per 100 ms.
	 */
	private void signalScheduler() {
		schedulerPaused = false;
		schedulerTimer.removeMessages(0);
		schedulerTimer.sendEmptyMessageDelayed(0, 100);
	}

	private void pauseScheduler() {
		UniLog.FUNCTION_CALL(TAG);

		schedulerPaused = true;
		schedulerTimer.removeMessages(0);
	}

	/**
	 * With pauseOnSplash set, the machine stops here and this step resumes nothing. A DVBT_FILE
	 * unit skips Wi-Fi entirely and connects at once; the engine event handler then delivers the
	 * result.
	 */
	private void schprocStart() {
		UniLog.FUNCTION_CALL(TAG);

		if (Constant.pauseOnSplash) {
			goAsyncWaitState();
		} else if (Constant.unitType == Constant.UNIT_TYPE.DVBT_FILE) {
			acquireConnectDevice();
			goAsyncWaitState();
		} else {
			goNextState(State.WifiOn);
		}
	}

	/**
	 * With Wi-Fi off, the user is asked to turn it on. Otherwise the paired SSID is looked for, or
	 * one is chosen, before the device is connected; the connection result arrives asynchronously
	 * through the engine event handler set in initEngine().
	 */
	private void schprocWifiOn() {
		UniLog.FUNCTION_CALL(TAG);

		if (wifiProxy.isInterfaceEnabled() == false) {
			goNextState(State.WifiOff);
			return;
		}
		loadPairedSSID();

		// The warning is shown unless the user ticked "no more" earlier. Its OK button resumes in
		// BluetoothWarningNotified, which goes on as the else branch does.
		if (isNoMoreBluetoothWarningMessage() == false && EtcUtil.isBluetoothAdapterEnabled(this) == true) {
			popupBluetoothWarningNottifyDialog();
			goAsyncWaitState();
		} else {
			goNextState(isPaired() ? State.Paired : State.NotPaired);
		}
	}

	/**
	 * Gives "" when nothing is stored, so isPaired is false on a first launch.
	 */
	private void loadPairedSSID() {
		UniLog.FUNCTION_CALL(TAG);

		pairedSSID = prefs.getString(PREFS_KEY_PAIRED_SSID, "");
	}

	private boolean isNoMoreBluetoothWarningMessage() {
		UniLog.FUNCTION_CALL(TAG);

		return prefs.getBoolean(PREFS_KEY_NOMORE_BLUETOOTH_WARN, false);
	}

	private void savePairedSSID() {
		UniLog.FUNCTION_CALL(TAG);

		// With clearPairingInfo set, "" is stored and the in-memory value is blanked too, so the
		// next launch goes through NotPaired.
		if (Constant.clearPairingInfo) {
			UniLog.w(TAG, "Paring ssid info will be cleared in force.");
			pairedSSID = "";
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_KEY_PAIRED_SSID, pairedSSID);
		// commit writes synchronously, so the SSID is on disk before the engine handler goes on to
		// Finish.
		editor.commit();
	}

	private boolean isPaired() {
		return pairedSSID.length() != 0;
	}

	/**
	 * Runs while Wi-Fi is off. The dialog's confirm button turns Wi-Fi on and returns to WifiOn,
	 * which checks the interface again.
	 */
	private void schprocWifiOff() {
		UniLog.FUNCTION_CALL(TAG);

		popupWifiTurnOnConfirmDialog();
		goAsyncWaitState();
	}

	private void popupBluetoothWarningNottifyDialog() {
		createBluetoothWarningDialog();

		// The dialog instance is reused through createBluetoothWarningDialog, so the listener is
		// set again on every popup.
		bluetoothWarningDlg.setOKButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bluetoothWarningDlg.isNoMoreChecked() == true) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(PREFS_KEY_NOMORE_BLUETOOTH_WARN, true);
					editor.commit();
				}
				bluetoothWarningDlg.dismiss();

				goNextState(State.BluetoothWarningNotified);
			}
		});

		bluetoothWarningDlg.showDialog();
	}

	private void schprocBluetoothWarningNotified() {
		UniLog.FUNCTION_CALL(TAG);

		goNextState(isPaired() ? State.Paired : State.NotPaired);
	}

	private void popupWifiTurnOnConfirmDialog() {
		// The dialog is neither cancelable nor closed by touching outside it. Only the confirm
		// button closes it, or Back, which finishes the activity through dlgBackKeyListener.
		AlertDialog turnOnWiFiConfirmDlg = new AlertDialog.Builder(this).create();
		turnOnWiFiConfirmDlg.setCanceledOnTouchOutside(false);
		turnOnWiFiConfirmDlg.setCancelable(false);
		turnOnWiFiConfirmDlg.setTitle(R.string.wifi_not_enabled_title);
		turnOnWiFiConfirmDlg.setMessage(getString(R.string.wifi_not_enabled_message));
		turnOnWiFiConfirmDlg.setOnKeyListener(dlgBackKeyListener);
		turnOnWiFiConfirmDlg.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				UniLog.FUNCTION_CALL(TAG, "turn on Wifi");

				dialog.dismiss();

				turnOnWifi();

				// WifiOn checks isInterfaceEnabled again. If the interface is still off, the
				// machine goes back to WifiOff and this dialog appears again.
				goNextState(State.WifiOn);
			}
		});
		turnOnWiFiConfirmDlg.show();
	}

	private void turnOnWifi() {
		UniLog.FUNCTION_CALL(TAG);

		wifiProxy.setInterfaceEnabled(true);
	}

	/**
	 * The timeout is measured from the last state change, not from the start of the scan. It must
	 * exceed Constant.wifiConnectionTimeoutMilli strictly.
	 */
	private boolean isSSIDConnectionTimeout() {
		return Constant.wifiConnectionTimeoutMilli < System.currentTimeMillis() - lastActionAt;
	}

	/**
	 * Runs on every tick while in Paired. It ends in one of four ways: a rescan, a direct device
	 * connect, a retried join, or WaitConnectSSID.
	 */
	private void schprocPaired() {
		UniLog.FUNCTION_CALL(TAG);

		// Find already paired ssid through last Wi-Fi scan
		ScanResult pairedSSIDScanResult = wifiProxy.getScanResultOfSSID(pairedSSID);

		// The network is missing from the last scan. A new scan is started on every tick until the
		// timeout; after that the user is sent to the SSID list.
		if (pairedSSIDScanResult == null) {
			wifiProxy.startSSIDScan();

			if (isSSIDConnectionTimeout() == true) {
				UniLog.w(TAG, "Connect SSID Timeout - find prev ssid");

				startSSIDScan();
				goNextState(State.WaitScanSSID);
			}

			return;
		} else if (wifiProxy.isConnectedSSID(pairedSSIDScanResult) == true) {

			UniLog.i(TAG, "SSID was already connected... skip the connection steps.");

			loadPairingPassword();
			acquireConnectDevice();
			goAsyncWaitState();
		} else if (wifiProxy.acquireConnectSSID(pairedSSIDScanResult) == false) {
			if (isSSIDConnectionTimeout() == true) {
				UniLog.e(TAG, "Connect SSID - acquire failed and timeout");

				startSSIDScan();
				goNextState(State.WaitScanSSID);

			}
			UniLog.e(TAG, "Connect SSID - acquire failed");
		} else {
			UniLog.i(TAG, "SSID connect acquired");

			goNextState(State.WaitConnectSSID);
		}
	}

	/**
	 * A null value means no password was ever saved. An empty saved password still counts as
	 * tried: for example, "" stored gives pairingPassword "" and pairingPasswordNeverTryed false.
	 */
	private void loadPairingPassword() {
		UniLog.FUNCTION_CALL(TAG);

		pairingPassword = prefs.getString(PREFS_KEY_PAIRING_PASSWORD, null);
		if (pairingPassword == null) {
			pairingPassword = "";
			pairingPasswordNeverTryed = true;
		} else {
			pairingPasswordNeverTryed = false;
		}
	}

	private void savePairingPassword() {
		UniLog.FUNCTION_CALL(TAG);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_KEY_PAIRING_PASSWORD, pairingPassword);
		editor.commit();
	}

	/**
	 * If building the string throws, the fixed error text is returned and passed to engine.connect
	 * unchanged.
	 */
	private String buildBasicEngineConnectionString() {
		String s = "ERROR ON BUILD ENGINE CONNECTION STRING";

		try {
			s = Constant.getEngineConnectString(0) + "clientId=" + wifiProxy.getWifiMacAddress() + "; "
					+ EtcUtil.getWifiDeviceClientTypeString(getString(R.string.app_version));
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * A non-empty password is added as a Base64 "password=" field; an empty one sends the base
	 * string alone. A false return only means connect refused at once. The real outcome arrives
	 * later as an engine event.
	 */
	private boolean acquireConnectDevice() {
		boolean ret = false;

		String connStr;
		if (pairingPassword.length() > 0)
			connStr = buildBasicEngineConnectionString() + "password=" + EtcUtil.getBase64EncodedString(pairingPassword) + "; ";
		else
			connStr = buildBasicEngineConnectionString();

		if (engine.connect(connStr) == false) {
			Toast.makeText(this, "Splash Engine Event Handler - Engine connect failed", Toast.LENGTH_SHORT).show();
			UniLog.FUNCTION_RETURN(TAG, "connection failed");
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * Same as acquireConnectDevice, but "setPassword=" sets a new password on the device. An empty
	 * one sends "passwordType=null; " instead.
	 */
	private boolean applyPairingPassword() {
		boolean ret = false;

		String connStr;
		if (pairingPassword.length() > 0)
			connStr = buildBasicEngineConnectionString() + "setPassword=" + EtcUtil.getBase64EncodedString(pairingPassword) + "; ";
		else
			connStr = buildBasicEngineConnectionString() + "passwordType=null; ";

		if (engine.connect(connStr) == false) {
			Toast.makeText(this, "Splash Engine Event Handler - Engine connect failed", Toast.LENGTH_SHORT).show();
			UniLog.FUNCTION_RETURN(TAG, "connection failed");
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * Polls until the phone reports the paired SSID as current. Then it connects to the device and
	 * waits for the engine event.
	 */
	private void schprocWaitConnectSSID() {
		UniLog.FUNCTION_CALL(TAG);

		if (wifiProxy.getCurrentSSID().equals(pairedSSID) == false) {
			if (isSSIDConnectionTimeout() == true) {
				UniLog.w(TAG, "Connect SSID Timeout - wait after acquire");

				startSSIDScan();
				goNextState(State.WaitScanSSID);
			}
			return;
		}

		loadPairingPassword();
		acquireConnectDevice();
		goAsyncWaitState();
	}

	/**
	 * Nothing happens on ticks while a scan is still running. Once the scan ends, a fresh scan
	 * starts with the SSID list shown.
	 */
	private void schprocNotPaired() {
		UniLog.FUNCTION_CALL(TAG);

		if (wifiProxy.isScanSSIDFinished() == true) {
			startSSIDScan();
			goNextState(State.WaitScanSSID);
		}
	}

	/**
	 * The dialog first shows the previous results, marked as refreshing. schprocWaitScanSSID fills
	 * in the new list when the scan ends.
	 */
	private void startSSIDScan() {
		popupSelectSSIDDlg();
		selectSSIDDlg.beginRefresh();
		wifiProxy.startSSIDScan();
	}

	/**
	 * When the scan finishes, the list is refreshed and refreshing ends. The machine then waits
	 * for the user's choice.
	 */
	private void schprocWaitScanSSID() {
		UniLog.FUNCTION_CALL(TAG);

		if (wifiProxy.isScanSSIDFinished() == true) {
			popupSelectSSIDDlg();
			goAsyncWaitState();
		}
	}

	/**
	 * Shared by several dialogs. Back finishes the activity; other keys return false and are
	 * passed on.
	 */
	DialogInterface.OnKeyListener dlgBackKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handled = false;

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				handled = true;
			}

			return handled;
		}
	};

	/**
	 * With dropAllSSID set, the fetched list is cleared in place before the dialog is filled from
	 * getSSIDList again.
	 */
	private void popupSelectSSIDDlg() {
		createSelectSSIDDlg();

		final CopyOnWriteArrayList<String> ssidList = wifiProxy.getSSIDList();
		if (Constant.dropAllSSID && ssidList != null && ssidList.size() > 0) 
		{
			ssidList.clear();
		}
		selectSSIDDlg.updateSSID(wifiProxy.getSSIDList());

		selectSSIDDlg.endRefresh();
		selectSSIDDlg.show();


		// The record-file button appears only when no network was found and at least one recording
		// exists.
		if (wifiProxy.getSSIDList().isEmpty() && dataManager.getRecordFileList().size() > 0) {
			selectSSIDDlg.setGotoRecordFileBtnVisibility(View.VISIBLE);
		} else {
			selectSSIDDlg.setGotoRecordFileBtnVisibility(View.GONE);
		}
	}

	/**
	 * Built once, so its listeners are bound only once. Each listener checks opState and ignores
	 * clicks unless the machine is waiting.
	 */
	private void createSelectSSIDDlg() {
		if (selectSSIDDlg == null) {
			selectSSIDDlg = new SsidListDlg(this);
			selectSSIDDlg.setBackButtonListener(dlgBackKeyListener);

			selectSSIDDlg.setOKButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (opState == State.WaitAsyncResult) {
						UniLog.FUNCTION_CALL(TAG, "selectSSIDDlg - OK OnClick");

						selectSSIDDlg.dismiss();

						// The chosen SSID becomes pairedSSID, and Paired then tries to join it. It
						// is saved to preferences only after the device connects, through
						// savePairedSSID in the engine handler.
						pairedSSID = selectSSIDDlg.getSelectedSSID();

						goNextState(State.Paired);

						signalScheduler();
					}
				}
			});

			selectSSIDDlg.setRefreshButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (opState == State.WaitAsyncResult) {
						UniLog.FUNCTION_CALL(TAG, "selectSSIDDlg - refresh ssid");

						// A refresh is ignored while a scan is still running.
						if (wifiProxy.isScanSSIDFinished() == true) {
							startSSIDScan();
							goNextState(State.WaitScanSSID);
							signalScheduler();
						}
					}
				}
			});

			// This button only closes the dialog. opState stays WaitAsyncResult, so no step runs
			// afterwards.
			selectSSIDDlg.setGotoRecordFileButtonListener(new View.OnClickListener() {
				public void onClick(final View v) {
					UniLog.FUNCTION_CALL(TAG, "showAccessarySelectDlg - goto record file");

					selectSSIDDlg.dissmissDialog();
				}
			});

			selectSSIDDlg.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The engine handler enters this state with the scheduler paused. The step therefore runs only
	 * on a later signal, and then restarts from WifiOn.
	 */
	private void schprocWaitFirmwareVerCheck() {
		UniLog.FUNCTION_CALL(TAG);

		goNextState(State.WifiOn);
	}

	private void schprocWaitNewPassword() {
		UniLog.FUNCTION_CALL(TAG);

		goNextState(State.WifiOn);
	}

	private void schprocWaitPrevPassword() {
		UniLog.FUNCTION_CALL(TAG);

		goNextState(State.WifiOn);
	}

	/**
	 * Opens the main screen, finishes the splash, and stops further ticks.
	 */
	private void schprocFinish() {
		UniLog.FUNCTION_CALL(TAG);

		Intent intent = new Intent(this, MainScreenActivity.class);
		startActivity(intent);
		finish();

		pauseScheduler();
	}

	private void schprocErrorOut() {
		UniLog.FUNCTION_CALL(TAG);

		goNextState(State.WifiOn);
	}

	private ImageView img_SpinningWheel;
	private TextView text_SplashSSID;

	/**
	 * Looks up views in R.layout.splash, so it must run after setContentView.
	 */
	private void retrieveUIObjRef() {
		img_SpinningWheel = (ImageView) findViewById(R.id.img_SpinningWheel);
		text_SplashSSID = (TextView) findViewById(R.id.text_SplashSSID);
	}

	@Override
	protected void onStart() {
		UniLog.FUNCTION_START(TAG);
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);

		super.onCreate(savedInstanceState);
		ResourceFinder.initInstance(getResources(), getPackageName());

		try {
			setContentView(R.layout.splash);

			EtcUtil.disableScreenOff(this);
			getActionBar().hide();

			retrieveUIObjRef();

			dataManager = DataManager.getInstance();
			dataManager.setChannListProcessor(PolsatChannelFilter.getInstance());

			// The reference is taken before create(), and onDestroy() releases it.
			engine = BREngine.getInstance();
			// If parseParams returns true, the rooted-device dialog is shown and onCreate returns
			// early. That skips prefs, wifiProxy, initEngine, the scheduler start and the
			// finish-list registration below.
			engine.incRefCount();

			engine.jcfgStandard = Constant.getEngineStandard();
			engine.create(getApplicationContext());
			if (engine.parseParams() == true) {
				popupRootedDeviceAlertDialog();
				return;
			}

			// prefs and wifiProxy must exist before the first tick, because schprocWifiOn and the
			// steps after it read both.
			prefs = this.getPreferences(MODE_PRIVATE);
			wifiProxy = new WifiProxy(this, getResources().getStringArray(R.array.SSID_FILTER_NAME));
			initEngine();

			SafeCall.startImageViewAnimation(this, img_SpinningWheel, R.anim.spinning_wheel_animation);
			CustomStyleManager.ApplySplashSSID(text_SplashSSID);

			SafeCall.setText(text_SplashSSID, EtcUtil.getConnectedSSID(this));

			// The first tick starts the machine in Start.
			signalScheduler();
		} catch (Exception e) {
			UniLog.e(TAG, "Error : %s", e.getMessage());
		}

		ActivityToFinishListManager.registerActivityToFinishList(this);
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Dialogs are dismissed before super.onDestroy, and the engine reference and wifiProxy are
	 * released. If Back or Home marked needDestroyEngine, the task moves back and the process is
	 * killed.
	 */
	@Override
	protected void onDestroy() {
		UniLog.FUNCTION_START(TAG);

		if (passwordDlg != null)
			passwordDlg.dismiss();

		if (bluetoothWarningDlg != null)
			bluetoothWarningDlg.dismiss();

		super.onDestroy();

		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		if (engine != null)
			engine.decRefCount();
		if (wifiProxy != null)
			wifiProxy.release();

		if (needDestroyEngine == true) {
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());

		}
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * During a firmware upgrade, Back is swallowed and false is returned. Otherwise Back or Home
	 * marks the process to be killed in onDestroy before normal key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UniLog.FUNCTION_START(TAG);

		boolean res = false;

		if ((FirmwareUpdate.isNowUpgradeing() && (keyCode == KeyEvent.KEYCODE_BACK))) {
			UniLog.FUNCTION_RETURN(TAG, false);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
				needDestroyEngine = true;
			}

			res = super.onKeyDown(keyCode, event);
			UniLog.FUNCTION_RETURN(TAG, res);
		}
		return res;
	}

	/**
	 * Both the confirm button and Back close the dialog and finish the activity.
	 */
	private void popupDeviceInUseDialog() {
		AlertDialog.Builder deviceInUseDlg = new AlertDialog.Builder(this);

		deviceInUseDlg.setTitle(R.string.wifi_device_in_use_title);
		deviceInUseDlg.setMessage(R.string.wifi_device_in_use_detail);

		deviceInUseDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					handled = true;
				}

				return handled;
			}
		});

		deviceInUseDlg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				finish();
			}
		});

		AlertDialog alert = deviceInUseDlg.show();
		alert.setCanceledOnTouchOutside(false);
	}

	/**
	 * Closing this dialog finishes the activity; the rest of onCreate never ran.
	 */
	private void popupRootedDeviceAlertDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.setTitle(R.string.caption_notice);
		dlg.setMessage(getString(R.string.message_jailbroken_device));
		dlg.setOnKeyListener(dlgBackKeyListener);
		dlg.setButton(getString(R.string.cannot_find_device_ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				UniLog.FUNCTION_CALL(TAG, "App will be terminated...");

				dialog.dismiss();

				finish();
			}
		});
		dlg.show();
	}

	/**
	 * Back acts only on key release and consumes the press. One press therefore reopens the
	 * password prompt once, not twice. The confirm button does the same.
	 */
	private void popupInvalidPasswordDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle(R.string.invalid_password_title);
		dlg.setMessage(R.string.invalid_password_message);

		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						dialog.dismiss();
						popupExistPasswordDialog();
						goAsyncWaitState();
					}
					handled = true;
				}

				return handled;
			}
		});

		dlg.setPositiveButton(R.string.invalid_password_ok_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				popupExistPasswordDialog();
				goAsyncWaitState();
			}
		});

		AlertDialog alert = dlg.show();
		alert.setCanceledOnTouchOutside(false);
	}

	/**
	 * Both the confirm button and Back finish the activity.
	 */
	private void popupDeviceConnectFailDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle(R.string.wifi_connect_dev_failed_title);
		dlg.setMessage(R.string.wifi_connect_dev_failed_detail);

		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					handled = true;
				}

				return handled;
			}
		});

		dlg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				finish();
			}
		});

		AlertDialog alert = dlg.show();
		alert.setCanceledOnTouchOutside(false);
	}

	/**
	 * Shown after the client platform is switched; confirm or Back then finishes the activity.
	 */
	private void popupPlatformChangingDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle(R.string.caption_notice);
		dlg.setMessage(R.string.message_platform_changing);

		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					handled = true;
				}

				return handled;
			}
		});

		dlg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				finish();
			}
		});

		AlertDialog alert = dlg.show();
		alert.setCanceledOnTouchOutside(false);
	}

	/**
	 * Built once. Each popup replaces its OK listener, so the last popup decides whether OK sets a
	 * new password or retries the stored one.
	 */
	private void createPasswordDialog() {
		if (passwordDlg == null) {
			passwordDlg = new PasswordDlg(this);
			passwordDlg.setBackButtonListener(dlgBackKeyListener);
			passwordDlg.setCanceledOnTouchOutside(false);
		}
	}

	private void createBluetoothWarningDialog() {
		if (bluetoothWarningDlg == null) {
			bluetoothWarningDlg = new BluetoothWarningDlg(this);
			bluetoothWarningDlg.setBackButtonListener(dlgBackKeyListener);
			bluetoothWarningDlg.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * OK sends the typed password as a new device password. The machine stays in WaitAsyncResult
	 * until the engine event arrives.
	 */
	private void popupNewPasswordDialog() {
		createPasswordDialog();
		passwordDlg.showDialog(EtcUtil.getConnectedSSID(this), getString(R.string.password_new_message));

		passwordDlg.setOKButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				pairingPassword = passwordDlg.getPassword();
				pairingPasswordNeverTryed = false;

				applyPairingPassword();
				goAsyncWaitState();
			}
		});
	}

	/**
	 * OK retries the device connection with the typed password and marks the password as tried.
	 */
	private void popupExistPasswordDialog() {
		createPasswordDialog();
		passwordDlg.showDialog(EtcUtil.getConnectedSSID(this), getString(R.string.password_exist_message));

		passwordDlg.setOKButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				pairingPassword = passwordDlg.getPassword();
				pairingPasswordNeverTryed = false;

				acquireConnectDevice();
				goAsyncWaitState();
			}
		});
	}

	/**
	 * Engine storage goes under the app's files directory. If initialize fails, only a toast is
	 * shown and no event handler is set, so nothing resumes a waiting state.
	 */
	private void initEngine() throws Exception {

		String initStr = Constant.getEngineInitString() + "storage-filepath=" + getFilesDir().getAbsolutePath() + "/" + Constant.getStorageFilename() + "; ";
		if (!engine.initialize(initStr)) {
			Toast.makeText(this, "Engine init failed", Toast.LENGTH_SHORT).show();
		} else {
			bInitiated = true;
			engine.setH264Support(true);
			engine = BREngine.getInstance();
			engine.setEventHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					UniLog.FUNCTION_START(TAG, "Splash Engine Event Handler");

					// 1000: connection event, 1005: device detached event
					if (msg.what == 1000) {
						// The log names this pair as the connection message. The handler is
						// detached first, so later engine events no longer reach the splash, and
						// the pairing is saved before leaving.
						if (msg.arg1 == 2 && msg.arg2 == 0) {
							UniLog.i(TAG, "Splash Engine Event Handler - CONNECTION Message received");

							engine.setEventHandler(null);
							savePairedSSID();
							savePairingPassword();

							if (isLastestFirmwareVer() == true) {
								// If getClientPlatform returns 2000, it is set to 1000 and the
								// notice dialog finishes the activity. Any other value goes on to
								// Finish.
								switch (engine.getClientPlatform()) {
								case 2000:
									engine.setClientPlatform(1000);
									popupPlatformChangingDialog();
									goAsyncWaitState();
									break;

								default:
									goNextState(State.Finish);
									signalScheduler();
									break;
								}
							} else {
								// pauseScheduler cancels the tick that goNextState just queued.
								// The state is recorded, but no step runs until something signals.
								goNextState(State.WaitFirmwareVerCheck);
								pauseScheduler();
							}
						}

						else if (msg.arg1 == 1) {
							if (msg.arg2 == 2) {
								UniLog.e(TAG, "Splash Engine Event Handler - Device Not Connected Message received");

								popupDeviceConnectFailDialog();
								goAsyncWaitState();
							} else if (msg.arg2 == 3) {
								UniLog.e(TAG, "Splash Engine Event Handler - Device In-Use Message received");

								popupDeviceInUseDialog();
								goAsyncWaitState();
							} else if (msg.arg2 == 8) {
								UniLog.e(TAG, "Splash Engine Event Handler - Device need password setup");

								popupNewPasswordDialog();
								goAsyncWaitState();
							} else if (msg.arg2 == 9) {
								UniLog.e(TAG, "Splash Engine Event Handler - Invalid password");

								// A first wrong-password event goes straight to the prompt. Once a
								// password has been tried, the warning comes first and its button
								// opens the prompt.
								if (pairingPasswordNeverTryed)
									popupExistPasswordDialog();
								else
									popupInvalidPasswordDialog();
								goAsyncWaitState();
							}
						}
					} else if (msg.what == 1005) {
						// Detaching the handler means later engine events are no longer handled
						// here.
						if (msg.arg1 == 2) {
							UniLog.i(TAG, "Splash Engine Event Handler - Device Detached Message received");
							engine.setEventHandler(null);
						}
					} else {
						UniLog.w(TAG, "Splash Engine Event Handler - Unexpected message " + msg.what);
					}
				}
			});
		}
	}

	/**
	 * True when the Wi-Fi firmware updater reports no update available.
	 */
	private boolean isLastestFirmwareVer() {
		FirmwareUpdate firmwareUpdater = FirmwareUpdate.getFirmwareUpdater(this, FirmwareUpdate.WIFI_TYPE);

		return firmwareUpdater.isFirmwareUpdateAvailable() == false;
	}
}
