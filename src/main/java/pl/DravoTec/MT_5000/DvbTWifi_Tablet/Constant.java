/*
 * Holds the app's settings and builds engine configuration from one mutable field, unitType, which
 * selects the receiver kind. loadFlagFromFile sets several static flags from marker files in a
 * fixed sdcard directory and may switch unitType to file mode. Every getter below switches on
 * unitType at call time, so calling loadFlagFromFile after them can change what they return. The
 * init, connect and scan getters return "key=value; " strings for the engine. getEngineScanString
 * draws on the frequency-info helpers and on getDebugFileLocation.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;

import com.fenlavo.brengine.BREngine;

import java.io.File;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.CountryFrequencyInfo;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan.ManualScanFrequencyInfo;

/**
 * Constants
 */
public final class Constant {

	/**
	 * Every switch below treats the six DVBT_* constants as DVB-T and the three ONESEG_* constants
	 * as the Japanese one-segment standard, so a new constant must be added to each switch or it
	 * reaches the throwing default.
	 */
	public enum UNIT_TYPE {
		DVBT_FILE,
		DVBT_WIFI_PORT8081,
		DVBT_WIFI_PORT9931,
		DVBT_WIFI_PORT9961,
		DVBT_WIFI_PORT9971_POLSAT,
		DVBT_USB_SIANO,
		ONESEG_JPN_FILE,
		ONESEG_JPN_USB_DONGLE,
		ONESEG_WIFI_PORT8083
	};
	
	/**
	 * The default is the port-9971 Wi-Fi receiver; loadFlagFromFile can only replace it with
	 * DVBT_FILE and never sets any other value.
	 */
	public static UNIT_TYPE unitType = UNIT_TYPE.DVBT_WIFI_PORT9971_POLSAT;
	public static final int firmwareBattDecValue = 0;
	/**
	 * loadFlagFromFile overwrites this and the other non-final log, pairing, SSID, splash and
	 * mail-menu flags, so their initializers hold only until it runs; hideIrdetoInfoMenu is not
	 * among the flags it writes.
	 */
	public static boolean useDuplicateChannel = false;
	public static final int channelDupeCount = 1;
	/**
	 * Each marker path is this prefix plus a bare file name, so the trailing slash is required.
	 */
	public static final String tivizenExtConfigPath = "/mnt/sdcard/tivizenExtConfig/";
	public static boolean useTraceLog = false;
	public static boolean useInfoLog = false;
	public static boolean useWarnLog = false;
	public static boolean useErrorLog = false;
	public static boolean hideIrdetoInfoMenu = true;
	/**
	 * Both timeouts are in milliseconds: 30000 ms is 30 s for the Wi-Fi connection and 20000 ms is
	 * 20 s for a tune.
	 */
	public static final int wifiConnectionTimeoutMilli = 30000;
	public static final int tuneTimeoutMilli = 20000;
	public static final int channelRetrievingAtOnce = 50;
	public static final int epgRetrievingAtOnce = 50;
	public static final int epgUpdateCheckInterval = 10000;
	/**
	 * 60*1000 = 60000 ms, one minute, six times the 10000 ms EPG update check interval above.
	 */
	public static final int engineEITUpdateCheckInterval = 60*1000;
	public static final String LogTAG = "PolsatDVBT";
	public static final int lowBattDecValue = 0;
	public static final boolean disableScanDuringTune = false;
	public static final boolean manualySSIDselect = true;
	public static final boolean ignoreExtConfigForIrdetoMenu = true;
	public static boolean clearPairingInfo = false;
	public static boolean dropAllSSID = false;
	public static final boolean skipFirmwareCheck = false;
	public static boolean pauseOnSplash = false;
	public static boolean useClearCasMailMenu = false;
	public static final boolean supportVHFScan = true;
	
	public enum SCAN_MODE {
		UHF_ONLY,
		VHF_AND_UHF_BOTH
	}

