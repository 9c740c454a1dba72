package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;
import com.fenlavo.brengine.BREngine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatChannelFilter;

/**
 * Untitled dialog showing app and firmware version, CAS number, scan quality and SSID, plus
 * battery and TV signal percentages refreshed every 5 s while it is showing.
 */
public class AboutDlg extends Dialog
{
	private static final String TAG = "PolsatDVBT"; 
	
	private BREngine engine;
	private Context context;
	private PlayerFragmentCore corePlayerFragment;
	/**
	 * Looked up by name in InstanceBowl on first use and cached once non-null.
	 */
	private PlayerFragmentCore getPlayFragmentCore() {
		if ( corePlayerFragment == null ) {
			corePlayerFragment = (PlayerFragmentCore) InstanceBowl.getInstance().find("core.PlayerFragmentCore");
		}
		return corePlayerFragment;
	}
	
	TextView valueAppVersion;
	TextView valueFirmwareVersion;
	TextView valueCasNo;
	TextView valueScanQuality;
	TextView nameScanQuality;
	TextView valueTVSignal;
	TextView valueBattery;
	TextView valueSSID;
	
	public AboutDlg(Context context) 
	{
		super(context);

		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_dlg);
		engine = BREngine.getInstance();

		this.valueAppVersion = (TextView)findViewById(R.id.text_AboutInfoAppValue);
		this.valueFirmwareVersion = (TextView)findViewById(R.id.text_AboutInfoFirmwareValue);
		this.valueCasNo = (TextView)findViewById(R.id.text_AboutInfoCasNoValue);	
		this.valueScanQuality = (TextView)findViewById(R.id.text_AboutInfoScanQualityValue);
		this.nameScanQuality = (TextView)findViewById(R.id.text_AboutInfoScanQualityName);				
		this.valueTVSignal = (TextView)findViewById(R.id.text_AboutInfoTVSignalValue);
		this.valueBattery = (TextView)findViewById(R.id.text_AboutInfoBatteryValue);
		this.valueSSID = (TextView)findViewById(R.id.text_AboutInfoSSIDValue);
	}

	/**
	 * Battery(%) and TV SIGNAL Strength(%) Periodic Updater 
	 */
	private void updateEngineValues()
	{
		//
		// 1. update battery level
		this.valueBattery.setText(String.format("%d%%", BREngine.getInstance().getBatteryLevel()));
		
		//
		// 2. update TV signal
		this.valueTVSignal.setText(String.format("%d%%", BREngine.getInstance().getSignalStrength()));		
	}
	
	
	/**
	 * This is the Handler for Updating Battery and TV Signal of BREngine
	 */
    private Handler periodicUpdater = new Handler() 
    {
        @Override
        public void handleMessage(Message message) 
        {
            // The refresh loop ends itself: once the dialog is no longer showing, pending messages
            // are removed and no new one is sent.
            if(!isDlgShowing())
            {
            	stopUpdater();
            }
            else // Updating Mode
            {
            	//
            	// 1. Update the values
				updateEngineValues();
				
				//
				// 2. Signal the next message
	            signalNextUpdate();
            }
        }
    };
	
	/**
	 * Removing pending messages first keeps at most one queued, so repeated calls do not speed up
	 * the 5000 ms refresh.
	 */
	private void signalNextUpdate()
	{
		// Reset to make permit only one periodicUpdate Message
		stopUpdater();

		// Signal the next message
		periodicUpdater.sendEmptyMessageDelayed(0, 5000);
	}
	
	private void stopUpdater()
	{
		periodicUpdater.removeMessages(0);
	}	

	public boolean isDlgShowing()
	{
		return isShowing();
	}
	
	public void dissmissAboutDlg()
	{		
		//
		// dismiss itself
		dismiss();
	}
	
	
	
	/**
	 * This method is to prepare the information to view in this Dialog
	 * - SSID
	 * - App Version
	 * - FW Version
	 * - CAS No
	 * - Quality Status
	 */
	private void buildInformationToDisplay()
	{
		//
		// 1. Set SSID
		setText(this.valueSSID, EtcUtil.getConnectedSSID(context));

		//
		// 2. Set FW Version
		setFirmwareVersionInfo();

		//
		// 3. Set APK Version
		setAppVersionInfo();		

		//
		// 4. Set CAS number
		setText(this.valueCasNo, getCasNumber());
		
		//
		// 5. Set Scan Quality
		setScanQuality();
	}
	
	/**
	 * Set text to the textview object
	 * @param textView
	 * @param text
	 */
	private void setText(TextView textView, String text) {
		// Null or empty text is shown as a single space.
		if ( ( text == null ) || ( text.length() <= 0 ) ) {
			textView.setText(" ");
		} else {
			textView.setText(text);
		}  		
	}

	/**
	 * Set text to the textview object
	 * @param textView
	 * @param resourceId
	 */
	private void setText(TextView textView, int resourceId) {
		// Resource id 0 is shown as a single space.
		if ( ( resourceId == 0 ) ) {
			textView.setText(" ");
		} else {
			textView.setText(resourceId);
		}  		
	}

	/**
	 * Query Firmware Version : Tuner SW Package [PRODUCT]
	 */
	private void setFirmwareVersionInfo() {
		// [GET Firmware Version]
		String firmwareVersion = "unknown";
		try {
			// The text stays "unknown" if the engine throws; a null or empty result shows a blank.
			firmwareVersion = engine.getFirmwareVersion();
		} catch (Exception e) {
		}
		
		setText(valueFirmwareVersion, firmwareVersion);
	}

	/**
	 * Query APK Version : current application version
	 */
	private void setAppVersionInfo() {
		// [GET APP Version]
		setText(valueAppVersion, R.string.app_version);
	}
	
	private void setScanQuality()
	{
		//
		// 1. check quality
		switch (PolsatChannelFilter.getInstance().getFilterQuality())
		{
			// HD and any other value leave both views' visibility and text unchanged.
			case PolsatChannelFilter.SERVICE_QUALITY_TYPE_UNDEFINED:	// unknown
				valueScanQuality.setVisibility(View.VISIBLE);
				nameScanQuality.setVisibility(View.VISIBLE);
				setText(valueScanQuality, R.string.quality_unknown);
				break;
				
			case PolsatChannelFilter.SERVICE_QUALITY_TYPE_ALL:		// hidden
				valueScanQuality.setVisibility(View.GONE);
				nameScanQuality.setVisibility(View.GONE);
				break;
				
			case PolsatChannelFilter.SERVICE_QUALITY_TYPE_HIGH:		// high
				valueScanQuality.setVisibility(View.VISIBLE);
				nameScanQuality.setVisibility(View.VISIBLE);
				setText(valueScanQuality, R.string.button_high);
				break;
				
			case PolsatChannelFilter.SERVICE_QUALITY_TYPE_STANDARD:		// standard
				valueScanQuality.setVisibility(View.VISIBLE);
				nameScanQuality.setVisibility(View.VISIBLE);				
				setText(valueScanQuality, R.string.button_standard);
				break;			
				
		} //.. end of switch
	}
	
	public void showDialog()
	{
		//
		// 1. prepare information to display
		buildInformationToDisplay();
		
		//
		// 2. check if it is cancelable with Touch
		setCanceledOnTouchOutside(true);
		
		//
		// 3. set location to right with 5 margin margin
		Window dlg = getWindow();
		dlg.setGravity(Gravity.TOP | Gravity.RIGHT);
		
		//
		// 4. show dialog
		dlg.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams dlgParam =  dlg.getAttributes();
		// With TOP|RIGHT gravity these offsets are measured from the right and top edges.
		dlgParam.x = 5;
		dlgParam.y = 60;
		
		dlg.setAttributes(dlgParam);	
		
		//
		// 5. signal notices
		updateEngineValues();
		// Values are filled in at once; the first refresh runs 5 s later, after show(), and stops
		// if the dialog is no longer showing by then.
		signalNextUpdate();
		show();		
	}
	
		
	public String getCasNumber()
	{
		String result = "";
		String casStatusString = engine.getCASStatus();
		
		if ( ( casStatusString == null ) || ( casStatusString.length() == 0 ) ) {
			return result;
		}
		
		//
		// 1. Drop out CR-LF
		casStatusString = casStatusString.replace("\n", "");
		
		UniLog.i(TAG, "BRENGINE CAS Status result(drop cr-lf : %s", casStatusString);
		
		//Pattern contain the parsing string
		Pattern casNumberPattern = Pattern.compile("[\\d]{10,}");
		Matcher casNumberMatcher;
		//match the parsing string in the sourcestring of strCas

		StringBuffer sbuf = new StringBuffer();
		sbuf.setLength(0);
		 							
		casNumberMatcher = casNumberPattern.matcher(casStatusString);
		while (casNumberMatcher.find()) {
			sbuf.append(casNumberMatcher.group());
		}		

		result = sbuf.toString();
		
		return result;
	}	
}
