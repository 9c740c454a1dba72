/*
 * Runs the player fragment's views for a Fragment that forwards its lifecycle calls. onCreateView
 * builds the ViewHolder, the notification and signal-level methods write into it, and
 * onDestroyView drops it, so each view method returns early while there is no holder.
 * MainScreenActivityCore finds this core in InstanceBowl to show its notices, and a tap on the
 * touch layer calls back into the main core. One main-looper Handler times the notification hide
 * and the signal refresh. The engine handler lives from onCreate to onDestroy.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.MessageHandler;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.Channel;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * The player's core: the video area with its aspect ratio and zoom, the channel / programme /
 * no-signal notification and the signal-level overlay. It registers itself in InstanceBowl as
 * "core.PlayerFragmentCore" and sees every engine event through its own handler, which hands it
 * to the fragment's pre-handler first.
 */
public class PlayerFragmentCore {
	public static final String BOWL_NAME = "core.PlayerFragmentCore";
	/**
	 * The channel notification hides five seconds after tuning ends, and the signal level is read
	 * again every second.
	 */
	private static final long NOTIFICATION_MILLI = 5000, SIGNAL_REFRESH_MILLI = 1000;

	public static class Parameter {
		public Fragment fragment;
		public MessageHandler engineMsgPreHandler;
	}

	public enum VideoAspectRatio {
		/**
		 * VAS_SOURCE fills the parent; the other two fit a 4:3 or 16:9 box inside it.
		 */
		VAS_SOURCE, VAS_4_3, VAS_16_9
	}

	/**
	 * The views of the player; the root view of the fragment carries it as its tag.
	 */
	public static class ViewHolder {
		public FrameLayout layFRM_VideoScreenParent;
		public FrameLayout layFRM_VideoScreen;
		public View layFRM_TouchScreen;
		public View layLIN_PlayerNotification;
		public ProgressBar pgr_PlayerNotiSpin;
		public TextView text_PlayerNotiChannelName;
		public TextView text_PlayerNotiProgramNameOrEtc;
		public View layLIN_SignalLevel;
		public TextView text_PlayerSignalLevelText;
	}

	private final Parameter param;
	private ViewHolder holder;
	private View root;
	/**
	 * These three survive view recreation: onCreateView applies the size and zoom again and
	 * restores the signal overlay.
	 */
	private VideoAspectRatio aspectRatio = VideoAspectRatio.VAS_SOURCE;
	private boolean videoZoom = false;
	private boolean displayingSignalLV = false;
	private final Handler timer = new Handler(Looper.getMainLooper());

