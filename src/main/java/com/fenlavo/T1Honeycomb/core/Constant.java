package com.fenlavo.T1Honeycomb.core;

/**
 * UI core settings, set by the app at start.
 */
public class Constant {
	/**
	 * Added to the engine's clock when deciding which programme is on air.
	 */
	public static long airTimeShiftMilli = 0;
	/**
	 * When on, the iPlate shows the air time the engine detected instead of the host's clock.
	 */
	public static boolean displayDetectedAirTime = false;
	public static int channelRetrievingAtOnce = 50;
	public static int epgRetrievingAtOnce = 50;
}
