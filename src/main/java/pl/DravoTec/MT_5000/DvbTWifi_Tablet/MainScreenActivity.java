/*
 * Hosts the main viewing screen: it builds a MainScreenActivityCore.Parameter of layouts, tuning
 * constants and callbacks, hands it to MainScreenActivityCore, and forwards each lifecycle, menu
 * and key event to that core and to the PlayerFragmentCore found through InstanceBowl.
 * handler_PreEngineMsg, given to the core as engineMsgPreHandler, turns certain engine message
 * codes into CAS dialogs or mail and popup manager calls, and returns true for the codes it
 * consumes. While a CAS video-stop error lasts, a one-second Handler loop watches signal strength
 * and swaps the error dialog for a weak-signal notice in the player fragment, then back again.
 * onResume opens the country-select scan flow for the listed unit types when the engine has no
 * playable channel. channelScanCanceled, set in onActivityResult, stops a cancelled or fruitless
 * scan from reopening on every resume.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlavo.DecisionQuery.AcquireQuery;
import com.fenlavo.DecisionQuery.OnResultListener;
import com.fenlavo.InstanceBowl;
import com.fenlavo.MessageHandler;
import com.fenlavo.NotifyEvent;
import com.fenlavo.T1Honeycomb.core.MainScreenActivityCore;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore.VideoAspectRatio;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.Channel;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.AutoScanDlgActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.ManualScanChannelNumDlgActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.SelectCountryTypeDlgActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.CASErrorMessage;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.CasMailMessageManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.IrdetoInfoDlg;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.IrdetoInfoDlg.IrdetoInfoItem;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatChannelFilter;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatTuneStringFormatter;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PrivateMessageManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.IPlateLandscapeFullScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.IPlateLandscapeSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.IPlatePortraitFullScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.IPlatePortraitSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.LeftSideShieldLandscapeSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.LeftSideShieldPortraitSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.PlayerFragmentLandscapeFullScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.PlayerFragmentLandscapeSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.PlayerFragmentPortraitFullScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.PlayerFragmentPortraitSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.RightSideLandscapeFullScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.RightSideLandscapeSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.RightSidePortraitFullScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.RightSidePortraitSplitScreenLayout;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.umt.UMTManager;

public class MainScreenActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {
	private final String TAG="PolsatDVBT";
	private MainScreenActivityCore core;
	private PlayerFragmentCore corePlayer;
	private SignalStrengthValue signal;
	private BatteryLevelValue battery=null;
	/**
	 * Set by onActivityResult and read by onResume. While true, onResume does not reopen the scan
	 * flow even if no playable channel exists.
	 */
	private boolean channelScanCanceled = false;
	private AboutDlg aboutDlg;
	private PlayerFragment playerFrag;
	private IrdetoInfoDlg irdetoInfoDlg;
	private AlertDialog dlg_casVideoStopMsg = null;
	private AlertDialog dlg_casTextMsg = null;
	private CasMailMessageManager mailMsgMgr;
	private PrivateMessageManager privateMsgMgr;
	/**
	 * Fixed once in onCreate from a marker file. When true, CAS error dialogs use
	 * CASErrorMessage's dummy code instead of the engine's parameter string, and the dialog's OK
	 * and Back actions drive the core's dummy generator.
	 */
	private boolean useDummyCasErrMsg = false;
	/**
	 * True while the CAS error dialog is hidden in favour of the player's weak-signal notice. The
	 * value is changed only by handler_CasSignalCheck, and diplayCasVideoStopMsgDlg checks it
	 * before showing the dialog.
	 */
	private boolean underCasWeakSignal = false;
	/**
	 * Time in milliseconds at which the pending weak/good signal transition was first seen. Zero
	 * means no transition is being timed.
	 */
	private long casSignalStateChangedAt = 0;
	
	/**
	 * Opened in onCreate with KEY_SIGNAL_LEVEL_DISP, which serves as both the preferences file
	 * name and the boolean key inside it.
	 */
	private SharedPreferences prefs;
	public static final String KEY_SIGNAL_LEVEL_DISP = "show_signal_level_display";
	

	public MainScreenActivityCore getCore(){
		return core;
	}

	/**
	 * Fills a fresh Parameter with this activity, one layout instance for each orientation and
	 * screen-mode combination, constants from Constant, and the listener fields declared below.
	 * Those listener fields are initialised before any constructor body runs, so they are non-null
	 * here. If any step throws, the method logs the error and returns null instead of a
	 * half-filled parameter.
	 */
	public MainScreenActivityCore.Parameter buildParameter(){
		UniLog.FUNCTION_START(TAG);
		MainScreenActivityCore.Parameter param= new MainScreenActivityCore.Parameter();
		try{
			param.activity = this;
			
			param.playerFragmentLandscapeSplitScreenLayout= PlayerFragmentLandscapeSplitScreenLayout.newInstance();
			param.playerFragmentLandscapeFullScreenLayout= PlayerFragmentLandscapeFullScreenLayout.newInstance();
			param.playerFragmentPortraitSplitScreenLayout= PlayerFragmentPortraitSplitScreenLayout.newInstance();
			param.playerFragmentPortraitFullScreenLayout= PlayerFragmentPortraitFullScreenLayout.newInstance();
			
			param.iPlateLandscapeSplitScreenLayout= IPlateLandscapeSplitScreenLayout.newInstance();
			param.iPlateLandscapeFullScreenLayout= IPlateLandscapeFullScreenLayout.newInstance();
			param.iPlatePortraitSplitScreenLayout= IPlatePortraitSplitScreenLayout.newInstance();
			param.iPlatePortraitFullScreenLayout= IPlatePortraitFullScreenLayout.newInstance();
			
			param.leftSideShieldLandscapeSplitScreenLayout= LeftSideShieldLandscapeSplitScreenLayout.newInstance();
			param.leftSideShieldPortraitSplitScreenLayout= LeftSideShieldPortraitSplitScreenLayout.newInstance();
			
			param.rightSideLandscapeSplitScreenLayout= RightSideLandscapeSplitScreenLayout.newInstance();
			param.rightSideLandscapeFullScreenLayout= RightSideLandscapeFullScreenLayout.newInstance();
			param.rightSidePortraitSplitScreenLayout= RightSidePortraitSplitScreenLayout.newInstance();
			param.rightSidePortraitFullScreenLayout= RightSidePortraitFullScreenLayout.newInstance();
			
			// The core receives handler_PreEngineMsg so that the CAS, mail and popup codes handled
			// below are acted on by this activity.
			param.engineMsgPreHandler= handler_PreEngineMsg;

			param.debugFileLocation=Constant.getDebugFileLocation();
			param.channListStandard=Constant.getChannelListStandard();
			param.customTuneStringFormatter=new PolsatTuneStringFormatter();
				
			param.onNeedMenuChange= onNeedMenuChange;
			param.onQueryStopRecord= onQueryStopRecord;
			param.onQueryAppExit=onQueryAppExit;
			param.onRecordFailedTooShort=onNotifyRecordFailedTooShort;
			param.onRecordStoppedWeakSignal=onNotifyRecordStoppedWeakSignal;
			param.onRecordFailedWeakSignalTooShort=onNotifyRecordFailedWeakSignalTooShort;
			param.onRecordStoppedOutOfStorage=onNotifyRecordStoppedOutOfStorage;
			param.onRecordFailedOutOfStorageTooShort=onNotifyRecordFailedOutOfStorageTooShort;
			param.onRecordFailedOutOfStorage=onNotifyRecordFailedOutOfStorage;
			param.onRecordStoppedFilesizeOverrun=onRecordStoppedFilesizeOverrun;
			param.onPSIUpdated=onPSIUpdated;
			
			param.onChannelLoad=onChannelLoad;			
			param.onFullScreenToggle=onFullScreenToggle;
			
			param.tuneTimeoutMilli=Constant.tuneTimeoutMilli;
			param.epgUpdateCheckInterval=Constant.epgUpdateCheckInterval;
			param.engineEITUpdateCheckInterval=Constant.engineEITUpdateCheckInterval;
		}catch(Exception e){
			e.printStackTrace();
			UniLog.e(TAG,"Param build error -",e.getMessage());
			// Dropping the partial parameter means the caller receives null on any failure, never
			// an incomplete set of layouts.
			param = null;
		}
		
		UniLog.FUNCTION_RETURN(TAG);
		return param;
	}

	/**
	 * Called through CentralizedActivityFinish. This activity joins that finish list in onCreate
	 * and leaves it in onDestroy.
	 */
	@Override
	public void finishActivity(){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);
		super.onCreate(savedInstanceState);
		
		//////////////////////
		{	//	UI Engine Core preparation
			// The core has to exist before any other step, because every later lifecycle and menu
			// method calls into it without a null check.
			core= MainScreenActivityCore.newInstance(buildParameter());
			if(core==null){
			}
			core.onCreate(savedInstanceState);
		}
		//////////////////////////
		
		//	Activity Preparation
		setTitle(R.string.app_title);
		
		//	UMT Initialization
		UMTManager.initInstance(getApplicationContext(), EtcUtil.getHostDeviceModelString(), EtcUtil.getOSVersionString(), getString(R.string.app_version), BREngine.getInstance().getCasSerialNumber());
		
		//	Peripheral detection handler preparation
		DeviceDetachHandler.registerDisconnectionHandler();
		{	//	Preferences
			ChracterSetManager locale= ChracterSetManager.getCharacterSetManager(this);
			locale.setCharacterSetByDefault();
		}
		//	Save necessary references for convenience
		playerFrag = (PlayerFragment)getFragmentManager().findFragmentById(R.id.frag_Player);
		CasMailMessageManager.initInstance(this, getFilesDir());
		mailMsgMgr = CasMailMessageManager.getInstance();
		PrivateMessageManager.initInstance(this);
		privateMsgMgr = PrivateMessageManager.getInstance();
		aboutDlg=new AboutDlg(this);
		irdetoInfoDlg= new IrdetoInfoDlg(this);
		
		// Looked up by the "core.PlayerFragmentCore" key after the core's onCreate. The
		// signal-level check a few lines below and most menu handling dereference it.
		corePlayer =(PlayerFragmentCore) InstanceBowl.getInstance().find("core.PlayerFragmentCore");
		
		// If this marker file exists, the CAS error path switches to dummy error codes for the
		// rest of the activity's life.
		if(EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_use_dummy_cas_err_msg"))
			useDummyCasErrMsg = true;
		
		// prefs must be assigned before loadShowSignalLV runs. The saved flag is applied by
		// toggling only when it differs from the player's current state, because the player
		// exposes a toggle rather than a setter.
		prefs = getSharedPreferences(KEY_SIGNAL_LEVEL_DISP, MODE_PRIVATE);
		if( loadShowSignalLV() && !corePlayer.isDisplayingSignalLVInfo() ){
			corePlayer.toggleSignalLVDisplay();
		}

		// Registered here so that finishActivity can be reached through
		// ActivityToFinishListManager. onDestroy removes it again.
		ActivityToFinishListManager.registerActivityToFinishList(this);
		
		UniLog.FUNCTION_RETURN(TAG);
		return;
	}
	@Override
	protected void onStart() {
		UniLog.FUNCTION_START(TAG);
		super.onStart();
		core.onStart();	//	run placed at the beginning
		
		//	Peripheral property initialization
		if(Constant.unitType!= Constant.UNIT_TYPE.DVBT_FILE){
			// Signal and battery monitors are created only when the unit type is not DVBT_FILE, so
			// signal can stay null and onStop must null-check both monitors. Battery polling
			// starts only when the device reports a battery.
			signal= new SignalStrengthValue(this);
			signal.createSignalStatus();
			signal.startGetSignal();
			
			battery = new BatteryLevelValue(this);
			if(battery.hasBattery()){
				battery.createBatteryLevelStatus();
				battery.startGetBatteryLevel();
			}
		}

		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onResume() {
		UniLog.FUNCTION_START(TAG);
		super.onResume();
		// The filter quality is loaded before core.onResume, so the core resumes with the current
		// filter setting.
		PolsatChannelFilter.getInstance().loadFilterQuality(this);
		core.onResume();	//	run placed at the beginning
		
		// The scan flow opens only when the scan was not cancelled earlier, the engine has no
		// valid channel, and the stream mode is not 2. For any unit type not in the list below,
		// nothing is launched.
		if(!channelScanCanceled && !core.engineHasValidChannelToPlay() && core.getStreamMode() !=2 ){
			//	Channel scan flow
			switch (Constant.unitType){
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
			case DVBT_WIFI_PORT9971_POLSAT:
			case DVBT_WIFI_PORT8081:
			case DVBT_USB_SIANO:
			case DVBT_FILE:
				//	Start AutoScan
				Intent ac= new Intent(this,SelectCountryTypeDlgActivity.class);
				startActivityForResult(ac,0);
				// The early return skips the return log. The scan result then comes back through
				// onActivityResult with request code 0.
				return;
			default:
				break;
			}
		}
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		UniLog.FUNCTION_START(TAG);
		super.onConfigurationChanged(newConfig);
		if(!core.onConfigurationChanged(newConfig)){
			
		}
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance(){
		 UniLog.FUNCTION_START(TAG);
		 Object res= core.onRetainNonConfigurationInstance();//	run placed at the beginning
		 UniLog.FUNCTION_RETURN(TAG,res);
		return res;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		UniLog.FUNCTION_START(TAG);
		getMenuInflater().inflate(R.menu.overflow_menu, menu);
		getMenuInflater().inflate(R.menu.video_aspect_ratio_menu, menu);
		getMenuInflater().inflate(R.menu.video_zoom_menu, menu);
		// The channel edit menu is inflated only in stream mode 1, matching the mode-1 block of
		// onPrepareOptionsMenu that looks up its item.
		switch(core.getStreamMode()){
		case 1:
			getMenuInflater().inflate(R.menu.channel_edit_menu, menu);
			break;
		}
		getMenuInflater().inflate(R.menu.screenmode_menu, menu);
		UniLog.FUNCTION_RETURN(TAG,true);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		UniLog.FUNCTION_START(TAG);
		MenuItem itm=null;
		// In stream mode 1 the scan items follow core.isChannelScanEnabled(), and channel editing
		// is disabled while the EPG is showing.
		switch(core.getStreamMode()){
		case 1:
			menu.findItem(R.id.menuitem_scan).setEnabled(core.isChannelScanEnabled());
			menu.findItem(R.id.menuitem_manual_scan).setEnabled(core.isChannelScanEnabled());
			menu.findItem(R.id.menuitem_cas_status).setEnabled(true);
			itm=menu.findItem(R.id.menuitem_about);
			itm.setEnabled(true);
			MenuItem mi= menu.findItem(R.id.menuitem_channel_edit);
			mi.setEnabled(!core.isEpgDisplaying());
			break;
		}
		
		MenuItem stripMenuItem= menu.findItem(R.id.menu_screenmode);
		int iconId=0;
		// Each of the three sensor orientation modes picks its radio item and the matching icon
		// for the screen-mode strip.
		switch(core.getScreenOrientationMode()){
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: itm=menu.findItem(R.id.menuitem_screenmode_landscape);iconId=R.drawable.icon_rotate_landscape;break;
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT: 	itm=menu.findItem(R.id.menuitem_screenmode_portrait);iconId=R.drawable.icon_rotate_portrait; break;
		case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:	itm=menu.findItem(R.id.menuitem_screenmode_auto);iconId=R.drawable.icon_rotate_auto;break;
		}
		itm.setChecked(true);
		stripMenuItem.setIcon(iconId);
		
		{	//	Video Zoom menu
			MenuItem videoZoomItem= menu.findItem(R.id.menuitem_video_zoom);
			if(corePlayer.isVideoZoom() == true)
				videoZoomItem.setIcon(R.drawable.icon_zoom_on);
			else
				videoZoomItem.setIcon(R.drawable.icon_zoom_off);
		}

		{	//	Video aspect ratio menu
			MenuItem videoZoomItem= menu.findItem(R.id.menuitem_video_aspect_ratio);
			if(corePlayer.getVideoAspectRatio() == VideoAspectRatio.VAS_SOURCE)
				videoZoomItem.setIcon(R.drawable.icon_ratio_auto);
			else if(corePlayer.getVideoAspectRatio() == VideoAspectRatio.VAS_4_3)
				videoZoomItem.setIcon(R.drawable.icon_ratio_43);
			else
				videoZoomItem.setIcon(R.drawable.icon_ratio_169);
		}

		{	//	Auto Sleep
			// The engine's minute value selects the checked radio item. Any value other than 5,
			// 10, 30 or 60 maps to the never item, and so does the 525600 that the never option
			// stores.
			int minuteSetting= BREngine.getInstance().getAutoShutdownTime();
			switch(minuteSetting){
			case 5: itm=menu.findItem(R.id.menuitem_auto_sleep_5);break;
			case 10:itm=menu.findItem(R.id.menuitem_auto_sleep_10);break;
			case 30:itm=menu.findItem(R.id.menuitem_auto_sleep_30);break;
			case 60:itm=menu.findItem(R.id.menuitem_auto_sleep_60);break;
			default:itm=menu.findItem(R.id.menuitem_auto_sleep_never);break;
			}
			itm.setChecked(true);
		}
		{	//	UsbMode
			// The check state is refreshed from the engine every time the menu is prepared.
			// onOptionsItemSelected relies on this when it reads isChecked() to decide which way
			// to toggle.
			MenuItem usbModeItem = menu.findItem(R.id.menuitem_main_usb_mode);
			if( BREngine.getInstance().getUsbMode() == 1 ){	//	ON
				UniLog.i(TAG,"Device currently USB MODE ON" );
				usbModeItem.setChecked(true);
			}else{	//	OFF
				UniLog.i(TAG,"Device currently USB MODE OFF" );
				usbModeItem.setChecked(false);
			}
		}
		{	//	Clear MailBox
			MenuItem clearMailItem = menu.findItem(R.id.menuitem_clear_mail_box);
			if(Constant.useClearCasMailMenu)
				clearMailItem.setVisible(true);
		}
		{	//	Irdeto Info
			MenuItem irdetoInfoItem = menu.findItem(R.id.menuitem_main_irdeto_info);
			if(Constant.hideIrdetoInfoMenu)
				irdetoInfoItem.setVisible(false);
		}
		{	//	Show Signal Level menu
			MenuItem levelDispItem = menu.findItem(R.id.menuitem_main_show_signal_level);
			if(corePlayer.isDisplayingSignalLVInfo()){
				UniLog.i(TAG,"Show Signal Level currently ON");
				levelDispItem.setChecked(true);
			}else{
				UniLog.i(TAG,"Show Signal Level currently OFF");
				levelDispItem.setChecked(false);
			}
		}
		// The menu is visible only if the superclass's onPrepareOptionsMenu returns true, so its
		// result is passed through.
		boolean res = super.onPrepareOptionsMenu(menu);
		UniLog.FUNCTION_RETURN(TAG,res);
		return res;
	}
	
	/**
	 * The scan is flagged as automatic before the country-select dialog opens, so
	 * AutoScanDlgActivity does not carry over a manual-scan setting. Its result returns through
	 * onActivityResult with request code 0.
	 */
	private void jumpToChannelScan(){
		AutoScanDlgActivity.setAsManualScan(false);
		//	Start Channel Scan
		Intent ac= new Intent(this,SelectCountryTypeDlgActivity.class);
		startActivityForResult(ac,0);
		
		// A UMT end-time event is recorded each time the user leaves for a scan.
		UMTManager.saveEndTimeEvent();
	}

	private void jumpToManualChannelScan(){
		Intent ac= new Intent(this,ManualScanChannelNumDlgActivity.class);
		startActivityForResult(ac,0);
		
		UMTManager.saveEndTimeEvent();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UniLog.FUNCTION_START(TAG);
		switch(item.getItemId()){
		// During a recording, the stop-record dialog is shown first. onResultChannelEditStart
		// stops the recording and enters edit mode only on result code 20; for any other code,
		// editing does not start.
		case R.id.menuitem_channel_edit:
			if(core.isCurrentlyRecording()){
				onQueryStopRecord.onQuery(onResultChannelEditStart);
			}else{
				core.beginChannelEditMode();
			}
			break;
		case R.id.menuitem_scan:{	//	Starting Channel Scan from Menu option in ViewMode
			UniLog.i(TAG,"User Choose Channel Scan");
			// The scan-enabled state is checked again here, so a stale menu cannot start a scan
			// the core has since disabled.
			if(core.isChannelScanEnabled()){
				jumpToChannelScan();
			}
		}break;
		case R.id.menuitem_manual_scan:{
			UniLog.i(TAG,"User Choose Manual Channel Scan");
			if(core.isChannelScanEnabled()){
				jumpToManualChannelScan();
			}
		}break;
		case R.id.menuitem_auto_sleep_5: {
			// Engine failures while storing the sleep time are swallowed. The checked item is set
			// from the engine value the next time the menu is prepared.
			try{ BREngine.getInstance().setAutoShutdownTime(5); }catch(Exception e){ }}
			break;
		case R.id.menuitem_auto_sleep_10: {
			try{ BREngine.getInstance().setAutoShutdownTime(10); }catch(Exception e){ }}
			break;
		case R.id.menuitem_auto_sleep_30:{
			try{ BREngine.getInstance().setAutoShutdownTime(30); }catch(Exception e){ }}
			break;
		case R.id.menuitem_auto_sleep_60:{
			try{ BREngine.getInstance().setAutoShutdownTime(60); }catch(Exception e){ }}
			break;
		case R.id.menuitem_auto_sleep_never:{
			// 525600 is stored for the never option. onPrepareOptionsMenu shows it as never
			// because it is not one of the four listed minute values.
			try{ BREngine.getInstance().setAutoShutdownTime(525600); }catch(Exception e){ }}
			break;
		case R.id.menuitem_main_usb_mode:{
			// The current check state decides the direction: a checked item sends 0 to the engine
			// and unchecks itself, and an unchecked item sends 1 and checks itself.
			if(item.isChecked()){
				UniLog.i(TAG,"Device will be set USB MODE OFF" );
				BREngine.getInstance().setUsbMode(0);
				item.setChecked(false);
			}else{
				UniLog.i(TAG,"Device will be set USB MODE ON" );
				BREngine.getInstance().setUsbMode(1);
				item.setChecked(true);
			}
		}break;
		case R.id.menuitem_cas_status:{
			// Any open info dialog is dismissed before the requested page is shown, so only one
			// instance is visible. The four CAS info items below follow the same pattern.
			if(irdetoInfoDlg.isDlgShowing())
				irdetoInfoDlg.dissmissAboutDlg();
			irdetoInfoDlg.showDialog(IrdetoInfoItem.STATUS);
		}break;
		case R.id.menuitem_cas_emm:{
			if(irdetoInfoDlg.isDlgShowing())
				irdetoInfoDlg.dissmissAboutDlg();
			irdetoInfoDlg.showDialog(IrdetoInfoItem.EMM);
		}break;
		case R.id.menuitem_cas_ecm:{
			if(irdetoInfoDlg.isDlgShowing())
				irdetoInfoDlg.dissmissAboutDlg();
			irdetoInfoDlg.showDialog(IrdetoInfoItem.ECM);
		}break;
		case R.id.menuitem_cas_product_info:{
			if(irdetoInfoDlg.isDlgShowing())
				irdetoInfoDlg.dissmissAboutDlg();
			irdetoInfoDlg.showDialog(IrdetoInfoItem.PRODUCT_INFO);
		}break;
		case R.id.menuitem_cas_component_ver:{
			if(irdetoInfoDlg.isDlgShowing())
				irdetoInfoDlg.dissmissAboutDlg();
			irdetoInfoDlg.showDialog(IrdetoInfoItem.COMPONENT_VER);
		}break;
		case R.id.menuitem_main_show_signal_level:{
			// The toggle runs before saving, so the saved value is the new state. The item's check
			// mark is then read back from the player rather than simply inverted.
			corePlayer.toggleSignalLVDisplay();
			saveShowSignalLV();
			item.setChecked(corePlayer.isDisplayingSignalLVInfo());
		}break;
		
		case R.id.menuitem_mail_box:{
			// Pending messages are imported first, so the dialog also lists messages queued by
			// handler_PreEngineMsg that have not been imported yet.
			if(mailMsgMgr.isPendingMessageExists())
				mailMsgMgr.importPendingMessages();
			mailMsgMgr.displayMessageDialog();
		}break;
		case R.id.menuitem_clear_mail_box:{
			mailMsgMgr.clearAllItems();
		}break;
		
		case R.id.menuitem_about:
			if(aboutDlg.isDlgShowing())
				aboutDlg.dissmissAboutDlg();
			aboutDlg.showDialog();
			break;
			
		case R.id.menuitem_main_tune_test:
			core.retuneCurrentChannel();
			break;
			
		// The menu is invalidated so that onPrepareOptionsMenu moves the radio check and the strip
		// icon to the new orientation mode.
		case R.id.menuitem_screenmode_landscape:
			core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			invalidateOptionsMenu();
			break;
		case R.id.menuitem_screenmode_portrait:
			core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			invalidateOptionsMenu();
			break;
		case R.id.menuitem_screenmode_auto:
			core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			invalidateOptionsMenu();
			break;

		case R.id.menuitem_video_aspect_ratio:{
			// Each tap advances the aspect ratio one step in the cycle source, 4:3, 16:9, then
			// source again. Any value other than source or 4:3 falls through to source.
			if(corePlayer.getVideoAspectRatio() == VideoAspectRatio.VAS_SOURCE){
				corePlayer.setVideoAspectRatio(VideoAspectRatio.VAS_4_3);
				item.setIcon(R.drawable.icon_ratio_43);
			}else if(corePlayer.getVideoAspectRatio() == VideoAspectRatio.VAS_4_3){
				corePlayer.setVideoAspectRatio(VideoAspectRatio.VAS_16_9);
				item.setIcon(R.drawable.icon_ratio_169);
			}else{
				corePlayer.setVideoAspectRatio(VideoAspectRatio.VAS_SOURCE);
				item.setIcon(R.drawable.icon_ratio_auto);
			}
		}break;
		
		case R.id.menuitem_video_zoom:{
			// Flips the zoom flag and sets the icon to match. onPrepareOptionsMenu derives the
			// same icon from isVideoZoom().
			if( corePlayer.isVideoZoom()==false ){
				corePlayer.setVideoZoom(true);
				item.setIcon(R.drawable.icon_zoom_on);
			}else{
				corePlayer.setVideoZoom(false);
				item.setIcon(R.drawable.icon_zoom_off);
			}
		}break;
		
		// Only unhandled items reach the superclass. Every handled case returns true.
		default:
			UniLog.w(TAG,"menuitem selected with default");
			boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
			UniLog.FUNCTION_RETURN(TAG,onOptionsItemSelected);
			return onOptionsItemSelected;
		}
		UniLog.FUNCTION_RETURN(TAG,true);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		UniLog.FUNCTION_START(TAG);
		super.onActivityResult(requestCode, resultCode, intent);
		// Assumes a RESULT_OK reply always carries an extras bundle with an int "data". A value of
		// 1 marks a new channel list, so the filter is re-applied and the saved current channel is
		// cleared before the channel info is flagged as updated.
		if(resultCode==Activity.RESULT_OK){
			if(intent.getExtras().getInt("data")==1){
				UniLog.i(TAG,"Brand new channel list detected by Channel Scan.");
				PolsatChannelFilter.getInstance().applyScanToFilterQuality(this);
				core.cleanupCurrentChannelSaving();
				core.setChannelInfoUpdatedOn();
			}
			// The flag is cleared only when the scan produced a new list and the engine now has a
			// playable channel. Example: the scan returns OK with data 0, so the flag becomes true
			// and onResume will not reopen the scan.
			if(core.engineHasValidChannelToPlay() && intent.getExtras().getInt("data")==1){
				channelScanCanceled = false;
			}else{
				channelScanCanceled = true;
			}
		}else{
			// Any non-OK result, such as the user backing out of the scan dialogs, also blocks
			// onResume from relaunching the scan.
			channelScanCanceled = true;
		}
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	protected void onPause() {
		UniLog.FUNCTION_START(TAG);
		super.onPause();
		core.onPause();	//	run placed at the beginning
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	protected void onStop() {
		UniLog.FUNCTION_START(TAG);
		// Both monitors may be null, either because onStart skipped them for DVBT_FILE or because
		// onStart has not run yet.
		if(signal!=null){//	Destroying signal status information
			signal.destroySignalStatus();
		}
		
		if(battery!=null)//	Destroying battery information
			battery.destroyBatteryLevelStatus();
		super.onStop();
		core.onStop();	//	run placed at the end

		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onDestroy() {
		UniLog.FUNCTION_START(TAG);
		// Open dialogs are dismissed while the activity window still exists, before the activity
		// is torn down.
		if(aboutDlg.isDlgShowing()){//	Destroying about dialog
			aboutDlg.dissmissAboutDlg();
		}
		if(irdetoInfoDlg.isDlgShowing()){//	Destroying irdeto info dialog
			irdetoInfoDlg.dissmissAboutDlg();
		}
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		//	Destroying peripheral disconnection handler
		DeviceDetachHandler.unregisterDisconnectionHandler();
		//	Destroying UMTManager
		UMTManager.finalInstance();
		
		super.onDestroy();
		core.onDestroy();	//	run placed at the end
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		UniLog.FUNCTION_START(TAG);
		// The core gets the first chance at each key. The superclass sees the key only when the
		// core returns false.
		boolean res=core.onKeyDown(keyCode, event);
		if(!res){
			res=super.onKeyDown(keyCode, event);
		}
		UniLog.FUNCTION_RETURN(TAG,res);
		return res;
	}

	/**
	 * @param msg 検知したCASエラーのESA key とtime を含む文字列("エラーコード ディスプレイタイミング")
	 */
	private void diplayCasVideoStopMsgDlg(String msg){

		// Only the first space-separated token is passed to CASErrorMessage. For example, a msg of
		// "A B" looks up "A", and a null or empty msg looks up "".
		String errCode;
		if( msg==null || msg.equals("") )
			errCode="";
		else
			errCode=msg.split(" ")[0];

		CASErrorMessage casMsg = CASErrorMessage.getInstance();
		String title = casMsg.getCasErrorTitle(errCode);
		String message = casMsg.getCasErrorMessage(errCode);

		try{
			// The dialog is built once and then reused. Later error messages update only the title
			// and text, so repeated errors never stack dialogs.
			if(dlg_casVideoStopMsg == null){
				AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(this);
				dlgBuilder.setTitle(title);
				dlgBuilder.setMessage(message);
				dlgBuilder.setPositiveButton(R.string.cas_video_stop_ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearCasVideoStopMsgDlg();
						
						if(useDummyCasErrMsg)
							core.postNextDummyCasErrMsgGen();
					}
				});
				dlgBuilder.setOnKeyListener( new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						UniLog.FUNCTION_CALL(TAG,"dlg_casVideoStopMsg.onKey",dialog,keyCode,event);
						boolean res=false;
						// Back is always consumed, so outside dummy mode it does nothing. The
						// dialog then closes only through OK, message 1010, or the signal check
						// finding that the CAS error has ended.
						if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
							if(useDummyCasErrMsg){
								clearCasVideoStopMsgDlg();
								core.stopDummyCasErrMsgGen();
							}
							res=true;	//	処理済み
						}
						return res;
					}
				});
				dlg_casVideoStopMsg = dlgBuilder.create();
				dlg_casVideoStopMsg.setCanceledOnTouchOutside(false);
			}else{
				dlg_casVideoStopMsg.setTitle(title);
				dlg_casVideoStopMsg.setMessage(message);
			}
			// While the weak-signal notice is shown, the dialog is updated but kept hidden.
			// handler_CasSignalCheck shows it again when the signal recovers.
			if( (!underCasWeakSignal) && (!dlg_casVideoStopMsg.isShowing()) )
				dlg_casVideoStopMsg.show();
			
		}catch(Exception e){
			// Any failure while building or showing drops the reference, so the next error message
			// rebuilds the dialog from scratch.
			dlg_casVideoStopMsg = null;
		}
	}
	/**
	 * Dismisses the dialog and drops it, so restoreCasVideoStopMsgDlg does nothing afterwards, and
	 * the next error builds a fresh dialog.
	 */
	private void clearCasVideoStopMsgDlg(){
		if(dlg_casVideoStopMsg!=null){
			if(dlg_casVideoStopMsg.isShowing())
				dlg_casVideoStopMsg.dismiss();
			dlg_casVideoStopMsg = null;
		}
	}
	/**
	 * Hides the dialog but keeps the object, so restoreCasVideoStopMsgDlg can show the same dialog
	 * again.
	 */
	private void hideCasVideoStopMsgDlg(){
		if(dlg_casVideoStopMsg != null && dlg_casVideoStopMsg.isShowing())
			dlg_casVideoStopMsg.hide();
	}
	/**
	 * This method don't check previous status of "..Should not restore when it has not been shown" and "it has been shown already"
	 */
	private void restoreCasVideoStopMsgDlg(){
		// Called only by handler_CasSignalCheck when the weak-signal state ends.
		if(dlg_casVideoStopMsg != null)
			// notice that it don't check status for "show()"
			dlg_casVideoStopMsg.show();
	}
	
	private void diplayCasTextMsgDlg(String msg){
		try{
			// Any earlier text dialog is dismissed first, so a new text message replaces the old
			// one instead of stacking on top.
			clearCasTextMsgDlg();
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(this);
			dlgBuilder.setTitle(R.string.caption_text_message);
			dlgBuilder.setMessage(msg);
			dlgBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearCasTextMsgDlg();
				}
			});
			dlgBuilder.setOnKeyListener( new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					UniLog.FUNCTION_CALL(TAG,"dlg_casTextMsg.onKey",dialog,keyCode,event);
					// Back is swallowed, so the text dialog can be closed only with its confirm
					// button or by the next text message.
					if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
						return true;	//	処理済み
					}
					return false;
				}
			});
			dlg_casTextMsg = dlgBuilder.create();
			dlg_casTextMsg.setCanceledOnTouchOutside(false);
			dlg_casTextMsg.show();
		}catch(Exception e){
			dlg_casTextMsg = null;
		}
	}
	private void clearCasTextMsgDlg(){
		if(dlg_casTextMsg!=null){
			if(dlg_casTextMsg.isShowing())
				dlg_casTextMsg.dismiss();
			dlg_casTextMsg = null;
		}
	}
	/**
	 * Only a signal strength of exactly 0 counts as weak.
	 */
	private boolean isWeakSignalForCas(){
		int signalLevel = BREngine.getInstance().getSignalStrength();
		if( signalLevel == 0 )	return true;
		return false;
	}
	/**
	 * A reading counts as good only when it is strictly above 40: 41 qualifies and 40 does not.
	 * Readings from 1 to 40 are neither weak nor good, so they never start a state change in the
	 * check handler.
	 */
	private boolean isGoodSignalForCas(){
		int signalLevel = BREngine.getInstance().getSignalStrength();
		if( 40 < signalLevel ) return true;
		return false;
	}
	
	/**
	 * commit() writes the preference synchronously, so the saved value holds as soon as the menu
	 * handler returns.
	 */
	private void saveShowSignalLV(){
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_SIGNAL_LEVEL_DISP, corePlayer.isDisplayingSignalLVInfo() );
		editor.commit();
	}
	private boolean loadShowSignalLV(){
		return prefs.getBoolean(KEY_SIGNAL_LEVEL_DISP, false);
	}

	//
	//	<<ANONYMOUS>>
	//
	
	/**
	 * 録画停止確認Dialogのイベントリスナ
	 */
	private AcquireQuery onQueryStopRecord =new AcquireQuery() {
		
		@Override
		public int onQuery(final OnResultListener resListener) {
			// Returns -1 without a dialog when no listener is given, and 0 once the dialog is
			// shown. The decision arrives later through the listener: 20 for OK, 21 for cancel or
			// Back.
			int res=-1;
			UniLog.FUNCTION_START(TAG,"onQueryStopRecord.onQuery",resListener);
			
			if(resListener==null){
				UniLog.e(TAG,"onResult listener must be presented.");
			}else{
				res=0;
				AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
				
				dlgBuilder.setTitle(R.string.stop_record_title);
				dlgBuilder.setMessage(R.string.stop_record_message);
				dlgBuilder.setPositiveButton(R.string.stop_record_ok_btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UniLog.FUNCTION_CALL(TAG,"onQueryStopRecord.onClick - OK",dialog,which);
						// The dialog's own buttons close it, so only the result code is passed on
						// here.
						resListener.onResult(20);
					}
				});
				dlgBuilder.setNegativeButton(R.string.stop_record_cancel_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UniLog.FUNCTION_CALL(TAG,"onQueryStopRecord.onClick - CANCEL",dialog,which);
						resListener.onResult(21);
					}
				});
				dlgBuilder.setOnKeyListener( new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						UniLog.FUNCTION_CALL(TAG,"onQueryStopRecord.onKey",dialog,keyCode,event);
						boolean res=false;
						// Returning true blocks the default Back handling, so the dialog is
						// dismissed explicitly after reporting 21 as a cancel.
						if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
							UniLog.i(TAG,"onQueryStopRecord.onKey - BACK");
							resListener.onResult(21);
							dialog.dismiss();
							res=true;	//	処理済み
						}
						return res;
					}
				});
				AlertDialog dlg = dlgBuilder.show();
				dlg.setCanceledOnTouchOutside(false);
				UniLog.FUNCTION_RETURN(TAG,"onQueryStopRecord");
			}
			return res;
		}
	};

	private OnResultListener onResultChannelScanStart = new OnResultListener() {
		
		@Override
		public void onResult(int resCode) {
			UniLog.FUNCTION_CALL(TAG,"onResultChannelScanStart %d",resCode);
			if(resCode==20){
				core.stopRecord();
				jumpToChannelScan();
			}
		}
	};
	
	private OnResultListener onResultChannelEditStart = new OnResultListener() {
		@Override
		public void onResult(int resCode) {
			UniLog.FUNCTION_CALL(TAG,"onResultEditChannelStart %d",resCode);
			if(resCode==20){
				core.stopRecord();
				core.beginChannelEditMode();
			}
		}
	};

	
	/**
	 * The core calls this to have onPrepareOptionsMenu run again with its current state.
	 */
	private NotifyEvent onNeedMenuChange = new NotifyEvent(){
		@Override
		public Object onEvent(Object eventObject) {
			invalidateOptionsMenu();
			return null;
		}
	};
	
	/**
	 * The record notices below all share one pattern: a one-button dialog with no click action
	 * that cannot be closed by touching outside it.
	 */
	private NotifyEvent onNotifyRecordFailedTooShort= new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onNotifyRecordFailedTooShort",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
			
			dlgBuilder.setTitle(R.string.fail_record_too_short_title);
			dlgBuilder.setMessage(R.string.fail_record_too_short_message);
			dlgBuilder.setPositiveButton(R.string.fail_record_too_short_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
		
			UniLog.FUNCTION_RETURN(TAG,"onNotifyRecordFailedTooShort");
			return null;
		}
	};
	
	private NotifyEvent onNotifyRecordStoppedWeakSignal = new NotifyEvent(){

		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onNotifyRecordStoppedWeakSignal",eventObject);
			String msg;
			// A null event falls back to the message without a duration. Otherwise the event must
			// be a Long, formatted by EtcUtil.getDurationHMSString.
			if( eventObject == null ){
				UniLog.w(TAG,"onNotifyRecordStoppedWeakSignal - recordDuration is null");
				msg = getString(R.string.stop_record_weak_signal_message_noarg);
			}else{
				msg = getString(R.string.stop_record_weak_signal_message,EtcUtil.getDurationHMSString(((Long)eventObject).longValue()) );
			}
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this);
			
			dlgBuilder.setTitle(R.string.stop_record_weak_signal_title);
			dlgBuilder.setMessage(msg);
			dlgBuilder.setPositiveButton(R.string.stop_record_weak_signal_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
			
			UniLog.FUNCTION_RETURN(TAG,"onNotifyRecordStoppedWeakSignal");
			return null;
		}
		
	};
	
	private NotifyEvent onNotifyRecordFailedWeakSignalTooShort = new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onNotifyRecordFailedWeakSignalTooShort",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
			
			dlgBuilder.setTitle(R.string.fail_record_weak_signal_too_short_title);
			dlgBuilder.setMessage(R.string.fail_record_weak_signal_too_short_message);
			dlgBuilder.setPositiveButton(R.string.fail_record_weak_signal_too_short_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
		
			UniLog.FUNCTION_RETURN(TAG,"onNotifyRecordFailedWeakSignalTooShort");
			return null;
		}
	};
	
	private NotifyEvent onNotifyRecordStoppedOutOfStorage= new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onNotifyRecordStoppedOutOfStorage",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
			
			dlgBuilder.setTitle(R.string.stop_record_outof_storage_title);
			dlgBuilder.setMessage(R.string.stop_record_outof_storage_message);
			dlgBuilder.setPositiveButton(R.string.stop_record_outof_storage_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
		
			UniLog.FUNCTION_RETURN(TAG,"onNotifyRecordStoppedOutOfStorage");
			return null;
		}
	};
	
	private NotifyEvent onNotifyRecordFailedOutOfStorageTooShort= new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onNotifyRecordFailedOutOfStorageTooShort",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
			
			dlgBuilder.setTitle(R.string.fail_record_outof_storage_too_short_title);
			dlgBuilder.setMessage(R.string.fail_record_outof_storage_too_short_message);
			dlgBuilder.setPositiveButton(R.string.fail_record_outof_storage_too_short_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
		
			UniLog.FUNCTION_RETURN(TAG,"onNotifyRecordFailedOutOfStorageTooShort");
			return null;
		}
	};
	
	private NotifyEvent onNotifyRecordFailedOutOfStorage= new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onNotifyRecordFailedOutOfStorage",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
			
			dlgBuilder.setTitle(R.string.fail_record_outof_storage_title);
			dlgBuilder.setMessage(R.string.fail_record_outof_storage_message);
			dlgBuilder.setPositiveButton(R.string.fail_record_outof_storage_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
		
			UniLog.FUNCTION_RETURN(TAG,"onNotifyRecordFailedOutOfStorage");
			return null;
		}
	};
	/**
	 * 終了確認Dialogのイベント受付
	 */
	private AcquireQuery onQueryAppExit = new AcquireQuery() {
		
		@Override
		public int onQuery(final OnResultListener resListener) {
		//	Shows up exit confirmation
			UniLog.FUNCTION_START(TAG,"onQueryAppExit",resListener);
			// Follows the same contract as onQueryStopRecord: -1 for no listener, 0 once shown.
			// The listener then receives 10 for OK, and 11 for cancel or Back.
			int res=-1;
			if(resListener==null){
				UniLog.e(TAG,"onQueryAppExit - onResult listener must be presented.");
			}else{
				res=0;
				AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this); 
		
				dlgBuilder.setTitle(R.string.application_exit_title);
				dlgBuilder.setMessage(R.string.application_exit_message);
				dlgBuilder.setPositiveButton(R.string.application_exit_ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UniLog.i(TAG,"onQueryAppExit Dialog - OK clicked");
						resListener.onResult(10);
					}
				});
				dlgBuilder.setNegativeButton(R.string.application_exit_cancel_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UniLog.i(TAG,"onQueryAppExit Dialog - cancel clicked");
						resListener.onResult(11);
					}
				});
				dlgBuilder.setOnKeyListener( new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						UniLog.FUNCTION_CALL(TAG,"onQueryAppExit.onKey",dialog,keyCode,event);
						boolean res=false;
						if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
							UniLog.i(TAG,"onQueryAppExit.onKey - BACK");
							resListener.onResult(11);
							dialog.dismiss();
							res=true;	//	処理済み
						}
						return res;
					}
				});
				AlertDialog dlg = dlgBuilder.show();
				dlg.setCanceledOnTouchOutside(false);
				UniLog.FUNCTION_RETURN(TAG,"onQueryAppExit");
			}
			return res;
		}
	};
	
	private NotifyEvent onRecordStoppedFilesizeOverrun = new NotifyEvent(){
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onRecordStoppedFilesizeOverrun",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this);
			
			dlgBuilder.setTitle(R.string.stop_record_filesize_overrun_title);
			dlgBuilder.setMessage(R.string.stop_record_filesize_overrun_message);
			dlgBuilder.setPositiveButton(R.string.stop_record_filesize_overrun_ok_btn,null);
			dlgBuilder.show().setCanceledOnTouchOutside(false);
			
			UniLog.FUNCTION_RETURN(TAG,"onRecordStoppedFilesizeOverrun");
			return null;
		}
		
	};
	
	/**
	 * The only way to close this notice is the confirm button, which retunes the current channel.
	 */
	private NotifyEvent onPSIUpdated = new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			UniLog.FUNCTION_START(TAG,"onPSIUpdate",eventObject);
			
			AlertDialog.Builder dlgBuilder= new AlertDialog.Builder(MainScreenActivity.this);
			
			dlgBuilder.setTitle(R.string.caption_notice);
			dlgBuilder.setMessage(R.string.message_psi_updated);
			dlgBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UniLog.i(TAG,"onPSIUpdate Dialog - ok clicked");
					core.retuneCurrentChannel();
				}
			});
			dlgBuilder.setOnKeyListener( new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					UniLog.FUNCTION_CALL(TAG,"onPSIUpdate.onKey",dialog,keyCode,event);
					boolean res=false;
					// Unlike the other dialogs, this one ignores the key action, so both the press
					// and the release of Back are swallowed.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						UniLog.i(TAG,"onPSIUpdate.onKey - BACK.. ignore it");
						res=true;	//	処理済み
					}
					return res;
				}
			});
			AlertDialog dlg = dlgBuilder.show();
			dlg.setCanceledOnTouchOutside(false);
			UniLog.FUNCTION_RETURN(TAG,"onPSIUpdate");
			return null;
		}
	};


	/**
	 * Returns true only for codes it fully handles. Codes 1010 and 1011 return false after local
	 * handling, and any code not listed is left to the core untouched.
	 */
	private MessageHandler handler_PreEngineMsg = new MessageHandler() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean consumed=false;
			switch(msg.what){
			// Consumed with no action, so the core never acts on this code.
			case 1009:
				consumed=true;
				break;
			// Dismisses and drops the CAS error dialog. The message is not consumed, so the core
			// still receives it.
			case 1010:
				clearCasVideoStopMsgDlg();
				break;
			// In dummy mode the engine parameter is ignored and replaced by a dummy code. Each
			// arrival restarts the one-second signal check.
			case 1011:
				if(!useDummyCasErrMsg)
					diplayCasVideoStopMsgDlg( BREngine.getInstance().paramToString(msg.arg2) );
				else
					diplayCasVideoStopMsgDlg( CASErrorMessage.getInstance().getDummyErrorCode() );
				postNextCasSignalCheckPeriod();
				break;
			// Codes 1012 and 2903 both queue a mail message with arg1 and the parameter string.
			// They differ only in the final flag, which is false here and true for 2903.
			case 1012:
				mailMsgMgr.pushNewPendingMessage(msg.arg1, BREngine.getInstance().paramToString(msg.arg2), false);
				consumed=true;
				break;
			case 1013:
				diplayCasTextMsgDlg(BREngine.getInstance().paramToString(msg.arg2));
				consumed=true;
				break;
			// Both codes go to the popup manager. For example, arg1 = 0x00030005 gives a repeat
			// count of 3 and a delay of 5 seconds.
			case 2900:
			case 2901:
				//	upper 16 bits: repeat count, lower 16 bits: delay seconds
				privateMsgMgr.notifyNewPrivatePopupMessage(
						(msg.arg1 & ~0xffff) >> 16,
						(msg.arg1 & 0xffff),
						BREngine.getInstance().paramToString(msg.arg2));
				consumed=true;
				break;
			case 2903:
				mailMsgMgr.pushNewPendingMessage(msg.arg1, BREngine.getInstance().paramToString(msg.arg2), true);
				consumed=true;
				break;
			}
			return consumed;
		}
	};

	/**
	 * The event object must be a Channel. Its key's tune string is recorded as a UMT channel-load
	 * event.
	 */
	private NotifyEvent onChannelLoad = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object eventObject) {
			UMTManager.saveChannelLoadEvent(((Channel)eventObject).getKey().toTuneString());
			return null;
		}
	};
	
	/**
	 * The event object must be a Boolean: true records a full-screen event, false a normal-screen
	 * event.
	 */
	private NotifyEvent onFullScreenToggle = new NotifyEvent() {
		@Override
		public Object onEvent(Object eventObject) {
			if(((Boolean)eventObject).booleanValue() == true)
				UMTManager.saveScreenFullEvent();
			else
				UMTManager.saveScreenNormalEvent();
			return null;
		}
	};
	
	/**
	 * Created as an activity field, so it runs on the looper of the thread that builds the
	 * activity. Each tick either ends the loop or posts the next one.
	 */
	private Handler handler_CasSignalCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// When the CAS error is over, all weak-signal state is reset, the dialog and notice
			// are cleared, and no next tick is posted, which stops the loop.
			if( ! core.isDuringCasError() ){
				underCasWeakSignal = false;
				casSignalStateChangedAt = 0;
				clearCasVideoStopMsgDlg();
				playerFrag.clearPlayingWeakSignalNotification();
				
			}else{
				// A state change happens on the first tick where its condition holds and more than
				// 5000 ms have passed since casSignalStateChangedAt was stamped. Example: a weak
				// reading at time T stamps T; checks at T+1000 to T+5000 fail, and the tick at
				// about T+6000 switches to the notice.
				if( ! underCasWeakSignal ){
					if( isWeakSignalForCas() ){
						long now = System.currentTimeMillis();
						if( casSignalStateChangedAt==0 ) casSignalStateChangedAt=now;
						if( casSignalStateChangedAt + 5*1000 < now ){
							underCasWeakSignal = true;
							casSignalStateChangedAt = 0;
							
							hideCasVideoStopMsgDlg();
							playerFrag.showPlayingWeakSignalNotification();
						}
					}
				}else{
					// The reverse change needs a reading above 40 and passes the same 5000 ms
					// test. It then shows the kept dialog again and clears the notice.
					if( isGoodSignalForCas() ){
						
						long now = System.currentTimeMillis();
						if( casSignalStateChangedAt==0 ) casSignalStateChangedAt=now;
						if( casSignalStateChangedAt + 5*1000 < now ){
							underCasWeakSignal = false;
							casSignalStateChangedAt = 0;
							
							restoreCasVideoStopMsgDlg();
							playerFrag.clearPlayingWeakSignalNotification();
						}
					}
				}
				// The loop keeps ticking once per second for as long as the core reports a CAS
				// error.
				postNextCasSignalCheckPeriod();
			}
		}
	};
	
	/**
	 * Any pending tick is removed before posting, so at most one check is ever queued. Repeated
	 * 1011 messages restart the one-second delay instead of adding extra ticks.
	 */
	public void postNextCasSignalCheckPeriod(){
		handler_CasSignalCheck.removeMessages(0);
		handler_CasSignalCheck.sendEmptyMessageDelayed(0, 1000);
	}
	
}
