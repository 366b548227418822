/*
 * Tests SessionDBAdapter on Robolectric's database: sessions are built with fixed dates, written
 * through the sync's update-then-insert helper, and read back by row count, by newest update time
 * and by id. A fresh adapter is opened before each test, and the first test starts by asserting
 * that no session is stored yet.
 */
package com.cyvaren.klapp.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvaren.klapp.app.model.SessionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the event sync rests on: update-or-insert by id, the newest update time, expiry. */
@RunWith(RobolectricTestRunner.class)
public class SessionDBAdapterTest {

	private SessionDBAdapter adapter;
	/**
	 * Unix seconds, so a list end of now - 60 lies one minute in the past and now + 3600 one hour
	 * ahead.
	 */
	private final long now = System.currentTimeMillis() / 1000L;

	@Before
	public void open() {
		adapter = new SessionDBAdapter(RuntimeEnvironment.getApplication());
		adapter.open();
	}

	private SessionModel session(int id, String title, long updated, long listEnd) {
		SessionModel session = new SessionModel();
		session.agSessionId = id;
		session.agSessionListTitle = title;
		session.agSessionStartDate = now;
		session.agSessionUpdatedDate = updated;
		session.agSessionListEndDate = listEnd;
		return session;
	}

	/** The sync's rule: update the row with the session's id, insert it only when there is none. */
	private void save(SessionModel session) {
		// updateSession returns false when no row has the id, and only then is a row inserted, so
		// saving id 7 twice leaves one row.
		if (!adapter.updateSession(session.agSessionId, session)) {
			adapter.insertSession(session);
		}
	}

	@Test
	public void syncUpdatesByIdAndInsertsOnlyNewSessions() {
		// With no rows, the newest update time is 0.
		assertEquals(0, adapter.getRecentUpdatedDate());
		save(session(7, "First", 100, now + 3600));
		save(session(8, "Other", 300, now + 3600));
		// Id 7 is saved again with update time 200, so its row is rewritten, not duplicated. That
		// leaves two rows, and the newest update time stays 300 from id 8, not the value of the
		// latest write.
		save(session(7, "Renamed", 200, now + 3600));

		assertEquals(2, adapter.getAllSessions().getCount());
		assertEquals(300, adapter.getRecentUpdatedDate());
		assertEquals("Renamed", adapter.getSessionDetail(7).agSessionListTitle);
	}

	@Test
	public void expiredSessionsAreRemovedAndRunningOnesStay() {
		save(session(1, "Over", 100, now - 60));
		save(session(2, "Running", 100, now + 3600));

		adapter.removeExpiredSession();
		adapter.open();

		// An update that finds no row returns false. So session 1, whose list end passed a minute
		// ago, is gone, while session 2, ending in an hour, keeps its row.
		assertFalse(adapter.updateSession(1, session(1, "Over", 100, now - 60)));
		assertTrue(adapter.updateSession(2, session(2, "Running", 100, now + 3600)));
	}
}
