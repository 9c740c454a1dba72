package com.fenlavo.T1Honeycomb.core;

import java.util.Date;

/**
 * Formats a date for display, such as the EPG date separator.
 */
public interface DateTimeFormatter {
	String format(Date date);

	String format(long milli);
}
