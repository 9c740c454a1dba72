package com.fenlavo.brengine.channellist;

import com.fenlavo.brengine.ParamList;

import java.io.Serializable;

/**
 * Identifies a service: the frequency and bandwidth it is carried on, and its service id.
 */
public class T1ChannelKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int frequency;
	public final int bandwidth;
	public final int serviceId;

	public T1ChannelKey(int frequency, int bandwidth, int serviceId) {
		this.frequency = frequency;
		this.bandwidth = bandwidth;
		this.serviceId = serviceId;
	}

	/**
	 * Reads the key back from a tune string.
	 *
	 * @return the key, or null when a field is missing or not a number
	 */
	public static T1ChannelKey fromTuneString(String tuneString) {
		ParamList params = new ParamList(tuneString);
		long frequency = params.getLong("frequency", -1), bandwidth = params.getLong("bandwidth", -1),
				serviceId = params.getLong("serviceid", -1);
		if (frequency < 0 || bandwidth < 0 || serviceId < 0)
			return null;
		return new T1ChannelKey((int) frequency, (int) bandwidth, (int) serviceId);
	}

	/**
	 * The engine's tune fields for this service, each ended with ';'.
	 */
	public String toTuneString() {
		return "frequency=" + frequency + "; bandwidth=" + bandwidth + "; serviceid=" + serviceId + ";";
	}

	@Override
	public String toString() {
		return frequency + ":" + bandwidth + ":" + serviceId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof T1ChannelKey))
			return false;
		T1ChannelKey k = (T1ChannelKey) o;
		return k.frequency == frequency && k.bandwidth == bandwidth && k.serviceId == serviceId;
	}

	@Override
	public int hashCode() {
		return (frequency * 31 + bandwidth) * 31 + serviceId;
	}
}
