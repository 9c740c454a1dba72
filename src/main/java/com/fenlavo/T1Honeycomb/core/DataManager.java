package com.fenlavo.T1Honeycomb.core;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;
import com.fenlavo.t1data.FileProgram;
import com.fenlavo.t1data.Program;
import com.fenlavo.util.StringConvert;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads channels and EPG from the engine's store into the app's data objects. Names and texts
 * come from the engine as broadcast bytes and are decoded by StringConvert.
 */
public class DataManager {
	private static final DataManager instance = new DataManager();

	/**
	 * Runs on every channel list built from the engine, in place.
	 */
	public interface ChannelFilter {
		void execute(ChannelList channelList);
	}

	/**
	 * The recordings found in the app's storage.
	 */
	public static class RecordFileList {
		private final List<FileProgram> list = new ArrayList<FileProgram>();

		public int size() {
			return list.size();
		}

		public List<FileProgram> getList() {
			return list;
		}
	}

	private ChannelFilter channelProcessor;
	private final ChannelList channelList = new ChannelList();
	private final RecordFileList recordFileList = new RecordFileList();

	private DataManager() {
	}

	public static DataManager getInstance() {
		return instance;
	}

	public void setChannListProcessor(ChannelFilter filter) {
		channelProcessor = filter;
	}

	/**
	 * The app's channel list; reloadChannelList refills it in place.
	 */
	public ChannelList getChannelList() {
		return channelList;
	}

	/**
	 * Builds a new list from the channels the engine stores, channelRetrievingAtOnce at a time,
	 * with duplicates when t1data.Constant.useDuplicateChannel is on.
	 */
	public ChannelList createChannelListFromEngine() {
		BREngine engine = BREngine.getInstance();
		ChannelList res = new ChannelList();
		int total = engine.getStoredChannelCount();
		int atOnce = Math.max(1, Constant.channelRetrievingAtOnce);
		T1ChannelInfo[] infos = new T1ChannelInfo[atOnce];
		byte[][] names = new byte[atOnce][];
		for (int start = 0; start < total; start += atOnce) {
			int got = engine.getStoredChannels(start, atOnce, infos, names);
			for (int i = 0; i < got; i++) {
				infos[i].name = StringConvert.byteToString(names[i]);
				res.add(new Channel(infos[i]));
				if (com.fenlavo.t1data.Constant.useDuplicateChannel) {
					for (int d = 0; d < com.fenlavo.t1data.Constant.channelDupeCount; d++)
						res.add(new Channel(infos[i], true));
				}
			}
			if (got < atOnce)
				break;
		}
		return res;
	}

	/**
	 * Refills the app's channel list from the engine, run through the channel processor, and its
	 * handles, hidden channels left out.
	 */
	public ChannelList reloadChannelList() {
		ChannelList fromEngine = createChannelListFromEngine();
		if (channelProcessor != null)
			channelProcessor.execute(fromEngine);
		channelList.copyFrom(fromEngine);
		channelList.refreshHandles(false);
		return channelList;
	}

	/**
	 * @return the channel's EPG events from the engine, epgRetrievingAtOnce at a time, in time
	 *         order
	 */
	public List<Program> getProgramList(Channel ch) {
		List<Program> res = new ArrayList<Program>();
		T1ChannelKey key = ch == null ? null : ch.getKey();
		if (key == null)
			return res;
		BREngine engine = BREngine.getInstance();
		int atOnce = Math.max(1, Constant.epgRetrievingAtOnce);
		long[] starts = new long[atOnce], ends = new long[atOnce];
		byte[][] names = new byte[atOnce][], synopses = new byte[atOnce][];
		int total = engine.getEventCount(key);
		for (int start = 0; start < total; start += atOnce) {
			int got = engine.getEvents(key, start, atOnce, starts, ends, names, synopses);
			for (int i = 0; i < got; i++)
				res.add(new Program(starts[i], ends[i], StringConvert.byteToString(names[i]),
						StringConvert.byteToString(synopses[i])));
			if (got < atOnce)
				break;
		}
		Collections.sort(res, new Comparator<Program>() {
			public int compare(Program a, Program b) {
				return Long.valueOf(a.getStartTimeInMilli()).compareTo(b.getStartTimeInMilli());
			}
		});
		return res;
	}

	/**
	 * Sets the channel's current and next programme for the time given (shifted by
	 * airTimeShiftMilli).
	 */
	public void updateCurrentNextProgram(Channel ch, long nowMilli) {
		long now = nowMilli + Constant.airTimeShiftMilli;
		Program current = null, next = null;
		for (Program p : getProgramList(ch)) {
			if (p.isOnAir(now))
				current = p;
			else if (p.getStartTimeInMilli() >= now && (next == null || p.getStartTimeInMilli() < next.getStartTimeInMilli()))
				next = p;
		}
		ch.setCurrentProgram(current);
		ch.setNextProgram(next);
	}

	/**
	 * Hides or shows the channel and has the engine keep the flag in its store.
	 */
	public void setChannelHidden(Channel ch, boolean hidden) {
		ch.setHidden(hidden);
		BREngine.getInstance().setChannelHidden(ch.getKey(), hidden);
	}

	/**
	 * Lists the recordings (.ts files) beside the engine's channel store; empty when there are none.
	 */
	public RecordFileList getRecordFileList() {
		recordFileList.list.clear();
		String store = BREngine.getInstance().getStorageFilePath();
		File[] files = store == null ? null : new File(store).getAbsoluteFile().getParentFile().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".ts"))
					recordFileList.list.add(new FileProgram(f));
			}
		}
		return recordFileList;
	}
}
