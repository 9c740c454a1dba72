package com.fenlavo.util;

import java.io.UnsupportedEncodingException;

/**
 * Decodes label bytes for the character set codes below: 0, 1, 2, 3 and 15.
 */
public class DabStringConvert {
	public static final int EBU_LATIN_BASED_REPERTOIRE = 0;
	public static final int EBU_LATIN_BASED_COMMON_CORE_CYRILLIC_GREEK = 1;
	public static final int EBU_LATIN_BASED_CORE_ARABIC_HEBREW = 2;
	public static final int ISO_LATIN_ALPHABET_NO2 = 3;
	public static final int UTF_8 = 15;
	
    /**
     * Entry n holds the code point for byte 0x80 + n, and bytes below 0x80 never index the table.
     * The other two tables use the same layout.
     */
    private static int table_dab_charset0[] = {
        // 0x80
        0x00e1/*á*/, 0x00e0/*à*/, 0x00e9/*é*/, 0x00e8/*è*/,
        0x00ed/*í*/, 0x00ec/*ì*/, 0x00f3/*ó*/, 0x00f2/*ò*/,
        0x00fa/*ú*/, 0x00f9/*ù*/, 0x00d1/*Ñ*/, 0x00c7/*Ç*/,
        0x015e/*Ş*/, 0x00df/*ß*/, 0x0130/*İ*/, 0x0132/*Ĳ*/,
        // 0x90
        0x00e2/*â*/, 0x00e4/*ä*/, 0x00ea/*ê*/, 0x00eb/*ë*/,
        0x00ee/*î*/, 0x00ef/*ï*/, 0x00f4/*ô*/, 0x00f6/*ö*/,
        0x00fb/*û*/, 0x00fc/*ü*/, 0x00f1/*ñ*/, 0x00e7/*ç*/,
        0x015f/*ş*/, 0x01e7/*ǧ*/, 0x0131/*ı*/, 0x0133/*ĳ*/,
        // 0xa0
        0x00aa/*ª*/, 0x03b1/*α*/, 0x00a9/*©*/, 0x2030/*‰*/,
        0x01e6/*Ǧ*/, 0x011b/*ě*/, 0x0148/*ň*/, 0x0151/*ő*/,
        0x03c0/*π*/, 0x0020/* */, 0x00a3/*£*/, 0x0024/*$*/,
        0x2190/*←*/, 0x2191/*↑*/, 0x2192/*→*/, 0x2193/*↓*/,
        // 0xb0
        0x00ba/*º*/, 0x00b9/*¹*/, 0x00b2/*²*/, 0x00b3/*³*/,
        0x00b1/*±*/, 0x0130/*İ*/, 0x0144/*ń*/, 0x00fc/*ü*/,
        0x03bc/*μ*/, 0x00bf/*¿*/, 0x00f7/*÷*/, 0x00b0/*°*/,
        0x00bc/*¼*/, 0x00bd/*½*/, 0x00be/*¾*/, 0x00a7/*§*/,
        // 0xc0
        0x00c1/*Á*/, 0x00c0/*À*/, 0x00c9/*É*/, 0x00c8/*È*/,
        0x00cd/*Í*/, 0x00cc/*Ì*/, 0x00d3/*Ó*/, 0x00d2/*Ò*/,
        0x00da/*Ú*/, 0x00d9/*Ù*/, 0x0158/*Ř*/, 0x010c/*Č*/,
        0x0160/*Š*/, 0x017d/*Ž*/, 0x0110/*Đ*/, 0x013f/*Ŀ*/,
        // 0xd0
        0x00c2/*Â*/, 0x00c4/*Ä*/, 0x00ca/*Ê*/, 0x00cb/*Ë*/,
        0x00ce/*Î*/, 0x00cf/*Ï*/, 0x00d4/*Ô*/, 0x00d6/*Ö*/,
        0x00db/*Û*/, 0x00dc/*Ü*/, 0x0159/*ř*/, 0x010d/*č*/,
        0x0161/*š*/, 0x017e/*ž*/, 0x0111/*đ*/, 0x0140/*ŀ*/,
        // 0xe0
        0x00c3/*Ã*/, 0x00c5/*Å*/, 0x04d4/*Ӕ*/, 0x0152/*Œ*/,
        0x0177/*ŷ*/, 0x00dd/*Ý*/, 0x00d5/*Õ*/, 0x00d8/*Ø*/,
        0x00de/*Þ*/, 0x014a/*Ŋ*/, 0x0154/*Ŕ*/, 0x0106/*Ć*/,
        0x015a/*Ś*/, 0x0179/*Ź*/, 0x0166/*Ŧ*/, 0x00f0/*ð*/,
        // 0xf0
        0x00e3/*ã*/, 0x00e5/*å*/, 0x04d5/*ӕ*/, 0x0153/*œ*/,
        0x0175/*ŵ*/, 0x00fd/*ý*/, 0x00f5/*õ*/, 0x00f8/*ø*/,
        0x00fe/*þ*/, 0x014b/*ŋ*/, 0x0155/*ŕ*/, 0x0107/*ć*/,
        0x015b/*ś*/, 0x017a/*ź*/, 0x2c66/*ⱦ*/, 0xfffd/*unassigned*/
    };

