package com.fenlavo.brengine;

import java.nio.charset.Charset;

/**
 * Decodes ARIB STD-B24 8-unit text, the character coding of Japanese one-seg service and event
 * names: the Kanji (JIS X 0208), alphanumeric, hiragana and katakana sets, their designation to G0
 * to G3 and their invocation into GL and GR, with single shifts.
 */
public final class ARIBString {
	private static final int KANJI = 0x42, ALNUM = 0x4A, HIRAGANA = 0x30, KATAKANA = 0x31;
	private static final Charset EUC_JP = Charset.forName("EUC-JP");

	private ARIBString() {
	}

	public static String aribToUtf(byte[] data) {
		int[] g = { KANJI, ALNUM, HIRAGANA, KATAKANA };
		int[] inv = { 0, 2 }; // the sets invoked into GL and GR
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < data.length) {
			int c = data[i++] & 0xff;
			int single = -1;
			if (c == 0x00) {
				break;
			} else if (c == 0x0F) {
				inv[0] = 0;
				continue;
			} else if (c == 0x0E) {
				inv[0] = 1;
				continue;
			} else if (c == 0x19 || c == 0x1D) {
				single = (c == 0x19) ? 2 : 3;
				if (i >= data.length)
					break;
				c = data[i++] & 0xff;
			} else if (c == 0x1B) {
				i = escape(data, i, g, inv);
				continue;
			} else if (c == 0x0D) {
				sb.append('\n');
				continue;
			} else if (c == 0x20 || c == 0xA0) {
				sb.append(' ');
				continue;
			} else if (c < 0x21 || c == 0x7F || c == 0xFF) {
				continue;
			}
			int set = single >= 0 ? g[single] : g[inv[(c & 0x80) != 0 ? 1 : 0]];
			c &= 0x7F;
			if (set == KANJI) {
				if (i >= data.length)
					break;
				int c2 = data[i++] & 0x7F;
				sb.append(new String(new byte[] { (byte) (c | 0x80), (byte) (c2 | 0x80) }, EUC_JP));
			} else if (set == HIRAGANA) {
				sb.append((char) (0x3041 + c - 0x21));
			} else if (set == KATAKANA) {
				sb.append((char) (0x30A1 + c - 0x21));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * Applies the escape sequence that starts at data[i] (after ESC) to the designations g and the
	 * invocations inv, and returns the index after it.
	 */
	private static int escape(byte[] data, int i, int[] g, int[] inv) {
		if (i >= data.length)
			return i;
		int c = data[i++] & 0xff;
		switch (c) {
		case 0x6E: inv[0] = 2; return i;
		case 0x6F: inv[0] = 3; return i;
		case 0x7E: inv[1] = 1; return i;
		case 0x7D: inv[1] = 2; return i;
		case 0x7C: inv[1] = 3; return i;
		case 0x24: // two-byte set: ESC $ F to G0, ESC $ ) F .. ESC $ + F to G1..G3
			if (i >= data.length)
				return i;
			c = data[i++] & 0xff;
			if (c >= 0x28 && c <= 0x2B && i < data.length) {
				g[c - 0x28] = data[i++] & 0xff;
			} else {
				g[0] = c;
			}
			return i;
		case 0x28: case 0x29: case 0x2A: case 0x2B: // one-byte set to G0..G3
			if (i < data.length)
				g[c - 0x28] = data[i++] & 0xff;
			return i;
		default:
			return i;
		}
	}
}
