/*
 * Runs a dialog where the user types a channel number for a manual scan, can watch live signal
 * readings for it, and then starts AutoScanDlgActivity to scan that one channel. Each edit is
 * checked through ManualScanFrequencyInfo, which also keeps the accepted number for building the
 * scan string. Ticking the checkbox tunes the engine, and a 500 ms handler loop then polls INB,
 * SNR and BER until a notify method cancels the loop. OK saves the number, switches the character
 * set to ISO-8859-2 and hides the dialog. The child's result decides whether that character set
 * stays and what result this activity returns before it finishes.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ActivityToFinishListManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.CentralizedActivityFinish;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChracterSetManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatChannelFilter;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.NotVisibleSensingActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class ManualScanChannelNumDlgActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {
	private final String TAG = "PolsatDVBT";
	private boolean engineTuned = false;
	
	/**
	 * Used when preferences hold no number or hold one that isValidBandNum rejects.
	 */
	private static final int DEFAULT_CHANNEL_NO = 37;
	private static final String PREFS_KEY_LAST_MANUAL_CHANNEL_NO = "Manual_Scan_Last_Channel_No";
	private Button btn_ManualScanBandNumDlgCancel;
	private Button btn_ManualScanBandNumDlgOK;
	private CheckBox chk_ManualScanShowSignal;
	private EditText edit_ManualScanBandNumDlgInput;
	private TextView text_ManualScanBandNumDlgSinalInfo;
	private SharedPreferences prefs;
	/**
	 * extra and childIntent are reused to carry the "data" value back to the caller in
	 * onActivityResult.
	 */
	private Bundle extra = new Bundle();
	private Intent childIntent = new Intent();
	/**
	 * Holds 0 whenever the typed text is not a valid channel; otherwise holds the validated
	 * number.
	 */
	private int bandNum = 0;
	private BREngine engine;
    /**
     * Set by setCharacterSet before ISO-8859-2 is forced, so restoreCharacterSet can put it back.
     */
    private String previousCS;
    
	
	/**
	 * Uses message code 0, which is the code clearSignalCheckTick removes, so a pending tick can
	 * be cancelled.
	 */
	private void postSignalCheckTick() {
		handler_SignalCheck.sendEmptyMessageDelayed(0, 500);
	}
	
	private void clearSignalCheckTick() {
		handler_SignalCheck.removeMessages(0);
	}
	
	/**
	 * Each tick reads the engine once and posts the next tick, so readings refresh every 500 ms
	 * until clearSignalCheckTick drops the pending message.
	 */
	private Handler handler_SignalCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Display signal strength.
			text_ManualScanBandNumDlgSinalInfo.setText(String.format("INB: %d\nSNR: %d\nBER: %d", engine.getInbandPower(), engine.getSNR(), engine.getBER()));
			text_ManualScanBandNumDlgSinalInfo.setVisibility(View.VISIBLE);
			
			// Periodic re-posting.
			postSignalCheckTick();
		}
	};
	
	
	/**
	 * Empty or unparseable text gives 0. For example, "4a" gives 0, which isValidBandNum rejects
	 * because it is below the VHF start of 5.
	 */
	private int safeParseInt(String val) {
		int num = 0;
		if (val.length() != 0) {
			try {
				num = Integer.parseInt(val);
			} catch(Exception e) {
			}
		}
		
		return num;
	}
	
	/**
	 * A valid number is also stored in ManualScanFrequencyInfo so the later scan string uses it.
	 * An invalid one only zeroes bandNum and leaves the stored number as it was.
	 */
	private void retrieveBandNum() {
		bandNum = safeParseInt(edit_ManualScanBandNumDlgInput.getText().toString());
		
		if (ManualScanFrequencyInfo.isValidBandNum(bandNum) == false) {
			bandNum = 0;
		}
		else {
			ManualScanFrequencyInfo.setBandNum(bandNum);
		}
	}
	
	/**
	 * Disables both the checkbox and OK, so the user can neither tune nor scan while bandNum is 0.
	 */
	private void notifyInvalidChannelNum() {
		text_ManualScanBandNumDlgSinalInfo.setText(R.string.caption_invalid_channel_number);
		text_ManualScanBandNumDlgSinalInfo.setVisibility(View.VISIBLE);
		chk_ManualScanShowSignal.setChecked(false);
		chk_ManualScanShowSignal.setEnabled(false);
		btn_ManualScanBandNumDlgOK.setEnabled(false);
		
		clearSignalCheckTick();
	}
	
	/**
	 * Unlike the invalid-number case, this leaves the checkbox and OK enabled, so the user can
	 * retry or scan anyway.
	 */
	private void notifyNoSignal() {
		text_ManualScanBandNumDlgSinalInfo.setText(R.string.msg_weak_signal);
		text_ManualScanBandNumDlgSinalInfo.setVisibility(View.VISIBLE);
		chk_ManualScanShowSignal.setChecked(false);
		chk_ManualScanShowSignal.setEnabled(true);
		btn_ManualScanBandNumDlgOK.setEnabled(true);
		
		clearSignalCheckTick();
	}
	
	private void notifyError(String msg) {
		text_ManualScanBandNumDlgSinalInfo.setText("Error - " + msg);
		text_ManualScanBandNumDlgSinalInfo.setVisibility(View.VISIBLE);
		chk_ManualScanShowSignal.setChecked(false);
		chk_ManualScanShowSignal.setEnabled(true);
		btn_ManualScanBandNumDlgOK.setEnabled(true);
		
		clearSignalCheckTick();
	}
	
	/**
	 * INVISIBLE hides the text but keeps its space; clearNotify uses GONE instead.
	 */
	private void eraseNotify() {
		if (text_ManualScanBandNumDlgSinalInfo.getVisibility() == View.VISIBLE) {
			text_ManualScanBandNumDlgSinalInfo.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Resets to the neutral state: no message, checkbox unticked and enabled, OK enabled, no
	 * polling.
	 */
	private void clearNotify() {
		text_ManualScanBandNumDlgSinalInfo.setText("");
		text_ManualScanBandNumDlgSinalInfo.setVisibility(View.GONE);
		chk_ManualScanShowSignal.setChecked(false);
		chk_ManualScanShowSignal.setEnabled(true);
		btn_ManualScanBandNumDlgOK.setEnabled(true);
		
		clearSignalCheckTick();
	}
	
	private Handler handler_Engine = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When arg2 is 1002: arg1 of 1 starts polling, and -603 shows the weak-signal message
			// and clears engineTuned so a later stopEngine skips setReceiverStop. arg1 of 0 shows
			// an error.
			switch(msg.what) {
			// Tune result notification
			case 3004:
				if (msg.arg2 == 1002) {
					if (msg.arg1 == 0) {
						notifyError("Unknown");
					}
					else if (msg.arg1 == 1) {
						postSignalCheckTick();
					}
					else if (msg.arg1 == -603) {
						notifyNoSignal();
						engineTuned = false;
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Any earlier tune is stopped first, so the handler is registered only once. The scan string's
	 * "start=" key is renamed to "frequency=" for setReceiverTune. File units skip the receiver
	 * call but are still marked tuned.
	 */
	private void tuneEngine() throws Exception {
		stopEngine();
		engine.addEventHandler(handler_Engine);

		if (Constant.UNIT_TYPE.DVBT_FILE != Constant.unitType) {
			if (engine.setReceiverTune(Constant.getEngineScanString(true, true, 1).replace("start=", "frequency=")) == false) {
				throw new Exception("Tune failed");
			}
		}
		
		engineTuned = true;
	}
	
	/**
	 * The handler is always removed, but the receiver is stopped only when tuned. A repeat call
	 * therefore only removes the handler again.
	 */
	private void stopEngine() {
		engine.removeEventHandler(handler_Engine);
		if (engineTuned) {
			if (Constant.UNIT_TYPE.DVBT_FILE != Constant.unitType) {
				engine.setReceiverStop();
			}
			engineTuned = false;
		}
	}

	/**
	 * Runs from onCreate before engine is assigned; it only registers listeners, and those reach
	 * the engine later.
	 */
	private void initComponent() {
		ResourceFinder resFinder = ResourceFinder.getInstance();
		edit_ManualScanBandNumDlgInput = (EditText) findViewById(resFinder.findResourceId("id", "edit_ManualScanBandNumDlgInput"));
		text_ManualScanBandNumDlgSinalInfo = (TextView) findViewById(resFinder.findResourceId("id", "text_ManualScanBandNumDlgSinalInfo"));
		chk_ManualScanShowSignal = (CheckBox) findViewById(resFinder.findResourceId("id", "chk_ManualScanShowSignal"));
		btn_ManualScanBandNumDlgOK = (Button) findViewById(resFinder.findResourceId("id", "btn_ManualScanBandNumDlgOK"));
		btn_ManualScanBandNumDlgCancel = (Button) findViewById(resFinder.findResourceId("id", "btn_ManualScanBandNumDlgCancel"));
		
		// The preferences file is named after this class's toString, so the saved number is
		// private to this dialog.
		prefs = getApplicationContext().getSharedPreferences(this.getClass().toString(), Activity.MODE_PRIVATE);
		// setText runs before the TextWatcher is added, so loading the saved number does not
		// trigger validation messages.
		edit_ManualScanBandNumDlgInput.setText(Integer.toString(loadChannelNo()));
		edit_ManualScanBandNumDlgInput.selectAll();
		
		clearNotify();
		// Stores the loaded number, which loadChannelNo has already validated, in bandNum and in
		// ManualScanFrequencyInfo.
		retrieveBandNum();
		
		edit_ManualScanBandNumDlgInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Update bandNum.
				retrieveBandNum();
				// 0 marks an invalid entry; any valid entry clears an earlier message and
				// re-enables the controls.
				if (bandNum == 0) {
					notifyInvalidChannelNum();
				}
				else {
					eraseNotify();
					clearNotify();
				}
			}
		});
		
		// A tune failure shows the exception message and releases the engine, so the box ends
		// unticked with nothing tuned.
		chk_ManualScanShowSignal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chk_ManualScanShowSignal.isChecked()) {
					eraseNotify();
					try {
						tuneEngine();
					} catch (Exception e) {
						e.printStackTrace();
						notifyError(e.getMessage());
						stopEngine();
					}
				}
				else {
					clearNotify();
					stopEngine();
				}
			}
		});
		
		// The engine is stopped before the scan activity starts, and setCharacterSet records the
		// old set before switching. The dialog is hidden rather than finished, because
		// onActivityResult still has to return the scan result.
		btn_ManualScanBandNumDlgOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start full scan.
				stopEngine();
				saveChannelNo(bandNum);
				AutoScanDlgActivity.setAsManualScan(true);
				
				setCharacterSet();
				PolsatChannelFilter.getInstance().setScanQuality(PolsatChannelFilter.SERVICE_QUALITY_TYPE_HIGH);
				
				setVisible(false);
				startActivityForResult(new Intent(ManualScanChannelNumDlgActivity.this, AutoScanDlgActivity.class), 0);
			}
		});
		
		btn_ManualScanBandNumDlgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel every working.
				stopEngine();
				finish();
			}
		});
	}
	
	/**
	 * commit writes synchronously, so the number is saved before the scan activity starts.
	 */
	private void saveChannelNo(int val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_KEY_LAST_MANUAL_CHANNEL_NO, val);
		editor.commit();
	}
	
	/**
	 * A stored value that fails validation, for example 0, is replaced by DEFAULT_CHANNEL_NO.
	 */
	private int loadChannelNo() {
		int res = prefs.getInt(PREFS_KEY_LAST_MANUAL_CHANNEL_NO, DEFAULT_CHANNEL_NO);
		if (ManualScanFrequencyInfo.isValidBandNum(res) == false) {
			res = DEFAULT_CHANNEL_NO;
		}
		
		return res;
	}
	
	/**
	 * Opens the on-screen keyboard on the channel-number field.
	 */
	public void showDialog()
	{
		EtcUtil.popupScreenKeyboard(edit_ManualScanBandNumDlgInput);
	}
	
	@Override
	public void finishActivity() {
		UniLog.FUNCTION_CALL(TAG);
		finish();
	}
	
    private void setCharacterSet() {
        ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(this);
        previousCS = csManager.getCharacterSetByDefault();
        csManager.setCharacterSet("ISO-8859-2");
    }

    private void restoreCharacterSet() {
        ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(this);
        csManager.setCharacterSet(previousCS);
    }


	/**
	 * The engine reference is taken after initComponent and released in onDestroy through
	 * decRefCount.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);
		super.onCreate(savedInstanceState);
		
		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
	 	// Disable touch outside the layout
		setFinishOnTouchOutside(false);
		
		setContentView(ResourceFinder.getInstance().findResourceId("layout", "manual_scan_channel_num_dlg"));
		
		// Disable screen off
		EtcUtil.disableScreenOff(this);
		initComponent();
		
		UniLog.w(TAG, "SCAN - BRENGINE - getInstance + incRefCount");
		engine = BREngine.getInstance();
		engine.incRefCount();
		
		// Wait until the engine stops playing.
		T1Status st = new T1Status();
		// Polls the engine status every 50 ms on the calling thread and returns only once playback
		// has stopped.
		do {
			engine.getStatus(st);
			
			try {
				Thread.sleep(50);
			} catch(InterruptedException e2) {
			}
		} while (st.isPlaying);
		
		// Register activity finish managed by this class and implemented self.
		ActivityToFinishListManager.registerActivityToFinishList(this);
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Polling is cancelled and the engine stopped before the reference count is dropped, so no
	 * tick reads a released engine.
	 */
	@Override
	protected void onDestroy() {
		UniLog.FUNCTION_START(TAG);
		super.onDestroy();
		
		// Ends a signal readout still running, as Cancel does.
		clearSignalCheckTick();
		stopEngine();
		engine.decRefCount();
		
		// Unregister activity finish.
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		UniLog.FUNCTION_START(TAG);
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Any result other than RESULT_OK restores the previous character set and finishes without
		// setting a result. With RESULT_OK, data 1 keeps ISO-8859-2 active and any other value
		// restores the previous character set.
		if (resultCode != RESULT_OK) {
			restoreCharacterSet();
		} else {
			int data = intent.getExtras().getInt("data");
			UniLog.i(TAG, "requestCode %d, data %d", requestCode, data);
			
			if (data == 1) {
				extra.putInt("data", 1);
				childIntent.putExtras(extra);
				setResult(RESULT_OK, childIntent);
			} else {
				restoreCharacterSet();
				extra.putInt("data", 0);
				childIntent.putExtras(extra);
				setResult(RESULT_OK, childIntent);
			}
		}
		
		UniLog.FUNCTION_RETURN(TAG);
		finish();
	}
}
