package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

/**
 * Data access for the user group table in the shared agenda database.
 */
public class UserGroupDbModel {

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
	 * Constructor of 'UserGroupDbModel' which instantiate a new
	 * AgendaDBOpenHelper object (dbOpenHelper) to create or open the existing
	 * database
	 * @param context
	 */
	public UserGroupDbModel(Context context) {

		// Must use the same file name and version 20 as UserDBAdapter.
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

		try {

			db = dbOpenHelper.getWritableDatabase();

		} catch (SQLiteException ex) {

			db = dbOpenHelper.getReadableDatabase();
		}

	}

	/**
	 * Inserts a user group with the given id and name
	 *
	 * @return true/false
	 * @param id
	 * @param groupName
	 */
	public boolean insert(String id,String groupName) {

		ContentValues newRow = new ContentValues();
		newRow.put("_ID", id);
		newRow.put("_GROUP_NAME", groupName);

		// Duplicate or failed inserts return -1 and therefore report false.
		long rowInsertedId = db.insert("_USER_GROUP_DETAILS_TABLE_NAME",null, newRow);

		if (rowInsertedId > 0)
			return true;
		return false;
	}

	/**
	 * Returns every group id, or an empty list if the table has no rows.
	 */
	public ArrayList<String> getAllGroupId() {
		ArrayList<String> result = new ArrayList<String>();
		String selectQuery = "SELECT * FROM "+"_USER_GROUP_DETAILS_TABLE_NAME";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				result.add(cursor.getString(cursor.getColumnIndex("_ID")));
			}
			cursor.close();
		}
		
		return result;
	}
}
