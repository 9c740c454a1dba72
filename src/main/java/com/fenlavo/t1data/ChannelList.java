package com.fenlavo.t1data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ordered channel list. Iteration walks a snapshot, so channels may be removed or added while
 * an iterator is open. The TV and radio handles are lists kept in place for the list views: each
 * refreshHandles call refills them, with a parallel hide filter per handle.
 */
public class ChannelList implements Iterable<Channel> {
	private final List<Channel> list = new CopyOnWriteArrayList<Channel>();

	private final List<Channel> tvList = new ArrayList<Channel>();
	private final List<Boolean> tvHideFilter = new ArrayList<Boolean>();
	private final List<Channel> radioList = new ArrayList<Channel>();
	private final List<Boolean> radioHideFilter = new ArrayList<Boolean>();

	@Override
	public Iterator<Channel> iterator() {
		return list.iterator();
	}

	public int size() {
		return list.size();
	}

	public Channel get(int index) {
		return list.get(index);
	}

	public void add(Channel ch) {
		list.add(ch);
	}

	public void insert(int index, Channel ch) {
		list.add(index, ch);
	}

	public boolean remove(Channel ch) {
		return list.remove(ch);
	}

	/**
	 * Replaces the contents with those of other; the handles are left until refreshHandles.
	 */
	public void copyFrom(ChannelList other) {
		List<Channel> copy = new ArrayList<Channel>(other.list);
		list.clear();
		list.addAll(copy);
	}

	/**
	 * @return the channel with that unique identifier, or null
	 */
	public Channel findByIdentifier(String identifier) {
		for (Channel ch : list) {
			if (ch.getUniqueIdentifier().equals(identifier))
				return ch;
		}
		return null;
	}

	/**
	 * Refills the TV and radio handles from the list. With includeHidden the hidden channels are
	 * listed too and their hide filter entries are set; without it they are left out.
	 */
	public void refreshHandles(boolean includeHidden) {
		tvList.clear();
		tvHideFilter.clear();
		radioList.clear();
		radioHideFilter.clear();
		for (Channel ch : list) {
			if (ch.isHidden() && !includeHidden)
				continue;
			if (ch.isAudioChannel()) {
				radioList.add(ch);
				radioHideFilter.add(ch.isHidden());
			} else {
				tvList.add(ch);
				tvHideFilter.add(ch.isHidden());
			}
		}
	}

	public List<Channel> getTVListHandle() {
		return tvList;
	}

	public List<Boolean> getTVListHideFilter() {
		return tvHideFilter;
	}

	public List<Channel> getRadioListHandle() {
		return radioList;
	}

	public List<Boolean> getRadioListHideFilter() {
		return radioHideFilter;
	}

	@Override
	public String toString() {
		return "ChannelList " + list;
	}
}