	/**
	 * With no flag file, logs go under the app's private files dir, e.g. <filesDir>/UMTLog. With
	 * the flag file present, they go to a fixed sdcard path.
	 */
	public static String getUmtStorePath(Context context)
	{
		// Only the presence of this file under tivizenExtConfigPath is checked, never its
		// contents.
		final String fileFlagExtSdOn = "icube_fenlavo_t1honeycomb_tivizen_save_umt_on_sdcard";
	
		String UMTLogDir;
		if( !EtcUtil.isFileExist(tivizenExtConfigPath + fileFlagExtSdOn) )
			UMTLogDir = context.getFilesDir().getAbsolutePath() + File.separator + "UMTLog";
		else
			UMTLogDir = "/mnt/sdcard/UMTLog";
	
		// Only the path string is built; nothing here creates the directory.
		return UMTLogDir;
	}
	
	public static final long airTimeShiftMilli = 0;
	public static final boolean displayDetectedAirTime = false;
	public static final boolean useFakePopupMessage = false;
	
	/**
	 * Each call re-reads every marker file, so a deleted marker turns its flag back off. unitType
	 * is the exception: it is only ever switched to DVBT_FILE, so deleting that marker does not
	 * restore the earlier type.
	 */
	public static final void loadFlagFromFile()
	{
		// Each flag is enabled by the presence of its marker file in the ext config directory
		
		//loading channel duplication flag
		useDuplicateChannel = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_channel_dupe_enable");
		
		//Trace loging flag
		useTraceLog = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_log_trace_enable");

		//Info loging flag
		useInfoLog = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_log_info_enable");
		
		//Warning loging flag 
		useWarnLog = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_log_warn_enable");
		
		//Error loging flag
		useErrorLog = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_log_error_enable");

		//File mode
		if( EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_file_mode_enable") )
		{
			Constant.unitType = Constant.UNIT_TYPE.DVBT_FILE;
		}
		
		clearPairingInfo = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_clear_pairing_info");
		
		dropAllSSID = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_drop_all_ssid");
		
		pauseOnSplash = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_pause_on_splash");
		
		useClearCasMailMenu = EtcUtil.isFileExist(tivizenExtConfigPath + "icube_fenlavo_t1honeycomb_tivizen_use_clear_cas_mail_menu");
		
		return;
	}

	/**
	 * Types of the same standard get the same name: all six DVB-T types map to one file and all
	 * three one-seg types to another.
	 */
	public static final String getStorageFilename() throws Exception
	{
		String name;
		switch (Constant.unitType)
		{
			case DVBT_FILE:
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
			case DVBT_WIFI_PORT9971_POLSAT:
			case DVBT_USB_SIANO:
				name = "chinfo_DVBT.dat";
				break;
				
			case ONESEG_JPN_FILE:
			case ONESEG_JPN_USB_DONGLE:
			case ONESEG_WIFI_PORT8083:
				name = "chinfo_onesegJPN.dat";
				break;
				
			// Reached only if UNIT_TYPE gains a constant not listed here; the other getters follow
			// the same pattern.
			default:
				throw new Exception("Unknwon Unit Type");
		}
		
		return name;
	}
	
	/**
	 * Returns a ready-to-join fragment rather than a bare path, ending in "; " so it can be
	 * concatenated straight into a scan string. DVBT_FILE adds "multi=1; " after its path.
	 */
	public static final String getDebugFileLocation() throws Exception {
		String filename;
		switch (Constant.unitType)	{
		case DVBT_FILE:
			filename = "file=/sdcard/dvbt; multi=1; ";
			break;
			
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_WIFI_PORT9971_POLSAT:
		case DVBT_USB_SIANO:
			filename = "file=/sdcard/dvbt.ts; ";
			break;
			
		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			filename = "file=/sdcard/oneseg.ts; ";
			break;
			
		default:
			throw new Exception("Unknwon Unit Type");
		}
		
		return filename;
	}

	/**
	 * brengine initialize parameter
	 * @return string of the parameter
	 * @throws Exception
	 */
	public static final String getEngineInitString() throws Exception
	{
		// Each branch appends the same storage/standard/demuxer/decoder group for its standard,
		// then its receiver and recording keys. The port-9971 type differs from the other Wi-Fi
		// DVB-T types only in supportrecording=0 instead of 1.
		String res = "";
		switch (Constant.unitType)
		{
			case DVBT_FILE:
				res += "storage=file; " + "standard=dvb-t; "+ "demuxer=dvb-t; " + "decoder=mgffmpeg-android; ";
				res += "receiver=file; " + "supportrecording=0; ";
				break;
				
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
				res += "storage=file; " + "standard=dvb-t; "+ "demuxer=dvb-t; " + "decoder=mgffmpeg-android; ";
				res += "receiver=tivizen; " + "supportrecording=1; ";
				break;
				
			case DVBT_WIFI_PORT9971_POLSAT:
				res += "storage=file; " + "standard=dvb-t; "+ "demuxer=dvb-t; " + "decoder=mgffmpeg-android; ";
				res += "receiver=tivizen; " + "supportrecording=0; ";
				break;
				
			case DVBT_USB_SIANO:
				res += "storage=file; " + "standard=dvb-t; "+ "demuxer=dvb-t; " + "decoder=mgffmpeg-android; ";
				res += "receiver=android-usb-siano; " + "supportrecording=1; ";
				break;
				
			case ONESEG_JPN_FILE:
				res += "storage=file; " + "standard=oneseg-japan; "+ "demuxer=tpplayer-oneseg-android; " + "decoder=tpplayer-oneseg-android; ";
				res += "receiver=file; " + "captiondecoder=oneseg-japan-android; "+ "supportrecording=1; ";
				break;
				
			case ONESEG_JPN_USB_DONGLE:
				res += "storage=file; " + "standard=oneseg-japan; "+ "demuxer=tpplayer-oneseg-android; " + "decoder=tpplayer-oneseg-android; ";
				res += "receiver=android-usb; " + "captiondecoder=oneseg-japan-android; "+ "supportrecording=1; ";
				break;
				
			// Unlike the other two one-seg types, this branch sets no supportrecording key at all.
			case ONESEG_WIFI_PORT8083:
				res += "storage=file; " + "standard=oneseg-japan; "+ "demuxer=tpplayer-oneseg-android; " + "decoder=tpplayer-oneseg-android; ";
				res += "receiver=tivizen; " + "captiondecoder=oneseg-japan-android; ";
				break;
				
			default:
				throw new Exception("Unknwon Unit Type");
		}
		
		return res;
	}
	
	/**
	 * brengine Connect parameter
	 * @return string of the parameter
	 * @throws Exception
	 */
	public static final String getEngineConnectString(int microcode_resid) throws Exception
	{
		// microcode_resid matters only for the two USB types, where -1 leaves out the
		// microcodeResId key. For example, DVBT_USB_SIANO with 5 yields "standard=dvb-t;
		// microcodeResId=5; ". Both file types return an empty string.
		String res = "";
		switch (Constant.unitType)
		{
			case DVBT_FILE:
				res += "";
				break;
				
			case DVBT_WIFI_PORT8081:
				res += "standard=dvb-t; ";
				res += "clientId=TVNBWEBAPPCLIENT; "+ "deviceUrl=http://192.168.16.30:8081/tvnb; ";
				break;
				
			case DVBT_WIFI_PORT9931:
				res += "standard=dvb-t; ";
				res += "clientId=TVNBWEBAPPCLIENT; "+ "deviceUrl=http://192.168.16.30:9931/tvnb; ";
				break;
				
			case DVBT_WIFI_PORT9961:
				res += "standard=dvb-t; ";
				res += "clientId=TVNBWEBAPPCLIENT; "+ "deviceUrl=http://192.168.16.30:9961/tvnb; ";
				break;
				
			// Unlike the other Wi-Fi DVB-T types, this one sends no clientId.
			case DVBT_WIFI_PORT9971_POLSAT:
				res += "standard=dvb-t; ";
				res += "deviceUrl=http://192.168.16.30:9971/tvnb; ";
				break;
				
			case DVBT_USB_SIANO:
				res += "standard=dvb-t; ";
				if (microcode_resid != -1) {
					res += "microcodeResId=" + microcode_resid + "; ";
				}
				break;
				
			case ONESEG_JPN_FILE:
				res += "";
				break;
				
			case ONESEG_JPN_USB_DONGLE:
				res += "standard=oneseg-japan; ";
				if (microcode_resid != -1) {
					res += "microcodeResId=" + microcode_resid + "; ";
				}
				break;
				
			case ONESEG_WIFI_PORT8083:
				res += "standard=oneseg-japan; "; 
				res += "clientId=TVNBWEBAPPCLIENT; "+ "deviceUrl=http://203.0.113.10:8083/1seg/1seg.cgi";
				break;
				
			default:
				throw new Exception("Unknwon Unit Type");
		}
		
		return res;
	}

	/**
	 * brengine Scan parameter
	 */
	public static final String getEngineScanString(boolean manual, boolean clearStoredChannelInfo, int pram) throws Exception {
		// manual chooses ManualScanFrequencyInfo; otherwise CountryFrequencyInfo is used with
		// pram. DVBT_USB_SIANO ignores manual. The one-seg types ignore both manual and pram and
		// use fixed strings.
		String scanPram = "";

		switch (Constant.unitType) {
		case DVBT_FILE:
			if(manual) scanPram = ManualScanFrequencyInfo.getFileScanString(clearStoredChannelInfo);
			else scanPram = CountryFrequencyInfo.getScanPramFile(clearStoredChannelInfo, pram);
			break;
			
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_WIFI_PORT9971_POLSAT:
			if(manual) scanPram = ManualScanFrequencyInfo.getScanString(clearStoredChannelInfo);
			else scanPram = CountryFrequencyInfo.getScanPram(clearStoredChannelInfo, pram);
			break;
			
		case DVBT_USB_SIANO:
			scanPram = CountryFrequencyInfo.getScanPram(clearStoredChannelInfo, pram);
			break;
			
		case ONESEG_JPN_FILE: {
			// Because unitType is ONESEG_JPN_FILE here, this returns the one-seg fragment, giving
			// "type=file; file=/sdcard/oneseg.ts; start=..." with no extra separator needed.
			final String filename = getDebugFileLocation();
			if( clearStoredChannelInfo )
			{
				scanPram = "type=file; "+filename+"start=557143000; bandwidth=6000000; count=1; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=1";
			}
			else
			{
				scanPram = "type=file; "+filename+"start=557143000; bandwidth=6000000; count=1; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=0";
			}
			break;
		}
			
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083: {
			// The two strings differ only in the final clearstorage value, which is 1 when
			// clearStoredChannelInfo is true and 0 otherwise.
			if( clearStoredChannelInfo ) {
				scanPram = "type=air; start=473143000; bandwidth=6000000; count=50; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=1";
			}
			else {
				scanPram = "type=air; start=473143000; bandwidth=6000000; count=50; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=0";
			}
			break; }

		default:
			throw new Exception("Unknwon Unit Type");
		}
		
		return scanPram;
	}
	
	/**
	 * brengine standard type
	 * @return BREngine.JCFG_STANDARD
	 * @throws Exception
	 */
	public static final BREngine.JCFG_STANDARD getEngineStandard() throws Exception
	{
		BREngine.JCFG_STANDARD standard;
		switch (Constant.unitType)
		{
			case DVBT_FILE:
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
			case DVBT_WIFI_PORT9971_POLSAT:
			case DVBT_USB_SIANO:
				standard = BREngine.JCFG_STANDARD.DVBT;
				break;
				
			case ONESEG_JPN_FILE:
			case ONESEG_JPN_USB_DONGLE:
			case ONESEG_WIFI_PORT8083:
				standard = BREngine.JCFG_STANDARD.OneSeg_Japan;
				break;
				
			default:
				throw new Exception("Unknwon Unit Type");
		}
		
		return standard;
	}
	
	/**channel list standard type
	 * @return channel list standard
	 * @throws Exception
	 */
	public static final int getChannelListStandard() throws Exception
	{
		// Uses the same DVB-T and one-seg grouping as getEngineStandard, with DVB-T mapped to 1
		// and one-seg to 2.
		int standard;
		switch (Constant.unitType)
		{
			case DVBT_FILE:
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
			case DVBT_WIFI_PORT9971_POLSAT:
			case DVBT_USB_SIANO:
				standard = 1;
				break;
				
			case ONESEG_JPN_FILE:
			case ONESEG_JPN_USB_DONGLE:
			case ONESEG_WIFI_PORT8083:
				standard = 2;
				break;
				
			default:
				throw new Exception("Unknwon Unit Type");
		}
		
		return standard;
	}

}
