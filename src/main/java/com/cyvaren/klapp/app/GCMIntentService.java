package com.cyvaren.klapp.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.CheckingGcmModel;
import com.cyvaren.klapp.app.model.VotingGcmModel;
import com.google.android.gcm.GCMBaseIntentService;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * The app's push service. A push's payload carries the fields of the push models under their
 * own names; catogeryId is the dashboard type of the module that it concerns. A voting (17) or
 * check-in (16) push is posted sticky on EventBus, so an open dashboard shows its dialog, and is
 * shown as a notification that opens the event's dashboard with it as the VOTING or CHECKIN
 * extra. A message push (13) tells the open message screens to fetch the new messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The tag is used only in this service's log lines.
	 */
	private static final String TAG = "GCMIntentService";
	private static final String CHANNEL = "klapp_push";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GlobalHandler.setRegId(registrationId, context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GlobalHandler.displayLog(TAG, "Unregistered " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		GlobalHandler.displayLog(TAG, "Push error " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle push = intent.getExtras();
		// The category arrives as a string. A push without catogeryId, or with a category other
		// than 17, 16 or 13, is dropped without a notification.
		String category = push.getString("catogeryId");
		if ("17".equals(category)) {
			VotingGcmModel model = new VotingGcmModel(push.getString("message"), push.getString("contentTitle"),
					push.getString("sessionId"), push.getString("dashboradItemId"), category, push.getString("catogery"),
					push.getString("messagePushNotes"), push.getString("buttonText"), push.getString("votingId"),
					push.getString("length"), push.getString("votingStatus"), push.getString("voteStartTime"));
			// A sticky post stays on the bus, so a dashboard that registers later still receives
			// the latest voting push.
			EventBus.getDefault().postSticky(model);
			notify(context, "VOTING", model, model.getSessionId(), model.getContentTitle(), model.getMessage());
		} else if ("16".equals(category)) {
			CheckingGcmModel model = new CheckingGcmModel(push.getString("message"), push.getString("contentTitle"),
					push.getString("sessionId"), push.getString("dashboradItemId"), category, push.getString("catogery"),
					push.getString("messagePushNotes"), push.getString("buttonText"));
			EventBus.getDefault().postSticky(model);
			notify(context, "CHECKIN", model, model.getSessionId(), model.getContentTitle(), model.getMessage());
		} else if ("13".equals(category)) {
			// A message push shows no notification. It only reaches the message screens that have
			// a receiver registered at that moment.
			context.sendBroadcast(new Intent(MessageDetailFragment.ResponseReceiver.ACTION_RESP));
		}
	}

	/** A notification that opens the event's dashboard with the push under extra. */
	private void notify(Context context, String extra, Serializable model, String sessionId, String title, String message) {
		Intent open = new Intent(context, DashboardTabActivity.class);
		// sessionId must be a decimal integer. Otherwise parseInt throws here, after the sticky
		// post, and no notification is shown.
		open.putExtra("sessionID", Integer.parseInt(sessionId));
		open.putExtra(extra, model);
		// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings an open
		// dashboard forward instead of stacking another one.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both the request code and the notification id come from the extra's name. Each kind
		// (VOTING, CHECKIN) therefore has one notification that a newer push replaces, and
		// FLAG_UPDATE_CURRENT puts the newer extras into it.
		PendingIntent pending = PendingIntent.getActivity(context, extra.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists with this id adds no second channel, so calling
		// this on every push is harmless.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_HIGH));
		Notification notification = new Notification.Builder(context, CHANNEL).setSmallIcon(R.drawable.push_icon)
				.setContentTitle(title).setContentText(message).setContentIntent(pending).setAutoCancel(true).build();
		manager.notify(extra.hashCode(), notification);
	}
}
