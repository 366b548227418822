package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.FeedbackModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class FeedbackDBAdapter.
 */
public class FeedbackDBAdapter {
	
	/** The db helper. */
	private AgendaDBOpenHelper dbHelper;
	
	/** The db. */
	private SQLiteDatabase db;

	/** The ag context. */
	Context agContext;
	
	/** The x height. */
	int x_Height;
	
	/** The x width. */
	int x_Width;
	
	/**
	 * Instantiates a new feedback db adapter.
	 *
	 * @param _context the _context
	 */
	public FeedbackDBAdapter(Context _context) {
		// Both adapters open the same database file at version 20, so the name and version must
		// stay in step with every other helper on this file.
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME,
				null, AgendaDBOpenHelper.DATABASE_VERSION);
		agContext = _context;
	}

	/**
	 * Close.
	 */
	public void close() {
		// Calling close() before open() throws, because db is only assigned in open().
		if (db.isOpen()) { // If db is open,
			db.close(); // close it.
		}
	}

	/**
	 * Open.
	 *
	 * @throws SQLiteException the SQL lite exception
	 */
	public void open() throws SQLiteException {
		// A writable handle is tried first; if that throws, the read-only handle is kept, and
		// later inserts, updates and deletes then fail on it.
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}// open

	/**
	 * Gets the all feedbacks.
	 *
	 * @param sid the sid
	 * @param did the did
	 * @return the all feedbacks
	 */
	public Cursor getAllFeedbacks(int sid, int did) {

		// Rows come newest first by UPDATED_TIME, and the ids are joined into the SQL text rather
		// than bound, which is fine only because they are ints.
		Cursor cursor = db.query("FEEDBACK_TABLE", new String[] {
				"ID", "TITLE", "DESCRIPTION", "RATING","LIST_IMAGE_URL",
				"CHOICE_STATUS", "COLOR" },
				"SESSION_ID=" + sid + " AND ITEM_ID = " + did, null, null,
				null, "UPDATED_TIME DESC");
		return cursor;

	}

	/**
	 * Gets the all non rating feedbacks.
	 *
	 * @param sid the sid
	 * @param did the did
	 * @return the all non rating feedbacks
	 */
	public Cursor getAllNonRatingFeedbacks(int sid, int did) {

		// A RATING of 0 marks a feedback that has not been answered yet; the list adapter uses the
		// same rule.
		Cursor cursor = db.query("FEEDBACK_TABLE", new String[] {
				"ID", "TITLE", "DESCRIPTION", "RATING","LIST_IMAGE_URL",
				"CHOICE_STATUS", "COLOR" },
				"SESSION_ID=" + sid + " AND ITEM_ID = " + did+" AND RATING = 0", null, null,
				null, "UPDATED_TIME DESC");
		return cursor;

	}
	
	/**
	 * Gets the feedback detail.
	 *
	 * @param sid the sid
	 * @param fid the fid
	 * @return the feedback detail
	 */
	public Cursor getFeedbackDetail(int sid, int fid) {

		// The columns come in a different order from getAllFeedbacks (COLOR before CHOICE_STATUS),
		// so callers reading by index must use this order.
		Cursor cursor = db.query("FEEDBACK_TABLE", new String[] {
				"ID", "TITLE", "DESCRIPTION",
				"RATING", "LIST_IMAGE_URL", "COLOR",
				"CHOICE_STATUS" }, "SESSION_ID=" + sid + " AND ID = " + fid,
				null, null, null, "UPDATED_TIME DESC");
		return cursor;

	}

	/**
	 * Gets the all feedback options.
	 *
	 * @param _fId the  f id
	 * @return the all feedback options
	 */
	public Cursor getAllFeedbackOptions(int _fId) {
		// Options share the parent feedback's ID, so one feedback id can match several option
		// rows.
		Cursor cursor = db.query("FEEDBACK_OPTION_TABLE", new String[] { "TITLE",
				"DESCRIPTION", "RATING", "COLOR" }, "ID=" + _fId,
				null, null, null, null);
		return cursor;
	}

	/**
	 * Insert feedback.
	 *
	 * @param ss the ss
	 * @return the long
	 */
	public long insertFeedback(FeedbackModel ss) {
		ContentValues newValue = new ContentValues();
		newValue.put("ID", ss.agFeedbackID);
		newValue.put("SESSION_ID", ss.agSessionID);
		newValue.put("ITEM_ID", ss.agItemID);
		// New rows always start with this placeholder text; rateProgram later replaces it with the
		// chosen option's text.
		newValue.put("DESCRIPTION", "Not Rated Yet");
		newValue.put("TITLE", ss.agFeedbackListTitle);
		newValue.put("RATING", ss.agFeedbackRating);
		newValue.put("LIST_IMAGE_URL", ss.agFeedbackListImageUrl);
		newValue.put("UPDATED_TIME", ss.agFeedbackUpdatedDate);
		newValue.put("CHOICE_STATUS", ss.agFeedbackChoiceStatus);
		return db.insert("FEEDBACK_TABLE", null, newValue);

	}

	/**
	 * Insert feedback option.
	 *
	 * @param ss the ss
	 * @return the long
	 */
	public long insertFeedbackOption(FeedbackModel ss) {
		ContentValues newValue = new ContentValues();

		newValue.put("ID", ss.agFeedbackID);
		newValue.put("TITLE", ss.agFeedbackOptionTitle);
		newValue.put("DESCRIPTION", ss.agFeedbackOptionDescription);
		newValue.put("RATING", ss.agFeedbackOptionRating);
		newValue.put("COLOR", ss.agFeedbackOptionColor);
		// Insert returns the new row id, or -1 if the insert fails, for example on a duplicate
		// key.
		return db.insert("FEEDBACK_OPTION_TABLE", null, newValue);

	}// Insert Feedback Option

	/**
	 * Update feedback.
	 *
	 * @param ss the ss
	 * @return true, if successful
	 */
	public boolean updateFeedback(FeedbackModel ss) {
		boolean didUpdate = false;
		try {
			ContentValues newValue = new ContentValues();
			newValue.put("SESSION_ID", ss.agSessionID);
			newValue.put("ITEM_ID", ss.agItemID);
			newValue.put("TITLE", ss.agFeedbackListTitle);
			newValue.put("LIST_IMAGE_URL", ss.agFeedbackListImageUrl);
			newValue.put("UPDATED_TIME", ss.agFeedbackUpdatedDate);
			newValue.put("CHOICE_STATUS", ss.agFeedbackChoiceStatus);
			// RATING and DESCRIPTION are left out on purpose, so a server refresh keeps a rating
			// the user already gave.
			didUpdate = db
					.update("FEEDBACK_TABLE", newValue, "ID=" + ss.agFeedbackID, null) > 0;
		} catch (Exception e) {
		}
		return didUpdate;
	}// Update Feedback

	/**
	 * Update feedback option.
	 *
	 * @param ss the ss
	 * @return true, if successful
	 */
	public boolean updateFeedbackOption(FeedbackModel ss) {
		boolean didUpdate = false;
		try {
			ContentValues newValue = new ContentValues();
			newValue.put("TITLE", ss.agFeedbackOptionTitle);
			newValue.put("DESCRIPTION", ss.agFeedbackOptionDescription);
			newValue.put("COLOR", ss.agFeedbackOptionColor);
			newValue.put("RATING", ss.agFeedbackOptionRating);
			// The option is found by feedback ID together with its RATING, so an option's rating
			// value cannot be changed through this method.
			didUpdate = db.update("FEEDBACK_OPTION_TABLE", newValue, "ID="
					+ ss.agFeedbackID + " AND RATING="
					+ ss.agFeedbackOptionRating, null) > 0;
		} catch (Exception e) {
		}
		return didUpdate;
	}// Update Feedback Option
	
	/**
	 * Removes the a feedback.
	 *
	 * @param _sesID the _ses id
	 * @param _ID the _id
	 */
	public void removeAFeedback(int _sesID,int _ID) {

		Cursor cur1 = null;
		try {
			cur1 = db.query("FEEDBACK_TABLE", new String[] { "ID" }, "ID = "
					+ _ID+" AND SESSION_ID="+_sesID, null, null, null, null);
			// The stored image file is deleted only when exactly one matching row exists, but the
			// rows are deleted in every case.
			if (cur1.getCount() == 1) {
				String path = Environment.getExternalStorageDirectory()
						.toString();
				// The file name is id followed by "list_image.png", the name saveImage writes for
				// the type "list".
				File filename = new File(path + "/Agenda/feedback/" + _ID
						+ "list_image.png");
				if (filename.exists()) {
					filename.delete();
				}
			}
			db.delete("FEEDBACK_TABLE", "ID=" + _ID + " AND SESSION_ID="+_sesID,
					null);
			// Options are deleted by feedback ID only, with no session filter.
			db.delete("FEEDBACK_OPTION_TABLE", "ID=" + _ID, null);

		} catch (NullPointerException e) {
			return;

		} finally {
			if (cur1 != null) {
				if (!cur1.isClosed()) {
					cur1.close();
				}
			}
		}
	}

	/**
	 * Removes the feedback.
	 *
	 * @param _sesID the _ses id
	 */
	public void removeFeedback(int _sesID) {

		Cursor cur = null, cur1 = null;
		try {
			cur = db.query("FEEDBACK_TABLE", new String[] { "ID" },
					"SESSION_ID=" + _sesID, null, null, null, null);
			// Each feedback in the session is looked up again by ID alone, and its image and
			// options are removed only when that ID is unique across sessions.
			if (cur.moveToFirst()) {
				do {
					// A new inner cursor is opened on each pass and none of them is closed here.
					cur1 = db.query("FEEDBACK_TABLE", new String[] { "ID" },
							"ID = " + cur.getInt(0), null, null, null, null);
					if (cur1.getCount() == 1) {
						String path = Environment.getExternalStorageDirectory()
								.toString();
						File filename = new File(path
								+ "/Agenda/feedback/" + cur.getInt(0)
								+ "list_image.png");
						if (filename.exists()) {
							filename.delete();
						}
						db.delete("FEEDBACK_TABLE", "ID=" + cur.getInt(0), null);
						db.delete("FEEDBACK_OPTION_TABLE", "ID=" + cur.getInt(0), null);

					}
				} while (cur.moveToNext());
			}

		} catch (NullPointerException e) {
			return;

		} finally {
			if (cur != null) {
				if (!cur.isClosed()) {
					cur.close();
				}
			}
		}
	}
	
	/**
	 * Gets the recent updated date feedback.
	 *
	 * @param _rowIndex the _row index
	 * @param _dashID the _dash id
	 * @return the recent updated date feedback
	 */
	public long getRecentUpdatedDateFeedback(int _rowIndex, int _dashID) {
		long id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("FEEDBACK_TABLE",
					new String[] { "MAX(UPDATED_TIME)" }, "SESSION_ID=" + _rowIndex
							+ " AND ITEM_ID = " + _dashID, null, null,
					null, null);
			// MAX returns a single row; a NULL result, when no rows match, reads as 0 through
			// getLong.
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getLong(0);
					// Negative times are clamped to 0, so callers always get a value of 0 or more.
					if (id < 0) {
						id = 0;
					}

				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			return id;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return id;
	}
	
	/**
	 * Gets the rating.
	 *
	 * @param _rowIndex the _row index
	 * @return the rating
	 */
	public int getRating(int _rowIndex) {
		int id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("FEEDBACK_TABLE", new String[] { "RATING" }, "ID="+_rowIndex, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					id=cursor.getInt(0);
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			return id;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return id;
	}
	
	/**
	 * Rate program.
	 *
	 * @param _rowIndex the _row index
	 * @param rating the rating
	 * @param _rate_text the _rate_text
	 * @param _desc_color the _desc_color
	 * @return true, if successful
	 */
	public boolean rateProgram(int _rowIndex,int rating, String _rate_text, String _desc_color) {
		boolean didUpdate = false;
		try {
			ContentValues newValue = new ContentValues();
			newValue.put("RATING", rating);
			newValue.put("DESCRIPTION", _rate_text);
			newValue.put("COLOR", _desc_color);
			didUpdate = db.update("FEEDBACK_TABLE", newValue, "ID="
					+ _rowIndex, null) > 0;
		} catch (Exception e) {
		}
		return didUpdate;

	}
	
	/**
	 * Sets the last deleted time feedback.
	 *
	 * @param _deleted the _deleted
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 */
	public void setLastDeletedTimeFeedback(long _deleted,int _ses_id,int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_DELETED_TIME", _deleted);
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="
				+ _ses_id+" AND ID = "+_dashId, null);
		return;
	}

	/**
	 * Sets the last updated time feedback.
	 *
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 */
	public void setLastUpdatedTimeFeedback(int _ses_id,int _dashId) {
		ContentValues newValue = new ContentValues();
		// The dashboard stamp is copied from the newest feedback in that session and item, or 0
		// when there are none.
		newValue.put("LAST_UPDATED_TIME", getRecentUpdatedDateFeedback(_ses_id,
				_dashId));
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="
				+ _ses_id+" AND ID = "+_dashId, null);
		return;
	}

	/**
	 * Gets the last deleted time feedback.
	 *
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 * @return the last deleted time feedback
	 */
	public long getLastDeletedTimeFeedback(int _ses_id,int _dashId) {
		long id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "LAST_DELETED_TIME" }, "SESSION_ID=" + _ses_id
							+ " AND ID = " + _dashId, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return id;

	}

	/**
	 * Gets the deleted item count.
	 *
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 * @return the deleted item count
	 */
	public int getDeletedItemCount(int _ses_id,int _dashId) {
		int id = 0;
		// This method opens and closes the shared handle itself, so calling it between another
		// caller's open() and close() leaves db closed for that caller.
		open();
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "DELETED_COUNT" }, "SESSION_ID=" + _ses_id
							+ " AND ID = " + _dashId, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		close();
		return id;

	}

	/**
	 * Gets the new item count.
	 *
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 * @return the new item count
	 */
	public int getNewItemCount(int _ses_id,int _dashId) {
		int id = 0;
		// This has the same open/close side effect as getDeletedItemCount.
		open();
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "NEW_COUNT" }, "SESSION_ID=" + _ses_id
							+ " AND ID = " + _dashId, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		close();
		return id;
	}
	
	/**
	 * Save image.
	 *
	 * @param _url the _url
	 * @param _id the _id
	 * @param type the type
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void saveImage(String _url, long _id, String type) throws IOException {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(_url);
		} catch (MalformedURLException e) {
			throw e;
		}
		// A malformed URL has already been reported to the caller as an IOException above.
		HttpURLConnection conn = (HttpURLConnection) myFileUrl
				.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream();
		Bitmap bmImg = BitmapFactory.decodeStream(is);
		// decodeStream gives null when the data is not an image; then nothing is written.
		if (bmImg != null) {
			Bitmap scaledImageB = null;
			// List images are scaled to the list icon size
			if (type.equalsIgnoreCase("list"))
				scaledImageB = Bitmap
						.createScaledBitmap(bmImg, x_Width, x_Height,
								true);
			else
				scaledImageB = bmImg;

			String path = Environment.getExternalStorageDirectory()
					.toString();
			File filediretory = new File(path + "/Agenda/feedback");
			// mkdir only makes the last folder, so it needs the "Agenda" folder to exist already.
			filediretory.mkdir();
			File filename = new File(path + "/Agenda/feedback/"
					+ _id + type + "_image.png");

			// If compress throws, the stream is never closed.
			FileOutputStream out = new FileOutputStream(filename);
			// PNG is lossless, so the quality value 90 has no effect.
			scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		}
	}
	
	/**
	 * Sets the new item count.
	 *
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 * @return true, if successful
	 */
	public boolean setNewItemCount(int _ses_id,int _dashId) {
		boolean didUpdate = false;
		ContentValues newValue = new ContentValues();
		// Resets the new-item count to 0 after it has been shown.
		newValue.put("NEW_COUNT", 0);
		try {
			didUpdate = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="
					+ _ses_id + " AND ID = "+_dashId, null) > 0;
		} catch (Exception e) {
		}
		return didUpdate;
	}
	
	/**
	 * Sets the deleted item count.
	 *
	 * @param _ses_id the _ses_id
	 * @param _dashId the _dash id
	 * @return true, if successful
	 */
	public boolean setDeletedItemCount(int _ses_id,int _dashId) {
		boolean didUpdate = false;
		ContentValues newValue = new ContentValues();
		newValue.put("DELETED_COUNT", 0);
		try {
			didUpdate = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="
					+ _ses_id + " AND ID = "+_dashId, null) > 0;
		} catch (Exception e) {
		}
		return didUpdate;
	}
	
}
