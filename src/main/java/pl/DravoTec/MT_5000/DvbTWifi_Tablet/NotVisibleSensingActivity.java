/*
 * Base activity that records whether it is in the background. The flag becomes true in onPause and
 * false in onResume, each after the superclass call, and isScreenNotVisible() reports it. The flag
 * reads false until the first onPause.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class NotVisibleSensingActivity extends Activity {

	public static final String TAG = "ScreenOffReceivinActivity";

	private boolean bScreenNotVisible = false;

	@Override
	protected void onPause() {
		UniLog.FUNCTION_START(TAG);
		super.onPause();
		setScreenNotVisible(true);
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onResume() {
		UniLog.FUNCTION_START(TAG);
		super.onResume();
		setScreenNotVisible(false);
		UniLog.FUNCTION_RETURN(TAG);
	}

	private void setScreenNotVisible(boolean bScreenNotVisible) {
		this.bScreenNotVisible = bScreenNotVisible;
	}

	public boolean isScreenNotVisible() {
		return bScreenNotVisible;
	}

}
