package com.cyterix.ikea.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. init runs first, from the Application.
 */
public class IkeaPreferences {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * Always the application context kept by init, so a caller's detached context does no harm.
	 */
	private static SharedPreferences prefs() {
		return context.getSharedPreferences(Defines.SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public static String getStringPref(String key, String def) {
		return prefs().getString(key, def);
	}

	public static boolean getBooleanPref(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	/**
	 * A null value removes the key.
	 */
	public static void savePreference(String key, String value, Context ctx) {
		if (value == null)
			prefs().edit().remove(key).apply();
		else
			prefs().edit().putString(key, value).apply();
	}

	public static void savePreference(String key, boolean value, Context ctx) {
		prefs().edit().putBoolean(key, value).apply();
	}
}
