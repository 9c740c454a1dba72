/*
 * Holds the descriptive attributes of one channel, identified by a T1ChannelKey, and builds them
 * through a ladder of static factories. Each overload takes a longer prefix of the same parameter
 * sequence and fills every field it does not take with a fixed default: false for the flags, 0 for
 * vendorServiceType and flagHDChannel, and InvalidLogicalChNumber for both channel numbers. All
 * fields are public and can be changed after creation.
 */
package com.fenlavo.brengine.channellist;

public class T1ChannelInfo {
	/**
	 * Sentinel stored in logicalChannelNumber and vendorLogicalChannelNumber when the caller
	 * supplies no number, so code reading those fields must test for it before treating the value
	 * as a real channel number.
	 */
	public final static int InvalidLogicalChNumber = 99999;

	/**
	 * Shortest overload: only key and name are taken, and neither is checked for null. The result
	 * is a video channel that is not a favorite, not hidden, not CAS and not HD, with both channel
	 * numbers set to the sentinel.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = false;
		outChannel.logicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isFavorite = false;
		outChannel.isHidden = false;
		outChannel.isCasChannel = false;
		outChannel.vendorServiceType = 0;
		outChannel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isHDChannel = false;
		outChannel.flagHDChannel = 0;
		
		return outChannel;
	}

	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name,
			boolean isAudioOnly) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = isAudioOnly;
		outChannel.logicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isFavorite = false;
		outChannel.isHidden = false;
		outChannel.isCasChannel = false;
		outChannel.vendorServiceType = 0;
		outChannel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isHDChannel = false;
		outChannel.flagHDChannel = 0;
		
		return outChannel;
	}

	/**
	 * The given number is stored as is, so passing InvalidLogicalChNumber gives the same state as
	 * the shorter overloads. vendorLogicalChannelNumber still gets the sentinel:
	 * createChannelInfo(k, "News", false, 5) yields logicalChannelNumber 5 but
	 * vendorLogicalChannelNumber 99999.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name,
			boolean isAudioOnly, int logicalChannelNumber) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = isAudioOnly;
		outChannel.logicalChannelNumber = logicalChannelNumber;
		outChannel.isFavorite = false;
		outChannel.isHidden = false;
		outChannel.isCasChannel = false;
		outChannel.vendorServiceType = 0;
		outChannel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isHDChannel = false;
		outChannel.flagHDChannel = 0;
		
		return outChannel;
	}

	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name,
			boolean isAudioOnly, int logicalChannelNumber,
			boolean isFavorite, boolean isHidden) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = isAudioOnly;
		outChannel.logicalChannelNumber = logicalChannelNumber;
		outChannel.isFavorite = isFavorite;
		outChannel.isHidden = isHidden;
		outChannel.isCasChannel = false;
		outChannel.vendorServiceType = 0;
		outChannel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isHDChannel = false;
		outChannel.flagHDChannel = 0;
		
		return outChannel;
	}

	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name,
			boolean isAudioOnly, int logicalChannelNumber,
			boolean isFavorite, boolean isHidden , boolean isCasChannel) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = isAudioOnly;
		outChannel.logicalChannelNumber = logicalChannelNumber;
		outChannel.isFavorite = isFavorite;
		outChannel.isHidden = isHidden;
		outChannel.isCasChannel = isCasChannel;
		outChannel.vendorServiceType = 0;
		outChannel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		outChannel.isHDChannel = false;
		outChannel.flagHDChannel = 0;
		
		return outChannel;
	}

	/**
	 * Vendor values are copied straight in, with nothing that ties vendorLogicalChannelNumber to
	 * logicalChannelNumber.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name,
			boolean isAudioOnly, int logicalChannelNumber,
			boolean isFavorite, boolean isHidden , boolean isCasChannel,
			int vendorServiceType, int vendorLogicalChannelNumber) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = isAudioOnly;
		outChannel.logicalChannelNumber = logicalChannelNumber;
		outChannel.isFavorite = isFavorite;
		outChannel.isHidden = isHidden;
		outChannel.isCasChannel = isCasChannel;
		outChannel.vendorServiceType = vendorServiceType;
		outChannel.vendorLogicalChannelNumber = vendorLogicalChannelNumber;
		outChannel.isHDChannel = false;
		outChannel.flagHDChannel = 0;
		
		return outChannel;
	}

	/**
	 * Full overload: every field comes from a parameter. isHDChannel and flagHDChannel are
	 * assigned independently of each other, so the caller decides how they relate.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name,
			boolean isAudioOnly, int logicalChannelNumber,
			boolean isFavorite, boolean isHidden , boolean isCasChannel,
			int vendorServiceType, int vendorLogicalChannelNumber, boolean isHDChannel, int flagHDChannel) {
		T1ChannelInfo outChannel = new T1ChannelInfo();
		outChannel.key = key;
		outChannel.name = name;

		outChannel.isAudioOnly = isAudioOnly;
		outChannel.logicalChannelNumber = logicalChannelNumber;
		outChannel.isFavorite = isFavorite;
		outChannel.isHidden = isHidden;
		outChannel.isCasChannel = isCasChannel;
		outChannel.vendorServiceType = vendorServiceType;
		outChannel.vendorLogicalChannelNumber = vendorLogicalChannelNumber;
		outChannel.isHDChannel = isHDChannel;
		outChannel.flagHDChannel = flagHDChannel;

		return outChannel;
	}

	/**
	 * The channel's identity, stored by reference exactly as each factory received it.
	 */
	public T1ChannelKey key; 
	public String name;
	public boolean isAudioOnly;
	public int logicalChannelNumber;
	public boolean isFavorite;
	public boolean isHidden;
	public boolean isCasChannel;
    public int  vendorServiceType;
    public int  vendorLogicalChannelNumber;
	public boolean isHDChannel;
	public int flagHDChannel;

	/**
	 * Only key and name are printed, so two channels that differ only in their flags or numbers
	 * produce the same text.
	 */
	@Override
	public String toString() {
		return "T1ChannelInfo [key=" + key + ", name=" + name + "]";
	}
	
}
