/*
 * Holds one band description (start, step, count) and fills it from fixed per-country tables for
 * VHF and UHF. Both lookup methods overwrite the fields on the instance and return that same
 * instance, so callers chain them on a new object. Calling both on one object leaves only the
 * second lookup's values. For an unmatched code no field is written, so a fresh instance keeps all
 * three at 0.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

class FrequencyInfo {

   /**
    * frequency start point. (Hz)
    */
   public long startFrequency;

   /**
    * step between channels. (Hz)
    */
   public int bandWidth;

   /**
    * number of step.
    */
   public int bandCount;

   /**
    * get VHF frequency info using country code. For an unknown country code
    * band count stays '0'
    */
   public FrequencyInfo getVhfFrequencyInfo(int countryCode) {
      // Groups countries by VHF step width. For example, the 8 MHz group spans 6 × 8000000 =
      // 48000000 Hz starting at 178750000.
      switch (countryCode) {
      case CountryFrequencyInfo.AUSTRIA:
      case CountryFrequencyInfo.BRITAIN:
      case CountryFrequencyInfo.CZECH:
      case CountryFrequencyInfo.DENMARK:
      case CountryFrequencyInfo.FINLAND:
      case CountryFrequencyInfo.FRANCE:
      case CountryFrequencyInfo.HUNGARY:
      case CountryFrequencyInfo.NETHERLANDS:
      case CountryFrequencyInfo.NORWAY:
      case CountryFrequencyInfo.PORTUGAL:
      case CountryFrequencyInfo.SPAIN:
      case CountryFrequencyInfo.SWEDEN:
      case CountryFrequencyInfo.SWITZERLAND:
         startFrequency = 178750000;
         bandWidth = 8000000;
         bandCount = 6;
         break;
      // POLAND sits in this 7 MHz group for VHF but in an 8 MHz group for UHF, so the two tables
      // group countries differently.
      case CountryFrequencyInfo.AUSTRAILIA:
      case CountryFrequencyInfo.BELGIUM:
      case CountryFrequencyInfo.GERMANY:
      case CountryFrequencyInfo.GREECE:
      case CountryFrequencyInfo.ITALY:
      case CountryFrequencyInfo.POLAND:
         startFrequency = 177500000;
         bandWidth = 7000000;
         bandCount = 8;
         break;
      // 6 MHz steps: 7 × 6000000 = 42000000 Hz starting at 177000000.
      case CountryFrequencyInfo.TURKEY:
      case CountryFrequencyInfo.TAIWAN:
         startFrequency = 177000000;
         bandWidth = 6000000;
         bandCount = 7;
         break;
      default:
         break;
      }
      return this;
   }

   /**
    * get UHF frequency info using country code. For an unknown country code
    * band count stays '0'
    */
   public FrequencyInfo getUhfFrequencyInfo(int countryCode) {
      // Each case writes all three fields. Some groups carry identical values, e.g. the AUSTRIA
      // group and the BRITAIN group both get 49 steps of 8000000 from 474000000.
      switch (countryCode) {
      case CountryFrequencyInfo.AUSTRAILIA:
         startFrequency = 522500000;
         bandWidth = 7000000;
         bandCount = 43;
         break;
      case CountryFrequencyInfo.AUSTRIA:
      case CountryFrequencyInfo.BELGIUM:
      case CountryFrequencyInfo.GERMANY:
      case CountryFrequencyInfo.GREECE:
      case CountryFrequencyInfo.ITALY:
         startFrequency = 474000000;
         bandWidth = 8000000;
         bandCount = 49;
         break;
      case CountryFrequencyInfo.BRITAIN:
      case CountryFrequencyInfo.CZECH:
      case CountryFrequencyInfo.DENMARK:
      case CountryFrequencyInfo.FINLAND:
      case CountryFrequencyInfo.FRANCE:
      case CountryFrequencyInfo.HUNGARY:
      case CountryFrequencyInfo.NETHERLANDS:
      case CountryFrequencyInfo.NORWAY:
      case CountryFrequencyInfo.POLAND:
      case CountryFrequencyInfo.PORTUGAL:
      case CountryFrequencyInfo.SPAIN:
      case CountryFrequencyInfo.SWEDEN:
      case CountryFrequencyInfo.SWITZERLAND:
         startFrequency = 474000000;
         bandWidth = 8000000;
         bandCount = 49;
         break;
      // Widest table: 70 × 6000000 = 420000000 Hz starting at 473000000.
      case CountryFrequencyInfo.TAIWAN:
      case CountryFrequencyInfo.TURKEY:
         startFrequency = 473000000;
         bandWidth = 6000000;
         bandCount = 70;
         break;
      default:
         break;
      }
      return this;
   }
}
