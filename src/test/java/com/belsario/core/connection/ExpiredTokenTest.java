/*
 * Drives SoapConnector's expired-token path inside a Robolectric activity. The local service
 * answers app_token with state=error, and the connector then shows a dialog instead of calling
 * taskexecute. signIn seeds the preferences, unread counts and notifications of a signed-in user.
 * assertLoggedOut checks that the exit button and the relogin button each clear them. showExpired
 * waits for ShadowDialog to report a new latest dialog, because the dialog appears only after the
 * main looper runs.
 */
package com.belsario.core.connection;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belsario.core.data.SoapParam;
import com.belsario.core.data.UserManager;

import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.SoapService;

@RunWith(RobolectricTestRunner.class)
public class ExpiredTokenTest {
	static final String NS = CallPathsTest.NS;
	final SoapService service = new SoapService();
	/**
	 * A fully set-up activity records the activities it starts, which the exit and relogin tests
	 * read back.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup()
			.get();
	final NotificationManager notifications = activity
			.getSystemService(NotificationManager.class);
	final Recorder connector = new Recorder();
	// The service answers "app_token?state=error" to app_token.
	final List<SoapParam> expired = Arrays.asList(new SoapParam("state", "error"));

	public ExpiredTokenTest() throws IOException {
	}

	SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The signed-in state that the app builds up. */
	@Before
	public void signIn() {
		UserManager.getInstance(activity);
		prefs("UserInfo").edit().putString("userName", "alice")
				.putBoolean("loggedIn", true).commit();
		// The same key goes into each file, so the later checks can tell that each one was
		// emptied.
		for (String name : new String[] { "UserData_alice", "LoginData",
				"SessionData", "AppCenterCache" })
			prefs(name).edit().putString("AppCenterTopTypeConn", "x").commit();
		// Non-zero counts make a reset visible. assertLoggedOut expects them rewritten as 0, not
		// removed, because a missing key would read as the -1 default there.
		prefs("UnreadCount").edit().putInt("emailUnreadCount", 3)
				.putInt("affairsUnreadCount", 4).commit();
		// One notification per push type tag, so logging out must cancel all three.
		for (String type : new String[] { "302", "306", "normal" })
			notifications.notify(type, 1, new Notification());
	}

	@After
	public void stop() {
		service.stop();
	}

	/** Makes the call and waits for the dialog that it shows. */
	AlertDialog showExpired(Runnable call) throws InterruptedException {
		// Compared by identity: a different latest dialog means this call showed one.
		Dialog before = ShadowDialog.getLatestDialog();
		call.run();
		Recorder.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void assertLoggedOut() {
		for (String name : new String[] { "UserInfo", "UserData_alice",
				"LoginData", "SessionData" })
			assertEquals(name, Collections.emptyMap(), prefs(name).getAll());
		assertEquals(0, prefs("UnreadCount").getInt("emailUnreadCount", -1));
		assertEquals(0, prefs("UnreadCount").getInt("affairsUnreadCount", -1));
		assertEquals(0, notifications.getActiveNotifications().length);
	}

	@Test
	public void expiredTokenShowsTheDialogInsteadOfTaskexecute() throws Exception {
		// GetInfo with the same error params reaches taskexecute as usual and shows no dialog.
		// Only the app_token answer counts as expired.
		connector.asyncConnect(NS, "GetInfo", service.url(), expired, activity);
		connector.await(1);
		assertNull(ShadowDialog.getLatestDialog());
		AlertDialog dialog = showExpired(() -> connector.asyncConnect(NS,
				"app_token", service.url(), expired, activity));
		// The title and both button labels are the ones the connector's dialog sets.
		assertEquals("安全信息", shadowOf(dialog).getTitle().toString());
		assertEquals("退出", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
		assertEquals("重新登录", dialog.getButton(BUTTON_POSITIVE).getText()
				.toString());
		// The pool call set mContext, so the AsyncTask path checks the token too.
		showExpired(() -> connector.asyncConnect(NS, "app_token", service.url(),
				expired));
		// Neither app_token call reached taskexecute; only the first GetInfo answer was recorded.
		assertEquals(Arrays.asList("GetInfo?state=error"), connector.results);
	}

	@Test
	public void exitClearsTheDataAndEndsTheProcess() throws Exception {
		// This pool call serves only to set mContext, so that the plain asyncConnect below checks
		// the token and shows the dialog.
		connector.asyncConnect(NS, "GetInfo", service.url(), expired, activity);
		connector.await(1);
		AlertDialog dialog = showExpired(() -> connector.asyncConnect(NS,
				"app_token", service.url(), expired));
		SecurityManager old = System.getSecurityManager();
		// The process exit becomes a SecurityException that carries its status, so the test
		// survives it. checkPermission allows everything else, including putting the old manager
		// back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The click or the following looper run must reach the exit; if neither does, fail()
			// reports it.
			dialog.getButton(BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process did not end");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertLoggedOut();
		// The exit path also drops the AppCenterCache entry, which assertLoggedOut does not check.
		assertFalse(prefs("AppCenterCache").contains("AppCenterTopTypeConn"));
		// Before exiting, a home-screen intent is started.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(
				Intent.CATEGORY_HOME));
	}

	@Test
	public void reloginClearsTheDataAndStartsTheAppsEntry() throws Exception {
		ComponentName entry = new ComponentName(activity, "com.belsario.app.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity for the package lets getLaunchIntentForPackage in
		// ResultReloginListener find an entry. Without it that call returns null.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(entry);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(entry,
				launcher);
		// Here the pool variant shows the dialog directly, with no earlier call.
		AlertDialog dialog = showExpired(() -> connector.asyncConnect(NS,
				"app_token", service.url(), expired, activity));
		dialog.getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLoggedOut();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(entry, started.getComponent());
		// Exactly the two flags ResultReloginListener adds, which start the entry in a fresh task
		// with the old one cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				started.getFlags());
		// The click has also dismissed the dialog.
		assertFalse(dialog.isShowing());
	}
}
