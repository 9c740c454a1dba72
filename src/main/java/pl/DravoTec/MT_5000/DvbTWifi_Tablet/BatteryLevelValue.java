/*
 * Shows the engine's battery level as an ongoing status bar notification and refreshes it every
 * five seconds. The constructor resolves the icon ids. createBatteryLevelStatus must run before
 * startGetBatteryLevel, because the handler updates the notiMgr and notification it creates.
 * destroyBatteryLevelStatus clears isRunning and cancels the notification, which ends the handler
 * loop. getLevel is shared by the first post and each tick. It stores the raw percentage, returns
 * a 0 to 10 icon index, and may raise the low battery dialog.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class BatteryLevelValue
{
	private static final String TAG = "PolsatDVBT";
	
	/**
	 * Drawable names for eleven icon steps. The percentage divided by ten picks the index, so 47
	 * percent shows entry 4.
	 */
	private static final String[] levelIcon =
	{
		"battery_tv_00", "battery_tv_01", "battery_tv_02", "battery_tv_03",
		"battery_tv_04", "battery_tv_05", "battery_tv_06", "battery_tv_07", 
		"battery_tv_08", "battery_tv_09", "battery_tv_10"
	};
	
	/**
	 * The same eleven steps for the charging icons, used by the handler while the engine reports
	 * charging.
	 */
	private static final String[] levelIconCharging =
	{
		"battery_tv_charge_00", "battery_tv_charge_01", "battery_tv_charge_02", "battery_tv_charge_03",
		"battery_tv_charge_04", "battery_tv_charge_05", "battery_tv_charge_06", "battery_tv_charge_07", 
		"battery_tv_charge_08", "battery_tv_charge_09", "battery_tv_charge_10"
	};

	private BREngine engine = null;
	private Activity ownerActivity = null;
	
	private NotificationManager notiMgr = null;
	
	private Notification notification = null;
	
	private static final String BATTERY_LEVEL_NOTIFICATION_TAG = "Battery level notification tag";
	private static final int NOTI_ID = 10001;
	
	private static final int MSG_BATTERY_LEVEL = 10000;
	private static final int TIMER_CYCLE = 5000;
	
	/**
	 * Read on each handler tick; when false the tick returns without reposting, which ends the
	 * loop.
	 */
	private boolean isRunning = false;
	
	/**
	 * Icon index shown last, or -1 right after an unreadable reading, so the handler can tell one
	 * unreadable reading from two in a row.
	 */
	private int lastLevel;
	private int currentLevel;
	
	private static String BatteryLevel;
	private static String BatteryCharging;
	
	private int[] levelIconId = new int[11];	
	private int[] levelIconChargingId = new int[11];
	
	/**
	 * Raw percentage written by getLevel; it is clamped to 0 before display, so a negative reading
	 * never appears in the text.
	 */
	private int level;
	
	/**
	 * Limits the low battery dialog to one per low spell; it is cleared by charging, by a reading
	 * above the threshold, and by createBatteryLevelStatus.
	 */
	private boolean isLowBattNotified = false;
	
	public BatteryLevelValue(final Activity owner)
	{
		this.ownerActivity = owner;
		
		BatteryLevel = ownerActivity.getString(R.string.battery_level);
		BatteryCharging = ownerActivity.getString(R.string.battery_level_charging);
		
		this.engine = BREngine.getInstance();
		ResourceFinder resFinder = ResourceFinder.getInstance();
		
		// Each name is resolved once to a resource id, so later updates only index these arrays.
		for (int i = 0; i <= 10; i++)
		{
			this.levelIconId[i] = resFinder.findResourceId("drawable", levelIcon[i]);
			this.levelIconChargingId[i] = resFinder.findResourceId("drawable", levelIconCharging[i]);
		}
	}

	public boolean hasBattery()
	{
		UniLog.FUNCTION_START(TAG, "has battery");
		
		boolean res = false;
		
		// A missing engine and a throwing call both report no battery.
		if (this.engine == null)
		{
			res = false;
		}
		else
		{
			try
			{
				res = this.engine.hasBattery();
			}
			catch (Exception e)
			{
				UniLog.e(TAG, "Fail to call engine.hasBattery() - %s", e.getMessage());
			}

			UniLog.FUNCTION_RETURN(TAG, "has battery %d", res);
		}
		
		return res;
	}
	
	private void displayLowBattNotify()
	{
		final AlertDialog dlg = new AlertDialog.Builder(this.ownerActivity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.setTitle(R.string.caption_notice);
		dlg.setMessage(this.ownerActivity.getString(R.string.message_acc_low_battery));
		dlg.setButton(this.ownerActivity.getString(R.string.confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
			}
		});
		
		dlg.show();
	}
	
	public boolean createBatteryLevelStatus()
	{
		UniLog.FUNCTION_START(TAG);
		
		boolean res = false;
		
		try
		{
			this.isLowBattNotified = false;
			
			// Both notiMgr and the notification built below are reused by every handler tick, so
			// this method must run before startGetBatteryLevel.
			this.notiMgr = (NotificationManager) this.ownerActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Since the flag was just reset, this first reading can already show the dialog; a
			// negative reading falls back to icon index 0.
			this.currentLevel = this.getLevel();
			
			if (this.currentLevel < 0)
			{
				this.lastLevel = 0;
			}
			else
			{
				this.lastLevel = this.currentLevel;
			}
			
			this.notification = new Notification(this.levelIconId[this.lastLevel], null, System.currentTimeMillis());
			
			if (this.level < 0)
			{
				this.level = 0;
			}
			
			this.notification.setLatestEventInfo(this.ownerActivity, BatteryLevel + this.level, "", null);
			
			// The user cannot clear the notification; the same tag and id are used later to update
			// and cancel it.
			this.notification.flags = Notification.FLAG_NO_CLEAR;
			
			this.notiMgr.notify(BATTERY_LEVEL_NOTIFICATION_TAG, NOTI_ID, this.notification);
			
			res = true;
		}
		catch (Exception ex)
		{
			UniLog.e(TAG, "Fail to init level status - %s", ex.getMessage());
		}
		
		UniLog.FUNCTION_RETURN(TAG, res);
		
		return res;
	}
	
	public void startGetBatteryLevel()
	{
		UniLog.FUNCTION_CALL(TAG);

		this.isRunning = true;
		// Triggers the first update at once; each handled message then posts the next one
		// TIMER_CYCLE (5000 ms) later.
		this.handler.sendEmptyMessage(MSG_BATTERY_LEVEL);
	}

	public void destroyBatteryLevelStatus()
	{
		this.isRunning = false;
		
		if (this.notiMgr != null)
		{
			this.notiMgr.cancel(BATTERY_LEVEL_NOTIFICATION_TAG, NOTI_ID);
		}

		// This message, like any pending delayed one, reaches handleMessage with isRunning false
		// and is dropped, so no further update is posted.
		this.handler.sendEmptyMessage(MSG_BATTERY_LEVEL);
	}
	
	/**
	 * Stores the raw percentage in level and returns the icon index, or -1 for a negative reading.
	 * When not charging, on any unit but DVBT_FILE, a level of 0 to 10 shows the dialog once; a
	 * negative (unreadable) level changes nothing.
	 * It can show again after charging or after the level rises above 10.
	 */
	private int getLevel()
	{
		this.level = this.engine.getBatteryLevel();
		
		if (this.engine.isBatteryCharging() == true)
		{
			this.isLowBattNotified = false;
		}
		else
		{
			if (Constant.unitType != Constant.UNIT_TYPE.DVBT_FILE && this.level >= 0)
			{
				// lowBattDecValue shifts the threshold. With a value of 2, a level of 8 gives 10
				// and shows the dialog, while 9 gives 11 and rearms it.
				if (this.level + Constant.lowBattDecValue <= 10)
				{
					if (this.isLowBattNotified == false)
					{
						this.isLowBattNotified = true;
						displayLowBattNotify();
					}
				}
				else
				{
					this.isLowBattNotified = false;
				}
			}
		}
		
		return this.level < 0 ? -1 : this.level / 10;
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (isRunning == false)
			{
				return;
			}
			
			currentLevel = getLevel();

			// One unreadable reading keeps the previous icon. After index 4, a first -1 shows 4
			// and sets lastLevel to -1; a second -1 in a row matches lastLevel and shows index 0.
			if (currentLevel == -1)
			{
				if (currentLevel == lastLevel)
				{
					currentLevel = 0;
				}
				else
				{
					currentLevel = lastLevel;
				}				
				
				lastLevel = -1;
			}
			else
			{
				lastLevel = currentLevel;
			}
			
			if (level < 0)
			{
				level = 0;
			}
			
			// While charging, the text shows the charging label in place of the percentage.
			if (engine.isBatteryCharging() == true)
			{
				notification.icon = levelIconChargingId[currentLevel];
				notification.setLatestEventInfo(ownerActivity, BatteryLevel, String.format("%s : %s", BatteryLevel, BatteryCharging), null);
			}
			else
			{
				notification.icon = levelIconId[currentLevel];
				notification.setLatestEventInfo(ownerActivity, BatteryLevel, String.format("%s : %d", BatteryLevel, level), null);
			}
			
			notiMgr.notify(BATTERY_LEVEL_NOTIFICATION_TAG, NOTI_ID, notification);
			
			handler.sendEmptyMessageDelayed(MSG_BATTERY_LEVEL, TIMER_CYCLE);
		}
	};
}
