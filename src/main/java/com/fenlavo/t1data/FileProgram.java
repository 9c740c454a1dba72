package com.fenlavo.t1data;

import java.io.File;

/**
 * A recording found in the app's storage.
 */
public class FileProgram {
	private final File file;

	public FileProgram(File file) {
		this.file = file;
	}

	public String getProgramName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The time the recording was written, taken from the file.
	 */
	public long getRecordAtAirtimeMilli() {
		return file.lastModified();
	}

	/**
	 * Recordings carry no index here, so the duration is unknown and reads as 0.
	 */
	public long getRecordDurationMilli() {
		return 0;
	}
}
