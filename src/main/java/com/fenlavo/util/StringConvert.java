package com.fenlavo.util;

import com.fenlavo.brengine.ARIBString;

import java.io.UnsupportedEncodingException;

public class StringConvert{
	/**
	 * Shared by all callers: setCharacterSet changes how every later byteToString call decodes. It
	 * starts as ISO-8859-1.
	 */
	static String charSet = "ISO-8859-1";

	/* 
	 * 추가해야 할 캐릭터셋 값
	 *  "ARIB"
	 *  "UTF-16"
	 *  "UTF-16-Taiwan"
	 *  "ISO-8859-1"
	 */
	public static void setCharacterSet(String set) {
		charSet = set;
	}

	public static String byteToString(byte[] data) {
		String res = null;

		try {
			if (charSet.equals("ISO-8859-1")) {
				res = Iso8859_1ToUtf(data);
			} else if (charSet.equals("ISO-8859-2")) {
				res = Iso8859_2ToUtf(data);
			} else if (charSet.equals("ARIB")) {
				res = ARIBString.aribToUtf(data);
			} else if (charSet.equals("UTF-16-Taiwan")) {
				res = TaiwanToUtf(data);
			} else {
				// Any other name goes to the platform. An unknown name ends in the catch below and
				// returns an empty string rather than null.
				res = new String(data, charSet);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("StringConvert", "UnsupportedEncoding: " + charSet);
			res = new String();
			e.printStackTrace();
		}

		return res;
	}

	private static native String ndkDabByteToString(int lang, byte[] data);
	public static String DabByteToString(int databaseCode, byte[] data) {
		// Returns null for a set code the converter does not handle.
		return DabStringConvert.covertDabToUtf8(databaseCode, data);
	}

	private static int getUnsignedNum(byte value){
		if(value < 0){
			// Maps byte -1 to 255 and -128 to 128.
			return value + 256;
		} else {
			return value;
		}
	}
	
	private static String Iso8859_1ToUtf(byte[] data)throws UnsupportedEncodingException{
		int j = 0;
		int k = 0;
		int num = 0;
		byte[] tmp;
		tmp = new byte[ data.length ];


		while(j < data.length){
			// Decoding stops at the first zero byte, and anything after it is ignored.
			if(data[j] == 0){
				j++;
				break;
			}
			num = getUnsignedNum(data[j]);
			// In ISO 8859-1 there are 32 characters of unused bandwidth,
			// area 32 to 126 are normal ASCII
			// To remove DVB garbage printable needs to be limited from 32 to 126
			if((num>=32 &&  num<=126)||(num >= 160)){
				tmp[k++] = data[j++];
			} else {
				j++;
			}
			
		}

		return new String(tmp , 0, k,"ISO-8859-1");
	}

	// least 8859-2 control characters
	// 10 - Carriage Return/Line Feed
	// 138 - Carriage Return/Line Feed

	private static String Iso8859_2ToUtf(byte[] data)throws UnsupportedEncodingException{
		int i = 0;  //read index
		int k = 0;  //write index
		int num = 0;
		byte[] tmp;
		tmp = new byte[ data.length ];


		while(i < data.length){
			if( data[i] == 0){
				i++;
				break;
			}
			num = getUnsignedNum(data[i]);
			// In ISO 8859-2 there are 32 characters of unused bandwidth,
			// area 32 to 126 are normal ASCII
			// To remove DVB garbage printable needs to be limited from 32 to 126
			if((num>=32 &&  num<=126)||(num >= 160)){
				tmp[k++] = data[i++];
			} else if(num==10 || num==138) {
				tmp[k++] = (byte) '\n';
				i++;
			} else i++;

		}

		return new String(tmp , 0, k,"ISO-8859-2");

	}


	private static String TaiwanToUtf(byte[] data) throws UnsupportedEncodingException {
		int i = 0;  //read index
		int j = 0;  //write index
		// k counts bytes consumed, so it is even at the first byte of each two-byte unit, and the
		// replacements below only apply there.
		int k = 1;
		byte[] tmp;
		tmp = new byte[data.length];

		while(i < data.length) {
			// Any zero byte ends the text, even the high byte of a unit. Decoding also stops once
			// the output buffer is full.
			if( (tmp.length<=j) || data[i] == 0) {
				break;
			}
			k++;	

			if((k%2 == 0) && (data[i] == 0x20)) {
				tmp[j++] = (byte) 0x00;
			} else if ((k%2 == 0) && (i + 1 < data.length) && (data[i] == (byte)0xf0)) { 
				tmp[j++] = (byte)0x00;
				tmp[j++] = (byte)0x20;
				i++;
				k++;
			} else if ((k%2 == 0) && (i + 1 < data.length) && (data[i] == (byte)0xe0) && (data[i+1] == (byte)0x8a)) {
				tmp[j++] = (byte)0x00;
				tmp[j++] = (byte)0x0d;
				i++;
				k++;
			} else {
				tmp[j++] = data[i];
			}
			i++;
		}

		return new String(tmp , 0, j,"UTF-16");
	}
}