    private static int table_dab_charset1[] = {
        // 0x80
        0x00e1/*á*/, 0x00e0/*à*/, 0x00e9/*é*/, 0x00e8/*è*/,
        0x00ed/*í*/, 0x00ec/*ì*/, 0x00f3/*ó*/, 0x00f2/*ò*/,
        0x00fa/*ú*/, 0x00f9/*ù*/, 0x00d1/*Ñ*/, 0x00c7/*Ç*/,
        0x015e/*Ş*/, 0x00df/*ß*/, 0x0130/*İ*/, 0x0132/*Ĳ*/,
        // 0x90
        0x00e2/*â*/, 0x00e4/*ä*/, 0x00ea/*ê*/, 0x00eb/*ë*/,
        0x00ee/*î*/, 0x00ef/*ï*/, 0x00f4/*ô*/, 0x00f6/*ö*/,
        0x00fb/*û*/, 0x00fc/*ü*/, 0x00f1/*ñ*/, 0x00e7/*ç*/,
        0x015f/*ş*/, 0x01e7/*ǧ*/, 0x0131/*ı*/, 0x0133/*ĳ*/,
        // 0xa0
        0x00aa/*ª*/, 0x0140/*ŀ*/, 0x00a9/*©*/, 0x2030/*‰*/,
        0x01ce/*ǎ*/, 0x011b/*ě*/, 0x0148/*ň*/, 0x0151/*ő*/,
        0x1e6b/*ṫ*/, 0x0020/* */, 0x00a3/*£*/, 0x0024/*$*/,
        0x2190/*←*/, 0x2191/*↑*/, 0x2192/*→*/, 0x2193/*↓*/,
        // 0xb0
        0x00ba/*º*/, 0x00b9/*¹*/, 0x00b2/*²*/, 0x00b3/*³*/,
        0x00b1/*±*/, 0x0130/*İ*/, 0x0144/*ń*/, 0x00fc/*ü*/,
        0x021b/*ț*/, 0x00bf/*¿*/, 0x00f7/*÷*/, 0x00b0/*°*/,
        0x00bc/*¼*/, 0x00bd/*½*/, 0x00be/*¾*/, 0x00a7/*§*/,
        // 0xc0
        0x0404/*Є*/, 0x042f/*Я*/, 0x1e03/*ḃ*/, 0x0427/*Ч*/,
        0x0414/*Д*/, 0x042d/*Э*/, 0x0424/*Ф*/, 0x0403/*Ѓ*/,
        0x042a/*Ъ*/, 0x0418/*И*/, 0x0416/*Ж*/, 0x040c/*Ќ*/,
        0x041b/*Л*/, 0x0452/*ђ*/, 0x0402/*Ђ*/, 0x044b/*ы*/,
        // 0xd0
        0x00fd/*ý*/, 0x0409/*Љ*/, 0x0257/*ɗ*/, 0x0428/*Ш*/,
        0x0426/*Ц*/, 0x042e/*Ю*/, 0x0429/*Щ*/, 0x040a/*Њ*/,
        0x040f/*Џ*/, 0x0419/*Й*/, 0x0417/*З*/, 0x010d/*č*/,
        0x0161/*š*/, 0x017e/*ž*/, 0x0111/*đ*/, 0x0107/*ć*/,
        // 0xe0
        0x03a0/*Π*/, 0x03b1/*α*/, 0x0431/*б*/, 0x03c8/*ψ*/,
        0x03b4/*δ*/, 0x03b5/*ε*/, 0x03c6/*φ*/, 0x03b3/*γ*/,
        0x03b7/*η*/, 0x03b9/*ι*/, 0x03a3/*Σ*/, 0x03c7/*χ*/,
        0x03bb/*λ*/, 0x03bc/*μ*/, 0x03bd/*ν*/, 0x03c9/*ω*/,
        // 0xf0
        0x03c0/*π*/, 0x03a9/*Ω*/, 0x03c1/*ρ*/, 0x03c3/*σ*/,
        0x03c4/*τ*/, 0x03be/*ξ*/, 0x0398/*Θ*/, 0x0393/*Γ*/,
        0x039e/*Ξ*/, 0x03c5/*υ*/, 0x03b6/*ζ*/, 0x03c2/*ς*/,
        0x039b/*Λ*/, 0x03a8/*Ψ*/, 0x0394/*Δ*/, 0xfffd/*unassigned*/
    };

