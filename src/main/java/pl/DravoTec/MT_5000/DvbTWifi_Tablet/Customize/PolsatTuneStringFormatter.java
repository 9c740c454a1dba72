/*
 * Builds the tune string for a channel from a location prefix, the channel key's tune string and
 * an encryption tag: aes-cbc for CAS channels, none otherwise.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import com.fenlavo.T1Honeycomb.core.TuneStringFormatter;
import com.fenlavo.t1data.Channel;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;

public class PolsatTuneStringFormatter 
	implements TuneStringFormatter {

	@Override
	public String Format(Channel ch) {
		String tuneString = "";
		
		try{
		
			// A null channel or any exception leaves the empty string.
			if (ch == null){
			}else if (ch.isCASChannel()){
				tuneString = Constant.getDebugFileLocation() + ch.getKey().toTuneString() + 
						" encryption=aes-cbc; ";
			}else{
				tuneString = Constant.getDebugFileLocation() + ch.getKey().toTuneString() + 
						" encryption=none; ";
			}
		}catch(Exception ex){
			
		}
		
		return tuneString;
	}
	
}
