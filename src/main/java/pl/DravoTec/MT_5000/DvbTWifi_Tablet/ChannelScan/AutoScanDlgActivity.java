/*
 * Runs a channel scan on the shared tuner engine as a modal dialog and reports back whether the
 * found channels are kept. onCreate takes an engine reference, waits for playback to stop,
 * registers handler_channelScan and starts the first pass. The engine then posts progress and done
 * messages to that handler, which updates the list and progress bar, starts the UHF pass after the
 * VHF one, or finishes. The stop and cancel buttons pause the engine and open a confirmation from
 * showAlertMsg. The flags isJustDone, isJustDoneNAgain and isStopScan carry the user's choice into
 * the next done message, and wherever a result is set, the extra "data" is 1 when the scan is kept
 * and 0 when storage was rolled back.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ActivityToFinishListManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.CentralizedActivityFinish;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatChannelFilter;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.NotVisibleSensingActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class AutoScanDlgActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {
	private final static String TAG = "PolsatDVBT";
	/**
	 * Three extra progress steps beyond the real bands; after the last pass ends they are filled
	 * by a one-second-per-step countdown, so the bar reaches 100 only then.
	 */
	private static final int bandCountToScanExtDummy = 3;
	/**
	 * Static, so the mode chosen through setAsManualScan before launching holds for every later
	 * instance until it is changed. In manual mode one pass runs, with no VHF/UHF split.
	 */
	private static boolean asManualScan = false;
	
	public static void setAsManualScan(boolean val) {
		asManualScan = val;
	}
	
	/**
	 * Progress denominator without the dummy steps; set by initScanVariables.
	 */
	private int bandCountToScan;

	/**
	 * Offset added to UHF band indices so progress continues after the VHF bands; 0 in manual
	 * mode.
	 */
	private int vhfBandCount;
	private int currentFrequencyType = CountryFrequencyInfo.TYPE_UHF;

	private BREngine engine;
	/**
	 * True when the user chose to discard the scan; the finalizing done message then rolls back
	 * storage and reports 0.
	 */
	private boolean isStopScan = false;
	/**
	 * Set once the user confirms a stop; the next done message with arg1 1 and arg2 0 then
	 * finalizes instead of advancing passes.
	 */
	private boolean isJustDone = false;
	/**
	 * Set when stop is pressed with no channels found; the finalizing done message then restarts
	 * the scan instead of finishing.
	 */
	private boolean isJustDoneNAgain = false;
	/**
	 * Passed to Constant.getEngineScanString; initScanVariables resets it to true before each
	 * fresh scan.
	 */
	private boolean isClearStorage = true;
	/**
	 * Set by finishActivity so that any done message arriving afterwards is ignored.
	 */
	private boolean cancelExternal = false;

	private Button stopBtn;
	private Button cancelBtn;
	private Button okBtn;

	private ProgressBar prograssScan;
	private TextView isScanTextView;
	private TextView scannedChannelTextView;

	private ListView channelInfolist;
	private ArrayList<MyChannelInfo> channelInfoArray;
	private AutoScanChannelListAdapter channelAdapter;

	private Intent intent;
	private Bundle extra;
	private AlertDialog alert;
	private AlertDialog.Builder alt_bld;
	private int totalFoundedChannelCount;
	private List<T1ChannelInfo> scannedList;

	/**
	 * Called from outside to close this dialog. It stops the scan and rolls back storage and
	 * filter quality directly, setting cancelExternal first. No result is set.
	 */
	@Override
	public void finishActivity() {
		UniLog.FUNCTION_CALL(TAG);
		cancelExternal = true;	
		UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
    	engine.stopScan(true); // notify scan was stopped.
    	engine.rollbackDataStorage(); // the done handler that would roll back is skipped
    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
		finish();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);
		super.onCreate(savedInstanceState);
		
		scannedList = new ArrayList<T1ChannelInfo>();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.auto_scan_dlg);
		
		EtcUtil.disableScreenOff(AutoScanDlgActivity.this);

		UniLog.w(TAG, "SCAN - BRENGINE - getInstance + incRefCount");
		// The engine is a shared singleton; this incRefCount is balanced by decRefCount in
		// onDestroy.
		engine = BREngine.getInstance();
		engine.incRefCount();

		initMyComponent();
		initMyComponentAction();

		// Polls the status every 50 ms on the main thread, so onCreate blocks for as long as
		// playback continues, and the scan never starts while it does.
		T1Status st = new T1Status();
		do {
			engine.getStatus(st);

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		} while (st.isPlaying); // engine may be still playing, so wait until it stops

		ActivityToFinishListManager.registerActivityToFinishList(this);
		// Removing before adding keeps a single registration of this handler.
		if(handler_channelScan != null) {
	    	UniLog.w(TAG, "SCAN - BRENGINE - removeEventHandler()");
			engine.removeEventHandler(handler_channelScan);
		}
		UniLog.w(TAG, "SCAN - BRENGINE - addEventHandler()");
		engine.addEventHandler(handler_channelScan);

		// Resets counters and flags, then starts the first pass, which is VHF in automatic mode.
		initScanVariables();
		doAutoScanRoutine();
		
		UniLog.FUNCTION_RETURN(TAG);
		
	}


	/**
	 * Undoes both the handler registration and the reference taken in onCreate, and dismisses any
	 * open confirmation so it does not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		UniLog.FUNCTION_START(TAG);
		super.onDestroy();
		UniLog.w(TAG, "SCAN - BRENGINE - removeEventHandler() + decRefCount()");
		engine.removeEventHandler(handler_channelScan);
		engine.decRefCount();
		if (alert != null)
			alert.dismiss();
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
		UniLog.FUNCTION_RETURN(TAG);
	}


	/**
	 * Resets state for a fresh scan. Example: 3 VHF and 7 UHF bands give bandCountToScan 10 in
	 * automatic mode; in manual mode it is 1 and vhfBandCount 0. currentFrequencyType restarts at
	 * VHF in both modes.
	 */
	private void initScanVariables() {
		isClearStorage = true;
		totalFoundedChannelCount = 0;

		prograssScan.setProgress(1);
		channelInfolist.setAdapter(null);
		channelInfoArray.clear();
		scannedChannelTextView.setText(getString(R.string.scanned) + " : 0");
		currentFrequencyType = CountryFrequencyInfo.TYPE_VHF;
		vhfBandCount = CountryFrequencyInfo.getVhfBandCount();
		if(!asManualScan) {
			bandCountToScan = (vhfBandCount + CountryFrequencyInfo.getUhfBandCount());
		} else {
			//Single channel scan behaves as if only uhf channels were scanned
			bandCountToScan = 1;
			vhfBandCount = 0;
		}
		
	}

	/**
	 * Engine callback, bound to the main looper because it is built during activity construction.
	 */
	private Handler handler_channelScan = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UniLog.FUNCTION_CALL(TAG, "SCAN - BRENGINE MESSAGE");
			switch (msg.what) {
			case 3000: // scan progress
				// The band index is the upper 16 bits of arg1: arg1 0x00020005 gives 2.
				final int currentBandIndex = (msg.arg1 & ~0xffff) >> 16; // (currentScanBand)
				
				// UHF indices restart at zero, so vhfBandCount is added: with 3 VHF bands, UHF
				// index 2 becomes position 5 of the whole scan.
				final int currentBandPos = (currentFrequencyType == CountryFrequencyInfo.TYPE_UHF) ? currentBandIndex + vhfBandCount : currentBandIndex;
				// The found count is the low 16 bits of arg2, used only when the upper half makes
				// the masked value positive: 0x00010004 gives 4, while 0x00000004 or a negative
				// arg2 gives 0.
				final int currentBandChannelCount = ((msg.arg2 & ~0xffff) > 0) ? (msg.arg2 & 0xffff) : 0;

				UniLog.i(TAG, "BRENGINE MSG - SCAN_PROGRESS : %d/%d - %d Found", currentBandPos, bandCountToScan, currentBandChannelCount);
				
				// The list and total are rebuilt from the engine only when this band reported
				// channels.
				if (currentBandChannelCount > 0 ) {
					retriveScannedChannelList();
					updateChannelList();
					scannedChannelTextView.setText(getString(R.string.scanned) + " : "+ Integer.toString(totalFoundedChannelCount));
				}

				// The dummy steps sit in the denominator, so the bar stays short of 100 while
				// bands remain: position 5 of 10 bands gives 100*5/13, truncated to 38.
				prograssScan.setProgress(Float.valueOf( ((100 * (float)(currentBandPos))/(bandCountToScan+bandCountToScanExtDummy)) ).intValue());
				break;
			case 3001: // scan done
				UniLog.i(TAG, "BRENGINE MSG - SCAN DONE");
				if(cancelExternal) {
					break;
				}
				// A stop was confirmed. Only a done message with arg1 1 and arg2 0 is acted on;
				// others are ignored.
				if(isJustDone) {
					UniLog.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!2");
					if(msg.arg1 == 1 && msg.arg2 == 0) {
						// Stop was pressed with no channels: clear both flags and restart the full
						// scan from the VHF pass.
						if (isJustDoneNAgain) {
							isJustDoneNAgain = false;
							isJustDone = false;
							initScanVariables();
							doAutoScanRoutine();
						} else {
							// Discarding rolls back what the scan wrote and reports 0; keeping
							// reports 1 and leaves storage as it is.
							if (isStopScan) {
								UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
						    	engine.rollbackDataStorage();
								extra.putInt("data", 0);
							} else {
								extra.putInt("data", 1);
							}
							intent.putExtras(extra);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				} else {
					// An automatic scan runs two passes, VHF then UHF. The second pass keeps
					// storage so the first pass's channels are not cleared.
					if(!asManualScan && currentFrequencyType == CountryFrequencyInfo.TYPE_VHF) {
						isClearStorage = false;
						currentFrequencyType = CountryFrequencyInfo.TYPE_UHF;
						doAutoScanRoutine();
					} else {
						// Only arg1 0 and arg2 0 is taken as the final pass ending; other values
						// are ignored here.
						if (msg.arg1 == 0 && msg.arg2 == 0) {
							// The buttons stay disabled during the countdown, and onKeyDown's
							// cancel branch checks isEnabled, so nothing can stop or confirm
							// mid-countdown.
							SafeCall.setEnabled(cancelBtn, false);
							SafeCall.setEnabled(okBtn, false);
							SafeCall.setEnabled(stopBtn, false);
							// Counts down over the dummy steps, one message per second. With
							// bandCountToScan 10, count 2 gives 100*11/13 = 84, then 92, then 100.
							// At count -1, about four seconds after the done message, the list is
							// read.
							new Handler() {
								int count = bandCountToScanExtDummy; 
								@Override
								public void handleMessage(Message msg) {
									if (isFinishing())
										return; // finished during the delay
									count--;
									if(count >= 0) {
										prograssScan.setProgress(Float.valueOf( ((100 * (float)((bandCountToScan+bandCountToScanExtDummy-count))/(bandCountToScan+bandCountToScanExtDummy))) ).intValue());
										sendEmptyMessageDelayed(0, 1000);
									} else {
										
										SafeCall.setEnabled(cancelBtn, true);
										SafeCall.setEnabled(okBtn, true);
										SafeCall.setEnabled(stopBtn, true);

										retriveScannedChannelList();
										// If filtering left nothing, the no-channel dialog offers
										// a rescan. Otherwise the result is shown with only OK
										// visible, which also changes what back does in onKeyDown.
										if(totalFoundedChannelCount == 0) {
											prograssScan.setProgress(100);
											showAlertMsgS();
										} else {
											updateChannelList();
											scannedChannelTextView.setText(getString(R.string.scanned) + " : "+ Integer.toString(totalFoundedChannelCount));

											prograssScan.setProgress(100);
											isScanTextView.setText(getString(R.string.done));
											stopBtn.setVisibility(View.GONE);
											cancelBtn.setVisibility(View.GONE);
											okBtn.setVisibility(View.VISIBLE);
										}
									}
								}
							}.sendEmptyMessageDelayed(0, 1000);
						} 
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Starts one engine pass with a command string built from the mode, the storage flag and the
	 * band type. In manual mode all buttons stay disabled until the countdown re-enables them. Any
	 * exception from building the string or starting the scan is only logged, and the dialog stays
	 * on screen.
	 */
	private void doAutoScanRoutine() {
		
		UniLog.FUNCTION_START(TAG, "try to scan");

		if(asManualScan) {
			SafeCall.setEnabled(cancelBtn, false);
			SafeCall.setEnabled(okBtn, false);
			SafeCall.setEnabled(stopBtn, false);
			
		} else {
			SafeCall.setEnabled(cancelBtn, true);
			SafeCall.setEnabled(okBtn, true);
			SafeCall.setEnabled(stopBtn, true);
		}
		
		try {
			String ret = Constant.getEngineScanString(asManualScan, isClearStorage, currentFrequencyType);
			UniLog.w(TAG, "SCAN - BRENGINE - startScan() : %s", new Object[]{ret});
	    	engine.startScan(ret);
    	} catch (Exception e) {
    		UniLog.e("PolsatDVBT", "doAutoScanRoutine fail - %s", new Object[]{e.getMessage()});
    	}
	}

	/**
	 * Must run after setContentView and before any handler or button uses these fields; alt_bld is
	 * the one builder reused by every confirmation.
	 */
	private void initMyComponent() {
		prograssScan = (ProgressBar) findViewById(R.id.progressScan);
		extra = new Bundle();
		intent = new Intent();

		isScanTextView = (TextView) findViewById(R.id.isScan);
		scannedChannelTextView = (TextView) findViewById(R.id.scannedChannel);

		stopBtn = (Button) findViewById(R.id.btn_stop);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		okBtn = (Button) findViewById(R.id.btn_ok);
		alt_bld = new AlertDialog.Builder(this);

		channelInfolist = (ListView) findViewById(R.id.list);
		channelInfoArray = new ArrayList<MyChannelInfo>();
	}

	/**
	 * Stop and cancel pause the engine first and leave resuming or stopping to the dialog; OK
	 * reports 1 without touching the engine.
	 */
	private void initMyComponentAction() {
		stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniLog.w(TAG, "SCAN - BRENGINE - pauseScan()");
				engine.pauseScan();
				showAlertMsg(1);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				extra.putInt("data", 1);
				intent.putExtras(extra);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniLog.w(TAG, "SCAN - BRENGINE - pauseScan()");
				engine.pauseScan();
				showAlertMsg(2);
			}
		});
	}



	/**
	 * Back returns true in every branch, so it never takes the default action. With results shown
	 * it acts as OK, while cancel is usable it acts as cancel, and otherwise, such as during the
	 * countdown, it is swallowed. Other keys return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UniLog.FUNCTION_START(TAG);
        boolean res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (okBtn.getVisibility() == View.VISIBLE) {
				extra.putInt("data", 1);
				intent.putExtras(extra);
				setResult(RESULT_OK, intent);
				finish();
		        res = true;
			} else if(cancelBtn.getVisibility() != View.GONE && cancelBtn.isEnabled()) {
				UniLog.i(TAG, "SCAN - BRENGINE - pauseScan()");
				engine.pauseScan();
				showAlertMsg(2);
		        res = true;
			} else {
				UniLog.i(TAG, "cancel but ignore. dummy scan area or finished");
		        res = true;
			}
		}
		UniLog.FUNCTION_RETURN(TAG, res);
        return res;
	}


	/**
	 * Drops the channels the filter rejects at the current scan quality and rebuilds
	 * channelInfoArray from what remains. totalFoundedChannelCount counts only the channels after
	 * filtering, so it can be 0 even when the engine found channels.
	 */
	private void retriveScannedChannelList() {
		ChannelList chList = DataManager.getInstance().createChannelListFromEngine();
		PolsatChannelFilter.getInstance().dropUntargettedChannels(chList, PolsatChannelFilter.getInstance().getScanQuality());
		totalFoundedChannelCount = chList.size();

		channelInfoArray.clear();
		for (Channel ch : chList) {
			MyChannelInfo info = new MyChannelInfo();
			info.channelName = ch.getName();
			if (ch.isAudioChannel()) {
				info.channelType = "Radio";
			} else {
				info.channelType = "   TV"; 
			}
			channelInfoArray.add(info);
		}		
	}

	/**
	 * Builds a new adapter on every call and scrolls to the last entry so the newest channel is
	 * visible.
	 */
	private void updateChannelList() {
		UniLog.FUNCTION_START(TAG);
		if (channelAdapter != null) {
			channelAdapter = null;
		}
		channelAdapter = new AutoScanChannelListAdapter(AutoScanDlgActivity.this, R.layout.auto_scan_channel_list_item, channelInfoArray);
		channelInfolist.setAdapter(channelAdapter);
		channelInfolist.setSelection(channelAdapter.getCount() - 1);
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Type 1 comes from stop, type 2 from cancel and back. Each call sets the message and all
	 * three listeners on the shared builder, replacing the previous ones. The engine is already
	 * paused: confirming stops it and sets isJustDone so the following done message finalizes,
	 * while the negative button or back resumes it.
	 */
	private void showAlertMsg( final int type) {
		UniLog.FUNCTION_START(TAG);

		UniLog.i(TAG, "showAlertMsg type, found - %d : %d" , type, totalFoundedChannelCount);
		if (type == 1) {
			// Nothing to keep yet. The no-channel dialog handles this, and isJustDoneNAgain marks
			// that the scan is only paused.
			if (totalFoundedChannelCount == 0) {
				isJustDoneNAgain = true;
				showAlertMsgS();
				UniLog.FUNCTION_RETURN(TAG);
				return;
			} else {
				alt_bld.setMessage(R.string.msg_cancel_channel_scan_go_current_scan);
				alt_bld.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						isJustDone = true;
						// Stop and keep: stopScan(false) with isStopScan false makes the done
						// handler report 1 without rollback.
						isStopScan = false;
						UniLog.w(TAG, "SCAN - BRENGINE - stopScan(false)");
						engine.stopScan(false); // notify scan was stopped.
						dialog.dismiss();
					}
				});
				alt_bld.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						UniLog.w(TAG, "SCAN - BRENGINE - resumeScan()");
						engine.resumeScan();
						dialog.dismiss();
					}
				});
				alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							UniLog.w(TAG, "SCAN - BRENGINE - resumtScan()");
							engine.resumeScan();
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});

			}
		} else if (type == 2) {
			alt_bld.setMessage(R.string.msg_cancel_channel_scan_go_previous);
			alt_bld.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					isJustDone = true;
					// Stop and discard: the done handler rolls back storage and reports 0, while
					// the filter quality is rolled back right away.
					isStopScan = true;
					UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
					engine.stopScan(true);
			    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
					dialog.dismiss();
				}
			});
			alt_bld.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					UniLog.w(TAG, "SCAN - BRENGINE - resumeScan");
					engine.resumeScan();
					dialog.dismiss();
				}
			});
			alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						UniLog.w(TAG, "SCAN - BRENGINE - resumeScan()");
						engine.resumeScan();
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});
		}

		// Create the AlertDialog
		alert = alt_bld.create();
		alert.setTitle(R.string.channel_scan);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Shown when no channel survived filtering, either after the last pass ended or after stop was
	 * pressed with none found (isJustDoneNAgain set). Confirm means scan again; cancel and back
	 * mean give up and report 0.
	 */
	private void showAlertMsgS() {
		UniLog.FUNCTION_START(TAG);
		alt_bld.setMessage(R.string.msg_no_channel_available);
		alt_bld.setPositiveButton(
			R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					isClearStorage = false;
					UniLog.i(TAG, "isJustDoneNAgain Status - %b", isJustDoneNAgain);
					// The scan already ended: roll back and restart at once.
					if (!isJustDoneNAgain) {
						UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
				    	engine.rollbackDataStorage();
				    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
				    	initScanVariables();
						doAutoScanRoutine();
						dialog.dismiss();
					} else {
						// The scan is only paused: stopping it lets the done handler see
						// isJustDoneNAgain and restart there.
						isJustDone = true;
						isStopScan = true;
						UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
				    	engine.stopScan(true);
				    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
						dialog.dismiss();
					}
				}
			});
		alt_bld.setNegativeButton(
					R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The scan is only paused: clearing isJustDoneNAgain makes the done
							// handler finalize with rollback and 0 instead of restarting.
							if (isJustDone || isJustDoneNAgain) {
								UniLog.i(TAG, "showAlertMsgS Cancel Btn Click");
								isJustDone = true;
								isJustDoneNAgain = false;
								isStopScan = true;
								UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
								engine.stopScan(true);
						    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
								dialog.dismiss();
							} else {
								// The scan already ended, so rollback, the result and finishing
								// all happen here.
								UniLog.i(TAG, "showAlertMsgS Cancel Btn Click - AlreadyStopped");
								UniLog.w(TAG, "SCAN - BRENGINE - rollbackStorage()");
						    	engine.rollbackDataStorage();
						    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
								extra.putInt("data", 0);
								intent.putExtras(extra);
								setResult(RESULT_OK, intent);
								dialog.dismiss();
								finish();
							}
						}
					});
		alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Same as cancel, except that storage is also rolled back here, before the
						// done handler's own rollback.
						if(isJustDone || isJustDoneNAgain) {
							UniLog.i(TAG, "showAlertMsgS back key Click");
							isJustDone = true;
							isJustDoneNAgain = false;
							isStopScan = true;
							UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
							engine.stopScan(true);
							UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
					    	engine.rollbackDataStorage();
					    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
							dialog.dismiss();
						} else {					
							UniLog.i(TAG, "showAlertMsgS Cancel Btn Click - AlreadyStopped");
							UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
					    	engine.rollbackDataStorage();
					    	PolsatChannelFilter.getInstance().rollbackFilterQuality();
							extra.putInt("data", 0);
							intent.putExtras(extra);
							setResult(RESULT_OK, intent);
							dialog.dismiss();
							finish();
						}
						return true;
					}
					return false;
				}
			});
		alert = alt_bld.create();
		alert.setTitle(R.string.channel_scan);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		UniLog.FUNCTION_RETURN(TAG);
	}
}
