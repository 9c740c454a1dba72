package com.fenlavo.brengine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's parameter strings: "key=value; key=value". Keys and values are trimmed; a field
 * with no '=' is kept as a key with an empty value.
 */
public class ParamList {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamList() {
	}

	public ParamList(String paramString) {
		assign(paramString);
	}

	/**
	 * Replaces the list with the fields of paramString. A key given twice keeps its last value.
	 */
	public void assign(String paramString) {
		params.clear();
		if (paramString == null)
			return;
		for (String field : paramString.split(";")) {
			int eq = field.indexOf('=');
			String key = (eq < 0 ? field : field.substring(0, eq)).trim();
			if (key.length() > 0)
				params.put(key, eq < 0 ? "" : field.substring(eq + 1).trim());
		}
	}

	public boolean contains(String key) {
		return params.containsKey(key);
	}

	/**
	 * @return the value, or "" for a missing key
	 */
	public String getString(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/**
	 * @return the value as a number, or defaultValue when it is missing or not a number
	 */
	public long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(getString(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
