/*
 * Drives the iPlate fragment's views: onCreateView looks them up, and update fills them from a
 * channel and the current programme that DataManager.updateCurrentNextProgram sets on it. The
 * getters expose the text views to the app. The instance registers itself in InstanceBowl under
 * BOWL_NAME at construction so other parts can call update, and removes itself on destroy.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * The iPlate: the playing channel's name and its current programme with start and end time,
 * synopsis and how far it has run.
 */
public class IPlateFragmentCore {
	public static final String BOWL_NAME = "core.IPlateFragmentCore";

	public static class Parameter {
		public Fragment fragment;
	}

	private TextView startTime, endTime, chName, program, synopsis;
	private ProgressBar progress;

	public IPlateFragmentCore(Parameter param) {
		InstanceBowl.getInstance().put(BOWL_NAME, this);
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ResourceFinder rf = ResourceFinder.getInstance();
		View root = inflater.inflate(rf.findResourceId("layout", "frag_iplate"), container, false);
		startTime = (TextView) root.findViewById(rf.findResourceId("id", "text_IPlateStartTime"));
		endTime = (TextView) root.findViewById(rf.findResourceId("id", "text_IPlateEndTime"));
		chName = (TextView) root.findViewById(rf.findResourceId("id", "text_IPlateChName"));
		program = (TextView) root.findViewById(rf.findResourceId("id", "text_IPlateProgram"));
		synopsis = (TextView) root.findViewById(rf.findResourceId("id", "text_IPlateSynopsis"));
		progress = (ProgressBar) root.findViewById(rf.findResourceId("id", "pgr_IPlateCurrEventProgress"));
		return root;
	}

	public TextView getStartTimeTextView() {
		return startTime;
	}

	public TextView getEndTimeTextView() {
		return endTime;
	}

	public TextView getChNameTextView() {
		return chName;
	}

	public TextView getProgramTextView() {
		return program;
	}

	public TextView getSynopsisTextView() {
		return synopsis;
	}

	/**
	 * Shows the channel and its current programme as of nowMilli; without one, only the name.
	 */
	public void update(Channel ch, long nowMilli) {
		// chName doubles as the view-alive marker: it is null before onCreateView and after
		// onDestroyView, and then update does nothing.
		if (chName == null)
			return;
		chName.setText(ch == null ? "" : ch.getName());
		// A null channel or no current programme blanks every text and leaves progress at 0.
		Program p = ch == null ? null : ch.getCurrentProgram();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
		startTime.setText(p == null ? "" : hm.format(new Date(p.getStartTimeInMilli())));
		endTime.setText(p == null ? "" : hm.format(new Date(p.getEndTimeInMilli())));
		program.setText(p == null ? "" : p.getName());
		synopsis.setText(p == null ? "" : p.getSynopsis());
		long length = p == null ? 0 : p.getEndTimeInMilli() - p.getStartTimeInMilli();
		// The elapsed share in percent, clamped to 0–100: a 20:00–21:00 programme at 20:15 gives
		// 15 min × 100 / 60 min = 25. A zero or negative length gives 0, so there is no division
		// by zero.
		progress.setProgress(length <= 0 ? 0 : (int) Math.min(100, Math.max(0, (nowMilli - p.getStartTimeInMilli()) * 100 / length)));
	}

	public void onPause() {
	}

	public void onDestroyView() {
		// Only chName is cleared, since update checks it alone.
		chName = null;
	}

	public void onDestroy() {
		// The two-argument remove keeps a newer instance registered under the same name.
		InstanceBowl.getInstance().remove(BOWL_NAME, this);
	}
}
