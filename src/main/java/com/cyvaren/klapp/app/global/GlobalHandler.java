package com.cyvaren.klapp.app.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;
import com.cyvaren.klapp.app.model.UserModel;

import java.util.UUID;

/**
 * The app's static configuration (server URLs, app id, sdcard folder, screen flags) and the small
 * helpers for logging, toasts and the stored user, LinkedIn and device ids.
 */
public class GlobalHandler {

	private static final String TAG = "GlobalHandler";

	/**
	 * Name of the Java system property that replaces the server address, e.g.
	 * -Dklapp.server=http://127.0.0.1:8080. It must be set before this class is loaded.
	 */
	private static final String SERVER_PROPERTY = "klapp.server";

	/**
	 * The server of the app's own host, the one in Url.BASE_URL.
	 */
	private static final String DEFAULT_SERVER = "http://cms.example";

	// Every URL below is built from this one address when the class loads. The fields are
	// declared in this order on purpose: a static field can only use the ones above it.

	/**
	 * Server address without a trailing "/". Callers append "/generalapi/logs/checkin?".
	 */
	public static String _agServer = serverAddress(SERVER_PROPERTY, DEFAULT_SERVER);

	/**
	 * Callers append a path such as "session?appId=" or "dashboard/" + sid + "?appId=".
	 */
	public static String _agBaseUrl = _agServer + "/api/";

	/**
	 * Callers append a path such as "participant/list?" or "programFeed/list?".
	 */
	public static String _agBaseGeneralUrl = _agServer + "/generalapi/";

	/**
	 * Callers append "/commentapi/commentsPost?appId=...".
	 */
	public static String _agCommentUrl = _agServer;

	/**
	 * Callers append "appId=...".
	 */
	public static String _agGroupDetailsApi = _agBaseGeneralUrl + "group/details?";

	/**
	 * Callers append "method=...&action=...".
	 */
	public static String _settings_url = _agServer + "/webservices?procedure=settings&";

	/**
	 * Callers append "&appId=...", so the query string is already started.
	 */
	public static String _agLoginUrl = _agServer + "/webservices?procedure=login";

	/**
	 * Callers append "&appId=...", so the query string is already started.
	 */
	public static String _agForgotPasswordUrl = _agServer + "/webservices?procedure=forgotPassword";

	/**
	 * Sent as appId on every backend call.
	 */
	public static String _agAppId = "1";

	/**
	 * Folder under the sdcard that holds the downloaded files, e.g. /sdcard/Agenda/material/.
	 */
	public static String _agParentFolderName = "Agenda";

	/**
	 * Set when a vote is going on, so the vote dialog is shown again when the dashboard resumes.
	 */
	public static boolean _agVoteFlag = false;
	public static boolean hideButton = false;
	public static boolean onDashboard = false;
	public static boolean onLinkedInStatusScreen = false;
	public static boolean participantFromLinkedIn = false;

	/**
	 * Password-locked events ask for a login before they open.
	 */
	public static boolean APP_LOGIN_FEATURE = true;

	// Keys in the default shared preferences, the file that also holds IS_USER and IS_LINKID.
	private static final String PREF_REG_ID = "REG_ID";
	private static final String PREF_USER_ID = "USER_ID";
	private static final String PREF_DEVICE_ID = "DEVICE_ID";
	private static final String PREF_COMMENT_NAME = "COMMENT_USER_NAME";
	private static final String PREF_COMMENT_MOBILE = "COMMENT_USER_MOBILE";
	private static final String PREF_COMMENT_REGION = "COMMENT_USER_REGION";

	// The LinkedIn login is kept in the "user_info" file; DashboardTabActivity reads the same keys,
	// and every LinkedIn sign-out clears the whole file.
	private static final String LINKEDIN_PREFS = "user_info";
	private static final String LINKEDIN_ACCESS_TOKEN = "accessToken";
	private static final String LINKEDIN_EXPIRES = "expires";

