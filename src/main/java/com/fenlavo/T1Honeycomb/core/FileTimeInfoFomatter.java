package com.fenlavo.T1Honeycomb.core;

import com.fenlavo.t1data.FileProgram;

/**
 * Formats the time line of a recording in the file list.
 */
public interface FileTimeInfoFomatter {
	String format(FileProgram program);
}
