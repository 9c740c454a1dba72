/*
 * Drives the main screen for an activity that forwards its lifecycle and key calls here. onCreate
 * registers with the engine and finds the part views, and applyLayout sizes them with the
 * coordinators from Parameter. onResume reloads channels when flagged and plays the saved or the
 * first visible channel, and onPause stops the engine and the timers. One main-looper Handler runs
 * the tune timeout, the periodic EPG refresh and the dummy CAS error, so clearing it stops all
 * three. The other cores (player, iPlate, tabs, EPG list) are looked up in InstanceBowl by name
 * and skipped when absent.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.fenlavo.DecisionQuery.AcquireQuery;
import com.fenlavo.DecisionQuery.OnResultListener;
import com.fenlavo.InstanceBowl;
import com.fenlavo.MessageHandler;
import com.fenlavo.NotifyEvent;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ActivityToFinishListManager;

/**
 * The main screen's core: it lays out the player, iPlate, left shield and right side (channel
 * tabs or EPG) for the orientation and split/full screen, keeps the channel list from the engine,
 * plays channels through the app's tune string formatter and handles the engine's events after
 * the app's pre-handler.
 */
public class MainScreenActivityCore {
	/**
	 * Key under which newInstance stores the core in InstanceBowl; getInstance, which the player
	 * core uses, finds it by this name.
	 */
	public static final String BOWL_NAME = "core.MainScreenActivityCore";
	private static final String PREFS = "MainScreenActivityCore";
	/**
	 * Preference keys for the unique identifier of the last played channel and the requested
	 * ActivityInfo orientation constant.
	 */
	private static final String KEY_LAST_CHANNEL = "LastChannel", KEY_ORIENTATION = "ScreenOrientation";
	/**
	 * Delay in milliseconds before the dummy CAS error event is sent.
	 */
	private static final int DUMMY_CAS_ERR_MILLI = 5000;

	/**
	 * Everything the app supplies: the activity, one layout coordinator for each part, orientation
	 * and split or full screen (a null coordinator skips that part), the engine pre-handler,
	 * callbacks and timings.
	 */
	public static class Parameter {
		public Activity activity;
		public LayoutCoordinator playerFragmentLandscapeSplitScreenLayout, playerFragmentLandscapeFullScreenLayout,
				playerFragmentPortraitSplitScreenLayout, playerFragmentPortraitFullScreenLayout;
		public LayoutCoordinator iPlateLandscapeSplitScreenLayout, iPlateLandscapeFullScreenLayout,
				iPlatePortraitSplitScreenLayout, iPlatePortraitFullScreenLayout;
		public LayoutCoordinator leftSideShieldLandscapeSplitScreenLayout, leftSideShieldPortraitSplitScreenLayout;
		public LayoutCoordinator rightSideLandscapeSplitScreenLayout, rightSideLandscapeFullScreenLayout,
				rightSidePortraitSplitScreenLayout, rightSidePortraitFullScreenLayout;
		public MessageHandler engineMsgPreHandler;
		public String debugFileLocation;
		public int channListStandard;
		public TuneStringFormatter customTuneStringFormatter;
		public NotifyEvent onNeedMenuChange;
		public AcquireQuery onQueryStopRecord;
		public AcquireQuery onQueryAppExit;
		public NotifyEvent onRecordFailedTooShort, onRecordStoppedWeakSignal, onRecordFailedWeakSignalTooShort,
				onRecordStoppedOutOfStorage, onRecordFailedOutOfStorageTooShort, onRecordFailedOutOfStorage,
				onRecordStoppedFilesizeOverrun;
		public NotifyEvent onPSIUpdated;
		public NotifyEvent onChannelLoad;
		public NotifyEvent onFullScreenToggle;
		/**
		 * The tune timeout and the EPG refresh period are in milliseconds; where they are used,
		 * values under 1000 are raised to 1000.
		 */
		public int tuneTimeoutMilli;
		public int epgUpdateCheckInterval;
		public int engineEITUpdateCheckInterval;
	}

	private final Parameter param;
	private final Activity activity;
	private final BREngine engine = BREngine.getInstance();
	/**
	 * The main-looper handler for all of the core's delayed work; onPause and onDestroy clear it
	 * with removeCallbacksAndMessages(null).
	 */
	private final Handler timer = new Handler(Looper.getMainLooper());
	/**
	 * Set in onCreate, so the preference reads and writes expect onCreate to have run;
	 * getScreenOrientationMode instead falls back to sensor landscape.
	 */
	private SharedPreferences prefs;

