/*
 * Chooses the character set that StringConvert uses to decode text and remembers it in the private
 * SharedPreferences file "CharacterSet". setCharacterSetByDefault prefers the saved value and
 * otherwise derives one from the unit type and device locale. setCharacterSetByCountry derives it
 * from a broadcast country name, and setCharacterSet takes it as given. Each setter that applies a
 * value also saves it, so the next default lookup returns it. The constructor stores the context
 * in a static field read by the locale helper and the preference methods.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlavo.util.StringConvert;

import java.util.Locale;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ChracterSetManager
{
	private static final String TAG = "PolsatDVBT";
	
	public static final String CS_ISO_8859_1 = "ISO-8859-1";
	public static final String CS_ISO_8859_2 = "ISO-8859-2";
	public static final String CS_ISO_8859_3 = "ISO-8859-3";
	public static final String CS_ISO_8859_7 = "ISO-8859-7";
	public static final String CS_UTF16_TAIWAN = "UTF-16-Taiwan";
	
	/** 1Seg Character code for Japan */
	public static final String CS_ARIB = "ARIB";
	
	private static ChracterSetManager localeManager = null;
	/**
	 * Shared by all instances; each construction replaces it with the latest context.
	 */
	private static Context context = null;
	
	private ChracterSetManager(Context context)
	{
		ChracterSetManager.context = context;
	}
	
	public static ChracterSetManager getCharacterSetManager(Context context)
	{
		if(localeManager != null)
		{
			return localeManager;
		}
		else
		{
			return new ChracterSetManager(context);
		}
	}
	
	private static Locale getDeviceLocale()
	{
		Locale deviceLocale = null;
		
		if(context != null)
		{
			// Without a context this returns null, which getCharacterSetByLocale turns into an
			// empty string.
			deviceLocale = context.getResources().getConfiguration().locale;
		}
		
		return deviceLocale;
	}
	
	/**
	 * Returns the default character set for the current unit type and the device locale.
	 * 
	 * @param deviceLocale
	 *            : Device's locale
	 * @return character code value, or an empty string
	 */
	private static String getCharacterSetByLocale(Locale deviceLocale)
	{
		String characterSet = "";
		
		if(deviceLocale == null)
		{
			characterSet = "";
		}
		else
		{
			switch(Constant.unitType)
			{
			case ONESEG_JPN_FILE:
			case ONESEG_JPN_USB_DONGLE:
				characterSet = CS_ARIB;
				break;
			
			case ONESEG_WIFI_PORT8083:
				characterSet = CS_ISO_8859_1;
				break;
			
			case DVBT_FILE:
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
			case DVBT_WIFI_PORT9971_POLSAT:
			case DVBT_USB_SIANO:
				// Only a locale equal to Locale.TAIWAN in language, country and variant picks the
				// UTF-16 variant; any other locale gets ISO-8859-1.
				if(deviceLocale.equals(Locale.TAIWAN))
				{
					characterSet = CS_UTF16_TAIWAN;
				}
				else
				{
					characterSet = CS_ISO_8859_1;
				}
				
				break;
				
			// Unit types not listed yield an empty string, which setCharacterSetByDefault treats
			// as nothing to apply.
			default:
				characterSet = "";
				
				break;
			}
			
		}
		
		return characterSet;
	}
	
	/**
	 * 설정되어 있는 character Set 를 return 한다.
	 */
	private String getFormerCharacterSet()
	{
		UniLog.FUNCTION_CALL(TAG);
		
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences("CharacterSet",
				Context.MODE_PRIVATE);
		
		// The empty default means no saved value, and getCharacterSetByDefault then falls back to
		// the locale rule.
		return pref.getString("CharacterSet", "");
	}
	
	/** characterSet를 Pref에 저장한다 */
	public void saveCharacterSetToPref(String characterSet)
	{
		UniLog.FUNCTION_CALL(TAG);
		
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences("CharacterSet",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("CharacterSet", characterSet);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}
	
	/**
	 * character Set 을 설정한다.
	 */
	public void setCharacterSet(String cs)
	{
		UniLog.i(TAG,"setCharacterSet: %s", cs);
		StringConvert.setCharacterSet(cs);
		saveCharacterSetToPref(cs);
	}
	
	public String getCharacterSetByDefault()
	{
		String cs = "";
		String lastCharacterSetSetting = getFormerCharacterSet();
		
		UniLog.i(TAG,"getFormerCharacterSet: %s", lastCharacterSetSetting);
	
		// A saved value wins over the locale rule, so a country or manual choice persists across
		// runs.
		if(lastCharacterSetSetting.isEmpty() == false)
		{
			cs = lastCharacterSetSetting;
			UniLog.i(TAG,"getFormerCharacterSet2: %s", cs);
		}
		else
		{
			cs = getCharacterSetByLocale(getDeviceLocale());
			
			UniLog.i(TAG,"getCharacterSetByLocale: %s", cs);
		}
		 
		return cs;
	}
	
	public void setCharacterSetByDefault()
	{
		String cs = getCharacterSetByDefault();
		
		// When no set was found, both applying and saving are skipped and StringConvert keeps its
		// current set.
		if(cs.isEmpty() == false)
		{		
			UniLog.i(TAG,"setCharacterSetByDefault: %s", cs);
			StringConvert.setCharacterSet(cs);
			saveCharacterSetToPref(cs);
		}
	}
	
	public String getCharacterSetByCountry(String countryOfBroadcasting)
	{
		String cs = "";
		
		String[] countryNameList = context.getResources().getStringArray(R.array.channel_country_name);
		
		// Default character set
		cs = CS_ISO_8859_1;
		
		// Countries are matched by fixed positions in the channel_country_name array, so the array
		// needs at least 21 entries in an order that matches these indexes. A name at none of
		// these positions keeps ISO-8859-1.
		if(countryOfBroadcasting.equals(countryNameList[20]))
		{
			cs = CS_UTF16_TAIWAN;
		}
		else if(countryOfBroadcasting.equals(countryNameList[4]) ||
				countryOfBroadcasting.equals(countryNameList[10]) ||
				countryOfBroadcasting.equals(countryNameList[14]))
		{
			cs = CS_ISO_8859_2;
		}
		else if(countryOfBroadcasting.equals(countryNameList[19]))
		{
			cs = CS_ISO_8859_3;
		}
		else if(countryOfBroadcasting.equals(countryNameList[9]))
		{
			cs = CS_ISO_8859_7;
		}
		
		return cs;
	}
	
	public void setCharacterSetByCountry(String countryOfBroadcasting)
	{
		String cs = getCharacterSetByCountry(countryOfBroadcasting);

		if(cs.isEmpty() == false)
		{				
			UniLog.i(TAG,"setCharacterSetByCountry: %s", cs);
			StringConvert.setCharacterSet(cs);
			saveCharacterSetToPref(cs);
		}		
	}
}
