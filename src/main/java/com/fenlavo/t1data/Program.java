package com.fenlavo.t1data;

/**
 * One EPG event of a channel.
 */
public class Program {
	private final long startTimeInMilli;
	private final long endTimeInMilli;
	private final String name;
	private final String synopsis;

	public Program(long startTimeInMilli, long endTimeInMilli, String name, String synopsis) {
		this.startTimeInMilli = startTimeInMilli;
		this.endTimeInMilli = endTimeInMilli;
		this.name = name;
		this.synopsis = synopsis;
	}

	public long getStartTimeInMilli() {
		return startTimeInMilli;
	}

	public long getEndTimeInMilli() {
		return endTimeInMilli;
	}

	public String getName() {
		return name;
	}

	public String getSynopsis() {
		return synopsis;
	}

	/**
	 * @return true when the event is on air at the given time (start inclusive, end exclusive)
	 */
	public boolean isOnAir(long milli) {
		return startTimeInMilli <= milli && milli < endTimeInMilli;
	}
}