	private View playerView, iPlateView, leftShield;
	private ViewFlipper rightSide;
	private boolean fullScreen = false;
	private boolean epgDisplaying = false;
	private boolean casError = false;
	/**
	 * Starts true so that the first onResume loads the channel list; setChannelInfoUpdatedOn sets
	 * it again.
	 */
	private boolean channelInfoUpdated = true;
	/**
	 * The channel being played. It is null until onResume or playChannel picks one, and it is
	 * reset to null on a reload so the last channel is looked up again in the new list.
	 */
	private Channel currentChannel;

	private MainScreenActivityCore(Parameter param) {
		this.param = param;
		this.activity = param.activity;
	}

	/**
	 * @return the core, or null without a parameter
	 */
	public static MainScreenActivityCore newInstance(Parameter param) {
		if (param == null)
			return null;
		MainScreenActivityCore core = new MainScreenActivityCore(param);
		// Registers the new core so getInstance can reach it; onDestroy removes it under the same
		// name, passing itself.
		InstanceBowl.getInstance().put(BOWL_NAME, core);
		return core;
	}

	/**
	 * @return the core of the main screen that runs now, or null
	 */
	public static MainScreenActivityCore getInstance() {
		return (MainScreenActivityCore) InstanceBowl.getInstance().find(BOWL_NAME);
	}

	// ------------------------------------------------------------ lifecycle

	public void onCreate(Bundle savedInstanceState) {
		ResourceFinder rf = ResourceFinder.getInstance();
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Holds a reference on the shared engine for the life of the screen; onDestroy releases it
		// with decRefCount.
		engine.incRefCount();
		engine.setEventHandler(engineHandler);
		// The orientation is requested before the content is set, from the preferences that were
		// just opened.
		activity.setRequestedOrientation(getScreenOrientationMode());
		activity.setContentView(rf.findResourceId("layout", "mainscreen"));
		// Looked up after setContentView has inflated the layout; a fragment that is not found or
		// has no view gives null, which apply skips.
		playerView = fragmentView(rf.findResourceId("id", "frag_Player"));
		iPlateView = fragmentView(rf.findResourceId("id", "frag_IPlate"));
		leftShield = activity.findViewById(rf.findResourceId("id", "layBLT_LeftSideShield"));
		rightSide = (ViewFlipper) activity.findViewById(rf.findResourceId("id", "flip_ChannelAndEpg"));
		// Sizes every part for the current orientation in split screen, since fullScreen starts
		// false.
		applyLayout();
	}

	private View fragmentView(int id) {
		Fragment f = activity.getFragmentManager().findFragmentById(id);
		return f == null ? null : f.getView();
	}

	public void onStart() {
	}

	/**
	 * Reloads the channel list when it changed and plays the last channel, or the first.
	 */
	public void onResume() {
		// The list is reloaded before updateEpg and findLastChannel, so both see the new channels.
		if (channelInfoUpdated) {
			channelInfoUpdated = false;
			DataManager.getInstance().reloadChannelList();
			currentChannel = null;
		}
		updateEpg();
		// A channel played before a pause is kept; only after a reload or on the first resume does
		// the saved one get looked up.
		if (currentChannel == null)
			currentChannel = findLastChannel();
		// With no visible channel, nothing is tuned and currentChannel stays null.
		if (currentChannel != null)
			playChannel(currentChannel);
		// Starts the EPG loop, which reposts itself; onPause removes it, so repeated resumes do
		// not stack loops.
		timer.postDelayed(epgUpdate, Math.max(1000, param.epgUpdateCheckInterval));
	}

	public void onPause() {
		// Cancels the tune timeout, the EPG loop and any pending dummy CAS error before the engine
		// stops.
		timer.removeCallbacksAndMessages(null);
		engine.stop();
	}

	public void onStop() {
	}

	public void onDestroy() {
		timer.removeCallbacksAndMessages(null);
		if (engine != null) {
			engine.setEventHandler(null);
			engine.decRefCount();
		}
		InstanceBowl.getInstance().remove(BOWL_NAME, this);
	}

	public boolean onConfigurationChanged(Configuration newConfig) {
		// Re-reads the screen size through applyLayout and resizes every part; it returns true in
		// every case.
		applyLayout();
		return true;
	}

