/*
 * Fills one EPG row from the programme at a position and reuses a recycled row's holder. Whether a
 * date separator shows depends only on the start day of the programme before it, so the list is
 * expected in start-time order, as DataManager.getProgramList sorts it. The separator text comes
 * from the formatter in Parameter; start and end are formatted here as hours and minutes.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlavo.t1data.Program;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * Builds an EPG row: time, name and synopsis, with a date separator above the first row and
 * above each row whose day differs from the row before.
 */
public class EpgListAdapterCore {
	/**
	 * dateSeparatorFormatter must be set, because the first row always shows a separator.
	 */
	public static class Parameter {
		public DateTimeFormatter dateSeparatorFormatter;
		public Context context;
		public ArrayAdapter<Program> parentAdapter;
		public List<Program> programList;
	}

	public static class ViewHolder {
		public View layLIN_EpgListDateSeparator;
		public TextView text_EpgListDateSeparator;
		public TextView text_EpgListStart;
		public TextView text_EpgListEvent;
		public TextView text_EpgListSynopsis;
	}

	public static class GetViewRes {
		public View viewListItem;
		public ViewHolder holder;
	}

	private final Parameter param;

	public EpgListAdapterCore(Parameter param) {
		this.param = param;
	}

	/**
	 * Returns null for a position outside programList.
	 */
	public GetViewRes getView(int position, View convertView, ViewGroup parent) {
		if (position < 0 || position >= param.programList.size())
			return null;
		ResourceFinder rf = ResourceFinder.getInstance();
		View row = convertView;
		ViewHolder h;
		if (row == null) {
			row = LayoutInflater.from(param.context).inflate(rf.findResourceId("layout", "epg_list_item"), parent, false);
			h = new ViewHolder();
			h.layLIN_EpgListDateSeparator = row.findViewById(rf.findResourceId("id", "layLIN_EpgListDateSeparator"));
			h.text_EpgListDateSeparator = (TextView) row.findViewById(rf.findResourceId("id", "text_EpgListDateSeparator"));
			h.text_EpgListStart = (TextView) row.findViewById(rf.findResourceId("id", "text_EpgListStart"));
			h.text_EpgListEvent = (TextView) row.findViewById(rf.findResourceId("id", "text_EpgListEvent"));
			h.text_EpgListSynopsis = (TextView) row.findViewById(rf.findResourceId("id", "text_EpgListSynopsis"));
			row.setTag(h);
		} else {
			h = (ViewHolder) row.getTag();
		}
		Program p = param.programList.get(position);
		// Row 0 always starts a day. For later rows, a programme at 23:30 followed by one at 00:10
		// starts a new day and shows the separator.
		boolean newDay = position == 0 || !sameDay(param.programList.get(position - 1).getStartTimeInMilli(), p.getStartTimeInMilli());
		h.layLIN_EpgListDateSeparator.setVisibility(newDay ? View.VISIBLE : View.GONE);
		// The text is cleared while hidden, so a recycled row does not carry an old date.
		h.text_EpgListDateSeparator.setText(newDay ? param.dateSeparatorFormatter.format(p.getStartTimeInMilli()) : "");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
		h.text_EpgListStart.setText(hm.format(new Date(p.getStartTimeInMilli())) + " - " + hm.format(new Date(p.getEndTimeInMilli())));
		h.text_EpgListEvent.setText(p.getName());
		h.text_EpgListSynopsis.setText(p.getSynopsis());
		GetViewRes res = new GetViewRes();
		res.viewListItem = row;
		res.holder = h;
		return res;
	}

	/**
	 * Compares calendar year and day of year in the device's default time zone, so 00:00 and 23:59
	 * of one day match, while 23:59 and the 00:00 a minute later do not.
	 */
	private static boolean sameDay(long a, long b) {
		Calendar ca = Calendar.getInstance(), cb = Calendar.getInstance();
		ca.setTimeInMillis(a);
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}
}
