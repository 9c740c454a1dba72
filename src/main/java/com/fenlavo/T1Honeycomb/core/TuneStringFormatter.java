package com.fenlavo.T1Honeycomb.core;

import com.fenlavo.t1data.Channel;

/**
 * Makes the engine's tune string for a channel.
 */
public interface TuneStringFormatter {
	String Format(Channel ch);
}