	public Object onRetainNonConfigurationInstance() {
		return null;
	}

	/**
	 * Back closes the EPG, then edit mode, then full screen; otherwise it asks before the app
	 * ends (10 ends it, 11 stays).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		// Checked in this order so that one press undoes one state: with the EPG open in full
		// screen, the first press closes the EPG and the second leaves full screen.
		if (epgDisplaying) {
			closeEpg();
		} else if (FunctionalTabFragmentCore.isEditMode()) {
			FunctionalTabFragmentCore tabs = (FunctionalTabFragmentCore) InstanceBowl.getInstance().find(FunctionalTabFragmentCore.BOWL_NAME);
			if (tabs != null)
				tabs.endEditMode();
		} else if (fullScreen) {
			toggleFullScreen();
		} else if (param.onQueryAppExit != null) {
			// The answer comes later through the listener, and the key is consumed at once
			// whatever it is; ending goes through the centralized finish list with process kill.
			param.onQueryAppExit.onQuery(new OnResultListener() {
				public void onResult(int resCode) {
					if (resCode == 10)
						ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
				}
			});
		}
		// Every back press is consumed, even when there is no exit query to ask.
		return true;
	}

	// ------------------------------------------------------------ layout

	private boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void applyLayout() {
		// The screen size is refreshed first, so LayoutManager's getters return the current
		// screen's numbers while the coordinators run.
		LayoutManager.init(activity);
		boolean land = isLandscape();
		// Each part picks one of four coordinators by orientation and full screen, e.g. portrait
		// full screen uses playerFragmentPortraitFullScreenLayout.
		apply(land ? (fullScreen ? param.playerFragmentLandscapeFullScreenLayout : param.playerFragmentLandscapeSplitScreenLayout)
				: (fullScreen ? param.playerFragmentPortraitFullScreenLayout : param.playerFragmentPortraitSplitScreenLayout), playerView);
		apply(land ? (fullScreen ? param.iPlateLandscapeFullScreenLayout : param.iPlateLandscapeSplitScreenLayout)
				: (fullScreen ? param.iPlatePortraitFullScreenLayout : param.iPlatePortraitSplitScreenLayout), iPlateView);
		apply(land ? (fullScreen ? param.rightSideLandscapeFullScreenLayout : param.rightSideLandscapeSplitScreenLayout)
				: (fullScreen ? param.rightSidePortraitFullScreenLayout : param.rightSidePortraitSplitScreenLayout), rightSide);
		// The shield has no full-screen coordinator: it is hidden in full screen and sized only in
		// split screen.
		if (leftShield != null) {
			leftShield.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
			if (!fullScreen)
				apply(land ? param.leftSideShieldLandscapeSplitScreenLayout : param.leftSideShieldPortraitSplitScreenLayout, leftShield);
		}
		// Hiding the action bar in full screen frees its height for the parts.
		if (activity.getActionBar() != null) {
			if (fullScreen)
				activity.getActionBar().hide();
			else
				activity.getActionBar().show();
		}
	}

	/**
	 * Skips a part whose coordinator or view is missing.
	 */
	private static void apply(LayoutCoordinator coordinator, View view) {
		if (coordinator != null && view != null)
			coordinator.ApplyLayout(view);
	}

	/**
	 * Switches between split and full screen and tells the app with a Boolean (true: full).
	 */
	public void toggleFullScreen() {
		// The flag flips first, then the layout is applied, then the listener is told, so the
		// listener sees the new layout.
		fullScreen = !fullScreen;
		applyLayout();
		if (param.onFullScreenToggle != null)
			param.onFullScreenToggle.onEvent(Boolean.valueOf(fullScreen));
	}