    private static int table_dab_charset2[] = {
        // 0x80
        0x0628/*ب*/, 0x062a/*ت*/, 0x0629/*ة*/, 0x062b/*ث*/,
        0x062c/*ج*/, 0x062d/*ح*/, 0x062e/*خ*/, 0x062f/*د*/,
        0x0630/*ذ*/, 0x0631/*ر*/, 0x0632/*ز*/, 0x0633/*س*/,
        0x0634/*ش*/, 0x0635/*ص*/, 0x0636/*ض*/, 0x0637/*ط*/,
        // 0x90
        0x0638/*ظ*/, 0x0639/*ع*/, 0x063a/*غ*/, 0x0641/*ف*/,
        0x0642/*ق*/, 0x0643/*ك*/, 0x0644/*ل*/, 0x0645/*م*/,
        0x0646/*ن*/, 0x0647/*ه*/, 0x0648/*و*/, 0x064a/*ي*/,
        0x2190/*←*/, 0x2191/*↑*/, 0x2192/*→*/, 0x2193/*↓*/,
        // 0xa0
        0x05d0/*א*/, 0x05d1/*ב*/, 0x05d2/*ג*/, 0x05d3/*ד*/,
        0x05d4/*ה*/, 0x05d5/*ו*/, 0x05d6/*ז*/, 0x05d7/*ח*/,
        0x05d8/*ט*/, 0x05d9/*י*/, 0x05db/*כ*/, 0x05da/*ך*/,
        0x05dc/*ל*/, 0x05de/*מ*/, 0x05dd/*ם*/, 0x05e0/*נ*/,
        // 0xb0
        0x05df/*ן*/, 0x05e1/*ס*/, 0x05e2/*ע*/, 0x05e4/*פ*/,
        0x05e3/*ף*/, 0x05e6/*צ*/, 0x05e5/*ץ*/, 0x05e7/*ק*/,
        0x05e8/*ר*/, 0x05e9/*ש*/, 0x05ea/*ת*/, 0x00b0/*°*/,
        0x00bc/*¼*/, 0x00bd/*½*/, 0x00be/*¾*/, 0x00a7/*§*/,
        // 0xc0
        0x0404/*Є*/, 0x042f/*Я*/, 0x1e03/*ḃ*/, 0x0427/*Ч*/,
        0x0414/*Д*/, 0x042d/*Э*/, 0x0424/*Ф*/, 0x0403/*Ѓ*/,
        0x042a/*Ъ*/, 0x0418/*И*/, 0x0416/*Ж*/, 0x040c/*Ќ*/,
        0x041b/*Л*/, 0x0452/*ђ*/, 0x0402/*Ђ*/, 0x044b/*ы*/,
        // 0xd0
        0x00fd/*ý*/, 0x0409/*Љ*/, 0x0257/*ɗ*/, 0x0428/*Ш*/,
        0x0426/*Ц*/, 0x042e/*Ю*/, 0x0429/*Щ*/, 0x040a/*Њ*/,
        0x040f/*Џ*/, 0x0419/*Й*/, 0x0417/*З*/, 0x010d/*č*/,
        0x0161/*š*/, 0x017e/*ž*/, 0x0111/*đ*/, 0x0107/*ć*/,
        // 0xe0
        0x03a0/*Π*/, 0x03b1/*α*/, 0x0431/*б*/, 0x03c8/*ψ*/,
        0x03b4/*δ*/, 0x03b5/*ε*/, 0x03c6/*φ*/, 0x03b3/*γ*/,
        0x03b7/*η*/, 0x03b9/*ι*/, 0x03a3/*Σ*/, 0x03c7/*χ*/,
        0x03bb/*λ*/, 0x03bc/*μ*/, 0x03bd/*ν*/, 0x03c9/*ω*/,
        // 0xf0
        0x03c0/*π*/, 0x03a9/*Ω*/, 0x03c1/*ρ*/, 0x03c3/*σ*/,
        0x03c4/*τ*/, 0x03be/*ξ*/, 0x0398/*Θ*/, 0x0393/*Γ*/,
        0x039e/*Ξ*/, 0x03c5/*υ*/, 0x03b6/*ζ*/, 0x03c2/*ς*/,
        0x039b/*Λ*/, 0x03a8/*Ψ*/, 0x0394/*Δ*/, 0xfffd/*unassigned*/
    };
    
