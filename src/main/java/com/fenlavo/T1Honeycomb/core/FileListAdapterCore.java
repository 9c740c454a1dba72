/*
 * Fills one recordings-list row from the FileProgram at a position and reuses a recycled row's
 * holder. Only the programme name and the time line are set, and the time line comes from the
 * formatter in Parameter. The channel name text is cleared on every call.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.t1data.FileProgram;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

/**
 * Builds a row of the recordings list: name, channel and time line. Nothing plays recordings in
 * this app, so no row is selected, playing or watched.
 */
public class FileListAdapterCore {
	public static class Parameter {
		public Context context;
		public ArrayAdapter<FileProgram> adapter;
		public List<FileProgram> fileList;
		/**
		 * Called once per row in getView to produce the time line.
		 */
		public FileTimeInfoFomatter timeInfoFormatter;
	}

	public static class ViewHolder {
		public ImageView img_FileListStatus;
		public TextView text_FileListProgramName;
		public TextView text_FileListChannelName;
		public TextView text_FileListTimeInfo;
	}

	public static class GetViewRes {
		public View viewListItem;
		public ViewHolder holder;
		public boolean isSelected, isPlaying, isPaused, isWatched, isWatchCompleted;
	}

	private final Parameter param;

	public FileListAdapterCore(Parameter param) {
		this.param = param;
	}

	/**
	 * Returns null for a position outside fileList; timeInfoFormatter must be set.
	 */
	public GetViewRes getView(int position, View convertView, ViewGroup parent) {
		if (position < 0 || position >= param.fileList.size())
			return null;
		ResourceFinder rf = ResourceFinder.getInstance();
		View row = convertView;
		// Only a fresh row gets a holder, so a recycled row must carry the tag set here, which the
		// lines below read back in both cases.
		if (row == null) {
			row = LayoutInflater.from(param.context).inflate(rf.findResourceId("layout", "file_list_item"), parent, false);
			ViewHolder h = new ViewHolder();
			h.img_FileListStatus = (ImageView) row.findViewById(rf.findResourceId("id", "img_FileListStatus"));
			h.text_FileListProgramName = (TextView) row.findViewById(rf.findResourceId("id", "text_FileListProgramName"));
			h.text_FileListChannelName = (TextView) row.findViewById(rf.findResourceId("id", "text_FileListChannelName"));
			h.text_FileListTimeInfo = (TextView) row.findViewById(rf.findResourceId("id", "text_FileListTimeInfo"));
			row.setTag(h);
		}
		GetViewRes res = new GetViewRes();
		res.viewListItem = row;
		res.holder = (ViewHolder) row.getTag();
		FileProgram f = param.fileList.get(position);
		res.holder.text_FileListProgramName.setText(f.getProgramName());
		// Cleared so a recycled row shows no earlier text.
		res.holder.text_FileListChannelName.setText("");
		res.holder.text_FileListTimeInfo.setText(param.timeInfoFormatter.format(f));
		return res;
	}
}