	public int getScreenOrientationMode() {
		// Sensor landscape is used before onCreate opens the preferences and when no mode was
		// saved.
		return prefs == null ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: prefs.getInt(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Applies the orientation mode and keeps it for the next start.
	 */
	public void changeScreenOrientationMode(int mode) {
		// commit writes synchronously, so the mode is stored before the orientation request can
		// recreate the activity.
		prefs.edit().putInt(KEY_ORIENTATION, mode).commit();
		activity.setRequestedOrientation(mode);
	}

	// ------------------------------------------------------------ state the app asks for

	/** 1: live TV. */
	public int getStreamMode() {
		return 1;
	}

	public boolean engineHasValidChannelToPlay() {
		// Builds a fresh list from the engine instead of the cached one, so it reflects channels
		// not yet loaded; a channel counts if it has a key and is not hidden.
		for (Channel ch : DataManager.getInstance().createChannelListFromEngine()) {
			if (ch.getKey() != null && !ch.isHidden())
				return true;
		}
		return false;
	}

	public boolean isChannelScanEnabled() {
		// Scanning is allowed only outside channel edit mode, since isCurrentlyRecording always
		// returns false here.
		return !isCurrentlyRecording() && !FunctionalTabFragmentCore.isEditMode();
	}

	public boolean isEpgDisplaying() {
		return epgDisplaying;
	}

	/** This unit type records nothing (supportrecording=0). */
	public boolean isCurrentlyRecording() {
		return false;
	}

	public void stopRecord() {
	}

	public boolean isDuringCasError() {
		return casError;
	}

	public Channel getCurrentChannel() {
		return currentChannel;
	}

	public void beginChannelEditMode() {
		// Closing the EPG first flips the right side back to child 0 before edit mode begins.
		if (epgDisplaying)
			closeEpg();
		FunctionalTabFragmentCore tabs = (FunctionalTabFragmentCore) InstanceBowl.getInstance().find(FunctionalTabFragmentCore.BOWL_NAME);
		if (tabs != null)
			tabs.beginEditMode();
	}

	/** Forgets the channel played last, so the next start plays the first. */
	public void cleanupCurrentChannelSaving() {
		prefs.edit().remove(KEY_LAST_CHANNEL).commit();
	}

	/** The engine's channels changed: the list is reloaded on the next resume. */
	public void setChannelInfoUpdatedOn() {
		channelInfoUpdated = true;
	}

	public void notifyMenuChange() {
		if (param.onNeedMenuChange != null)
			param.onNeedMenuChange.onEvent(null);
	}

	// ------------------------------------------------------------ play

	private Channel findLastChannel() {
		ChannelList list = DataManager.getInstance().getChannelList();
		// The saved channel is used only if it is still in the list and visible; otherwise the
		// first visible channel is used, and null if every channel is hidden or the list is empty.
		Channel last = list.findByIdentifier(prefs.getString(KEY_LAST_CHANNEL, ""));
		if (last != null && !last.isHidden())
			return last;
		for (Channel ch : list) {
			if (!ch.isHidden())
				return ch;
		}
		return null;
	}

	/**
	 * Tunes the channel with the app's tune string and tells the app (onChannelLoad).
	 */
	public void playChannel(Channel ch) {
		if (ch == null)
			return;
		// Saved before tuning so that a restart returns to this channel even if the tune fails.
		currentChannel = ch;
		prefs.edit().putString(KEY_LAST_CHANNEL, ch.getUniqueIdentifier()).commit();
		// The current programme is filled in first because the notification below reads it.
		DataManager.getInstance().updateCurrentNextProgram(ch, System.currentTimeMillis());
		PlayerFragmentCore player = playerCore();
		// The notification spins until EVT_TUNE brings a result or the timeout fires.
		if (player != null)
			player.showChannelNotification(ch, true);
		updateIPlate();
		String tuneString = param.customTuneStringFormatter.Format(ch);
		// Cancels any earlier timeout so a quick channel change does not show no signal for the
		// new channel.
		timer.removeCallbacks(tuneTimeout);
		// If play returns false, no signal is shown at once; if it returns true, the timeout is
		// armed for at least one second, and EVT_TUNE cancels it.
		if (engine.play(tuneString))
			timer.postDelayed(tuneTimeout, Math.max(1000, param.tuneTimeoutMilli));
		else
			showNoSignal();
		if (param.onChannelLoad != null)
			param.onChannelLoad.onEvent(ch);
		refreshLists();
	}

	public void retuneCurrentChannel() {
		if (currentChannel != null)
			playChannel(currentChannel);
	}

	/**
	 * Fires when no tune result arrives in time.
	 */
	private final Runnable tuneTimeout = new Runnable() {
		public void run() {
			showNoSignal();
		}
	};

	private void showNoSignal() {
		// Uses currentChannel, so the message names the channel being tuned.
		PlayerFragmentCore player = playerCore();
		if (player != null)
			player.showNoSignalNotification(currentChannel,
					activity.getString(ResourceFinder.getInstance().findResourceId("string", "msg_weak_signal")));
	}

	private PlayerFragmentCore playerCore() {
		return (PlayerFragmentCore) InstanceBowl.getInstance().find(PlayerFragmentCore.BOWL_NAME);
	}

	// ------------------------------------------------------------ EPG

	public void openEpg(Channel ch) {
		EpgListFragmentCore epg = (EpgListFragmentCore) InstanceBowl.getInstance().find(EpgListFragmentCore.BOWL_NAME);
		// Does nothing without the EPG list core or the flipper, and then epgDisplaying stays
		// false.
		if (epg == null || rightSide == null)
			return;
		epg.showChannel(ch, System.currentTimeMillis());
		// Child 1 of the flipper is the EPG; closeEpg returns to child 0.
		rightSide.setDisplayedChild(1);
		epgDisplaying = true;
		notifyMenuChange();
	}

	public void closeEpg() {
		if (rightSide != null)
			rightSide.setDisplayedChild(0);
		epgDisplaying = false;
		notifyMenuChange();
	}

	/**
	 * Sets the current and next programme of every listed channel, then the iPlate and the rows.
	 */
	private void updateEpg() {
		long now = System.currentTimeMillis();
		// Every channel gets its current and next programme for the same instant, then the iPlate
		// and the rows are redrawn once.
		for (Channel ch : DataManager.getInstance().getChannelList())
			DataManager.getInstance().updateCurrentNextProgram(ch, now);
		updateIPlate();
		refreshLists();
	}

	private final Runnable epgUpdate = new Runnable() {
		public void run() {
			updateEpg();
			// Reposts itself, at least one second later.
			timer.postDelayed(this, Math.max(1000, param.epgUpdateCheckInterval));
		}
	};

	private void updateIPlate() {
		IPlateFragmentCore iPlate = (IPlateFragmentCore) InstanceBowl.getInstance().find(IPlateFragmentCore.BOWL_NAME);
		if (iPlate != null)
			iPlate.update(currentChannel, System.currentTimeMillis());
	}

	private void refreshLists() {
		FunctionalTabFragmentCore tabs = (FunctionalTabFragmentCore) InstanceBowl.getInstance().find(FunctionalTabFragmentCore.BOWL_NAME);
		if (tabs != null)
			tabs.notifyChannelListChanged();
	}

	// ------------------------------------------------------------ engine events

	private final Handler engineHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A pre-handler that returns true consumes the event, and none of the cases below run.
			if (param.engineMsgPreHandler != null && param.engineMsgPreHandler.handleMessage(msg))
				return;
			switch (msg.what) {
			case BREngine.EVT_TUNE:
				// Only tune results that arrive while a channel is chosen are acted on here.
				if (msg.arg2 != BREngine.TUNE_RESULT || currentChannel == null)
					break;
				timer.removeCallbacks(tuneTimeout);
				// An arg1 of 1 is taken as success: the spinner stops and the notification hides
				// after its delay. Any other value shows no signal.
				if (msg.arg1 == 1) {
					PlayerFragmentCore player = playerCore();
					if (player != null)
						player.showChannelNotification(currentChannel, false);
				} else {
					showNoSignal();
				}
				break;
			case BREngine.EVT_CAS_ERROR:
				// The CAS state is only recorded here; the app reads it through isDuringCasError.
				casError = true;
				break;
			case BREngine.EVT_CAS_ERROR_CLEAR:
				casError = false;
				break;
			case BREngine.EVT_PSI_UPDATE:
				if (param.onPSIUpdated != null)
					param.onPSIUpdated.onEvent(null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the app a made-up CAS error (1011) after a while, for trying the CAS error dialog.
	 */
	public void postNextDummyCasErrMsgGen() {
		// A pending event is cancelled first, so repeated calls leave one event, five seconds
		// after the last call.
		timer.removeCallbacks(dummyCasErr);
		timer.postDelayed(dummyCasErr, DUMMY_CAS_ERR_MILLI);
	}

	public void stopDummyCasErrMsgGen() {
		timer.removeCallbacks(dummyCasErr);
	}

	private final Runnable dummyCasErr = new Runnable() {
		public void run() {
			// Sent through engineHandler with both args zero, so the pre-handler sees it as if the
			// engine had sent it.
			engineHandler.sendMessage(Message.obtain(engineHandler, BREngine.EVT_CAS_ERROR, 0, 0));
		}
	};
}
