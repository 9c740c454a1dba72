/*
 * Drives a receiver firmware upgrade from an Android screen: it reads the bundled raw firmware
 * resource and target version, asks the BREngine singleton for the device version, and offers the
 * upgrade only when the bundled version is newer. Before any dialog is shown, the engine's event
 * handler is cleared and the battery is checked, so a low battery shows a notice that finishes the
 * Activity instead. Confirming the start dialog raises the static upgrading flag and hands control
 * to the subclass hook setFirmwareUpdateEventHandler, which must build m_ProgressDlg and drive it.
 * A shared 15-second timeout handler turns silence from the engine into the failure message.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.FirmwareUpgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public abstract class FirmwareUpdate {
    private static final String TAG = "FirmwarUpdate";

    public static final int UPGRADE_FAILED = 0;
    public static final int UPGRADE_DONE = 1;

    private static final int MIN_BATTERY_FOR_UPDATE = 30;
    private static final int MAX_RETRY_CNT_BATTERY = 10;
    protected static final int MAX_PROGRESS = 100;

    public static final int WIFI_TYPE = 1;
    public static final int USB_TYPE = 2;

    protected static final int MSG_REBOOT = 30001;
    protected static final int MSG_FISISH_FIRMWARE_ACTICITY = 30002;
    protected static final int MSG_TIMEOUT = 30003;
    protected static final int MAX_TIMEOUT = 15 * 1000;

    /**
     * Static, so every constructor call overwrites it for all instances; getIdentifier yields 0
     * when no raw resource matches the configured file name.
     */
    protected static int m_Firmware_resId = -1;
    private static String m_Firmware_Version = "";

    protected Context m_Context = null;
    protected BREngine engine;

    private AlertDialog firmwareUpdateDlg = null;
    protected ProgressDialog m_ProgressDlg = null;

    protected Handler m_Handler;
    protected Handler splashHandlerRef;
    protected Handler timeoutHandler;
    /**
     * Set only after the engine reports a successful write; the subclass's reconnect check needs
     * it, and showFirmwareUpdateFailedMessage resets it.
     */
    protected boolean m_bFirmwareUpgradeDone = false;
    /**
     * Static so isNowUpgradeing can report it without an instance; raised when the user confirms
     * the upgrade and cleared in USBFirmwareUpdate's close handling.
     */
    protected static boolean m_bNowUpgrading = false ;

    public FirmwareUpdate(Context ctx) {
        UniLog.FUNCTION_START(TAG);

        m_Context = ctx;

        String str_Firmware_name = m_Context.getString(R.string.firmware_file_name);
        m_Firmware_resId = m_Context.getResources().getIdentifier(str_Firmware_name, "raw", m_Context.getPackageName());
        m_Firmware_Version = m_Context.getString(R.string.firmware_version);

        engine = BREngine.getInstance();

        // One dialog is reused for both the start prompt and the low-battery notice; because it is
        // not cancelable, the back key cannot dismiss it and the user must press its button.
        firmwareUpdateDlg = new AlertDialog.Builder(m_Context).create();
        firmwareUpdateDlg.setCancelable(false);
        firmwareUpdateDlg.setCanceledOnTouchOutside(false);

        UniLog.FUNCTION_RETURN(TAG);
    }

    // Firmware Type에 맞는 객체 생성
    public static FirmwareUpdate getFirmwareUpdater(Context ctx, int type) {
        FirmwareUpdate updater = null;

        // Any type other than WIFI_TYPE, including unknown values, yields the USB updater, so the
        // result is never null.
        if (type == WIFI_TYPE) {
            updater = new WifiFirmwareUpdate(ctx);
        } else { // USB_TYPE
            updater = new USBFirmwareUpdate(ctx);
        }

        return updater;
    }

    public void destroy() {
        closeDialogs();
    }

    protected void dismissFirmwareUpdateDlg() {
        if (firmwareUpdateDlg != null && firmwareUpdateDlg.isShowing())
            firmwareUpdateDlg.dismiss();
    }

    protected void dismissProgressDlg() {
        if (m_ProgressDlg != null && m_ProgressDlg.isShowing()) {
            m_ProgressDlg.dismiss();
        }
    }

    private void closeDialogs() {
        dismissFirmwareUpdateDlg();
        dismissProgressDlg();
    }

    /**
     * Blocks the calling thread; an interrupt ends the wait early and is only logged.
     */
    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            UniLog.e(TAG, "%s", e.getMessage());
        }
    }

    public static boolean isNowUpgradeing() {
        return m_bNowUpgrading ;
    }

    public void setContext(Context ctx) {
        m_Context = ctx;
    }

    public abstract void setFirmwareUpdateEventHandler();

    /**
     * Runs from the start dialog's confirm button; the flag is raised before the hook so the
     * subclass's engine handler already sees isNowUpgradeing() as true.
     */
    private void doUpdateFirmwareProgress() {
        UniLog.FUNCTION_START(TAG);
        m_bNowUpgrading = true ;

        setFirmwareUpdateEventHandler();

        UniLog.FUNCTION_RETURN(TAG);
    }

    // 동글의 Firmware 버전확인
    public boolean isFirmwareUpdateAvailable() {
        UniLog.FUNCTION_START(TAG);

        if (isUpdateExist()) {
            // 다른 Firmware 업데이트 메시지 스킵.
            engine.setEventHandler(null);

            // Dialog 밖에 누르면 안사라지게 한다
            firmwareUpdateDlg.setCanceledOnTouchOutside(false);

            // The method returns true below whenever an update exists, even when the battery check
            // fails, so the caller cannot tell which dialog appeared. hasEnoughBattery may sleep
            // for about ten seconds before either dialog shows.
            if (hasEnoughBattery()) {
                firmwareUpdateDlg.setTitle(R.string.firmware_start_update_title);
                firmwareUpdateDlg.setMessage(m_Context.getString(R.string.firmware_start_update_message));
                firmwareUpdateDlg.setButton(m_Context.getString(R.string.firmware_start_update_ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                UniLog.FUNCTION_CALL(TAG, "isFirmwareUpdateAvailable OnClick - update");
                                dialog.dismiss();
                                doUpdateFirmwareProgress();
                            }
                        });
                firmwareUpdateDlg.show();
            } else {
                firmwareUpdateDlg.setTitle(R.string.firmware_update_failed_by_battery_title);
                firmwareUpdateDlg.setMessage(m_Context.getString(R.string.firmware_update_failed_by_battery_message));
                firmwareUpdateDlg.setButton(m_Context.getString(R.string.firmware_update_failed_by_battery_ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                UniLog.FUNCTION_CALL(TAG, "isFirmwareUpdateAvailable OnClick - not enough battery ");
                                dialog.dismiss();
                                ((Activity) m_Context).finish();
                            }
                        });
                firmwareUpdateDlg.show();
            }

            UniLog.FUNCTION_RETURN(TAG, true);
            return true;
        }

        UniLog.FUNCTION_RETURN(TAG, false);

        return false;
    }

    // 동글의 Firmware 버전 확인
    // 업데이트되는 파일 버전보다 현재 동글의 버전이 낮을 때만 true 반환
    private boolean isUpdateExist() {
        UniLog.FUNCTION_START(TAG);

        // 수신기가 DVBT_FILE타입일 경우 펌웨어 업데이트 없음
        if (Constant.unitType == Constant.UNIT_TYPE.DVBT_FILE || Constant.unitType == Constant.UNIT_TYPE.ONESEG_JPN_FILE) {
            // File-based unit types return here without querying the engine and without the
            // FUNCTION_RETURN log.
            return false;
        }

        String curVersion = engine.getFirmwareVersion();
        UniLog.i(TAG, "Device's Firmware Version %s", curVersion);

        // Strips letters, so a version such as V1.2.3a becomes 1.2.3 before parsing; other
        // characters such as spaces are kept and make parseInt throw.
        curVersion = curVersion.replaceAll("\\p{Alpha}", "");

        if (!hasHigherFirmwareVersion(curVersion)) {
            UniLog.FUNCTION_RETURN(TAG, false);
            return false;
        } else {
            UniLog.FUNCTION_RETURN(TAG, true);
            return true;
        }
    }

    // 동글의 Firmware 버전 비교
    private boolean hasHigherFirmwareVersion(String curVersion) {
        // Both strings must be MAJOR.MINOR.BUILD: major ends at the first dot, build starts after
        // the last dot, and minor lies between. With fewer than two dots, or any part that is not
        // numeric, substring or parseInt throws, the catch logs it, and the method returns false,
        // so no update is offered.
        boolean retVal = false;

        try {
            int srcIdx = 0;
            int dstIdx = curVersion.indexOf(".", srcIdx);
            int srcMajorVersion = Integer.parseInt(curVersion.substring(srcIdx, dstIdx));

            srcIdx = dstIdx + 1; // 다음 Index 값

            dstIdx = curVersion.lastIndexOf(".");
            int srcMinorVersion = Integer.parseInt(curVersion.substring(srcIdx, dstIdx));

            srcIdx = dstIdx + 1; // 다음 Index 값

            dstIdx = curVersion.length();
            int srcBuildVersion = Integer.parseInt(curVersion.substring(srcIdx, dstIdx));

            srcIdx = 0;
            dstIdx = m_Firmware_Version.indexOf(".", srcIdx);
            int dstMajorVersion = Integer.parseInt(m_Firmware_Version.substring(srcIdx, dstIdx));

            srcIdx = dstIdx + 1; // 다음 Index 값

            dstIdx = m_Firmware_Version.lastIndexOf(".");
            int dstMinorVersion = Integer.parseInt(m_Firmware_Version.substring(srcIdx, dstIdx));

            srcIdx = dstIdx + 1; // 다음 Index 값

            dstIdx = m_Firmware_Version.length();
            int dstBuildVersion = Integer.parseInt(m_Firmware_Version.substring(srcIdx, dstIdx));

            // Compares device (src) against bundled (dst) part by part and yields true only when
            // the bundled version is strictly newer. Example: device 1.2.9 against bundled 1.3.0
            // has equal majors and minor 2 < 3, so true. Device 2.0.0 against 1.9.9 fails the
            // first test and stays false. Identical versions reach build 3 < 3, which is false.
            if (srcMajorVersion <= dstMajorVersion) {
                if (srcMajorVersion == dstMajorVersion) {
                    if (srcMinorVersion <= dstMinorVersion) {
                        if (srcMinorVersion == dstMinorVersion) {
                            if (srcBuildVersion < dstBuildVersion) {
                                retVal = true;
                            }
                        } else {
                            retVal = true;
                        }
                    }
                } else {
                    retVal = true;
                }
            }
        } catch (Exception e) {
            UniLog.e(TAG, "%s", e.getMessage());
        }
        return retVal;
    }

    // 충전 중이거나 완충 상태이면 배터리 잔량과 관계없이 업데이트를 허용한다
    private boolean hasEnoughBattery() {
        UniLog.FUNCTION_START(TAG);

        int retryCnt = 0;
        int battery = 0;

        // 배터리가 있는 경우 없는 경우 처리 루틴이 다르다.
        if (!engine.hasBattery()) {
            battery = -1;
            int chargetype = BatteryManager.BATTERY_STATUS_UNKNOWN;

            // Loops while the level is unknown and the device is neither charging nor full. The
            // counter is checked after every read, so the loop gives up with false once it exceeds
            // MAX_RETRY_CNT_BATTERY, after roughly ten one-second sleeps.
            while (battery == -1 && chargetype != BatteryManager.BATTERY_STATUS_CHARGING &&
                    chargetype != BatteryManager.BATTERY_STATUS_FULL) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = m_Context.getApplicationContext().registerReceiver(null, ifilter);
                chargetype = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                battery = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                retryCnt++;

                if (retryCnt > MAX_RETRY_CNT_BATTERY) {
                    UniLog.FUNCTION_RETURN(TAG, "Over Retry Count", false);
                    return false;
                }
                sleep(1000);
            }
            // Charging or full wins regardless of level. Otherwise a level under
            // MIN_BATTERY_FOR_UPDATE fails, so 29 is refused and 30 falls through to true.
            if (chargetype == BatteryManager.BATTERY_STATUS_CHARGING || chargetype == BatteryManager.BATTERY_STATUS_FULL) {
                UniLog.FUNCTION_RETURN(TAG, true);
                return true;
            } else if(battery < MIN_BATTERY_FOR_UPDATE){
                UniLog.FUNCTION_RETURN(TAG, false);
                return false;
            }
        } else {
            // With a receiver battery, polls the engine until it reports a level other than -1,
            // using the same retry limit and one-second sleeps.
            while (true) {
                battery = engine.getBatteryLevel();

                if (battery != -1)
                    break;

                retryCnt++;

                if (retryCnt > MAX_RETRY_CNT_BATTERY) {
                    UniLog.FUNCTION_RETURN(TAG, "Over Retry Count", false);
                    return false;
                }
                sleep(1000);
            }

            // The level is read again here rather than reusing battery, then shifted by
            // Constant.firmwareBattDecValue before the threshold test; for example, a reading of
            // 28 passes only if that value is at least 2.
            if (engine.getBatteryLevel() + Constant.firmwareBattDecValue < MIN_BATTERY_FOR_UPDATE) {
                UniLog.FUNCTION_RETURN(TAG, false);
                return false;
            }
        }
        UniLog.FUNCTION_RETURN(TAG, true);

        return true;
    }

    protected void setTimeoutHandler() {
        // The no-argument Handler binds to the Looper of the calling thread, so the timeout
        // callback runs there. It must exist before setTimeoutOn, which does nothing while
        // timeoutHandler is null.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        UniLog.FUNCTION_CALL(TAG, "Firmware Update Timeout");
                        showFirmwareUpdateFailedMessage();
                        // Detaching the engine handler stops late progress or result events from
                        // overwriting the failure dialog.
                        engine.setEventHandler(null);
                        break;
                }
            }
        };
    }
    protected void setTimeoutOn() {
        if (timeoutHandler != null) {
            // Queues MSG_TIMEOUT 15 seconds ahead. Repeated calls would queue more, so the callers
            // run setTimeoutOff first, which turns each engine event into a restart of a single
            // 15-second window.
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, MAX_TIMEOUT);
        }
    }

    protected void setTimeoutOff() {
        if (timeoutHandler != null) {
            // removeMessages drops every pending MSG_TIMEOUT on this handler, not only the latest
            // one.
            timeoutHandler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Requires m_ProgressDlg to have been built by the subclass. show() comes before getButton
     * because a dialog's buttons exist only after it is created. The revealed positive button is
     * the user's only way out of the non-cancelable dialog.
     */
    protected void showFirmwareUpdateFailedMessage() {
        m_bFirmwareUpgradeDone = false;
        m_ProgressDlg.setProgress(0);
        m_ProgressDlg.setTitle(R.string.firmware_update_fail_title);
        m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_update_fail_message));
        m_ProgressDlg.show();
        Button confirmBtn = m_ProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmBtn.setVisibility(View.VISIBLE);
    }
}