	/**
	 * Returns null for a set code not handled below, and also after an
	 * UnsupportedEncodingException. A null array throws NullPointerException. An empty array
	 * yields an empty string for sets 0 to 2.
	 */
	public static String covertDabToUtf8(int characterSet, byte[] dab_string) {
		try {
			if (characterSet == EBU_LATIN_BASED_REPERTOIRE) {
				int i;
				// Each input byte becomes exactly one 16-bit big-endian unit, so the output is
				// twice the input length.
				byte[] ucsString = new byte[dab_string.length * 2];

				for (i = 0; i < dab_string.length; i++) {
					if ((dab_string[i] & 0x80) != 0) {
						// Example: byte 0x82 masks to index 2, code point 0x00E9, written as 00
						// E9, which decodes as é.
						ucsString[2 * i] = (byte) ( table_dab_charset0[dab_string[i] & 0x7f] >> 8 ) ;
						ucsString[2 * i + 1] = (byte) (table_dab_charset0[dab_string[i] & 0x7f] & 0xff);
					}
					else {
						// Bytes below 0x80 map to the code point of the same value.
						ucsString[2 * i] = 0;
						ucsString[2 * i + 1] = dab_string[i];
					}
				}

				// Java's UTF-16 decoder reads big-endian when no byte order mark is present, which
				// matches how the pairs were written.
				return new String(ucsString, "UTF-16");
			}
			else if (characterSet == EBU_LATIN_BASED_COMMON_CORE_CYRILLIC_GREEK )
			{
				int i;
				byte[] ucsString = new byte[dab_string.length * 2];

				for (i = 0; i < dab_string.length; i++) {
					// Same scheme as set 0, using the table for set 1.
					if ((dab_string[i] & 0x80) != 0) {
						ucsString[2 * i] = (byte) ( table_dab_charset1[dab_string[i] & 0x7f] >> 8 ) ;
						ucsString[2 * i + 1] = (byte) (table_dab_charset1[dab_string[i] & 0x7f] & 0xff);
					}
					else {
						ucsString[2 * i] = 0;
						ucsString[2 * i + 1] = dab_string[i];
					}
				}

				return new String(ucsString, "UTF-16");
			}
			else if (characterSet == EBU_LATIN_BASED_CORE_ARABIC_HEBREW)
			{
				int i;
				byte[] ucsString = new byte[dab_string.length * 2];

				for (i = 0; i < dab_string.length; i++) {
					// High bytes use the table. 0x7E and 0x7F are the only bytes below 0x80 that
					// do not keep their own value.
					if ((dab_string[i] & 0x80) != 0) {
						ucsString[2 * i] = (byte) ( table_dab_charset2[dab_string[i] & 0x7f] >> 8 ) ;
						ucsString[2 * i + 1] = (byte) (table_dab_charset2[dab_string[i] & 0x7f] & 0xff);
					}
					else if (dab_string[i] == 0x7E) {
						// Arabic hamza
						ucsString[2 * i] = 0x06;
						ucsString[2 * i + 1] = 0x21;
					}
					else if (dab_string[i] == 0x7F) {
						// Arabic alef
						ucsString[2 * i] = 0x06;
						ucsString[2 * i + 1] = 0x27;
					}
					else {
						ucsString[2 * i] = 0;
						ucsString[2 * i + 1] = dab_string[i];
					}
				}

				return new String(ucsString, "UTF-16");
			}
			else if (characterSet == ISO_LATIN_ALPHABET_NO2 )
			{
				// Sets 3 and 15 are decoded by the platform charsets, with no table.
				return new String(dab_string, "ISO-8859-2");
			}
			else if (characterSet == UTF_8 )
			{
				return new String( dab_string, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
