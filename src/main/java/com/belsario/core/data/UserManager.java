package com.belsario.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signed-in user, kept in the SharedPreferences file "UserInfo" that the app's sign-in writes:
 * "userName", "loggedIn", and the token value saved under each type code (such as "007").
 */
public class UserManager {
	private static final String PREFS = "UserInfo";
	private static UserManager instance;
	private Context context;

	public static synchronized UserManager getInstance() {
		if (instance == null)
			instance = new UserManager();
		return instance;
	}

	public static UserManager getInstance(Context context) {
		UserManager manager = getInstance();
		manager.context = context.getApplicationContext();
		return manager;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getUserName() {
		return prefs(context).getString("userName", null);
	}

	public void setLoggedIn(boolean loggedIn) {
		prefs(context).edit().putBoolean("loggedIn", loggedIn).commit();
	}

	public void clearData() {
		prefs(context).edit().clear().commit();
	}

	/**
	 * The value saved for the type code, or "" when none was saved.
	 */
	public String getTokenParam(Context context, String typeCode) {
		return prefs(context).getString(typeCode, "");
	}

	/**
	 * The MD5 digest of the UTF-8 text, as lowercase hex; "" for an empty text, which has no
	 * token to sign, so that the caller keeps its own sign.
	 */
	public String encrypt(String text) {
		if (text.isEmpty())
			return "";
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
