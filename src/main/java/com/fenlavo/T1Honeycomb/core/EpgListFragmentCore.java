/*
 * Drives the EPG fragment's view for one channel. The fragment calls onCreateView, then hands over
 * an adapter through buildEpgList. Only after both can showChannel fill the list, since it uses
 * the views and the adapter. The instance registers itself in InstanceBowl under BOWL_NAME at
 * construction so other parts can find it, and removes itself on destroy.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * The EPG list of one channel: its programmes from the one on air on, today's date, and the
 * Back and Now buttons.
 */
public class EpgListFragmentCore {
	public static final String BOWL_NAME = "core.EpgListFragmentCore";

	public static class Parameter {
		public Fragment fragment;
		public DateTimeFormatter NowFormatter;
	}

	private final Parameter param;
	private TextView channelName, date;
	private ListView list;
	private ArrayAdapter<Program> adapter;

	public EpgListFragmentCore(Parameter param) {
		this.param = param;
		InstanceBowl.getInstance().put(BOWL_NAME, this);
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * Looks up the views by resource name. Back asks the main screen, if there is one, to close
	 * the EPG, and Now scrolls to the first row, the programme on air.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ResourceFinder rf = ResourceFinder.getInstance();
		View root = inflater.inflate(rf.findResourceId("layout", "frag_epg_list"), container, false);
		channelName = (TextView) root.findViewById(rf.findResourceId("id", "text_EpgListChName"));
		date = (TextView) root.findViewById(rf.findResourceId("id", "text_EpgListDate"));
		list = (ListView) root.findViewById(rf.findResourceId("id", "list_Epg"));
		root.findViewById(rf.findResourceId("id", "btn_EpgListBack")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainScreenActivityCore main = MainScreenActivityCore.getInstance();
				if (main != null)
					main.closeEpg();
			}
		});
		root.findViewById(rf.findResourceId("id", "btn_EpgListNow")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				list.setSelection(0);
			}
		});
		return root;
	}

	public void buildEpgList(ArrayAdapter<Program> adapter) {
		this.adapter = adapter;
		list.setAdapter(adapter);
	}

	public TextView getChannelNameTextView() {
		return channelName;
	}

	public TextView getDateTextView() {
		return date;
	}

	/**
	 * Lists the channel's programmes that have not ended by nowMilli, the one on air first.
	 */
	public void showChannel(Channel ch, long nowMilli) {
		channelName.setText(ch.getName());
		// The date line uses the unshifted time.
		date.setText(param.NowFormatter.format(nowMilli));
		adapter.clear();
		for (Program p : DataManager.getInstance().getProgramList(ch)) {
			// Uses the same air-time shift as DataManager. With no shift and nowMilli at 20:00, a
			// 19:00–20:00 programme is dropped and a 19:30–20:30 one is kept, first because the
			// list is sorted by start.
			if (p.getEndTimeInMilli() > nowMilli + Constant.airTimeShiftMilli)
				adapter.add(p);
		}
		list.setSelection(0);
	}

	public void onPause() {
	}

	/**
	 * After this, buildEpgList must run again before showChannel.
	 */
	public void onDestroyView() {
		adapter = null;
	}

	public void onDestroy() {
		// The two-argument remove leaves untouched a newer instance registered under the same
		// name.
		InstanceBowl.getInstance().remove(BOWL_NAME, this);
	}
}
