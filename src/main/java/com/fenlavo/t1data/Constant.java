package com.fenlavo.t1data;

/**
 * Data-layer settings, set by the app at start.
 */
public class Constant {
	/**
	 * When on, each channel read from the engine is listed channelDupeCount more times, marked as
	 * duplicated.
	 */
	public static boolean useDuplicateChannel = false;
	public static int channelDupeCount = 1;
}
