/*
 * Keeps one static UMT session for the app and records app and playback events in it. initInstance
 * starts the session in the UMT store path, keyed by the CAS serial. It then records the open
 * event, and keeps the background uploader disabled while the session runs. Each save method
 * records one event type, and does nothing unless a session started successfully. finalInstance
 * records the close event, ends the session and re-enables the uploader.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.umt;

import android.content.Context;

import com.fenlavo.tools.UMT;

import java.io.File;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;

public class UMTManager {
	private final static String TAG = "PolsatDVBT";
	/**
	 * Non-null only between a successful UMT_Start and finalInstance. Every save method checks
	 * this through isActive.
	 */
	private static UMT umt;
	/**
	 * Kept so finalInstance can re-enable the uploader without taking a context.
	 */
	private static Context appCtx;
	
	private UMTManager() {
	}

	public static void initInstance(Context context, String deviceName,
			String firmwareVerCode, String outsideVerCode, String CasSerialNo) {
		// Calls made while a session is active are ignored.
		if (umt == null) {
			UMTBackgroundUploader.disable(context);
			umt = UMT.getInstance();
			if (umt != null) {
				appCtx = context;
				String _stb = CasSerialNo;
				// A null or empty serial becomes "UnknownDevice".
				if ((_stb == null) || _stb.equalsIgnoreCase(""))
					_stb = "UnknownDevice";
				// make root dirs
				File umtDir = new File(Constant.getUmtStorePath(context));
				if (!umtDir.exists()) {
					umtDir.mkdirs();
				}
				umt.UMT_NetworkUse(false);
				if (umt.UMT_Start(Constant.getUmtStorePath(context), _stb) != UMT.OK) {
					// A failed start leaves umt null, so every save method and finalInstance does
					// nothing, and the uploader stays disabled.
					umt = null;
				} else {
					saveTVAppOpenEvent(deviceName, firmwareVerCode, outsideVerCode);
				}
			}
		}
	}

	public static void finalInstance() {
		if (umt != null) {
			// Must run before umt is cleared, because saveTVAppCloseEvent returns early once
			// isActive is false.
			saveTVAppCloseEvent();
			umt.UMT_End();
			umt = null;
			UMTBackgroundUploader.enable(appCtx);
		}
	}

	private static boolean isActive() {
		return (umt != null);
	}

	// Common
	// - APP Open event를 UMT의 첫번째 event Type으로 전송해야 합니다.
	private static void saveTVAppOpenEvent(String strDeviceName, String fwVer,
			String outsideVerCode) {
		if (!isActive())
			return;
		
		// The detail joins the device name and firmware with one space, e.g. "TabX" and "1.2" give
		// "TabX 1.2".
		if (umt.UMT_Event(UMT.TVAPP_OPEN, strDeviceName + " "
				+ fwVer, outsideVerCode) != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - TVAPP_OPEN");
		}
	}

	private static void saveTVAppCloseEvent() {
		if (!isActive())
			return;
		if (umt.UMT_Event(UMT.TVAPP_CLOSE, "", "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - TVAPP_CLOSE");
		}
	}	

	// custom
	public static void saveChannelLoadEvent(String strLoadCh) {
		if (!isActive())
			return;
		// Failures are only logged and are not retried.
		if (umt.UMT_Event(UMT.CHANNEL_LOAD, strLoadCh, "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - CHANNEL_LOAD");
		}
	}

	public static void saveEndTimeEvent() {
		if (!isActive())
			return;
		if (umt.UMT_Event(UMT.END_TIME, "", "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - END_TIME");
		}
	}
	
	public static void saveAudioOnEvent() {
		if (!isActive())
			return;
		if (umt.UMT_Event(UMT.AUDIO_ON, "", "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - AUDIO_ON");
		}
	}

	public static void saveAudioOffEvent() {
		if (!isActive())
			return;
		if (umt.UMT_Event(UMT.AUDIO_OFF, "", "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - AUDIO_OFF");
		}
	}
	
	public static void saveScreenNormalEvent() {
		if (!isActive())
			return;
		if (umt.UMT_Event(UMT.SCREEN_NORMAL, "", "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - SCREEN_NORMAL");
		}
	}
	
	public static void saveScreenFullEvent() {
		if (!isActive())
			return;
		if (umt.UMT_Event(UMT.SCREEN_FULL, "", "") != UMT.OK) {
			UniLog.e(TAG, "UMT: Fail to save event - SCREEN_FULL");
		}
	}	
}
