/*
 * Maps CAS error codes to a localized title and message text, with strings read from
 * ResourceFinder through a lazily created singleton. Codes are grouped, and the number of the
 * group a code falls in selects the message resource. A cursor that rotates through every table
 * entry hands out sample codes.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class CASErrorMessage {
	private static CASErrorMessage instance = null;
	
	/**
	 * Each row is a message group. The row's position plus one becomes the resource key suffix, so
	 * reordering rows changes which message a code gets.
	 */
	private static final String ErrCodes[][] = new String[][] {
		{"E129-4", "E152-4"},
		{"E19-4"},
		{"E16-4"},
		{"E04-4", "E05-4", "E06-4", "E144-4", "E33-4", "E106-9", "E107-4", 
			"E117-4", "E136-4", "E138-4", "E140-4", "E141-4", "E142-4", "E143-4", "E145-4"},
		{"E18-4", "E20-4", "E21-4", "E32-4", "E80-35", "E137-4"},
		{"E30-4", "E81-35","E100-4", "E101-4", "E104-9", "E108-4", 
			"E109-4", "E116-4", "E118-4", "E120-4", "E124-4", "E133-4", "E151-4"},
		};
	
	/**
	 * The cursor starts on the last entry, so the first getDummyErrorCode call wraps to group 0,
	 * index 0.
	 */
	private int dummyGroup = ErrCodes.length - 1;
	private int dummyIndex = ErrCodes[dummyGroup].length - 1;
	
	ResourceFinder resFinder = ResourceFinder.getInstance();

	public static CASErrorMessage getInstance() {
		if (instance == null) {
			instance = new CASErrorMessage();
		}
		return instance;
	}
	
	private CASErrorMessage() {
	}
	
	public String getCasErrorTitle(String errCode) {
		return resFinder.getString("caption_cas_error") +  errCode;
	}
	
	public String getCasErrorMessage(String errCode) {
		int g, i;
		
		for (g = 0; g < ErrCodes.length; g++) {
			for (i = 0; i < ErrCodes[g].length; i++) {
				// Matching is by prefix, and the first match in table order wins. For example,
				// "E80-35" is found in row 4, which gives the key message_cas_error_group5.
				if (errCode.startsWith(ErrCodes[g][i])) {
					return resFinder.getString("message_cas_error_group" + (g+1));
				}
			}
		}
		
		return " ";		// empty space
	}
	
	public String getDummyErrorCode() {
		// At the end of a row the cursor moves to index 0 of the next row, wrapping from the last
		// row to the first. For example, group 1 holds only "E19-4", so the call after it returns
		// "E16-4".
		if (dummyIndex == ErrCodes[dummyGroup].length - 1) {
			dummyIndex = 0;
			if (dummyGroup == ErrCodes.length - 1) {
				dummyGroup = 0;
			} else {
				dummyGroup++;
			}
		} else {
			dummyIndex++;
		}
		
		return ErrCodes[dummyGroup][dummyIndex];
	}
}