	/**
	 * Placeholder image decoded once by the splash screen.
	 */
	private static Bitmap defaultBitmap;

	/**
	 * The address that a system property sets, without a trailing "/", or the given one. The
	 * paths that callers add all start with "/".
	 */
	public static String serverAddress(String property, String address) {
		String server = System.getProperty(property);
		// A blank property counts as unset.
		if (server == null || server.trim().length() == 0) {
			server = address;
		}
		server = server.trim();
		// Strips every trailing slash, so a value ending in "//" loses both and an appended path
		// never gives a double slash.
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}

	public static void displayLog(String tag, String message) {
		// Log refuses a null message, and several callers log values that may still be null.
		Log.d(String.valueOf(tag), String.valueOf(message));
	}

	public static void displayLogError(String tag, String message, Exception e) {
		Log.e(String.valueOf(tag), String.valueOf(message), e);
	}

	public static void displayErrorTrace(Exception e) {
		Log.e(TAG, "Error", e);
	}

	/**
	 * Logs the Java heap in use and its limit, in KB.
	 */
	public static void displayMemoryUsage(String where) {
		Runtime runtime = Runtime.getRuntime();
		// totalMemory minus freeMemory is what the heap holds now; maxMemory is the most the VM
		// will let it grow to.
		long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		long max = runtime.maxMemory() / 1024;
		Log.d("Memory", String.valueOf(where) + ": used " + used + " KB of " + max + " KB");
	}

