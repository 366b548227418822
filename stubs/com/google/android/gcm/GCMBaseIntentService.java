/*
 * Stand-in for the old GCM client library's (gcm.jar) base of an app's push service, which no
 * registry here serves. The push service hands the app a registration's outcome and each push as
 * an intent to the app's intent service; this base takes them on the service's worker thread and
 * calls the app's onRegistered, onUnregistered or onError, or onMessage with the push (its payload
 * in the intent's extras). Only what the app's service needs is here.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/** A push; its payload is in the extras. */
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/** A registration's outcome: extra registration_id, unregistered or error. */
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			// There is no retry here, while the library retries SERVICE_NOT_AVAILABLE with backoff
			// when onRecoverableError allows and only otherwise calls onError.
			if (intent.getStringExtra("error") != null) {
				onError(this, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(this, intent.getStringExtra("unregistered"));
			} else {
				onRegistered(this, intent.getStringExtra("registration_id"));
			}
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
