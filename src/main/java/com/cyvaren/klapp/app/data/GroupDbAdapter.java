/*
 * Reads and writes rows of _GROUP_DETAILS_TABLE keyed by a group id string, on a database opened
 * through AgendaDBOpenHelper. open() must run before any other method, since it is the only place
 * db is set, and close() closes that handle. Update, delete and both lookups bind the id as a ?
 * argument, and the lookups return an empty string when no row matches or the query throws.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyvaren.klapp.app.model.GroupModel;

public class GroupDbAdapter {

	private SQLiteDatabase db;
	private Context context;
	AgendaDBOpenHelper dbOpenHelper = null;

	public GroupDbAdapter(Context context) {
		this.context = context;
		dbOpenHelper = new AgendaDBOpenHelper(context,
				AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
	}

	public void close() {

		db.close();
	}

	/**
	 * Falls back to getReadableDatabase when getWritableDatabase throws SQLiteException, so the
	 * methods below still get a handle for reading.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbOpenHelper.getReadableDatabase();
		}
		return;
	}

	/*************** UPDATE A GROUP ROW **********/

	public boolean updateGroupDetails(String gId, GroupModel groupModel) {
		ContentValues values = new ContentValues();
		values.put("_G_NAME", groupModel.gName);
		values.put("_G_SESSION_ID", groupModel.gSessionId);
		values.put("_G_CREATED", groupModel.gCreated);
		values.put("_G_UPDATE", groupModel.gUpdated);
		values.put("_G_STATUS", groupModel.gStatus);
		values.put("_G_ITEMS", groupModel.gItems);

		// Writes every column except _G_ID; true when at least one row with this id changed, false
		// when none matched.
		int update = db.update("_GROUP_DETAILS_TABLE", values,
				"_G_ID" + "=?", new String[] { gId });

		return update > 0;
	}// updateGroupDetails

	/*************** INSERT A GROUP ROW **********/
	public boolean insert(GroupModel groupModel) {

		ContentValues values = new ContentValues();
		values.put("_G_ID", groupModel.gId);
		values.put("_G_NAME", groupModel.gName);
		values.put("_G_SESSION_ID", groupModel.gSessionId);
		values.put("_G_CREATED", groupModel.gCreated);
		values.put("_G_UPDATE", groupModel.gUpdated);
		values.put("_G_STATUS", groupModel.gStatus);
		values.put("_G_ITEMS", groupModel.gItems);

		// SQLiteDatabase.insert returns -1 on failure, so the > 0 check turns a failed insert into
		// false.
		return db.insert("_GROUP_DETAILS_TABLE", null, values) > 0;
	}

	/*************** REMOVE A GROUP FROM GROUP TABLE **************************/

	public boolean deleteItem(String gId) {
		int delete = db.delete("_GROUP_DETAILS_TABLE",
				"_G_ID" + "=?", new String[] { gId });
		return delete > 0;
	}
	
	public String getGroupName(String groupId) {
		String groupName="";
		try {
			String query="SELECT "+"_G_NAME"+" FROM "+"_GROUP_DETAILS_TABLE"+" WHERE "+"_G_ID"+"=?";
			Cursor cursor=db.rawQuery(query, new String[] { groupId });
			// moveToNext on a fresh cursor lands on the first row, so only the first match is
			// read; with no match the initial empty string is returned.
			if (cursor!=null && cursor.moveToNext()) {
				groupName=cursor.getString(cursor.getColumnIndex("_G_NAME"));
			}
		}catch(Exception e){
		
	}
		
		return groupName;
}
	
public String getAllGroupItems(String groupId) {
	String items="";
	try {
		String query="SELECT "+"_G_ITEMS"+" FROM "+"_GROUP_DETAILS_TABLE"+" WHERE "+"_G_ID"+"=?";
		Cursor cursor=db.rawQuery(query, new String[] { groupId });
		if (cursor!=null && cursor.moveToNext()) {
			items=cursor.getString(cursor.getColumnIndex("_G_ITEMS"));
		}
	}catch(Exception e){
	
}
	
	return items;
}
}
