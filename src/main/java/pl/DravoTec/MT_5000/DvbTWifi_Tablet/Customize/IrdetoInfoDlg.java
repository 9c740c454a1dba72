/*
 * Borderless dialog that shows one CAS value from BREngine, chosen by IrdetoInfoItem, under a
 * matching title. While visible it refreshes every five seconds. showDialog fills the text once,
 * places the window at the top right without dimming, shows it and starts a Handler loop. Each
 * tick redraws and reposts itself, and the first tick after the dialog stops showing cancels the
 * loop. The timestamp ends with an alternating + or -, so each refresh is visible even when the
 * value does not change.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.SafeCall;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class IrdetoInfoDlg extends Dialog {
	public static enum IrdetoInfoItem {
		STATUS,
		EMM,
		ECM,
		PRODUCT_INFO,
		COMPONENT_VER,
	}
	
	TextView text_IrdetoInfoTitle;
	TextView text_IrdetoInfoValue;
	TextView text_IrdetoInfoUpdatedAt;
	TextView valueFirmwareVersion;
	
	private IrdetoInfoItem item = IrdetoInfoItem.STATUS;
	private boolean toggle = false;
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs the dialog, so every tick
	 * runs on that thread.
	 */
	private Handler periodicUpdater = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This also ends the loop when the dialog is closed by a touch outside it, which skips
			// dissmissAboutDlg.
			if (isShowing() == false) {
				stopPeriod();
			} else {
				updateCasStatusValues();
				postNextPeriod();
			}
		}
	};

	private BREngine engine;
	
	public IrdetoInfoDlg(Context ctx) {
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.irdeto_info_dlg);
		
		engine = BREngine.getInstance();

		text_IrdetoInfoTitle = (TextView)findViewById(R.id.text_IrdetoInfoTitle);
		text_IrdetoInfoValue = (TextView)findViewById(R.id.text_IrdetoInfoValue);
		text_IrdetoInfoUpdatedAt = (TextView)findViewById(R.id.text_IrdetoInfoUpdatedAt);
		
	}
	
	public boolean isDlgShowing() {
		return isShowing();
	}
	
	public void dissmissAboutDlg() {
		dismiss();
		// Removes any queued tick at once instead of waiting for it to find the dialog hidden.
		stopPeriod();
	}
	
	private void updateCasStatusValues() {
		switch (item) {
		case STATUS:
			SafeCall.setText(text_IrdetoInfoTitle, R.string.cas_status_title);
			SafeCall.setText(text_IrdetoInfoValue, engine.getCASStatus());
			break;
			
		case EMM:
			SafeCall.setText(text_IrdetoInfoTitle, R.string.cas_emm_title);
			SafeCall.setText(text_IrdetoInfoValue, engine.getCASEmmService());
			break;
			
		case ECM:
			SafeCall.setText(text_IrdetoInfoTitle, R.string.cas_ecm_title);
			SafeCall.setText(text_IrdetoInfoValue, engine.getCASEcmService());
			break;

		case PRODUCT_INFO:
			SafeCall.setText(text_IrdetoInfoTitle, R.string.cas_product_info_title);
			SafeCall.setText(text_IrdetoInfoValue, engine.getCASProductInfo());
			break;
			
		case COMPONENT_VER:
			SafeCall.setText(text_IrdetoInfoTitle, R.string.cas_component_ver_title);
			SafeCall.setText(text_IrdetoInfoValue, engine.getCASComponentVersion());
			break;
		}
		
		Date now = new Date();
		SafeCall.setText(text_IrdetoInfoUpdatedAt, "Update At - " + now.toLocaleString() + (toggle ? " +" : " -"));
		
		// Flips the marker so the next refresh shows the other sign.
		toggle = !toggle;
	}
		
	private void stopPeriod() {
		periodicUpdater.removeMessages(0);
	}

	private void postNextPeriod() {
		// Clearing what=0 before posting keeps at most one tick queued, so repeated showDialog
		// calls do not stack timers.
		periodicUpdater.removeMessages(0);
		periodicUpdater.sendEmptyMessageDelayed(0, 5000);
	}
	
	public void showDialog(IrdetoInfoItem val) {
		item = val;
		// The text is filled before show() so the dialog never first appears blank.
		updateCasStatusValues();
				
		setCanceledOnTouchOutside(true);
		
		Window dlg = getWindow();
		dlg.setGravity(Gravity.TOP | Gravity.RIGHT);
		dlg.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams params = dlg.getAttributes();
		// With TOP|RIGHT gravity, these are pixel offsets: 5 from the right edge and 60 from the
		// top.
		params.x = 5;
		params.y = 60;
		dlg.setAttributes(params);
		
		show();

		// The tick is posted after show(), so the first tick finds the dialog showing and keeps
		// the loop going.
		postNextPeriod();
	}
	
}