	private final Handler engineHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every engine event goes to the fragment's pre-handler; the core itself acts on none.
			if (param.engineMsgPreHandler != null)
				param.engineMsgPreHandler.handleMessage(msg);
		}
	};

	private final Runnable hideNotification = new Runnable() {
		public void run() {
			// Skips when the views are gone.
			if (holder != null)
				holder.layLIN_PlayerNotification.setVisibility(View.GONE);
		}
	};

	private final Runnable refreshSignalLV = new Runnable() {
		public void run() {
			// Ends the loop without reposting once the views are gone or the overlay is off.
			if (holder == null || !displayingSignalLV)
				return;
			// Shown as a percentage, e.g. a strength of 73 becomes 73%.
			holder.text_PlayerSignalLevelText.setText(String.format("%d%%", BREngine.getInstance().getSignalStrength()));
			timer.postDelayed(this, SIGNAL_REFRESH_MILLI);
		}
	};

	public PlayerFragmentCore(Parameter param) {
		this.param = param;
		// Registers at construction, so the main core can find it before the view exists; the show
		// methods return early until onCreateView runs.
		InstanceBowl.getInstance().put(BOWL_NAME, this);
	}

	public ViewHolder getViewHolder() {
		return holder;
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
		// Removed again in onDestroy.
		BREngine.getInstance().addEventHandler(engineHandler);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ResourceFinder rf = ResourceFinder.getInstance();
		// Inflated without attaching, as a fragment view should be; the fragment adds it to the
		// container.
		root = inflater.inflate(rf.findResourceId("layout", "frag_player"), container, false);
		holder = new ViewHolder();
		holder.layFRM_VideoScreenParent = (FrameLayout) root.findViewById(rf.findResourceId("id", "layFRM_VideoScreenParent"));
		holder.layFRM_VideoScreen = (FrameLayout) root.findViewById(rf.findResourceId("id", "layFRM_VideoScreen"));
		holder.layFRM_TouchScreen = root.findViewById(rf.findResourceId("id", "layFRM_TouchScreen"));
		holder.layLIN_PlayerNotification = root.findViewById(rf.findResourceId("id", "layLIN_PlayerNotification"));
		holder.pgr_PlayerNotiSpin = (ProgressBar) root.findViewById(rf.findResourceId("id", "pgr_PlayerNotiSpin"));
		holder.text_PlayerNotiChannelName = (TextView) root.findViewById(rf.findResourceId("id", "text_PlayerNotiChannelName"));
		holder.text_PlayerNotiProgramNameOrEtc = (TextView) root.findViewById(rf.findResourceId("id", "text_PlayerNotiProgramNameOrEtc"));
		holder.layLIN_SignalLevel = root.findViewById(rf.findResourceId("id", "layLIN_SignalLevel"));
		holder.text_PlayerSignalLevelText = (TextView) root.findViewById(rf.findResourceId("id", "text_PlayerSignalLevelText"));
		// The holder is kept as the root's tag, so code that has only the view can reach it.
		root.setTag(holder);
		// A tap on the touch layer toggles full screen in the main core, if one is running.
		holder.layFRM_TouchScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainScreenActivityCore main = MainScreenActivityCore.getInstance();
				if (main != null)
					main.toggleFullScreen();
			}
		});
		// Applies the aspect ratio and zoom chosen before this view existed.
		applyVideoSize();
		// toggleSignalLVDisplay flips the flag, so it is cleared first; it then turns true again,
		// shows the overlay and starts the refresh.
		if (displayingSignalLV) {
			displayingSignalLV = false;
			toggleSignalLVDisplay();
		}
		return root;
	}

	public void onResume() {
		timer.removeCallbacks(refreshSignalLV);
		// Runs one refresh now, which reposts only while the overlay is on; removing it first
		// keeps two loops from running.
		refreshSignalLV.run();
	}

	public void onPause() {
		timer.removeCallbacks(refreshSignalLV);
	}

	public void onStop() {
	}

	public void onDestroyView() {
		// Stops the hide and the refresh before the views go; the flags stay for the next view.
		timer.removeCallbacksAndMessages(null);
		holder = null;
		root = null;
	}

	public void onDestroy() {
		BREngine.getInstance().removeEventHandler(engineHandler);
		InstanceBowl.getInstance().remove(BOWL_NAME, this);
	}

	// ------------------------------------------------------------ notifications

	/**
	 * Shows the channel's number and name with its current programme; with tuning set, the
	 * spinner turns until the tune result comes.
	 */
	public void showChannelNotification(Channel ch, boolean tuning) {
		if (holder == null || ch == null)
			return;
		// Cancels a pending hide from an earlier notification so that it cannot hide this one.
		timer.removeCallbacks(hideNotification);
		holder.text_PlayerNotiChannelName.setText(ch.getLogicalChannelNumberString() + " " + ch.getName());
		holder.text_PlayerNotiProgramNameOrEtc.setText(ch.getCurrentProgram() == null ? "" : ch.getCurrentProgram().getName());
		holder.pgr_PlayerNotiSpin.setVisibility(tuning ? View.VISIBLE : View.GONE);
		holder.layLIN_PlayerNotification.setVisibility(View.VISIBLE);
		// While tuning, nothing is posted; the next call with tuning false, or a no-signal notice,
		// replaces this one.
		if (!tuning)
			timer.postDelayed(hideNotification, NOTIFICATION_MILLI);
	}

	/**
	 * Shows that the channel has no signal, until the next channel notification.
	 */
	public void showNoSignalNotification(Channel ch, String text) {
		if (holder == null)
			return;
		timer.removeCallbacks(hideNotification);
		// A null channel leaves the name line empty.
		holder.text_PlayerNotiChannelName.setText(ch == null ? "" : ch.getLogicalChannelNumberString() + " " + ch.getName());
		holder.text_PlayerNotiProgramNameOrEtc.setText(text);
		holder.pgr_PlayerNotiSpin.setVisibility(View.GONE);
		holder.layLIN_PlayerNotification.setVisibility(View.VISIBLE);
	}

	// ------------------------------------------------------------ video

	public VideoAspectRatio getVideoAspectRatio() {
		return aspectRatio;
	}

	public void setVideoAspectRatio(VideoAspectRatio ratio) {
		aspectRatio = ratio;
		applyVideoSize();
	}

	public boolean isVideoZoom() {
		return videoZoom;
	}

	public void setVideoZoom(boolean zoom) {
		videoZoom = zoom;
		applyVideoSize();
	}

	/**
	 * Sizes the video screen in its parent: the whole parent for the source ratio, the largest
	 * centred 4:3 or 16:9 box otherwise; zoom enlarges it by a quarter.
	 */
	private void applyVideoSize() {
		if (holder == null)
			return;
		final FrameLayout parent = holder.layFRM_VideoScreenParent;
		final View screen = holder.layFRM_VideoScreen;
		// Posted to the parent so that it runs after layout, when getWidth and getHeight hold real
		// sizes.
		parent.post(new Runnable() {
			public void run() {
				int pw = parent.getWidth(), ph = parent.getHeight();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
				// With the source ratio or a zero-size parent, the screen keeps MATCH_PARENT.
				if (aspectRatio != VideoAspectRatio.VAS_SOURCE && pw > 0 && ph > 0) {
					int num = aspectRatio == VideoAspectRatio.VAS_4_3 ? 4 : 16, den = aspectRatio == VideoAspectRatio.VAS_4_3 ? 3 : 9;
					// Both sides limit the box: a 1280 by 600 parent at 16:9 gives min(1280, 1066)
					// = 1066 wide and 1066 * 9 / 16 = 599 high.
					lp.width = Math.min(pw, ph * num / den);
					lp.height = lp.width * den / num;
				}
				screen.setLayoutParams(lp);
			}
		});
		// The scale is set at once rather than in the posted block, and it scales about the view's
		// centre, so a zoomed box reaches past its parent evenly on each side.
		screen.setScaleX(videoZoom ? 1.25f : 1f);
		screen.setScaleY(videoZoom ? 1.25f : 1f);
	}

	// ------------------------------------------------------------ signal level overlay

	public boolean isDisplayingSignalLVInfo() {
		return displayingSignalLV;
	}

	/**
	 * Shows or hides the signal-level overlay, which is refreshed from the engine every second.
	 */
	public void toggleSignalLVDisplay() {
		// The flag flips even without views, so onCreateView can show the overlay later.
		displayingSignalLV = !displayingSignalLV;
		timer.removeCallbacks(refreshSignalLV);
		if (holder == null)
			return;
		holder.layLIN_SignalLevel.setVisibility(displayingSignalLV ? View.VISIBLE : View.GONE);
		// Running the refresh at once shows a value without waiting a second and starts the loop.
		if (displayingSignalLV)
			refreshSignalLV.run();
	}
}
