/*
 * Holds one channel-list entry: a wrapped T1ChannelInfo plus the channel's current and next
 * programs and its selection state. Most getters read through channelInfo and return a fixed
 * fallback when it is null. The duplicated flag, fixed at construction, adds the logical channel
 * number to the display name and the unique identifier, so two entries sharing one info key stay
 * distinct. Selecting an entry notifies the single registered listener before the flag is stored.
 */
package com.fenlavo.t1data;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;

/**
 * 
 * @brief Class for holding channel list information.
 */
public class Channel {
	/**
	 * Only one listener is kept; a later call to setOnSelectionChanged replaces the earlier one.
	 */
	private ListItemSelectedListener selectedListner = null;
	
	public void setOnSelectionChanged(ListItemSelectedListener listener) {
		selectedListner = listener;
	}
	protected boolean selected = false;
	
	protected Program currentProgram = null;
	protected Program nextProgram = null;
	protected boolean duplicated = false;
	protected T1ChannelInfo channelInfo;
	
	/**
	 * Leaves channelInfo null, so the delegating getters return their fallbacks: name " ", key
	 * null, hidden true, vendor service type -1.
	 */
	public Channel() {
		super();
	}
	
	public Channel(T1ChannelInfo chInfo) {
		duplicated = false;
		channelInfo = chInfo;
	}
	public Channel(T1ChannelInfo chInfo, boolean duplicated) {
		this.duplicated = duplicated;
		channelInfo = chInfo;
	}
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		// The listener runs before the field changes, so a listener calling isSelected still sees
		// the old value. It fires on every call with true, even when already selected, and never
		// when clearing.
		if ((selected) && (selectedListner != null)) {
			selectedListner.onSelected(this);			
		}
		this.selected = selected;
	}
	public Program getCurrentProgram() {
		return currentProgram;
	}
	public void setCurrentProgram(Program currentProgram) {
		this.currentProgram = currentProgram;
	}
	public Program getNextProgram() {
		return nextProgram;
	}
	public void setNextProgram(Program nextProgram) {
		this.nextProgram = nextProgram;
	}

	/**
	 * Returns the current program's end time, else the next program's start time, else 0. For
	 * example, with no current program and a next program starting at 5000, the result is 5000.
	 */
	public long getEarliestProgramEdgeTimeMilli() {
		return currentProgram != null? currentProgram.getEndTimeInMilli() :
					nextProgram != null? nextProgram.getStartTimeInMilli() : 0;
	}
	public boolean isAnyProgramExists() {
		return ((currentProgram != null) || (nextProgram != null));
	}
	public boolean isDuplicated() {
		return duplicated;
	}
	public T1ChannelInfo getT1ChannelInfo() {
		return channelInfo;
	}
	public String getName() {
		// Example: duplicated, number 7, name "News" gives "[7] News"; not duplicated gives
		// "News".
		return channelInfo == null? " " : !duplicated? channelInfo.name :  String.format("[%d] %s", channelInfo.logicalChannelNumber, channelInfo.name);
	}
	public boolean isAudioChannel() {
		return channelInfo == null? false : channelInfo.isAudioOnly;
	}
	public T1ChannelKey getKey() {
		return channelInfo == null? null : channelInfo.key;
	}
	/**
	 * InvalidLogicalChNumber means no number, both here and in the exists checks, so a stored
	 * InvalidLogicalChNumber also reads as absent.
	 */
	public int getLogicalChannelNumber() {
		return channelInfo == null? T1ChannelInfo.InvalidLogicalChNumber : channelInfo.logicalChannelNumber;
	}
	public void setLogicalChannelNumber(int number) {
		// Writes into the shared T1ChannelInfo object, so any other holder of that object sees the
		// new number; with null info the call does nothing.
		if (channelInfo != null)
			channelInfo.logicalChannelNumber = number;		
	}
	public boolean isLogicalChannelNumberExists() {
		return getLogicalChannelNumber() != T1ChannelInfo.InvalidLogicalChNumber;
	}
	public String getLogicalChannelNumberString() {
		int ch_no = getLogicalChannelNumber();
		return ch_no == T1ChannelInfo.InvalidLogicalChNumber? " " : Integer.toString(ch_no);
	}
	public int getVendorLogicalChannelNumber() {
		return channelInfo == null? T1ChannelInfo.InvalidLogicalChNumber : channelInfo.vendorLogicalChannelNumber;
	}
	public boolean isVendorLogicalChannelNumberExists() {
		return getVendorLogicalChannelNumber() != T1ChannelInfo.InvalidLogicalChNumber;
	}
	public int getVendorSeviceType() {
		return channelInfo == null? -1 : channelInfo.vendorServiceType;
	}
	/**
	 * Duplicated entries append the logical channel number to the key text, so two entries sharing
	 * a key get different identifiers. Null channel info yields an empty string.
	 */
	public String getUniqueIdentifier() {
		return channelInfo == null? "" : !duplicated? channelInfo.key.toString() : channelInfo.key.toString() + channelInfo.logicalChannelNumber;
	}
	public boolean isHidden() {
		// Null info reads as hidden, while isAudioChannel and isCASChannel read as false.
		return channelInfo == null? true : channelInfo.isHidden;
	}
	
	public void setHidden(boolean isHidden) {
		if (channelInfo != null)
			channelInfo.isHidden = isHidden;
	}
	public boolean isCASChannel() {
		return channelInfo == null? false : channelInfo.isCasChannel;
	}
	
}
