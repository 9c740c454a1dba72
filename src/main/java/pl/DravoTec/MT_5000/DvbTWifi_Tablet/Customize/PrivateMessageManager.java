/*
 * Shows incoming popup messages one at a time as modal alert dialogs on the owner activity, and
 * queues those that arrive while one is on screen. When a dialog is dismissed, its result (1 for
 * OK, 0 otherwise) goes to the engine, pending timers are cleared and the next queued message is
 * shown. Two delayed handler messages drive the timings: one enables the OK button after the
 * forced display time, the other dismisses the dialog after the auto-close time.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class PrivateMessageManager {
	
	private static final String TAG = "PolsatDVBT";
	
	private static final int MSG_FORCE_DISPLAY = 1;
	private static final int MSG_AUTO_CLOSE = 2;
		
	private static PrivateMessageManager instance;
	
	private PrivateMessageList msgList = new PrivateMessageList();
	private Activity ownerActivity = null;
	private AlertDialog dlg = null;
	private Button btn_ok = null;
	private int confirmRes = 0;
		
	private PrivateMessageManager(Activity ownerActivity) {
		super();
		this.ownerActivity = ownerActivity;
	}
	
	/**
	 * Only the first call creates the instance and keeps its activity; until then getInstance
	 * returns null.
	 */
	public static void initInstance(Activity ownerActivity){
		if (instance == null){
			instance = new PrivateMessageManager(ownerActivity);
		}
	}
	
	public static PrivateMessageManager getInstance(){
		return instance;
	}
	
	private boolean isDlgShowing(){
		if (dlg == null){
			return false;
		}
		return dlg.isShowing();
	}
	
	// Keeps the OK button disabled until the forced display time has passed.
	private void registerForceDisplay(int aftersec){
		btn_ok.setEnabled(false);
		// Seconds become milliseconds, e.g. 5 gives a 5000 ms delay.
		handler_timer.sendEmptyMessageDelayed(MSG_FORCE_DISPLAY, aftersec*1000);
	}
	
	private void registerAutoClose(int aftersec){
		handler_timer.sendEmptyMessageDelayed(MSG_AUTO_CLOSE, aftersec*1000);
	}
	
	/**
	 * Removes both timers so a delay set for one dialog cannot act on the next.
	 */
	private void clearRegisteredMessage(){
		handler_timer.removeMessages(MSG_AUTO_CLOSE);
		handler_timer.removeMessages(MSG_FORCE_DISPLAY);
	}
	
	private void displayNewPrivateMessageDialog(PrivateMessage msgToDisp){
		
		if (dlg != null){
			btn_ok = null;
			if(dlg.isShowing()){
				dlg.dismiss();
			}
			dlg = null;
		}
		// Reset for each dialog so a dismissal without pressing OK, such as auto-close, reports 0.
		confirmRes = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
		builder.setTitle(R.string.caption_text_message);
		builder.setMessage(msgToDisp.getMessage());
		
		
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				confirmRes = 1;
			}
		});
		dlg = builder.create();
		// Reports the confirmation result and shows the next queued message, if any.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
				UniLog.i(TAG, "#### BREngine.setConfirmMessage(%d)", confirmRes);
				BREngine.getInstance().setConfirmMessage(confirmRes);
				clearRegisteredMessage();
				if(msgList.isAnyMessageLeft()){
					displayNewPrivateMessageDialog(msgList.popEarliestMessage());
				}
				
			}
			
		});
		// Neither back nor a touch outside closes the dialog, so only OK or auto-close can dismiss
		// it.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		// The button is fetched only after show(), as AlertDialog creates its buttons when shown.
		btn_ok = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		if (msgToDisp.getForceDisplaySec() != 0){
			registerForceDisplay(msgToDisp.getForceDisplaySec());
		}
		if (msgToDisp.getAutoCloseSec() != 0){
			registerAutoClose(msgToDisp.getAutoCloseSec());
		}
		
		
		UniLog.i(TAG, "PrivateMessage Dialog Displayed %d, %d, %s", 
				msgToDisp.getForceDisplaySec(), msgToDisp.getAutoCloseSec(), 
				msgToDisp.getMessage());
	}
	
	/**
	 * Built with the default Handler constructor, so it runs on the looper of the thread that
	 * creates the manager.
	 */
	Handler handler_timer = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_FORCE_DISPLAY:
				if (btn_ok != null){
					btn_ok.setEnabled(true);
				}
				break;
			case MSG_AUTO_CLOSE:
				if (dlg != null) dlg.dismiss();
				break;
			}
		}
	};
	
	public void notifyNewPrivatePopupMessage(int forceDisplaySec,
		int autoCloseSec, String message){
		
		// Negative times become 0, which turns that timer off.
		if(forceDisplaySec < 0) forceDisplaySec = 0;
		if(autoCloseSec < 0) autoCloseSec = 0;
		
		msgList.addNewMessage(
				new PrivateMessage(forceDisplaySec, autoCloseSec, message));
		
		UniLog.i(TAG, "NewMessage %d, %d, %s / List - %s",
				forceDisplaySec, autoCloseSec, message, msgList.toString());
		
		// A message that arrives while a dialog is up stays queued and is shown from the dismiss
		// listener.
		if (isDlgShowing()){
			UniLog.w(TAG, "Currently another message is showing.");
		}else{
			displayNewPrivateMessageDialog(msgList.popEarliestMessage());
		}
	}
	
}
