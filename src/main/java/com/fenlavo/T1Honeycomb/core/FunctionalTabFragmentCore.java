/*
 * Drives the channel tab fragment. onCreateView builds the tabs and edit buttons, and the two
 * build calls attach the adapters and the play-on-tap listener. Edit mode is a static flag shared
 * with ChannelListAdapterCore, which reads it to show each row's box. beginEditMode and
 * endEditMode switch the flag, rebuild the shared channel list's handles from DataManager with or
 * without hidden channels, redraw both lists and ask the main screen to refresh its menu. Apply
 * compares each row's hide filter entry with its channel's flag before ending edit mode.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenlavo.InstanceBowl;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * The TV / Radio channel tabs. A tap on a channel plays it. In edit mode every channel is listed
 * with a show/hide box; Apply has the engine keep the new hidden flags, Cancel drops them.
 */
public class FunctionalTabFragmentCore {
	public static final String BOWL_NAME = "core.FunctionalTabFragmentCore";

	public static class Parameter {
		public Fragment fragment;
		public String tabNameTV;
		public boolean useRadioTab;
		public String tabNameRadio;
		public boolean useFileTab;
	}

	/**
	 * Static, so it outlives the fragment's view and instance; onCreateView sets the edit buttons
	 * from it when the view is rebuilt.
	 */
	private static boolean editMode = false;

	private final Parameter param;
	private TabHost tabHost;
	private ListView listTV, listRadio;
	private View editButtons;
	private ArrayAdapter<?> adapterTV, adapterRadio;

	public FunctionalTabFragmentCore(Parameter param) {
		this.param = param;
		InstanceBowl.getInstance().put(BOWL_NAME, this);
	}

	public static boolean isEditMode() {
		return editMode;
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ResourceFinder rf = ResourceFinder.getInstance();
		View root = inflater.inflate(rf.findResourceId("layout", "frag_tab_list"), container, false);
		listTV = (ListView) root.findViewById(rf.findResourceId("id", "list_TVChannel"));
		listRadio = (ListView) root.findViewById(rf.findResourceId("id", "list_RadioChannel"));
		editButtons = root.findViewById(rf.findResourceId("id", "layLIN_TabListChannelEditApplyCancel"));
		tabHost = (TabHost) root.findViewById(rf.findResourceId("id", "tabhost"));
		tabHost.setup();
		// Each tab's content is the list view with that id already in the layout; the radio tab is
		// added only when useRadioTab is on.
		tabHost.addTab(tabHost.newTabSpec("TV").setIndicator(param.tabNameTV).setContent(listTV.getId()));
		if (param.useRadioTab)
			tabHost.addTab(tabHost.newTabSpec("RADIO").setIndicator(param.tabNameRadio).setContent(listRadio.getId()));
		root.findViewById(rf.findResourceId("id", "btn_TabListChannelEditApply")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyEdit();
			}
		});
		root.findViewById(rf.findResourceId("id", "btn_TabListChannelEditCancel")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endEditMode();
			}
		});
		editButtons.setVisibility(editMode ? View.VISIBLE : View.GONE);
		return root;
	}

	/**
	 * Taps are ignored in edit mode, so ticking boxes does not change channel. The item is cast to
	 * Channel, so the adapters must hold channels.
	 */
	private AdapterView.OnItemClickListener playOnClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MainScreenActivityCore main = MainScreenActivityCore.getInstance();
			if (!editMode && main != null)
				main.playChannel((Channel) parent.getItemAtPosition(position));
		}
	};

	public void buildTVChannelList(ArrayAdapter<?> adapter) {
		adapterTV = adapter;
		listTV.setAdapter(adapter);
		listTV.setOnItemClickListener(playOnClick);
	}

	public void buildRadioChannelList(ArrayAdapter<?> adapter) {
		adapterRadio = adapter;
		listRadio.setAdapter(adapter);
		listRadio.setOnItemClickListener(playOnClick);
	}

	/**
	 * Redraws both lists after their channel handles changed.
	 */
	public void notifyChannelListChanged() {
		// Either adapter may be null, before its build call or after onDestroyView.
		if (adapterTV != null)
			adapterTV.notifyDataSetChanged();
		if (adapterRadio != null)
			adapterRadio.notifyDataSetChanged();
	}

	/**
	 * Lists hidden channels too, each with its show/hide box.
	 */
	public void beginEditMode() {
		editMode = true;
		DataManager.getInstance().getChannelList().refreshHandles(true);
		if (editButtons != null)
			editButtons.setVisibility(View.VISIBLE);
		notifyChannelListChanged();
		menuChanged();
	}

	private void applyEdit() {
		ChannelList list = DataManager.getInstance().getChannelList();
		// Both tabs are written before endEditMode rebuilds the handles without hidden channels.
		apply(list.getTVListHandle(), list.getTVListHideFilter());
		apply(list.getRadioListHandle(), list.getRadioListHideFilter());
		endEditMode();
	}

	private void apply(List<Channel> channels, List<Boolean> hideFilter) {
		// Relies on handle i and filter entry i being the same channel. Only a changed flag
		// reaches the engine: channel 2 not hidden with filter true calls setChannelHidden(ch,
		// true), while an unchanged one makes no engine call.
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).isHidden() != hideFilter.get(i))
				DataManager.getInstance().setChannelHidden(channels.get(i), hideFilter.get(i));
		}
	}

	/**
	 * Leaves edit mode; hide boxes not applied are dropped.
	 */
	public void endEditMode() {
		editMode = false;
		// false leaves hidden channels out of the handles, matching the list outside edit mode.
		DataManager.getInstance().getChannelList().refreshHandles(false);
		if (editButtons != null)
			editButtons.setVisibility(View.GONE);
		notifyChannelListChanged();
		menuChanged();
	}

	private void menuChanged() {
		MainScreenActivityCore main = MainScreenActivityCore.getInstance();
		if (main != null)
			main.notifyMenuChange();
	}

	public void onPause() {
	}

	/**
	 * Cleared so notifyChannelListChanged skips the adapters of a destroyed view.
	 */
	public void onDestroyView() {
		adapterTV = null;
		adapterRadio = null;
	}

	public void onDestroy() {
		// Removes the registration only if it still holds this instance, so a newer fragment core
		// keeps its entry.
		InstanceBowl.getInstance().remove(BOWL_NAME, this);
	}
}
