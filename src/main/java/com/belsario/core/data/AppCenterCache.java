package com.belsario.core.data;

import android.content.Context;

/**
 * Cached app center entries, kept in the SharedPreferences file "AppCenterCache" under their keys.
 */
public class AppCenterCache {
	private static AppCenterCache instance;
	private Context context;

	public static synchronized AppCenterCache getInstance(Context context) {
		if (instance == null)
			instance = new AppCenterCache();
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void clear(String key) {
		context.getSharedPreferences("AppCenterCache", Context.MODE_PRIVATE)
				.edit().remove(key).commit();
	}
}
