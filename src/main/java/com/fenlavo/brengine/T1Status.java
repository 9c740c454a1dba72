package com.fenlavo.brengine;

/**
 * The engine's player state, filled by BREngine.getStatus.
 */
public class T1Status {
	public boolean isPlaying;
	/**
	 * The tune string of the service playing, "" when none.
	 */
	public String tuneString = "";
}
