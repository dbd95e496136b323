/*
 * Static accessors for two values in a private preferences file named after the app_name string: a
 * "Reload" flag (false by default) and an "INTERVAL" value (defaultInterval when unset). Each call
 * looks the file up again, and the setters use commit, which writes before returning.
 */
package com.km.lwp;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.animalphotobackgrounds.R;

public class WallpaperPrefs {


	/**
	 * Public and not final, so changing it at runtime changes what getInterval returns for an
	 * unset key.
	 */
	public static int defaultInterval = 3000;

	public static boolean isReloadEnabled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		return preferences.getBoolean("Reload", false);
	}

	public static void setReloadEnabled(Context context, boolean enabled) {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putBoolean("Reload", enabled);
		mEditor.commit();
	}


	public static int getInterval(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		return preferences.getInt("INTERVAL", defaultInterval);
	}

	public static void setInterval(Context context, int interval) {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("INTERVAL", interval);
		mEditor.commit();
	}

}
