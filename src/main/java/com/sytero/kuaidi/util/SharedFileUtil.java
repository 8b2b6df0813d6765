/*
 * Reads and writes strings in the app-private preferences file "kuaidi". Each save uses commit,
 * which writes synchronously before returning.
 */
package com.sytero.kuaidi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** The app's stored values: login, last order form, first-start flag. */
public class SharedFileUtil {
	private final SharedPreferences preferences;

	public SharedFileUtil(Context context) {
		preferences = context.getSharedPreferences("kuaidi", Context.MODE_PRIVATE);
	}

	public String getData(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * All entries go through one editor and one commit, so they are stored together. A null value
	 * removes its key.
	 */
	public void saveData(Map<String, String> values) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
