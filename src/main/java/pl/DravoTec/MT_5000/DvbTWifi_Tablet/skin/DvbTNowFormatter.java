/*
 * Formats a date or epoch-millisecond value as "<day> | <date> <month>", with the day and month
 * names taken from string arrays loaded once by a lazily created shared instance.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import com.fenlavo.T1Honeycomb.core.DateTimeFormatter;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class DvbTNowFormatter implements DateTimeFormatter {

    private String[] dayOfWeek;
    private String[] monOfYear;

    private static DvbTNowFormatter instance;

    public static final DateTimeFormatter newInstance()
    {
        // The first call creates the instance and later calls return that same object, so the
        // string arrays are read only once.
        if( instance == null ) {
            instance = new DvbTNowFormatter();
        } // end if

        return instance;
    } // end newInstance()

    // Private constructor
    private DvbTNowFormatter() {
        ResourceFinder resFinder = ResourceFinder.getInstance();
        dayOfWeek = resFinder.getStringArray("day_of_week"); // indexed by Date.getDay() ( 0 ~ 6 )
        monOfYear = resFinder.getStringArray("month_of_year"); // indexed by Date.getMonth() ( 0 ~ 11 )
    } // end constructor

    /**
     * For example, a Date with getDay() 3, getDate() 14 and getMonth() 2 produces dayOfWeek[3] + "
     * | 14 " + monOfYear[2], using fields in the default time zone.
     */
    public String format(Date date) {
        // "<day> | <date> <month>"
        return String.format("%s | %d %s", dayOfWeek[date.getDay()], date.getDate(), getMonth(date.getMonth()));
    }

    public String format(long milli) {
        Date argDate = new Date(milli);
        return format(argDate);
    } // end format

    /**
     * Any failure, such as an index outside the array or a null array, returns "Error" rather than
     * throwing.
     */
    public String getMonth(int element){
        String sRet = "Error";

        try{
            sRet = monOfYear[element];
        }catch(Exception ignore){}
        return sRet;
    }
} // end class
