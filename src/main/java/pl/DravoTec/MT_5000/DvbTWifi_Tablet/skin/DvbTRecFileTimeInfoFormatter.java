/*
 * Builds a one-line summary of a recording: the air date and time, then the duration in minutes
 * and seconds, using fixed placeholders when data is absent.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import com.fenlavo.T1Honeycomb.core.FileTimeInfoFomatter;
import com.fenlavo.t1data.FileProgram;

import java.util.Date;

public class DvbTRecFileTimeInfoFormatter implements FileTimeInfoFomatter {


	public static final DvbTRecFileTimeInfoFormatter newInstance() {
		return new DvbTRecFileTimeInfoFormatter();
	} // end newInstance()
	
	public String format(FileProgram program) {
		String sRet = null;
		
		if( program == null ) {
			// A null program gives this all-zero placeholder in place of throwing.
			sRet = "0000-00-00 | 00:00 | 00min 00sec";
		} else {
            final long duration = program.getRecordDurationMilli();
            // Integer division truncates, so 3,725,000 ms gives 62 minutes.
            final long durMin = duration/60000L;
			StringBuilder sb = new StringBuilder( 50 );
			
			// An airtime of 0 means no recording time, so dashes are shown instead of a 1970 date.
			if( program.getRecordAtAirtimeMilli() == 0 ) {
				sb.append( "---------- | --:-- | " );
			} else {
				Date recordAt = new Date( program.getRecordAtAirtimeMilli() );
				// Date counts years from 1900 and months from 0, hence the +1900 and +1.
				sb.append( String.format(
						"%04d-%02d-%02d | %02d:%02d | ",
						recordAt.getYear()+1900,
						recordAt.getMonth()+1,
						recordAt.getDate(),
						recordAt.getHours(),
						recordAt.getMinutes()
				));
			}

            // 3,725,000 % 60,000 = 5,000, then /1000 = 5, so the line reads "62min 05sec".
            final long durSec = (duration%60000L)/1000L;
			// Above 9999 minutes the minutes are replaced with hashes; from 100 to 9999 they print
			// without padding, such as "125min 07sec".
			if( 9999 < durMin ) {
				sb.append( "####min ##sec" );
			} else if( 99 < durMin ) {
				sb.append( String.format("%dmin %02dsec", durMin, durSec) );
			} else {
				sb.append( String.format("%02dmin %02dsec", durMin, durSec) );
			}
			
			sRet = sb.toString();
		}
		
		return sRet;
	} // end format()
	
} // end class
