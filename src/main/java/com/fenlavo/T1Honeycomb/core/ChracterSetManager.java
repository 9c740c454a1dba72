/*
 * Chooses and persists the character set used for caption text, and hands it to StringConvert. One
 * shared instance is created by initInstance with a context and a region, and getInstance returns
 * null until that call. The default set comes from a private SharedPreferences file if one was
 * saved there. Otherwise it comes from the region and the device locale. The country-name path
 * maps localized caption country names to ISO-8859 variants, and each setter passes its choice to
 * StringConvert and then saves it, so the next default lookup returns that saved value.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenlavo.util.StringConvert;

import java.util.Locale;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ChracterSetManager {
    private static final String TAG = "T1Honeycomb.core";

    public enum Region {
        JAPAN, BRAZIL, EU
    }

    private final static String CS_ARIB = "ARIB";
    private final static String CS_ISO_8859_1 = "ISO-8859-1";
    private final static String CS_ISO_8859_2 = "ISO-8859-2";
    private final static String CS_ISO_8859_3 = "ISO-8859-3";
    private final static String CS_ISO_8859_5 = "ISO-8859-5";
    private final static String CS_ISO_8859_7 = "ISO-8859-7";
    private final static String CS_ISO_8859_8 = "ISO-8859-8";
    private final static String CS_UTF16_TAIWAN = "UTF-16-Taiwan";

    private static ChracterSetManager instance = null;
    private Context context = null;
    private Region region = Region.EU;

    /**
     * A null region falls back to EU, so the region switch always has a value to match.
     */
    private ChracterSetManager(Context context, Region region) {
        this.context = context;
        if (region == null)
            this.region = Region.EU;
        else
            this.region = region;
    }

    /**
     * Only the first call creates the instance; later calls keep the first context and region and
     * ignore their arguments.
     */
    public static void initInstance(Context context,Region region) {
        if (instance == null) {
            instance = new ChracterSetManager(context, region);
        }
    }

    public static ChracterSetManager getInstance() {
        return instance;
    }

    /**
     * Returns null when no context was given, and getCharacterSetByLocale turns that into an empty
     * string.
     */
    private Locale getDeviceLocale() {
        Locale local = null;
        if (context != null) {
            local = context.getResources().getConfiguration().locale;
        }
        return local;
    }

    /**
     * Only EU looks at the locale: Locale.TAIWAN gives UTF-16-Taiwan and any other locale gives
     * ISO-8859-1. JAPAN always gives ARIB and BRAZIL always gives ISO-8859-1, provided the locale
     * is non-null.
     */
    private String getCharacterSetByLocale(Locale locale) {
        String characterSet = "";
        if (locale == null)
            return characterSet;

        switch (region) {
            case JAPAN:
                characterSet = CS_ARIB;
                break;
            case BRAZIL:
                characterSet = CS_ISO_8859_1;
                break;
            case EU:
                if (locale.equals(Locale.TAIWAN)) {
                    characterSet = CS_UTF16_TAIWAN;
                    break;
                }
                else
                    characterSet = CS_ISO_8859_1;
                break;
        }
        return characterSet;
    }

    /**
     * Reads the key "CharacterSet" from the preferences file of the same name; an empty string
     * means nothing has been saved yet. A null context makes this throw.
     */
    private String getFormerCharacterSet() {
        UniLog.FUNCTION_CALL(TAG);
        String CharacterSet = "";
        Context pref_context = context.getApplicationContext();
        SharedPreferences pref = pref_context.getSharedPreferences("CharacterSet",
                Activity.MODE_PRIVATE);
        CharacterSet = pref.getString("CharacterSet", "");
        return CharacterSet;
    }

    public void saveCharacterSetToPref(String CharacterSet) {
        UniLog.FUNCTION_CALL(TAG);
        Context pref_context = context.getApplicationContext();
        SharedPreferences pref = pref_context.getSharedPreferences("CharacterSet",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("CharacterSet", CharacterSet);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    /**
     * 캡션 표현을 위한 국가 설정
     */
    public void setCharacterSet(String cs) {
        UniLog.i(TAG, "setCharacterSet: %s", cs);

        StringConvert.setCharacterSet(cs);
        saveCharacterSetToPref(cs);        
    }

    public String getCharacterSetByDefault() {
        String characterSet = getFormerCharacterSet();
        UniLog.i(TAG, "getFormerCharacterSet: %s", characterSet);
        // A saved value takes priority over the locale: after setCharacterSetByCountryName has
        // saved ISO-8859-5, the EU locale rule is not consulted again.
        if (!characterSet.isEmpty())
            UniLog.i(TAG, "getFormerCharacterSet2: %s", characterSet);
        else {
            characterSet = getCharacterSetByLocale(getDeviceLocale());
            UniLog.i(TAG, "getCharacterSetByLocale: %s", characterSet);
        }
        return characterSet;
    }

    public void setCharacterSetByDefault() {
        String characterSet = getCharacterSetByDefault();
        // An empty result, meaning nothing saved and no locale, leaves StringConvert unchanged and
        // saves nothing.
        if (!characterSet.isEmpty()) {
            UniLog.i(TAG, "setCharacterSetByDefault: %s", characterSet);
            StringConvert.setCharacterSet(characterSet);
            saveCharacterSetToPref(characterSet);        
        }
    }

    public String getCharacterSetFromCountryName(String countryName) {
        // Any name that matches none of the resource strings keeps ISO-8859-1. A null countryName
        // throws NullPointerException at the first equals.
        String characterSet = CS_ISO_8859_1;
        ResourceFinder resFinder = ResourceFinder.getInstance();

        // Names are compared with localized strings from ResourceFinder, so the caller must pass
        // the displayed text; for example, the string for "caption_poland" yields ISO-8859-2.
        if (countryName.equals(resFinder.getString("caption_taiwan")))
            characterSet = CS_UTF16_TAIWAN;
        else if (countryName.equals(resFinder.getString("caption_czech")))
            characterSet = CS_ISO_8859_2;
        else if (countryName.equals(resFinder.getString("caption_hungary")))
            characterSet = CS_ISO_8859_2;
        else if (countryName.equals(resFinder.getString("caption_poland")))
            characterSet = CS_ISO_8859_2;
        else if (countryName.equals(resFinder.getString("caption_turkey")))
            characterSet = CS_ISO_8859_3;
        else if (countryName.equals(resFinder.getString("caption_russia")))
            characterSet = CS_ISO_8859_5;
        else if (countryName.equals(resFinder.getString("caption_greece")))
            characterSet = CS_ISO_8859_7;
        else if (countryName.equals(resFinder.getString("caption_israel")))
            characterSet = CS_ISO_8859_8;
        return characterSet;
    }

    public void setCharacterSetByCountryName(String countryName) {
        String characterSet = getCharacterSetFromCountryName(countryName);
        // getCharacterSetFromCountryName only returns non-empty constants, so this branch is
        // always taken.
        if (!characterSet.isEmpty()) {
            UniLog.i(TAG, "setCharacterSetByCountry: %s", characterSet);
            StringConvert.setCharacterSet(characterSet);
            saveCharacterSetToPref(characterSet);        
        }
    }
}
