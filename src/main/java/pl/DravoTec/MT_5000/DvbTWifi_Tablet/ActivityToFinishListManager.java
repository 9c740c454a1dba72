/*
 * Keeps one process-wide list, in registration order, of activities implementing
 * CentralizedActivityFinish so they can be finished together. Activities register themselves and
 * unregister by identity, and the last entry counts as the top activity. The bulk finish walks the
 * list from newest to oldest, finishing each activity on its UI thread, and one type also shuts
 * down the engine. Every access holds the list's own lock.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;

import com.fenlavo.brengine.BREngine;

import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ActivityToFinishListManager {
	private static final String TAG = "ActivityToFinishListManager";
	
	
	/**
	 * Only TYPE_CLEAR_PREVIOUS_ACTIVITY adds a step, the engine shutdown; any other value only
	 * finishes the activities.
	 */
	public static final int TYPE_CLEAR_PREVIOUS_ACTIVITY = 0;
	public static final int TYPE_KILLPROCESS = 1;

	
	/**
	 * Entries are cast to Activity when read, so each registered object must be an Activity.
	 */
	private static final CopyOnWriteArrayList<CentralizedActivityFinish> activityToFinishList = new CopyOnWriteArrayList<CentralizedActivityFinish>();
	
	public static void registerActivityToFinishList(CentralizedActivityFinish activity) {
		synchronized ( activityToFinishList ) {
			UniLog.FUNCTION_CALL(TAG, "registerActivityToFinishList");
			// Duplicates are not checked; registering twice adds two entries.
			activityToFinishList.add(activity);
		}
	}
	
	/**
	 * Removes the entry of this instance.
	 */
	public static void unregisterActivityFromFinishList(Activity activity) {
		synchronized ( activityToFinishList ) {
			UniLog.FUNCTION_CALL(TAG, "unregisterActivityFromFinishList");

			String actName = activity.getClass().getName();
			if ( actName != null ) {
				int listSize = activityToFinishList.size();
				for ( int i = 0; i < listSize; i++ ) {
					// Compares references, so only this exact instance is removed, and only its
					// first entry.
					if ( activityToFinishList.get(i) == activity ) {
						activityToFinishList.remove(i);
						UniLog.FUNCTION_CALL(TAG, "unregisterActivity : %s", activity.getClass().getName());
						break;
					}
				}
			}
		}
	}
	
	public static CentralizedActivityFinish getActivity(int index) {
		synchronized ( activityToFinishList ) {
			UniLog.FUNCTION_CALL(TAG, "getActivity");
			return activityToFinishList.get(index);
		}
	}
	
	public static int getSize() {
		synchronized ( activityToFinishList ) {
			UniLog.FUNCTION_CALL(TAG, "getSize");
			return activityToFinishList.size();
		}
	}
	
	public static Activity getCurrentTopActivity() {
		synchronized ( activityToFinishList ) {
			UniLog.FUNCTION_CALL(TAG, "getCurrentTopActivity");
			Activity currentActivity = null;
			
			int listSize = activityToFinishList.size();
			if ( listSize == 0 ) {
				currentActivity = null;
			} else {
				// With A, B, C registered in that order, this returns C.
				currentActivity = (Activity) activityToFinishList.get(listSize-1);
			}
			
			return currentActivity;
		}
	}
	
	public static void CentralizedActivityFinish(final int type) {
		synchronized ( activityToFinishList ) {
			UniLog.FUNCTION_CALL(TAG, "CentralizedActivityFinish");
			int listSize = getSize();
			// finish from the top-most activity down
			for ( int i = listSize - 1; i >= 0; i-- ) {
				final CentralizedActivityFinish actFinish = getActivity(i);
				Activity currentAct = (Activity) actFinish;
				if ( !currentAct.isFinishing() ) {
					// Runs at once on the UI thread and is posted otherwise, so finishing may
					// happen after this method returns.
					currentAct.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							UniLog.FUNCTION_CALL(TAG, ">>>>>>>>delete Activity - %s", actFinish.getClass().getName());
							actFinish.finishActivity();	
						}
					});
				}
			}
			
			if(type == TYPE_CLEAR_PREVIOUS_ACTIVITY){
				try{
					BREngine localEngine = BREngine.getInstance();
		            // Runs on the calling thread; a failure is only logged.
		            localEngine._finalize();
		            localEngine.destroy();
				}catch(Exception exception){
					UniLog.e(TAG, "error : %s", exception.getMessage());
				}
			}
		}
	}
}
