/*
 * Runs two flows through inbox tile 13 for the participant that ParticipantsJobTest.enterSignedIn
 * signs in. One opens the only conversation, checks its three messages and sends a reply, then
 * verifies both the refreshed thread and the message the backend recorded. The other presses back
 * straight after tapping the conversation and checks that the inbox is still drawn. Both rely on
 * Start.runMainLooper to let network work and UI updates finish before views are read.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A signed-in participant opens a conversation from the inbox and replies. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest extends JobTest {

	@Test
	public void openAConversationAndReply() throws Exception {
		DashboardTabActivity tabs = ParticipantsJobTest.enterSignedIn();
		Activity dashboard = Start.tapTile(tabs, 13);
		Start.runMainLooper(1000);
		ListView inbox = (ListView) dashboard.findViewById(android.R.id.list);
		assertEquals(1, inbox.getAdapter().getCount());
		assertEquals(Arrays.asList("1", "Bjørn Madsen", "Perfekt, jeg tager kage med."), Start.visibleTexts(inbox.getChildAt(0)));

		// The inbox holds a single row, so position 0 and id 0 open the conversation with Bjørn
		// Madsen.
		inbox.performItemClick(inbox.getChildAt(0), 0, 0);
		Start.runMainLooper(2000);
		View conversation = dashboard.findViewById(R.id.dashboard_tab_content);
		ListView thread = (ListView) conversation.findViewById(android.R.id.list);
		assertEquals(3, thread.getAdapter().getCount());
		assertEquals("Perfekt, jeg tager kage med.", Start.visibleTexts(thread.getChildAt(0)).get(1));
		assertEquals("Gerne, vi ses ved caféen.", Start.visibleTexts(thread.getChildAt(1)).get(1));

		((EditText) conversation.findViewById(R.id.messsage_inbox_reply)).setText("Jeg glæder mig!");
		conversation.findViewById(R.id.submit_msg_layout).performClick();
		Start.runMainLooper(2000);
		assertEquals("Beskeden er sendt", ShadowToast.getTextOfLatestToast());
		assertEquals(4, thread.getAdapter().getCount());
		// The sent reply appears at child 0, ahead of the message that was first before, so the
		// thread lists newest first; its first text starts with the sender's name followed by " -
		// ".
		List<String> newest = Start.visibleTexts(thread.getChildAt(0));
		assertTrue(newest.toString(), newest.get(0).startsWith("Camilla Berg - "));
		assertEquals("Jeg glæder mig!", newest.get(1));
		JsonArray messages = backend.items("messages");
		JsonObject reply = messages.get(messages.size() - 1).getAsJsonObject();
		// The backend appends the reply as its last message, from participant 3 (the signed-in
		// Camilla) to participant 2.
		assertEquals(Arrays.asList(3, 2), Arrays.asList(reply.get("from").getAsInt(), reply.get("to").getAsInt()));
		assertEquals("Jeg glæder mig!", reply.get("text").getAsString());
	}

	@Test
	public void goingBackBeforeTheConversationHasLoaded() throws Exception {
		DashboardTabActivity tabs = ParticipantsJobTest.enterSignedIn();
		Activity dashboard = Start.tapTile(tabs, 13);
		Start.runMainLooper(1000);
		ListView inbox = (ListView) dashboard.findViewById(android.R.id.list);
		inbox.performItemClick(inbox.getChildAt(0), 0, 0);
		((FragmentActivity) dashboard).getSupportFragmentManager().executePendingTransactions();
		// The pending transaction was executed just above so that the conversation fragment is in
		// place when back is pressed, while its load has had no looper time yet.
		dashboard.onBackPressed();
		Start.runMainLooper(2000);

		// The list is looked up afresh after the back navigation instead of reusing the earlier
		// reference, so the check reads whatever list is on screen now.
		inbox = (ListView) dashboard.findViewById(android.R.id.list);
		List<String> row = Start.visibleTexts(inbox.getChildAt(0));
		assertTrue(row.toString(), row.containsAll(Arrays.asList("Bjørn Madsen", "Perfekt, jeg tager kage med.")));
	}
}
