/*
 * Shows the tuner signal level as an ongoing status-bar notification and refreshes it every five
 * seconds. createSignalStatus resolves the six icon ids, reads the engine once and posts the first
 * notification. startGetSignal then starts a Handler loop that re-reads the engine, picks an icon
 * and reposts, and destroySignalStatus stops the loop and removes the notification.
 * createSignalStatus must succeed before startGetSignal, because the loop uses the notification,
 * manager and icon ids it sets up. The raw strength is kept in signal for the text, while
 * getSignal returns an icon index.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SignalStrengthValue {
   private static final String TAG = "PolsatDVBT";
   private Activity ownerActivity = null;
   private static final String[] signalIcon = { "signal_tv_00", "signal_tv_01",
         "signal_tv_02", "signal_tv_03", "signal_tv_04", "signal_tv_05" };
   private int[] signalIconId;
   private int signal;
   private static NotificationManager notiMgr = null;
   private Notification notification = null;
   private boolean isRunning = false;
   private static final int NOTI_ID = 0;
   private String TV_SIGNAL_NOTIFICATION_TAG = "TV signal level noficitaion";
   private static final int TIMER_CYCLE = 5000;
   private BREngine engine;
   private static String TV_SIGNAL;
   private int lastSignal;
   private int currentSignal;
   /**
    * Each message re-queues itself with what NOTI_ID after TIMER_CYCLE. The loop ends only when
    * isRunning is false or the pending message is removed.
    */
   private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         if (isRunning) {
            currentSignal = getSignal();
            // A failed read keeps the previous icon once and marks lastSignal as -1; a second
            // failure in a row then shows icon 0. E.g. readings 3, -1, -1 show icons 3, 3, 0.
            if (currentSignal == -1) {
               if (currentSignal == lastSignal)
                  currentSignal = 0;
               else
                  currentSignal = lastSignal;
               lastSignal = -1;
            } else {
               lastSignal = currentSignal;
            }
            notification.icon = signalIconId[currentSignal];
            // A negative raw strength is shown as 0 in the text.
            if (signal < 0)
               signal = 0;
            notification.setLatestEventInfo(ownerActivity, TV_SIGNAL,
                  TV_SIGNAL + ": " + signal, null);
            notiMgr.notify(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID, notification);
            handler.sendEmptyMessageDelayed(NOTI_ID, TIMER_CYCLE);
         }
      }
   };

   public SignalStrengthValue(Activity owner) {
      ownerActivity = owner;
      TV_SIGNAL = ownerActivity.getString(R.string.signal_level);
      engine = BREngine.getInstance();
   }

   public boolean createSignalStatus() {
      boolean res = true;
      try {
         notiMgr = (NotificationManager) ownerActivity
               .getSystemService(ownerActivity.NOTIFICATION_SERVICE);

         // resolve signal icon resource ids
         signalIconId = new int[signalIcon.length];
         for (int i = 0; i < signalIcon.length; i++) {
            signalIconId[i] = ownerActivity.getResources().getIdentifier(
                  signalIcon[i], "drawable", ownerActivity.getPackageName());
         }
         // On the first read, a negative result falls back to icon 0.
         currentSignal = getSignal();
         if (currentSignal < 0)
            lastSignal = 0;
         else
            lastSignal = currentSignal;
         notification = new Notification(signalIconId[lastSignal], null,
               System.currentTimeMillis());

         // create signal status
         if (signal < 0)
            signal = 0;
         notification.setLatestEventInfo(ownerActivity, TV_SIGNAL + signal, "",
               null);
         notification.flags = Notification.FLAG_NO_CLEAR;
         // Cancelling first replaces any earlier notification with the same tag and id.
         notiMgr.cancel(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID);
         notiMgr.notify(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID, notification);
      } catch (Exception ex) {
         res = false;
         UniLog.e(TAG, "Fail to init signal status - %s", ex.getMessage());
      }
      UniLog.FUNCTION_RETURN(TAG, res);
      return res;
   }

   public void startGetSignal() {
      isRunning = true;
      handler.sendEmptyMessage(0);
   }

   public void destroySignalStatus() {
      isRunning = false;
      if (notiMgr != null)
         notiMgr.cancel(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID);
      // Uses the same what value the loop posts, so this drops the pending refresh.
      handler.removeMessages(NOTI_ID);
   }

   /**
    * Stores the raw strength in signal and maps it to an icon index in steps of 20, e.g. 57 gives
    * 2. A negative reading gives -1.
    */
   private int getSignal() {
      signal = engine.getSignalStrength();
      return signal < 0 ? -1 : signal / 20;
   }

}
