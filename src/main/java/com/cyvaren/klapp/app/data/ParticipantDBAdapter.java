/*
 * Stores and reads participant data in the SQLite database opened through AgendaDBOpenHelper.
 * PARTICIPANTS_TABLE links participant IDs to session and item IDs, PARTICIPANTD_DETAIL_TABLE
 * holds one detail row per participant ID, and DASHBOARD_TABLE keeps per-dashboard counters and
 * timestamps. Callers must call open() before any query or update, because these methods use the
 * db field that open() sets. getDeletedItemCount and getNewItemCount open and close the handle
 * themselves, so it is closed when they return. List images are downloaded, scaled and written
 * under Agenda/participants on external storage, and the removal methods delete those files along
 * with the rows.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.ParticipantModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ParticipantDBAdapter {

	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Database open/upgrade helper
	private AgendaDBOpenHelper dbHelper;

	/**
	 * Converts 70 density-independent pixels to physical pixels for saved images, and adding 0.5f
	 * before the int cast rounds to the nearest pixel. For example, density 1.5 gives 70*1.5+0.5 =
	 * 105.5, which becomes 105.
	 */
	public ParticipantDBAdapter(Context _context) {
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);

		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		float xDpi = dm.density;
		float yDpi = dm.density;
		x_Width = (int) (70 * xDpi + 0.5f);
		x_Height = (int) (70 * yDpi + 0.5f);
	}

	public void close() {
		// Skips the call when the handle is already closed, so a second close() after open() does
		// nothing.
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Prefers a writable handle and falls back to getReadableDatabase if that fails, which may
	 * return a read-only handle. An exception from the second call reaches the caller.
	 */
	public void open() throws SQLiteException {
		try {

			db = dbHelper.getWritableDatabase();
		}

		catch (SQLiteException ex) {

			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Selects detail columns for the participants linked to this session and item, found through a
	 * subquery on PARTICIPANTS_TABLE, and sorts them by NAME. The caller owns the returned cursor
	 * and must close it.
	 */
	public Cursor getAllParticipants(int sid, int did) {
		return db.query("PARTICIPANTD_DETAIL_TABLE", new String[] { "ID",
		"NAME", "JOB_TITLE", "LIST_IMAGE_URL", "DETAIL_IMAGE_URL", "UPDATED_TIME",
		"COMPANY", "SOCIAL_TYPE", "MEDIA_TYPE", "LINKEDIN_ID", "STATUS_TEXT",
		"ACTIVE_STATUS", "EMAIL", ParticipantModel._MOBILE, ParticipantModel._DESCRIPTION }, "ID IN (SELECT ID FROM "
		+ "PARTICIPANTS_TABLE WHERE SESSION_ID=" + sid + " AND "
		+ "ITEM_ID = " + did + ")", null, null, null, "NAME");

	}

	/**
	 * Writes one session/item link row and returns the new row ID, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	public long insertParticipant(ParticipantModel participant) {
		ContentValues newProgramValues = new ContentValues();

		newProgramValues.put("ID", participant.agParticipantID);
		newProgramValues.put("SESSION_ID", participant.agSessionID);
		newProgramValues.put("ITEM_ID", participant.agItemID);
		return db.insert("PARTICIPANTS_TABLE", null, newProgramValues);
	}

	/**
	 * The detail row is keyed by participant ID alone, so one row serves every session the
	 * participant is linked to.
	 */
	public long insertParticipantDetail(ParticipantModel participant) {
		ContentValues newProgramDetailValues = new ContentValues();

		newProgramDetailValues.put("ID", participant.agParticipantID);
		newProgramDetailValues.put("NAME", participant.agParticipantName);
		newProgramDetailValues.put("JOB_TITLE", participant.agParticipantJobTitle);
		newProgramDetailValues.put("COMPANY", participant.agParticipantCompany);
		newProgramDetailValues.put("LIST_IMAGE_URL", participant.agParticipantListImageUrl);
		newProgramDetailValues.put("DETAIL_IMAGE_URL", participant.agParticipantDetailImageUrl);
		newProgramDetailValues.put("UPDATED_TIME", participant.agParticipantUpdatedDate);
		newProgramDetailValues.put("SOCIAL_TYPE", participant.agSocialType);
		newProgramDetailValues.put("MEDIA_TYPE", participant.agMediaType);
		newProgramDetailValues.put("LINKEDIN_ID", participant.agLinkedinId);
		newProgramDetailValues.put("STATUS_TEXT", participant.agStatusText);
		newProgramDetailValues.put("ACTIVE_STATUS", participant.agProfileActiveStatus);
		newProgramDetailValues.put("EMAIL", participant.userMail);

		newProgramDetailValues.put(ParticipantModel._MOBILE,participant.mobileNumber);
		newProgramDetailValues.put(ParticipantModel._DESCRIPTION,participant.descriptionOfuser);


		return db.insert("PARTICIPANTD_DETAIL_TABLE", null, newProgramDetailValues);
	}

	/**
	 * The WHERE clause matches on the same three values being written, so this returns true only
	 * when that exact link already exists. It returns false when no row matches or the update
	 * throws.
	 */
	public boolean updateParticipant(ParticipantModel participant) {
		boolean isDone = false;
		ContentValues newValue = new ContentValues();

		newValue.put("ID", participant.agParticipantID);
		newValue.put("SESSION_ID", participant.agSessionID);
		newValue.put("ITEM_ID", participant.agItemID);
		try {
			if (db.update("PARTICIPANTS_TABLE", newValue,
					"ID=" + participant.agParticipantID + " AND SESSION_ID="
							+ participant.agSessionID + " AND ITEM_ID=" + participant.agItemID, null) > 0) {
				isDone = true;
			}
		}

		catch (Exception ex) {

		}

		return isDone;
	}

	/**
	 * Rewrites every detail column except ID for the row whose ID equals _rowIndex. It returns
	 * true only if at least one row changed, and an exception yields false.
	 */
	public boolean updateParticipantDetail(int _rowIndex, ParticipantModel participant) {
		boolean isDone = false;
		ContentValues newValue = new ContentValues();

		newValue.put("NAME", participant.agParticipantName);
		newValue.put("JOB_TITLE", participant.agParticipantJobTitle);
		newValue.put("COMPANY", participant.agParticipantCompany);
		newValue.put("LIST_IMAGE_URL", participant.agParticipantListImageUrl);
		newValue.put("DETAIL_IMAGE_URL", participant.agParticipantDetailImageUrl);
		newValue.put("UPDATED_TIME", participant.agParticipantUpdatedDate);
		newValue.put("SOCIAL_TYPE", participant.agSocialType);
		newValue.put("MEDIA_TYPE", participant.agMediaType);
		newValue.put("LINKEDIN_ID", participant.agLinkedinId);
		newValue.put("STATUS_TEXT", participant.agStatusText);
		newValue.put("ACTIVE_STATUS", participant.agProfileActiveStatus);
		newValue.put("EMAIL", participant.userMail);

		newValue.put(ParticipantModel._MOBILE,participant.mobileNumber);
		newValue.put(ParticipantModel._DESCRIPTION,participant.descriptionOfuser);

		try {
			if (db.update("PARTICIPANTD_DETAIL_TABLE", newValue, "ID=" + _rowIndex,
					null) > 0) {
				isDone = true;
			}
		}

		catch (Exception ex) {

		}

		return isDone;
	}

	/**
	 * Counts the participant's link rows across all sessions. Details and the cached image are
	 * removed only when exactly one link remains, the one being deleted here. For example,
	 * participant 7 in sessions 1 and 2 gives a count of 2, so only the (7, 1) link is removed.
	 */
	public void removeAParticipant(int _sesID, int _pID) {
		Cursor cur1 = db.query("PARTICIPANTS_TABLE", new String[] { "ID" },
				"ID = " + _pID, null, null, null, null);
		try {

			if (cur1 != null && cur1.getCount() == 1) {
				db.delete("PARTICIPANTD_DETAIL_TABLE", "ID=" + _pID, null);
				String path = Environment.getExternalStorageDirectory().toString();
				File filename = new File(path + "/Agenda/participants/" + _pID + "list_image.png");
				if (filename.exists()) {
					filename.delete();

				}

			}
			// Runs whether or not the details were deleted, removing only this session's link.
			db.delete("PARTICIPANTS_TABLE", "ID=" + _pID + " AND SESSION_ID=" + _sesID, null);

		}

		catch (Exception ex) {
		}

		finally {
			if (cur1 != null && !cur1.isClosed()) {
				cur1.close();
			}

		}

	}

	/**
	 * Applies the same single-link rule as removeAParticipant to every participant linked to the
	 * session.
	 */
	public void removeParticipant(int _sesID) {
		Cursor cur = null, cur1 = null;

		try {

			cur = db.query("PARTICIPANTS_TABLE", new String[] { "ID" }, "SESSION_ID = " + _sesID, null, null, null,
					null);

			if (cur.moveToFirst()) {
				do {

					cur1 = db.query("PARTICIPANTS_TABLE", new String[] { "ID" }, "ID = " + cur.getInt(0), null, null,
							null, null);

					if (cur1.getCount() == 1) {
						db.delete("PARTICIPANTD_DETAIL_TABLE", "ID=" + cur.getInt(0), null);

						String path = Environment.getExternalStorageDirectory().toString();
						File filename = new File(path + "/Agenda/participants/" + cur.getInt(0)
								+ "list_image.png");
						if (filename.exists()) {
							filename.delete();
						}
					}
					// Each inner cursor is closed inside the loop; the finally block only reaches
					// the last one if an exception cuts the loop short.
					cur1.close();
				} while (cur.moveToNext());
			}

			// Runs after the loop so that the per-participant counts still include this session's
			// links, which is why the check compares against 1.
			db.delete("PARTICIPANTS_TABLE", "SESSION_ID=" + _sesID, null);

		}

		catch (Exception ex) {

		}

		finally {

			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (cur1 != null && !cur1.isClosed()) {
				cur1.close();
			}
		}

	}

	/**
	 * _rowIndex is used as the SESSION_ID. MAX(UPDATED_TIME) is taken over participants linked to
	 * that session and item. Negative values are clamped to 0, and 0 is also returned when the
	 * query throws.
	 */
	public long getRecentUpdatedDateParticipant(int _rowIndex, int _dashID) {
		Cursor cursor = null;
		long lasttime = 0;

		try {

			cursor = db.query("PARTICIPANTD_DETAIL_TABLE",
					new String[] { "MAX(UPDATED_TIME)" }, "ID IN (SELECT ID FROM PARTICIPANTS_TABLE WHERE SESSION_ID="
							+ _rowIndex + " AND ITEM_ID = " + _dashID + ")", null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					lasttime = cursor.getLong(0);
					if (lasttime < 0) {
						lasttime = 0;
					}
				} while (cursor.moveToNext());
			}
		}

		catch (Exception ex) {
		}

		finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return lasttime;

	}

	/**
	 * Stores the given time on the dashboard row matching the session and ID. The number of rows
	 * updated is not checked.
	 */
	public void setLastDeletedTimeParticipant(long _deleted, int _ses_id, int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_DELETED_TIME", _deleted);
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id
				+ " AND ID = " + _dashId, null);

	}

	/**
	 * Copies the latest participant update time into the dashboard row, so the detail rows must be
	 * written before this is called.
	 */
	public void setLastUpdatedTimeParticipant(int _ses_id, int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_UPDATED_TIME", getRecentUpdatedDateParticipant(_ses_id, _dashId));
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id
				+ " AND ID = " + _dashId, null);

	}

	/**
	 * If several rows match, the value from the last one read is returned, and negatives become 0.
	 * Only NullPointerException is caught; other exceptions propagate after the finally block
	 * closes the cursor.
	 */
	public long getLastDeletedTimeParticipant(int _ses_id, int _dashId) {
		Cursor cursor = null;
		long lasttime = 0;

		try {

			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "LAST_DELETED_TIME" }, "SESSION_ID=" + _ses_id
							+ " AND ID = " + _dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					lasttime = cursor.getLong(0);
					if (lasttime < 0) {
						lasttime = 0;
					}
				} while (cursor.moveToNext());
			}

		}

		catch (NullPointerException ex) {
			GlobalHandler.displayErrorTrace(ex);
		}

		finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return lasttime;

	}

	/**
	 * Opens and closes the shared handle itself, so a caller that had called open() must call it
	 * again before further queries. setDeletedItemCount resets this counter.
	 */
	public int getDeletedItemCount(int _ses_id, int _dashId) {
		open();
		Cursor cursor = null;

		int lastcount = 0;

		try {

			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "DELETED_COUNT" }, "SESSION_ID=" + _ses_id
							+ " AND ID = " + _dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					lastcount = cursor.getInt(0);
					if (lastcount < 0) {
						lastcount = 0;
					}
				} while (cursor.moveToNext());
			}
		}

		catch (NullPointerException ex) {
			GlobalHandler.displayErrorTrace(ex);
		}

		finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		close();
		return lastcount;

	}

	/**
	 * Like getDeletedItemCount but reads NEW_COUNT, which setNewItemCount resets to 0.
	 */
	public int getNewItemCount(int _ses_id, int _dashId) {
		open();
		Cursor cursor = null;
		int lastcount = 0;

		try {

			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "NEW_COUNT" }, "SESSION_ID=" + _ses_id
							+ " AND ID = " + _dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					lastcount = cursor.getInt(0);
					if (lastcount < 0) {
						lastcount = 0;
					}
				} while (cursor.moveToNext());
			}
		}

		catch (NullPointerException ex) {
			GlobalHandler.displayErrorTrace(ex);
		}

		finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		close();

		return lastcount;

	}

	Bitmap scaledImageB;

	/**
	 * Downloads the image at url on the calling thread and decodes it. It then scales the image to
	 * x_Width by x_Height and writes it as <_id>list_image.png, the same path that the removal
	 * methods delete. Nothing is written when the stream does not decode to a bitmap.
	 */
	public void saveImage(String url, long _id) throws IOException {

		URL myFileUrl = null;
		try {

			// encode spaces in image URLs
			String encode_url = url.replaceAll(" ", "%20"); 
			myFileUrl = new URL(encode_url);
			myFileUrl = new URL(encode_url);

		} catch (MalformedURLException e) {
			throw e;
		}
		// The finally block disconnects and closes the stream even when decoding throws.
		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
		InputStream inputStream = null;
		Bitmap bmImg;
		try {
			conn.setDoInput(true);
			conn.connect();
			inputStream = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(inputStream);
		} finally {
			conn.disconnect();
			if (inputStream != null) {
				inputStream.close();
			}
		}

		if (bmImg != null) {

			Bitmap scaledImageB = Bitmap.createScaledBitmap(bmImg, x_Width, x_Height, true);

			String path = Environment.getExternalStorageDirectory().toString();
			// mkdir creates only the last level, so the Agenda directory must already exist. An
			// existing participants folder is fine because the result is not checked.
			new File(path + "/Agenda/participants").mkdir();

			File filename = new File(path + "/Agenda/participants/" + _id + "list_image.png");

			FileOutputStream out = new FileOutputStream(filename);

			// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
			scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();

		}
	}

	/**
	 * Pixel size of saved list images, set in the constructor.
	 */
	int x_Width, x_Height;

	/**
	 * Resets NEW_COUNT to 0 for the dashboard row and returns true when a row changed; an
	 * exception yields false.
	 */
	public boolean setNewItemCount(int _ses_id, int _dashId) {
		boolean isDone = false;
		ContentValues newValue = new ContentValues();
		newValue.put("NEW_COUNT", 0);

		try {
			if (db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="
					+ _ses_id + " AND ID = " + _dashId, null) > 0) {
				isDone = true;
			}
		}

		catch (Exception ex) {

		}

		return isDone;

	}

	/**
	 * Resets DELETED_COUNT to 0 in the same way setNewItemCount resets NEW_COUNT.
	 */
	public boolean setDeletedItemCount(int _ses_id, int _dashId) {
		boolean isDone = false;
		ContentValues newValue = new ContentValues();
		newValue.put("DELETED_COUNT", 0);

		try {
			if (db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="
					+ _ses_id + " AND ID = " + _dashId, null) > 0) {
				isDone = true;
			}
		}

		catch (Exception ex) {

		}

		return isDone;

	}

}
