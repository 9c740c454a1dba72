/*
 * Fills one channel-list row from the channel at a position and reuses a recycled row's view
 * holder when one is given. The owning ArrayAdapter passes its getView arguments here and shows
 * the returned row; isSelected lets it mark the playing channel. Edit mode is read from
 * FunctionalTabFragmentCore. The show/hide box writes straight into the shared hideFilter list,
 * which FunctionalTabFragmentCore compares with each channel's hidden flag on Apply.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * Builds a channel row: number, name, CAS mark, present and following programme, the EPG
 * button, and in edit mode the show/hide box that writes the row's hide filter entry.
 */
public class ChannelListAdapterCore {
	/**
	 * Supplied by the owner; channelList and hideFilter are both indexed by the row position.
	 */
	public static class Parameter {
		public Context context;
		public ArrayAdapter<Channel> parentAdapter;
		public List<Channel> channelList;
		public List<Boolean> hideFilter;
		public String listName;
	}

	/**
	 * Cached on the row as its tag, so a recycled row skips the resource lookups.
	 */
	public static class ViewHolder {
		public TextView text_ChListChannelNo;
		public TextView text_ChListChannelName;
		public ImageView img_ChListCASMark;
		public TextView text_ChListPresentEventStart;
		public TextView text_ChListPresentEvent;
		public TextView text_ChListFollowEventStart;
		public TextView text_ChListFollowEvent;
		public CheckBox cb_ChListEditShowHide;
		public Button btn_ChListOpenEPG;
	}

	public static class GetViewRes {
		public View viewListItem;
		public ViewHolder holder;
		/** The row's channel is the one playing. */
		public boolean isSelected;
	}

	private final Parameter param;

	public ChannelListAdapterCore(Parameter param) {
		this.param = param;
	}

	/**
	 * Returns null for a position outside channelList; otherwise it returns the row, its holder
	 * and whether the row's channel is playing.
	 */
	public GetViewRes getView(final int position, View convertView, ViewGroup parent) {
		if (position < 0 || position >= param.channelList.size())
			return null;
		ResourceFinder rf = ResourceFinder.getInstance();
		GetViewRes res = new GetViewRes();
		View row = convertView;
		ViewHolder h;
		// Only a fresh row is inflated and looked up, so a recycled row must carry the holder set
		// as its tag here.
		if (row == null) {
			row = LayoutInflater.from(param.context).inflate(rf.findResourceId("layout", "channel_list_item"), parent, false);
			h = new ViewHolder();
			h.text_ChListChannelNo = (TextView) row.findViewById(rf.findResourceId("id", "text_ChListChannelNo"));
			h.text_ChListChannelName = (TextView) row.findViewById(rf.findResourceId("id", "text_ChListChannelName"));
			h.img_ChListCASMark = (ImageView) row.findViewById(rf.findResourceId("id", "img_ChListCASMark"));
			h.text_ChListPresentEventStart = (TextView) row.findViewById(rf.findResourceId("id", "text_ChListPresentEventStart"));
			h.text_ChListPresentEvent = (TextView) row.findViewById(rf.findResourceId("id", "text_ChListPresentEvent"));
			h.text_ChListFollowEventStart = (TextView) row.findViewById(rf.findResourceId("id", "text_ChListFollowEventStart"));
			h.text_ChListFollowEvent = (TextView) row.findViewById(rf.findResourceId("id", "text_ChListFollowEvent"));
			h.cb_ChListEditShowHide = (CheckBox) row.findViewById(rf.findResourceId("id", "cb_ChListEditShowHide"));
			h.btn_ChListOpenEPG = (Button) row.findViewById(rf.findResourceId("id", "btn_ChListOpenEPG"));
			row.setTag(h);
		} else {
			h = (ViewHolder) row.getTag();
		}
		final Channel ch = param.channelList.get(position);
		h.text_ChListChannelNo.setText(ch.getLogicalChannelNumberString());
		h.text_ChListChannelName.setText(ch.getName());
		h.img_ChListCASMark.setVisibility(ch.isCASChannel() ? View.VISIBLE : View.GONE);
		setEvent(h.text_ChListPresentEventStart, h.text_ChListPresentEvent, ch.getCurrentProgram());
		setEvent(h.text_ChListFollowEventStart, h.text_ChListFollowEvent, ch.getNextProgram());

		boolean edit = FunctionalTabFragmentCore.isEditMode();
		// The old listener is removed first because a recycled row still holds one bound to its
		// previous position, and setChecked would otherwise write this row's state into that
		// position's filter entry.
		h.cb_ChListEditShowHide.setOnCheckedChangeListener(null);
		h.cb_ChListEditShowHide.setVisibility(edit ? View.VISIBLE : View.GONE);
		// Checked means shown, so the box is the inverse of the filter entry: hideFilter[3] true
		// leaves row 3 unchecked. A position past the filter's end is shown unchecked.
		h.cb_ChListEditShowHide.setChecked(position < param.hideFilter.size() && !param.hideFilter.get(position));
		h.cb_ChListEditShowHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean shown) {
				// Checking row 3 stores false at hideFilter[3]; positions the filter does not
				// cover are ignored.
				if (position < param.hideFilter.size())
					param.hideFilter.set(position, !shown);
			}
		});
		h.btn_ChListOpenEPG.setVisibility(edit ? View.GONE : View.VISIBLE);
		h.btn_ChListOpenEPG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainScreenActivityCore main = MainScreenActivityCore.getInstance();
				if (main != null)
					main.openEpg(ch);
			}
		});

		// The row is matched to the playing channel by unique identifier, not by object; the
		// result is false when there is no main screen or no channel is playing.
		MainScreenActivityCore main = MainScreenActivityCore.getInstance();
		res.isSelected = main != null && main.getCurrentChannel() != null
				&& main.getCurrentChannel().getUniqueIdentifier().equals(ch.getUniqueIdentifier());
		res.viewListItem = row;
		res.holder = h;
		return res;
	}

	/**
	 * A null programme clears both texts, so a recycled row keeps none of its previous channel's
	 * event.
	 */
	private static void setEvent(TextView time, TextView name, Program p) {
		time.setText(p == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(p.getStartTimeInMilli())));
		name.setText(p == null ? "" : p.getName());
	}
}
