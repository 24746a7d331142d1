package com.belsario.app.data;

import android.content.Context;

/**
 * The app's stored data: one SharedPreferences file for each user ("UserData_" and the user
 * name), one for the login ("LoginData") and one for the session ("SessionData").
 */
public class AppDataManager {
	private static AppDataManager instance;
	private Context context;

	public static synchronized AppDataManager getInstance(Context context) {
		if (instance == null)
			instance = new AppDataManager();
		instance.context = context.getApplicationContext();
		return instance;
	}

	private void clear(String name) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	public void clearUserData(String userName) {
		clear("UserData_" + userName);
	}

	public void clearLoginData() {
		clear("LoginData");
	}

	public void clearSessionData() {
		clear("SessionData");
	}
}