	public static void toastShort(Context context, String message) {
		// A fragment that is already detached passes a null activity.
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when a screen is left or paused. The app keeps no cache of its own apart from the
	 * default bitmap, which is still needed, so this only asks the VM to collect.
	 */
	public static void clearAllResources() {
		System.gc();
	}

	public static void setDefaultBitmap(Bitmap bitmap) {
		defaultBitmap = bitmap;
	}

	public static boolean isEmailValid(String email) {
		// null counts as invalid instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Shows a dialog with one button, which closes it.
	 */
	public static void AlertDialog(String title, String message, String button, Context context) {
		if (context == null) {
			return;
		}
		// AlertDialog needs an activity context to show; only null is checked here.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * GCM registration id saved by the splash screen, or "" before one is known.
	 */
	public static String getRegId(Context context) {
		return getPreferences(context).getString(PREF_REG_ID, "");
	}

	public static void setRegId(String regId, Context context) {
		// commit writes to disk before returning, so the caller waits for the file.
		getPreferences(context).edit().putString(PREF_REG_ID, regId).commit();
	}

	/**
	 * The device's ANDROID_ID. When the system has none, an id is made once and kept in the
	 * preferences, so the same value is sent every time.
	 */
	public static String getDeviceID(Context context) {
		// ANDROID_ID may come back null or empty; either falls through to the id kept in the
		// preferences.
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (deviceId != null && deviceId.length() > 0) {
			return deviceId;
		}
		SharedPreferences preferences = getPreferences(context);
		deviceId = preferences.getString(PREF_DEVICE_ID, "");
		if (deviceId.length() == 0) {
			// Made only when none is stored, so it lasts across restarts but not past clearing the
			// app's data.
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString(PREF_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * Saves the user id of a login response. The login then stores the same id in the user table.
	 */
	public static void putUserId(Context context, String userId) {
		getPreferences(context).edit().putString(PREF_USER_ID, userId).commit();
	}

	/**
	 * User id of the logged-in user, or "" when nobody is logged in. Logging out deletes the row of
	 * the user table, so without a row the saved id is no longer valid.
	 */
	public static String getUserId(Context context) {
		// The user table row decides whether anyone is logged in; a saved preference id alone is
		// not enough.
		UserModel storedUser = getStoredUser(context);
		if (storedUser.id == null || storedUser.id.length() == 0) {
			return "";
		}
		String userId = getPreferences(context).getString(PREF_USER_ID, "");
		// With a row but no saved preference id, the row's own userId is used.
		if (userId.length() == 0 && storedUser.userId != null) {
			userId = storedUser.userId;
		}
		return userId;
	}

	/**
	 * Name, mobile number and region entered in the comment sign-up dialog, plus the session id of
	 * the logged-in user. The name stays null until the dialog has been filled in.
	 */
	public static UserModel getUserData(Context context) {
		SharedPreferences preferences = getPreferences(context);
		UserModel model = new UserModel();
		// null default, unlike mobile and region, so callers can tell an unfilled dialog from an
		// empty answer.
		model.name = preferences.getString(PREF_COMMENT_NAME, null);
		model.mobileNumber = preferences.getString(PREF_COMMENT_MOBILE, "");
		model.region = preferences.getString(PREF_COMMENT_REGION, "");

		UserModel storedUser = getStoredUser(context);
		// Without a row sessionId keeps the new model's default.
		if (storedUser.sessionId != null) {
			model.sessionId = storedUser.sessionId;
		}
		return model;
	}

	/**
	 * Saves the comment sign-up details. The user table is left alone, because inserting there
	 * replaces the logged-in user.
	 */
	public static void setUserData(UserModel model, Context context) {
		getPreferences(context).edit()
				.putString(PREF_COMMENT_NAME, model.name)
				.putString(PREF_COMMENT_MOBILE, model.mobileNumber)
				.putString(PREF_COMMENT_REGION, model.region)
				.commit();
	}

	/**
	 * The row of the user table, or an empty model when there is none.
	 */
	private static UserModel getStoredUser(Context context) {
		UserDBAdapter adapter = new UserDBAdapter(context);
		try {
			// A database that cannot be opened reads as no user, so callers see a logged-out
			// state.
			adapter.open();
		} catch (SQLiteException e) {
			displayErrorTrace(e);
			return new UserModel();
		}
		try {
			return adapter.getUserDetails();
		} finally {
			adapter.close();
		}
	}

	/**
	 * LinkedIn participant id (LP_ID) chosen for the session, or 0 when none is stored.
	 */
	public static long getParticipantID(Context context, int sessionId) {
		// 0 stands for none, both when nothing is stored and when the stored value is not a
		// number.
		long participantId = 0;
		LinkedinDBAdapter adapter = new LinkedinDBAdapter(context);
		try {
			adapter.open();
		} catch (SQLiteException e) {
			displayErrorTrace(e);
			return participantId;
		}
		Cursor cursor = null;
		try {
			cursor = adapter.getProfileStatus(sessionId);
			// Only the first row for the session counts.
			if (cursor != null && cursor.moveToFirst()) {
				String value = cursor.getString(cursor.getColumnIndex("LP_ID"));
				if (value != null && value.trim().length() > 0) {
					// Trimmed so spaces around the value do not fail the parse; a value outside
					// long range is logged and gives 0.
					participantId = Long.parseLong(value.trim());
				}
			}
		} catch (NumberFormatException e) {
			displayErrorTrace(e);
		} finally {
			// The cursor is closed before the adapter that opened the database.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			adapter.close();
		}
		return participantId;
	}

	/**
	 * The stored LinkedIn login. The access token is null when nobody is signed in to LinkedIn;
	 * the expiry time is in milliseconds, 0 when unknown.
	 */
	public static LinkedinLoginModel getLinkedinLogin(Context context) {
		// A separate file from the default preferences, so clearing it on LinkedIn sign-out leaves
		// the other keys alone.
		SharedPreferences preferences = context.getSharedPreferences(LINKEDIN_PREFS,
				Context.MODE_PRIVATE);
		LinkedinLoginModel model = new LinkedinLoginModel();
		model.agLinkedinAccessToken = preferences.getString(LINKEDIN_ACCESS_TOKEN, null);
		// getLong throws ClassCastException if this key was stored as another type.
		model.agLinkedinExpireTime = preferences.getLong(LINKEDIN_EXPIRES, 0);
		return model;
	}
}
