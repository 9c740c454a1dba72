/*
 * Turns a manual-scan channel number into the argument string for a one-channel scan. VHF numbers
 * run from 5, and UHF numbers from 22, with their range and frequencies taken from FrequencyInfo
 * tables. setBandNum stores the number in shared static state, and both string builders read it
 * from there, returning an empty string when it is not valid.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;

public class ManualScanFrequencyInfo {
	private static final int vhfStartBandNum = 5;
	private static final int uhfStartBandNum = 22;
	private static final FrequencyInfo vhfFreqInfo = new FrequencyInfo().getVhfFrequencyInfo(14);
	private static final FrequencyInfo uhfFreqInfo = new FrequencyInfo().getUhfFrequencyInfo(14);
	/**
	 * Starts at 0, which is outside both ranges, so the builders return "" until setBandNum is
	 * called.
	 */
	private static int bandNum = 0;
	
	private static boolean isVhfBandNum(int val) {
		return val >= vhfStartBandNum && val <= vhfStartBandNum+vhfFreqInfo.bandCount-1;
	}
	
	private static boolean isUhfBandNum(int val) {
		// The top UHF number is one lower than the VHF rule would give. With the extra bandWidth
		// offset in getScanString, the highest number 22+count-2 maps to startFrequency +
		// (count-1)*bandWidth.
		return val >= uhfStartBandNum && val <= uhfStartBandNum+uhfFreqInfo.bandCount-2;
	}
	
	public static boolean isValidBandNum(int val) {
		return isVhfBandNum(val) || isUhfBandNum(val);
	}
	
	public static void setBandNum(int val) {
		bandNum = val;
	}
	
	/**
	 * VHF channel N maps to startFrequency + (N-5)*bandWidth, so channel 7 gives start +
	 * 2*bandWidth. UHF channel N maps to startFrequency + (N-21)*bandWidth, so channel 25 gives
	 * start + 4*bandWidth.
	 */
	public static String getScanString(boolean clearstorage)
	{
		long frequency = 0;
		long bandwidth = 0;
		if (isVhfBandNum(bandNum)) {
			frequency = vhfFreqInfo.startFrequency+vhfFreqInfo.bandWidth*(bandNum-vhfStartBandNum);
			bandwidth = vhfFreqInfo.bandWidth;
		}
		else if (isUhfBandNum(bandNum)) {
			frequency = uhfFreqInfo.startFrequency+uhfFreqInfo.bandWidth+uhfFreqInfo.bandWidth*(bandNum-uhfStartBandNum);
			bandwidth = uhfFreqInfo.bandWidth;
		}
		else {
			return "";
		}
		
		StringBuffer args = new StringBuffer();
		args.append("type=air; ");
		args.append("start=" + frequency + "; ");
		args.append("bandwidth=" + bandwidth + "; ");
		args.append("count=1; ");
		args.append("timeout=40000; ");

		if (clearstorage == true)
			args.append("clearstorage=1");
		else
			args.append("clearstorage=0");
				
		return args.toString();
	}

	/**
	 * Differs from getScanString only in the type and the debug file location. If
	 * getDebugFileLocation throws, the whole "type=file" prefix is left out.
	 */
	public static String getFileScanString(boolean clearstorage)
	{
		long frequency = 0;
		long bandwidth = 0;
		if (isVhfBandNum(bandNum)) {
			frequency = vhfFreqInfo.startFrequency+vhfFreqInfo.bandWidth*(bandNum-vhfStartBandNum);
			bandwidth = vhfFreqInfo.bandWidth;
		}
		else if (isUhfBandNum(bandNum)) {
			frequency = uhfFreqInfo.startFrequency+uhfFreqInfo.bandWidth+uhfFreqInfo.bandWidth*(bandNum-uhfStartBandNum);
			bandwidth = uhfFreqInfo.bandWidth;
		}
		else {
			return "";
		}
		
		StringBuffer args = new StringBuffer();
		try {
			args.append("type=file; " + Constant.getDebugFileLocation());
		} catch(Exception e) {
		}
		args.append("start=" + frequency + "; ");
		args.append("bandwidth=" + bandwidth + "; ");
		args.append("count=1; ");
		args.append("timeout=40000; ");
		
		if (clearstorage == true)
			args.append("clearstorage=1");
		else
			args.append("clearstorage=0");
				
		return args.toString();
	}
}
