package com.belsario.core.pushmessage;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * Push messages are shown as notifications tagged with their type, such as "302", "306" or
 * "normal".
 */
public class PushMessageManager {
	private static PushMessageManager instance;
	private static Context context;

	public static synchronized PushMessageManager getInstance(Context context) {
		if (instance == null)
			instance = new PushMessageManager();
		PushMessageManager.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Removes the type's notifications from the status bar.
	 */
	public static void clearNotification(String type) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			if (type.equals(n.getTag()))
				nm.cancel(n.getTag(), n.getId());
		}
	}
}
