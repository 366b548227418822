/*
 * Stand-in for the old GCM client library (gcm.jar), which no registry here serves. Push
 * registration needs Google's servers, so this plain stand-in keeps a registration id on the
 * device instead: register() makes one for the sender ids and getRegistrationId() returns it.
 * Only the members that SplashScreen calls are here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device can register here. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs no receiver or service in the manifest. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		StringBuilder senders = new StringBuilder();
		for (String senderId : senderIds) {
			senders.append(senderId).append(',');
		}
		String regId = UUID.nameUUIDFromBytes(senders.toString().getBytes()) + "-" + UUID.randomUUID();
		// The id is stored at once here; the library registers asynchronously through Google's
		// servers.
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** The id that register() kept, or "" while the device is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
