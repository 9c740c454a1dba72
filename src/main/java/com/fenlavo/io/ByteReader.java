package com.fenlavo.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian words and byte runs from a stream; running out of bytes is an IOException.
 */
public class ByteReader {
	private final InputStream in;

	public ByteReader(InputStream in) {
		this.in = in;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	/**
	 * @return the next four bytes as an unsigned little-endian word; cast to int for a signed one
	 */
	public long readInt32LE() throws IOException {
		long b0 = readByte(), b1 = readByte(), b2 = readByte(), b3 = readByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	/**
	 * Fills the whole array.
	 */
	public void read(byte[] data) throws IOException {
		int done = 0;
		while (done < data.length) {
			int n = in.read(data, done, data.length - done);
			if (n < 0)
				throw new EOFException();
			done += n;
		}
	}
}
