/*
 * Runs the USB path of the firmware upgrade: it builds a horizontal progress dialog, asks the
 * engine to write the bundled raw firmware resource, and then follows engine events until the
 * receiver reconnects. Progress and result events restart the shared 15-second timeout. A
 * successful result followed by a reconnect posts the reboot message, and that message schedules
 * the Activity to close. The failure path instead reveals the dialog's confirm button, whose click
 * schedules the same close. The context must be an Activity, since each exit path casts it in
 * order to finish it.
 */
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

public class USBFirmwareUpdate extends FirmwareUpdate {
    private static final String TAG = "FirmwarUpdateUSBDlg";
    /**
     * Same value as MSG_REBOOT, so both names match the same case in m_Handler.
     */
    private static final int MSG_REBOOT_USB = FirmwareUpdate.MSG_REBOOT;    //30001

    public USBFirmwareUpdate(Context ctx) {
        super(ctx);

        UniLog.FUNCTION_START(TAG);
        // 진행상태 ProgressBar Dialog 설정
        m_ProgressDlg = new ProgressDialog(m_Context);
        m_ProgressDlg.setMax(MAX_PROGRESS);
        m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_ProgressDlg.setCanceledOnTouchOutside(false);
        m_ProgressDlg.setTitle(m_Context.getString(R.string.firmware_now_update));
        m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_now_update_detail));
        m_ProgressDlg.setCancelable(false);
        // The button is reachable only after the failure message makes it visible. The close is
        // posted with a 500 ms delay, so dismiss runs first and MSG_FISISH_FIRMWARE_ACTICITY is
        // handled afterwards.
        m_ProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, m_Context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int item) {
                UniLog.FUNCTION_CALL(TAG, "Firmware Update Failed - close");

                m_Handler.sendEmptyMessageDelayed(MSG_FISISH_FIRMWARE_ACTICITY, 500);

                dlg.dismiss();
            }
        });

        // 업데이트 진행 Message Handler 생성
        m_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                UniLog.FUNCTION_CALL(TAG, "Event handler - %d", msg.what);

                switch (msg.what) {
                    case MSG_REBOOT_USB:
                        m_ProgressDlg.setTitle(R.string.firmware_update_done_title);
                        m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_update_done_message));

                        // The done text stays on screen for four seconds before the close message
                        // runs.
                        m_Handler.sendEmptyMessageDelayed(MSG_FISISH_FIRMWARE_ACTICITY, 4000);  // 4초
                        break;
                    case MSG_FISISH_FIRMWARE_ACTICITY:
                        dismissProgressDlg();
                        // Clearing the static flag here makes isNowUpgradeing() report false
                        // again.
                        m_bNowUpgrading = false ;
                        ((Activity) m_Context).finish();
                        break;
                }
            }
        };
        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    public void setFirmwareUpdateEventHandler() {
        UniLog.FUNCTION_CALL(TAG, "setFirmwareUpdateEventHandler");

        // USB Firmware Update 요청 Message
        try {
            // A false return from the engine closes the Activity at once, with no failure dialog.
            if (engine.upgradeReceiverFirmware(m_Firmware_resId) == false) {
                ((Activity) m_Context).finish();
            } else {
                // USB Firmware Update의 경우 ProgressBar만 표시한다.
                m_ProgressDlg.show();
                // The confirm button stays hidden while the firmware is written. Because the
                // dialog is not cancelable, the user cannot leave until a failure reveals the
                // button or the close is posted.
                m_ProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                // 동글에서 Firmware Update의 상태를 전달하는 Message handler
                engine.setEventHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        UniLog.FUNCTION_CALL(TAG, "Engine handler - %d", msg.what);

                        switch (msg.what) {
                            case 1005: // 수신기 상태
                                // 업데이트 완료 후 재시작되면 Receiver 연결 상태(2)로 통보됨
                                if (msg.arg1 == 2 && m_bFirmwareUpgradeDone && isNowUpgradeing()) {
                                    // All three conditions are needed: the reconnect status, a
                                    // prior successful result, and the upgrading flag. A reconnect
                                    // before or without success is ignored.
                                    try {
                                        setTimeoutOff();

                                        // Detaching the engine handler before the reboot message
                                        // stops later engine events from touching the dialog.
                                        engine.setEventHandler(null) ;
                                        m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_USB, 1000);
                                    } catch (Exception e) {
                                        UniLog.e(TAG, "FirmwareUpdate USB Engine handler - %s", e.getMessage());
                                    }
                                }
                                break;
                            case 1006: // Firmware 업데이트 결과
                                setTimeoutOff();
                                // An arg1 of 1 marks success and 0 marks failure; any other value
                                // only restarts the timeout. After success the timeout keeps
                                // running until the reconnect status stops it, so a receiver that
                                // never reconnects ends in the failure message.
                                if (msg.arg1 == 1) { // 업데이트 완료 처리
                                    m_bFirmwareUpgradeDone = true;
                                    m_ProgressDlg.setProgress(MAX_PROGRESS);
                                    m_ProgressDlg.setTitle(R.string.firmware_update_done_title);
                                    m_ProgressDlg.setMessage("");
                                    UniLog.i(TAG, "FirmwareUpdate USB Engine handler - Update Succeed");
                                } else if (msg.arg1 == 0) {
                                    showFirmwareUpdateFailedMessage();
                                    UniLog.i(TAG, "FirmwareUpdate USB Engine handler - Update Failed");
                                }
                                setTimeoutOn();
                                break;
                            case 1007: // Firmware 업데이트 진행률
                                setTimeoutOff();
                                // arg1 over arg2 gives a fraction that is scaled to a percent; for
                                // example, 30 of 120 is 0.25 and sets 25. Because the division is
                                // in float, an arg2 of 0 produces NaN or infinity instead of
                                // throwing.
                                float progress = (float) msg.arg1 / (float) msg.arg2;
                                m_ProgressDlg.setProgress((int) (progress * 100));
                                setTimeoutOn();
                                break;
                            default:
                                UniLog.i(TAG, "FirmwareUpdate USB Engine handler : default ");
                                break;
                        }
                    }
                });
                // Created after the engine handler is installed; setTimeoutOn is called only from
                // the progress and result cases, so no timeout runs until the first such event.
                setTimeoutHandler();
            }
        } catch (Exception e) {
            UniLog.e(TAG, "FirmwareUpdate USB Failed - %s", e.getMessage());
            // Any exception from the request or from the dialog setup shows the failure message,
            // whose confirm button leads to the close.
            showFirmwareUpdateFailedMessage();
        }
    }
}
