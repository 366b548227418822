/*
 * Keeps the signed-in user's details in the "_user_details_table" table of the database opened
 * through AgendaDBOpenHelper. open() must be called before any other method, because the database
 * handle stays null until then; close() releases it. insert clears the table before adding its
 * row. The two getUserDetails methods map a row back into a UserModel. updateUser clears the
 * first-time flag, and deleteData empties the table.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyvaren.klapp.app.model.UserModel;

public class UserDBAdapter {

	private SQLiteDatabase db;
	/**
	 * Context of the the Application from where it is called
	 */
	private Context context;
	/**
	 * Object of AgendaDBOpenHelper class to handle the database creation and
	 * updation
	 */
	AgendaDBOpenHelper dbOpenHelper = null;

	/**
	 * Constructor of 'UserDBAdapter' which instantiate a new
	 * AgendaDBOpenHelper object (dbOpenHelper) to create or open the existing
	 * database
	 * @param context
	 */
	public UserDBAdapter(Context context) {

		dbOpenHelper = new AgendaDBOpenHelper(context,
				AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
		this.context = context;

	}

	/**
	 * Method which call the 'close' method of the database
	 */
	public void close() {

		db.close();
	}

	/**
	 * Method which creates a 'SQLiteDatabase' object to get new database or use
	 * existing one
	 *
	 * @throws SQLiteException
	 */
	public void open() throws SQLiteException {

		// If the writable database can't be opened it falls back to the readable one, which may be
		// read-only, so later writes through it can fail.
		try {

			db = dbOpenHelper.getWritableDatabase();

		} catch (SQLiteException ex) {

			db = dbOpenHelper.getReadableDatabase();
		}

	}

	/**
	 * Replaces the stored user details with the given user
	 *
	 * @return true/false
	 * @param model
	 */
	public boolean insert(UserModel model) {

		// Removing every existing row first leaves only the user inserted below in the table.
		db.delete("_user_details_table", null, null);
		ContentValues newRow = new ContentValues();
		newRow.put("_session_id", model.sessionId);
		newRow.put("_user_name", model.username);
		newRow.put("_user_exact_name", model.name);
		newRow.put("_user_file_location", model.userFileLocation);
		newRow.put("_user_image_name", model.userImageName);
		newRow.put("_user_id", model.userId);
		newRow.put("_user_first_time", model.isFirstTime);
		newRow.put("_user_prtner_id", model.partnerId);
		newRow.put("_user_prtisipent_id", model.partisipentId);
		newRow.put("PASSWORD_UNIQUE", model.isPassword);

		long rowInsertedId = db.insert("_user_details_table",null, newRow);

		// db.insert returns -1 on failure, so any positive row id counts as success.
		if (rowInsertedId > 0)
			return true;
		return false;
	}

	public UserModel getUserDetails(String sessionID) {
		UserModel model = new UserModel();
		String selectQuery = "SELECT * FROM _user_details_table WHERE _session_id=?";
		// The session id is bound as a selection argument rather than concatenated into the SQL.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { sessionID });
		// Only the first matching row is read. With no match, the returned UserModel keeps its
		// default field values rather than being null.
		if(cursor!=null && cursor.moveToNext()){
			model.id=cursor.getString(cursor.getColumnIndex("_id"));
			model.partnerId=cursor.getString(cursor.getColumnIndex("_user_prtner_id"));
			model.sessionId=sessionID;
			model.username=cursor.getString(cursor.getColumnIndex("_user_name"));
			model.userFileLocation=cursor.getString(cursor.getColumnIndex("_user_file_location"));
			model.userImageName=cursor.getString(cursor.getColumnIndex("_user_image_name"));
			model.name=cursor.getString(cursor.getColumnIndex("_user_exact_name"));
			// The flag is stored as an integer; any nonzero value reads back as true.
			model.isFirstTime=cursor.getInt(cursor.getColumnIndex("_user_first_time"))==0?false:true;
			model.userId=cursor.getString(cursor.getColumnIndex("_user_id"));
			model.partisipentId=cursor.getString(cursor.getColumnIndex("_user_prtisipent_id"));
			model.isPassword=cursor.getString(cursor.getColumnIndex("PASSWORD_UNIQUE"));
		}
		
		return model;
	}
	public void updateUser(int sessionId) {
		
		ContentValues cv = new ContentValues();
		cv.put("_user_first_time", false);
		// Stores false, which the getters see as 0 and so as false; the int session id is turned
		// into a string for the selection argument.
		db.update("_user_details_table", cv, "_session_id" + "=?",new String[] { sessionId + "" });
		
	}
	public UserModel getUserDetails() {
		UserModel model = new UserModel();
		String selectQuery = "SELECT * FROM _user_details_table";
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Reads whichever row comes first, with no filter; after insert the table holds a single
		// row, so this is the user last inserted.
		if(cursor!=null && cursor.moveToNext()){
			model.id=cursor.getString(cursor.getColumnIndex("_id"));
			model.partnerId=cursor.getString(cursor.getColumnIndex("_user_prtner_id"));
			model.sessionId=cursor.getString(cursor.getColumnIndex("_session_id"));
			model.username=cursor.getString(cursor.getColumnIndex("_user_name"));
			model.userFileLocation=cursor.getString(cursor.getColumnIndex("_user_file_location"));
			model.userImageName=cursor.getString(cursor.getColumnIndex("_user_image_name"));
			model.name=cursor.getString(cursor.getColumnIndex("_user_exact_name"));
			model.isFirstTime=cursor.getInt(cursor.getColumnIndex("_user_first_time"))==0?false:true;
			model.userId=cursor.getString(cursor.getColumnIndex("_user_id"));
			model.partisipentId=cursor.getString(cursor.getColumnIndex("_user_prtisipent_id"));
			model.isPassword=cursor.getString(cursor.getColumnIndex("PASSWORD_UNIQUE"));
		}
		
		return model;
	}
	public int deleteData() {

		// Returns the number of rows deleted, which is 0 when the table was already empty.
		int n = db.delete("_user_details_table", null, null);
		return n;
	}
}
