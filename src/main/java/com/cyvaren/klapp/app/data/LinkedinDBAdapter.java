/*
 * Stores and reads a LinkedIn profile record for a session in LINKEDIN_DETAIL_TABLE, in the
 * database reached through AgendaDBOpenHelper. Callers construct the adapter, call open to assign
 * db, run queries and updates, then call close; every method except the constructor uses db and so
 * needs open first. insertLinkedinDetail empties the table before inserting, so afterwards the
 * table holds only the row just written, and getAllDetails reads the first row back into a
 * LinkedinModel. The session-filtered queries return cursors for the caller to read and close,
 * while the update methods report whether any row matched.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.LinkedinModel;

// Helper class for connecting to SQLite
public class LinkedinDBAdapter {
	// Member Variables
	private SQLiteDatabase db;
	/**
	 * Each adapter builds its own helper, and db is taken from it only in open.
	 */
	private AgendaDBOpenHelper dbHelper;

	/**
	 * 
	 * Constructor that takes the context to allow the database to be opened
	 * 
	 * @param _context
	 */
	public LinkedinDBAdapter(Context _context) {
		// The constructor does not open the database; open must follow before any query.
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null,
				AgendaDBOpenHelper.DATABASE_VERSION);
	}

	/**
	 * 
	 * Close database connection
	 */
	public void close() {
		// db is assigned only in open, so calling close first throws NullPointerException.
		db.close();
	}

	/**
	 * 
	 * Open database connection, falling back to read-only if it can't be written
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// When the writable open fails with SQLiteException, the read-only handle is kept, so
			// later writes through this adapter will not succeed.
			db = dbHelper.getReadableDatabase();
		}
	}

	// Method - retrieve the linkedin detail of a session from the database
	public Cursor getLinkedinDetails(int sid) {
		Log.i("test", "sid" + sid);
		// sid is an int, so for sid 12 the clause is SESSION_ID=12. The status columns L_PSTATUS,
		// LP_ID and L_STATUS are not in this projection; getProfileStatus and getProfileStatusText
		// read them.
		return db.query("LINKEDIN_DETAIL_TABLE", new String[] { "L_ID",
				"L_FNAME", "L_LNAME",
				"L_LOCATION", "L_PICTUREURL",
				"L_INDUSTRY", "L_TITLE",
				"L_EMAIL" }, "SESSION_ID" + "=" + sid, null,
				null, null, null);
	}

	// Method - Replace the stored linkedin detail with a new one.
	public long insertLinkedinDetail(LinkedinModel ss) {
		// Deleting every row first makes this a replace: only the record written below remains,
		// whatever session the earlier record belonged to.
		db.delete("LINKEDIN_DETAIL_TABLE", null, null);
		ContentValues newLinkedinDetailValues = new ContentValues();
		// Assigning values for each row.
		// These values are all taken from the model passed to the
		// method.
		
		newLinkedinDetailValues.put("SESSION_ID", ss.agSessionID);
		newLinkedinDetailValues.put("L_ID", ss.agLinkedinId);
		newLinkedinDetailValues.put("L_FNAME", ss.agLinkedinFirstName);
		newLinkedinDetailValues.put("L_LNAME", ss.agLinkedinLastName);
		newLinkedinDetailValues.put("L_PICTUREURL", ss.agLinkedinPictureurl);
		newLinkedinDetailValues.put("L_LOCATION", ss.agLinkedinLocation);
		newLinkedinDetailValues.put("L_EMAIL", ss.agLinkedinEmail);
		newLinkedinDetailValues.put("L_INDUSTRY", ss.agLinkedinIndustry);
		newLinkedinDetailValues.put("L_TITLE", ss.agLinkedinTitle);
		newLinkedinDetailValues.put("L_PSTATUS", ss.agLinkedinParticipantStatus);
		newLinkedinDetailValues.put("LP_ID", ss.agLinkedinParticipantID);
		newLinkedinDetailValues.put("L_STATUS", ss.agLinkedinStatusText);
		
		// The session id goes into both SESSION_ID and _SESSION_ID; most queries and updates
		// filter on SESSION_ID, while getAllDetails and updatePartsId use _SESSION_ID.
		newLinkedinDetailValues.put("_MONTH",ss.month);
		newLinkedinDetailValues.put("_YEAR", ss.year);
		newLinkedinDetailValues.put("_IS_CURRENT", ss.isCurrent);
		newLinkedinDetailValues.put("_ROLE", ss.role);
		newLinkedinDetailValues.put("_COMPANY_NAME", ss.companyName);
		newLinkedinDetailValues.put("_SESSION_ID", ss.agSessionID);

		// Insert the row.
		return db.insert("LINKEDIN_DETAIL_TABLE", null, newLinkedinDetailValues);
	}

	// Method - Update the participant status of a session in the database.
	public boolean updateProfileStatus(int sid, String status) {
		// Returns true only when at least one row with that SESSION_ID changed; no match, or any
		// exception thrown by update, leaves it false.
		boolean success = false;
		ContentValues newValue = new ContentValues();
		newValue.put("L_PSTATUS", status);
		try {
			int rows = db.update("LINKEDIN_DETAIL_TABLE", newValue, "SESSION_ID"
					+ "=" + sid, null);
			if (rows > 0)
				success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	// Method - Update the linkedin detail of a session in the database.
	public boolean updateLinkedinStatus(int sid, LinkedinModel lm) {
		boolean success = false;
		// Overwrites every profile column except SESSION_ID, and _SESSION_ID is taken from the
		// model, so when lm.agSessionID differs from sid the two session columns of the row end up
		// different.
		ContentValues newValue = new ContentValues();
		newValue.put("L_ID", lm.agLinkedinId);
		newValue.put("L_FNAME", lm.agLinkedinFirstName);
		newValue.put("L_LNAME", lm.agLinkedinLastName);
		newValue.put("L_PICTUREURL", lm.agLinkedinPictureurl);
		newValue.put("L_EMAIL", lm.agLinkedinEmail);
		newValue.put("L_INDUSTRY", lm.agLinkedinIndustry);
		newValue.put("L_TITLE", lm.agLinkedinTitle);
		newValue.put("L_LOCATION", lm.agLinkedinLocation);
		newValue.put("L_PSTATUS", lm.agLinkedinParticipantStatus);
		newValue.put("LP_ID", lm.agLinkedinParticipantID);
		newValue.put("L_STATUS", lm.agLinkedinStatusText);
		
		newValue.put("_MONTH", lm.month);
		newValue.put("_YEAR", lm.year);
		newValue.put("_IS_CURRENT", lm.isCurrent);
		newValue.put("_ROLE", lm.role);
		newValue.put("_COMPANY_NAME", lm.companyName);
		newValue.put("_SESSION_ID", lm.agSessionID);
		
		try {
			int rows = db.update("LINKEDIN_DETAIL_TABLE", newValue, "SESSION_ID"
					+ "=" + sid, null);
			if (rows > 0)
				success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	// Method - retrieve the participant status and id of a session from the database
	public Cursor getProfileStatus(int sid) {
		// Column 0 of the cursor is L_PSTATUS and column 1 is LP_ID, in projection order.
		return db.query("LINKEDIN_DETAIL_TABLE", new String[] { "L_PSTATUS", "LP_ID" }, "SESSION_ID" + "=" + sid, null,
				null, null, null);
	}
	
	// Method - to get profile picture url from database
	public Cursor getProfilePicture(int sid) {
		return db.query("LINKEDIN_DETAIL_TABLE", new String[] { "L_PICTUREURL" }, "SESSION_ID" + "=" + sid, null,
				null, null, null);
	}
	
	// Method - Update an existing participant id and status  the database.
		public boolean updateParticipantIDNStatus(int sid, String pid, String status) {
			boolean success = false;
			
			ContentValues newValue = new ContentValues();
			newValue.put("L_PSTATUS", status);
			// Both values land on every row with this SESSION_ID; the result is true only if at
			// least one row matched.
			newValue.put("LP_ID", pid);
			GlobalHandler.displayLog("In dbAdapter", pid);
			try {
				int rows = db.update("LINKEDIN_DETAIL_TABLE", newValue, "SESSION_ID"
						+ "=" + sid, null);
				if (rows > 0)
					success = true;
			} catch (Exception e) {
			}
			return success;
		}
		
		// Method - retrieve status text from the database
		public Cursor getProfileStatusText(int sid) {
			return db.query("LINKEDIN_DETAIL_TABLE", new String[] { "L_STATUS" }, "SESSION_ID" + "=" + sid, null,
					null, null, null);
		}
		
		// Method - Update an existing participant  status text the database.
		public boolean updateParticipanStatusText(int sid, String statusText) {
			boolean success = false;
			
			ContentValues newValue = new ContentValues();
			// Only L_STATUS changes; the result is false when no row has this SESSION_ID or the
			// update throws.
			newValue.put("L_STATUS", statusText);
			GlobalHandler.displayLog("In dbAdapter", statusText);
			try {
				int rows = db.update("LINKEDIN_DETAIL_TABLE", newValue, "SESSION_ID"
						+ "=" + sid, null);
				if (rows > 0)
					success = true;
			} catch (Exception e) {
			}
			return success;
		}
		
		
	
	// Deletes all rows, regardless of the session id
	public int deleteLinkedinDetails(int sid) {
		// Returns the number of rows removed.
		return db.delete("LINKEDIN_DETAIL_TABLE" , null , null);
	}
	
		/**
		 * Only the first row is read, which after insertLinkedinDetail is the single stored
		 * record; an empty table returns a new LinkedinModel with no field set here.
		 */
		public LinkedinModel getAllDetails() {
			String selectQuery = "SELECT  * FROM " + "LINKEDIN_DETAIL_TABLE";

			LinkedinModel model = new LinkedinModel();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					model.agLinkedinId= cursor.getString(cursor.getColumnIndex("L_ID"));
					model.agLinkedinFirstName= cursor.getString(cursor.getColumnIndex("L_FNAME"));
					model.agLinkedinLastName= cursor.getString(cursor.getColumnIndex("L_LNAME"));
					model.agLinkedinPictureurl= cursor.getString(cursor.getColumnIndex("L_PICTUREURL"));
					model.agLinkedinEmail= cursor.getString(cursor.getColumnIndex("L_EMAIL"));
					model.agLinkedinIndustry= cursor.getString(cursor.getColumnIndex("L_INDUSTRY"));
					model.agLinkedinTitle= cursor.getString(cursor.getColumnIndex("L_TITLE"));
					model.agLinkedinLocation= cursor.getString(cursor.getColumnIndex("L_LOCATION"));
					model.agLinkedinParticipantStatus= cursor.getString(cursor.getColumnIndex("L_PSTATUS"));
					model.agLinkedinParticipantID= cursor.getString(cursor.getColumnIndex("LP_ID"));
					model.agLinkedinStatusText= cursor.getString(cursor.getColumnIndex("L_STATUS"));
					
					model.month= cursor.getString(cursor.getColumnIndex("_MONTH"));
					model.year= cursor.getString(cursor.getColumnIndex("_YEAR"));
					model.isCurrent= cursor.getString(cursor.getColumnIndex("_IS_CURRENT"));
					model.role= cursor.getString(cursor.getColumnIndex("_ROLE"));
					model.companyName= cursor.getString(cursor.getColumnIndex("_COMPANY_NAME"));
					// Integer.parseInt throws NumberFormatException when _SESSION_ID holds null or
					// non-numeric text.
					model.agSessionID= Integer.parseInt(cursor.getString(cursor.getColumnIndex("_SESSION_ID")));
				}
			}
			return model;
		}

		public void updatePartsId(int agSessionId,String id) {
			ContentValues contentValues=new ContentValues();
			contentValues.put("LP_ID",id);
			// This update filters on _SESSION_ID and binds the id as a selection argument; the
			// count of changed rows is only logged, not returned.
			int update=db.update("LINKEDIN_DETAIL_TABLE",contentValues,"_SESSION_ID" + "=?",new String[]{agSessionId+""});
			Log.d("TAGB",""+update);
		}
}
