package pl.DravoTec.MT_5000.DvbTWifi_Tablet.FirmwareUpgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

/**
 * Drives a receiver firmware upgrade over Wifi. During the transfer the dialog fills from 0 to 30.
 * After the engine reports success it ticks on to 100 while the receiver reboots. Only then is the
 * confirm button shown.
 */
public class WifiFirmwareUpdate extends FirmwareUpdate {
	
	private static final String TAG = "FirmwarUpdateWifiActivity";
	
	// Wifi Update Progress Constants
	private static final int MSG_REBOOT_WIFI = FirmwareUpdate.MSG_REBOOT;
	
	/**
	 * Cycles 0, 1, 2, so reboot ticks add 0, 1 and 2 in turn, which is 3 points per 5.4 s. From 30
	 * to 100 takes about 70 ticks, roughly 126 s.
	 */
	private int progressIncrement = 0;
	private static final int MAX_WIFI_PROGRESS_RETRY = 10;
	/**
	 * Byte count from the last progress report, used to spot a transfer that has stalled.
	 */
	private int previousReceivedByte = 0;
	/**
	 * Counts reports whose byte count repeats the previous one. Nothing here resets it between
	 * reports.
	 */
	private int retryCnt = 0;
	
	// Class Functions
	public WifiFirmwareUpdate(Context ctx) {
		
		super(ctx);
		UniLog.FUNCTION_START(TAG);
		/////////////////////////////////////////
		// Set Wifi progress bar properties
		m_ProgressDlg = new ProgressDialog(m_Context);
		m_ProgressDlg.setMax(MAX_PROGRESS);
		m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDlg.setCanceledOnTouchOutside(false);
		m_ProgressDlg.setTitle(m_Context.getString(R.string.firmware_now_update));
		m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_now_update_detail));
		m_ProgressDlg.setCancelable(false);
		// Confirm posts MSG_FISISH_FIRMWARE_ACTICITY half a second later, which dismisses the
		// dialog, clears m_bNowUpgrading and finishes the activity.
		m_ProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, m_Context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				
				// Send program complete message to Handler
				m_Handler.sendEmptyMessageDelayed(MSG_FISISH_FIRMWARE_ACTICITY, 500);
				
				// Close Dialog
				dialog.dismiss();
			}
		});
		
		// Set Event handler to update progress dialog
		m_Handler = new Handler() {
			public void handleMessage(Message msg) {
				
				UniLog.FUNCTION_CALL(TAG, "Event handler - %d", msg.what);
				
				switch (msg.what) {
					
				case MSG_REBOOT_WIFI:
					
					// Check if progress has reached the end
					if (m_ProgressDlg.getProgress() == MAX_PROGRESS) {
						
						// Progress only ends at exactly 100 because ProgressDialog clamps
						// increments to its max of 100.
						m_ProgressDlg.setTitle(R.string.firmware_update_done_title);
						m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_update_done_message));
						m_ProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
						
					} else {
						
						// Set the progress bar
						m_ProgressDlg.incrementProgressBy(progressIncrement++);
						progressIncrement %= 3;
						// Reposts itself every 1.8 s until 100 is reached.
						m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1800);
						
					}
					
					break;
					
				// Program Complete
				case MSG_FISISH_FIRMWARE_ACTICITY:
					
					// Dismiss Progress Dialog
					dismissProgressDlg();
					
					// Reset flag
					m_bNowUpgrading = false;
					
					// Finish Activity
					((Activity)m_Context).finish();
					
					break;
				default:
					break;
				}
			}
		};
		
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	public void setFirmwareUpdateEventHandler() {
		
		UniLog.FUNCTION_CALL(TAG, "setFirmwareUpdateEventHandler");
		
		try {
			
			// If the engine refuses to start, the activity closes and no dialog is shown.
			if(!engine.upgradeReceiverFirmware(m_Firmware_resId))
				((Activity)m_Context).finish();
			else {
				// Show the progress dialog
				m_ProgressDlg.show();
				
				// The dialog must already be shown before getButton returns the button. The button
				// stays hidden until the reboot phase reaches 100.
				m_ProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
				
				// Initialize engine event handler
				engine.setEventHandler(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						
						UniLog.FUNCTION_CALL(TAG, "Engine handler - %d", msg.what);
						
						switch (msg.what) {
						
						// Upgrade notice
						case 1005:
							
							// Upgrade received
							if(msg.arg1 == 2)
							{
								// Firmware update completed successfully
								if(m_bFirmwareUpgradeDone && isNowUpgradeing() == true)
								{
									// Start handling rebooting dialog progress
									try {
										
										// Turn off timeout handler
										setTimeoutOff();
										
										// Reset eventhandler
										engine.setEventHandler(null);
										
										// Send progress message
										m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1000);
										
									} catch (Exception e) {
										UniLog.e(TAG, "FirmwareUpdate Wifi Engine handler - %s", e.getMessage());
									}
								}
								else
								{
									showFirmwareUpdateFailedMessage();
								}
							}
							break;
						
						
						// Upgrade result
						case 1006:
							
							// The timeout is paused while handling and re-armed afterwards, so
							// each engine message restarts the timeout window.
							setTimeoutOff();
							
							if (msg.arg1 == 1) {
								
								m_bFirmwareUpgradeDone = true;
								
								// Firmware update completed successfully
								m_ProgressDlg.setProgress(30);					
								UniLog.i(TAG, "FirmwareUpdate Wifi Engine handler - Update Succeed");
								
							} else if(msg.arg1 == 0) {
								// Firmware update failed
								showFirmwareUpdateFailedMessage();
								UniLog.i(TAG, "FirmwareUpdate Wifi Engine handler - Update Failed");
							}
							
							setTimeoutOn();
							
							break;
						
						// Upgrade progress
						case 1007:
							
							setTimeoutOff();
							
							if(previousReceivedByte != msg.arg1) 
								previousReceivedByte = msg.arg1;
							else 
								retryCnt++; 
							
							// More than 10 repeated byte counts makes the timeout handler fire
							// MSG_TIMEOUT. The timeout is not re-armed on this path.
							if(retryCnt>MAX_WIFI_PROGRESS_RETRY){
								timeoutHandler.sendEmptyMessage(MSG_TIMEOUT);
								break;
							}
							
							// arg1 is bytes received and arg2 the total. A zero arg2 gives a float
							// Infinity or NaN, not an exception.
							float progress = (float) msg.arg1 / (float) msg.arg2;
							
							// The transfer maps onto the first 30 points, e.g. 512 of 1024 bytes
							// gives 15.
							m_ProgressDlg.setProgress((int)(30.0f * progress));
							setTimeoutOn();
							break;
						
						default:
							
							UniLog.i(TAG, "FirmwareUpdate Wifi Engine handler : default");
							
							break;
						}
					}
				});
				
				setTimeoutHandler();
			}
			
		} catch (Exception e) {
			
			// Firmware update failed
			UniLog.e(TAG, "FirmwareUpdate USB Failed - %s", e.getMessage());
			showFirmwareUpdateFailedMessage();
		}
	}
}
