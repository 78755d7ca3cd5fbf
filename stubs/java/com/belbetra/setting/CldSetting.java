// Stand-in for the maker's settings library: key/value settings kept in Android SharedPreferences.
package com.belbetra.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置存储（SharedPreferences "cldsetting"）
 */
public class CldSetting {

	private static SharedPreferences sp;

	/** Binds the store to the app's preferences; CldNvBaseEnv.init calls it. */
	public static void init(Context context) {
		sp = context.getSharedPreferences("cldsetting", Context.MODE_PRIVATE);
	}

	public static long getLong(String key, long def) {
		return sp == null ? def : sp.getLong(key, def);
	}

	public static int getInt(String key, int def) {
		return sp == null ? def : sp.getInt(key, def);
	}

	public static boolean getBoolean(String key, boolean def) {
		return sp == null ? def : sp.getBoolean(key, def);
	}

	public static String getString(String key, String def) {
		return sp == null ? def : sp.getString(key, def);
	}

	public static void put(String key, long value) {
		if (sp != null) sp.edit().putLong(key, value).commit();
	}

	public static void put(String key, int value) {
		if (sp != null) sp.edit().putInt(key, value).commit();
	}

	public static void put(String key, boolean value) {
		if (sp != null) sp.edit().putBoolean(key, value).commit();
	}

	public static void put(String key, String value) {
		if (sp != null) sp.edit().putString(key, value).commit();
	}
}
