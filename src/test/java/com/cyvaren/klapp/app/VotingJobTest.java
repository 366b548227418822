package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyvaren.klapp.app.global.CustomProgressDialoge;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.VoteAnswersModel;
import com.cyvaren.klapp.app.model.VoteListModel;
import com.cyvaren.klapp.app.model.VotingGcmModel;
import com.cyvaren.klapp.host.Start;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The push of a running vote opens its dialog on the dashboard; the user answers it
 * before its time runs out and then sees, from the voting tile, the result with the vote counted.
 */
@RunWith(RobolectricTestRunner.class)
public class VotingJobTest extends JobTest {

	@Test
	public void aVotePushedToTheDeviceIsAnsweredAndItsResultCountsTheVote() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity dashboard = openPushedVote(tabs);
		ListView answers = list(dashboard);
		assertEquals(Arrays.asList("Aftenens keynote", "Hvilket emne skal aftenens keynote tage op?", "Kunstig intelligens",
				"Bæredygtig it", "Sikkerhed", "STEM"), Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content)));
		answers.performItemClick(answers.getChildAt(2), 2, 2);
		dashboard.findViewById(R.id.button).performClick();
		Start.runMainLooper(2000);

		assertEquals(Arrays.asList("23"), casts(GlobalHandler.getDeviceID(tabs)));
		assertTrue(dashboard.findViewById(R.id.gridview).isShown());
		// The push is also a notification that opens the dashboard with the vote.
		Notification notification = shadowOf((NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DashboardTabActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", ((VotingGcmModel) open.getSerializableExtra("VOTING")).getVotingId());

		// The vote's time runs out, and the voting tile lists the votes, the answered one ticked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		Start.tapTile(tabs, 17);
		ListView votes = list(dashboard);
		assertEquals(Arrays.asList("Frokost", "Hvad skal der serveres til frokost i morgen?", "AFHOLDT", "SE RESULTAT"),
				Start.visibleTexts(votes.getChildAt(0)));
		VoteListModel answered = (VoteListModel) votes.getAdapter().getItem(1);
		assertEquals(Arrays.asList("true", "C"), Arrays.asList(answered.getVoteStatus(), answered.getOptionLabel()));

		votes.getChildAt(1).findViewById(R.id.showMoreTextview).performClick();
		Start.runMainLooper(1000);
		ListView result = list(dashboard);
		assertEquals(Arrays.asList("Aftenens keynote", "Hvilket emne skal aftenens keynote tage op?", "Kunstig intelligens",
				"Bæredygtig it", "Sikkerhed"), Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content)));
		List<String> shares = new ArrayList<String>();
		for (int i = 0; i < result.getAdapter().getCount(); i++) {
			VoteAnswersModel answer = (VoteAnswersModel) result.getAdapter().getItem(i);
			shares.add(answer.getOptionLabel() + " " + answer.getPercent() + "% " + answer.getAnswerStatus());
		}
		assertEquals(Arrays.asList("A 50% false", "B 25% false", "C 25% true"), shares);
	}

	@Test
	public void aSecondVoteFromTheDeviceIsRefused() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity dashboard = openPushedVote(tabs);
		ListView answers = list(dashboard);
		answers.performItemClick(answers.getChildAt(0), 0, 0);
		dashboard.findViewById(R.id.button).performClick();
		Start.runMainLooper(2000);

		// While the vote runs, the voting tile takes the user back to its answers.
		Start.tapTile(tabs, 17);
		answers = list(dashboard);
		answers.performItemClick(answers.getChildAt(1), 1, 1);
		dashboard.findViewById(R.id.button).performClick();
		Start.runMainLooper(2000);

		assertEquals("ERROR OCCURRED", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("21"), casts(GlobalHandler.getDeviceID(tabs)));
		// The vote's time runs out, so that no running vote is left to the next test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
	}

	@Test
	public void goingBackBeforeTheQuestionHasLoaded() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Dialog vote = pushVote(tabs);
		Activity dashboard = Start.currentTab(tabs);
		// The stand-in answers the question only once the user has gone back.
		synchronized (backend) {
			vote.findViewById(R.id.yesButton).performClick();
			Start.runMainLooper(500);
			dashboard.onBackPressed();
			Start.runMainLooper(1000);
		}
		Start.runMainLooper(2000);
		assertTrue(dashboard.findViewById(R.id.gridview).isShown());
	}

	/**
	 * The push service delivers the push of the stand-in's running vote, started now, to the
	 * app's push service; the user taps the button of the dialog that the dashboard then shows.
	 */
	private Activity openPushedVote(DashboardTabActivity tabs) {
		pushVote(tabs).findViewById(R.id.yesButton).performClick();
		Start.runMainLooper(2000);
		return Start.currentTab(tabs);
	}

	/** Delivers the push of the stand-in's running vote and returns the dialog that it shows. */
	private Dialog pushVote(DashboardTabActivity tabs) {
		JsonObject vote = backend.items("votes").get(1).getAsJsonObject();
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		push.setClass(RuntimeEnvironment.getApplication(), GCMIntentService.class);
		push.putExtra("message", vote.get("question").getAsString());
		push.putExtra("contentTitle", vote.get("title").getAsString());
		push.putExtra("sessionId", "101");
		push.putExtra("dashboradItemId", vote.get("did").getAsString());
		push.putExtra("catogeryId", "17");
		push.putExtra("catogery", "Voting");
		push.putExtra("buttonText", "STEM NU");
		push.putExtra("votingId", vote.get("id").getAsString());
		push.putExtra("length", vote.get("length").getAsString());
		push.putExtra("votingStatus", vote.get("status").getAsString());
		push.putExtra("voteStartTime", String.valueOf(System.currentTimeMillis() / 1000));
		Robolectric.buildIntentService(GCMIntentService.class, push).create().startCommand(0, 1);
		Start.runMainLooper(1000);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomProgressDialoge && dialog.isShowing());
		assertEquals(Arrays.asList("Aftenens keynote", "Hvilket emne skal aftenens keynote tage op?", "STEM NU"),
				Start.visibleTexts(dialog.getWindow().getDecorView()));
		return dialog;
	}

	/** The list that the dashboard shows, once its rows have come from the stand-in. */
	private static ListView list(Activity dashboard) {
		for (int waited = 0; waited < 300; waited++) {
			ListView list = (ListView) dashboard.findViewById(R.id.questionListView);
			if (list != null && list.getChildCount() > 0) {
				return list;
			}
			Start.runMainLooper(100);
		}
		throw new IllegalStateException("no list");
	}

	/** The answers that the stand-in holds from this device. */
	private List<String> casts(String device) {
		List<String> answers = new ArrayList<String>();
		for (JsonElement e : backend.items("vote_casts")) {
			if (device.equals(e.getAsJsonObject().get("value").getAsString())) {
				answers.add(e.getAsJsonObject().get("answer").getAsString());
			}
		}
		return answers;
	}
}
