/*
 * Turns the country held in the shared static selectedCountry into scan parameter strings and band
 * counts for the VHF and UHF ranges. Each public method builds a fresh FrequencyInfo, fills it
 * from the matching band table, and reads its start frequency, step width and count.
 * selectedCountry has to be set to one of the country constants before these calls. While it keeps
 * its initial -1, every start, width and count comes back as 0.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Constant;

public class CountryFrequencyInfo {

   private static final String TAG = "PolsatDVBT";
   /**
    * Band selectors for the scanType argument. The scan-string methods test only for TYPE_VHF, so
    * any other value, not just TYPE_UHF, selects the UHF table.
    */
   public static final int TYPE_VHF = 1;
   public static final int TYPE_UHF = 2;

   /**
    * Country codes used as switch labels in FrequencyInfo; selectedCountry holds one of them.
    */
   public static final int AUSTRAILIA = 0;
   public static final int AUSTRIA = 1;
   public static final int BELGIUM = 2;
   public static final int BRITAIN = 3;
   public static final int CZECH = 4;
   public static final int DENMARK = 5;
   public static final int FINLAND = 6;
   public static final int FRANCE = 7;
   public static final int GERMANY = 8;
   public static final int GREECE = 9;
   public static final int HUNGARY = 10;
   public static final int ITALY = 11;
   public static final int NETHERLANDS = 12;
   public static final int NORWAY = 13;
   public static final int POLAND = 14;
   public static final int PORTUGAL = 15;
   public static final int SPAIN = 16;
   public static final int SWEDEN = 17;
   public static final int SWITZERLAND = 18;
   public static final int TURKEY = 19;
   public static final int TAIWAN = 20;

   /**
    * Read on every call and never cached, so a change takes effect on the next scan string or
    * count.
    */
   public static int selectedCountry = -1;

   public static String getScanPram(boolean clearstorage, int scanType) {
      UniLog.FUNCTION_START(TAG, clearstorage, scanType);
      UniLog.i(TAG, "getScanPram - clearstorage : %b, scanType : %d",
            clearstorage, scanType);
      FrequencyInfo frequencyInfo;

      if (scanType == TYPE_VHF) {
         frequencyInfo = new FrequencyInfo()
               .getVhfFrequencyInfo(selectedCountry);
      } else {
         frequencyInfo = new FrequencyInfo()
               .getUhfFrequencyInfo(selectedCountry);
      }

      // Builds semicolon-separated key=value pairs. For POLAND with TYPE_VHF and clearstorage true
      // the result is "type=air; start=177500000; bandwidth=7000000; count=8; timeout=40000;
      // clearstorage=1".
      StringBuffer buff = new StringBuffer();
      buff.append("type=air; ");
      buff.append("start=" + frequencyInfo.startFrequency + "; ");
      buff.append("bandwidth=" + frequencyInfo.bandWidth + "; ");
      buff.append("count=" + frequencyInfo.bandCount + "; ");
      buff.append("timeout=40000; ");
      if (clearstorage)
         buff.append("clearstorage=1");
      else
         buff.append("clearstorage=0");
      UniLog.FUNCTION_RETURN(TAG, buff.toString());
      return buff.toString();
   }

   public static String getScanPramFile(boolean clearstorage, int scanType) {
      UniLog.FUNCTION_START(TAG, clearstorage, scanType);
      UniLog.i(TAG, "getScanPram - clearstorage : %b, scanType : %d",
            clearstorage, scanType);
      FrequencyInfo frequencyInfo;

      if (scanType == TYPE_VHF) {
         frequencyInfo = new FrequencyInfo()
               .getVhfFrequencyInfo(selectedCountry);
      } else {
         frequencyInfo = new FrequencyInfo()
               .getUhfFrequencyInfo(selectedCountry);
      }

      StringBuffer buff = new StringBuffer();
      try {
         // If getDebugFileLocation throws, the exception is swallowed before anything is appended,
         // so the string then starts directly with "start=".
         buff.append("type=file; " + Constant.getDebugFileLocation());
      } catch (Exception e) {
      }
      buff.append("start=" + frequencyInfo.startFrequency + "; ");
      buff.append("bandwidth=" + frequencyInfo.bandWidth + "; ");
      buff.append("count=" + frequencyInfo.bandCount + "; ");
      buff.append("timeout=40000; ");
      if (clearstorage)
         buff.append("clearstorage=1");
      else
         buff.append("clearstorage=0");

      return buff.toString();
   }

   public static int getVhfBandCount() {
      return new FrequencyInfo().getVhfFrequencyInfo(selectedCountry).bandCount;
   }

   public static int getUhfBandCount() {
      return new FrequencyInfo().getUhfFrequencyInfo(selectedCountry).bandCount;
   }

   public static int getTotalBandCount() {
      // Sum of both tables for the current country, e.g. POLAND gives 8 + 49 = 57, and an unset
      // country gives 0 + 0 = 0.
      return getVhfBandCount() + getUhfBandCount();
   }

}
