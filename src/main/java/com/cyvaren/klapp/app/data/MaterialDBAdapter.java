/*
 * Keeps session materials in two tables: MATERIAL_TABLE links a material ID to a session and an
 * item, and MATERIAL_DETAIL_TABLE holds a row per material ID with title, file URL, type, update
 * time and size. Downloaded files are stored under Agenda/material on external storage as
 * <id>_file.<type>, and the removal methods drop a detail row and its file only when the last link
 * to that material goes. DASHBOARD_TABLE rows, keyed by SESSION_ID and ID, carry the last updated
 * and deleted times and the new and deleted item counters that the other methods read, recompute
 * or reset. open must precede most calls; getDeletedItemCount and getNewItemCount open and close
 * the connection themselves.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.MaterialModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// Helper class for connecting to SQLite
public class MaterialDBAdapter {
	// Member Variables
	private SQLiteDatabase db;

	/**
	 * Every adapter gets its own helper; db is taken from it only in open.
	 */
	private AgendaDBOpenHelper dbHelper;

	/**
	 * 
	 * Constructor that takes the context to allow the database to be opened
	 * 
	 * @param _context
	 */
	public MaterialDBAdapter(Context _context) {
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null,
				AgendaDBOpenHelper.DATABASE_VERSION);
	}

	/**
	 * 
	 * Close database connection
	 */
	public void close() {
		db.close();
	}

	/**
	 * 
	 * Open database connection, falling back to read-only if it can't be written
	 */
	public void open() throws SQLiteException {
		try {
			// If the writable open throws SQLiteException, the read-only handle is used instead,
			// and the writes here will then not succeed.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	// Method - retrieve all the material from the database
	public Cursor getAllMaterial(int sid,int did) {
		// The subquery picks the material IDs linked to session sid and item did, so for sid 4 and
		// did 9 only materials linked to both are returned, newest UPDATED_TIME first.
		return db.query("MATERIAL_DETAIL_TABLE",new String[] {
				"ID", "TITLE",
				"FILE_URL", "FILE_TYPE","UPDATED_TIME", "FILE_SIZE" },
				"ID" + " IN (SELECT "+"ID"+" FROM "+"MATERIAL_TABLE"+" WHERE "+"SESSION_ID"+"="+ sid + " AND "+"ITEM_ID"+" = "+ did + ")", null, null,
				null, "UPDATED_TIME" + " DESC");
	}


	// Method - Insert a new material into the database.
	public long insertMaterial(MaterialModel ss) {
		// Only the link row is written; the title, URL and other details go through
		// insertMaterialDetail. db.insert returns -1 when the row cannot be inserted.
		ContentValues newMaterialValues = new ContentValues();

		newMaterialValues.put("ID", ss.agMaterialID);
		newMaterialValues.put("SESSION_ID", ss.agSessionID);
		newMaterialValues.put("ITEM_ID", ss.agItemID);
				
		return db.insert("MATERIAL_TABLE", null,
				newMaterialValues);
	}
	
	// Method - Insert a new material detail into the database.
		public long insertMaterialDetail(MaterialModel ss) {
			// One detail row per material ID, shared by every session that links to it.
			ContentValues newMaterialDetailValues = new ContentValues();

			newMaterialDetailValues.put("ID", ss.agMaterialID);
			newMaterialDetailValues.put("TITLE", ss.agMaterialTitle);
			newMaterialDetailValues.put("FILE_URL", ss.agMaterialFileUrl);
			newMaterialDetailValues.put("FILE_TYPE", ss.agMaterialFileType);
			newMaterialDetailValues.put("UPDATED_TIME", ss.agMaterialUpdatedTime);
			newMaterialDetailValues.put("FILE_SIZE", ss.agMaterialFileSize);
			return db.insert("MATERIAL_DETAIL_TABLE", null,
					newMaterialDetailValues);
		}
		
		// Method - Delete material of particular session from database.
		public void removeAMaterial(int _sesID,int _mID) {
			// Counts links to this material across all sessions, not only _sesID.
			Cursor cur1 = db.query("MATERIAL_TABLE", new String[] {
					"ID" }, "ID"+" = "+_mID, null, null, null, null);
			String fileType = null;
			// FILE_TYPE is read before the detail row is deleted, because the stored file name
			// ends with it; with no detail row it stays null and the path ends in _file.null.
			Cursor cur2 = db.query("MATERIAL_DETAIL_TABLE", new String[] {
					"FILE_TYPE" }, "ID"+" = "+_mID, null, null, null, null);
			if (cur2.moveToFirst()) {
				fileType = cur2.getString(0);
			}
			// Detail row and stored file go only when no other session still references the material
			if(cur1.getCount() == 1){
				db.delete("MATERIAL_DETAIL_TABLE",
						"ID" + "=" + _mID, null);
				String path = Environment.getExternalStorageDirectory().toString();
				// Same path format as saveFile, for example material 7 of type pdf is
				// Agenda/material/7_file.pdf.
				File filename = new File(path + "/Agenda/material/" + _mID + "_file."+ fileType);
			
				if (filename.exists()) {
				  filename.delete();
				}
			}
			// The link for this session is removed in every case; for material 7 linked to
			// sessions 3 and 5, removing it from session 3 leaves the detail row and file for
			// session 5.
			db.delete("MATERIAL_TABLE",
					"ID" + "=" + _mID + " AND " + "SESSION_ID" + "=" + _sesID, null);
		}

		// Method - Delete All Materials of particular session from database
		public void removeMaterial(int _sesID) {
			Cursor cur = null;
			try {
				// Every material linked to the session is visited, each getting the same
				// shared-or-last check as removeAMaterial.
				cur = db.query("MATERIAL_TABLE", new String[] {
						"ID" }, "SESSION_ID"+" = "+_sesID, null, null, null, null);
				String fileType = null;
				if (cur.moveToFirst()) {
					do {
						Cursor cur1 = db.query("MATERIAL_TABLE", new String[] {
								"ID" }, "ID"+" = "+cur.getInt(0), null, null, null, null);
						Cursor cur2 = db.query("MATERIAL_DETAIL_TABLE", new String[] {
								"FILE_TYPE" }, "ID"+" = "+cur.getInt(0), null, null, null, null);
						if (cur2.moveToFirst()) {
							fileType = cur2.getString(0);
						}
						// A count of 1 means the only link left is the one for this session, which
						// is removed below.
						if(cur1.getCount() == 1){
							db.delete("MATERIAL_DETAIL_TABLE",
									"ID" + "=" + cur.getInt(0), null);
							String path = Environment.getExternalStorageDirectory().toString();
							File filename = new File(path + "/Agenda/material/" + cur.getInt(0) + "_file."+ fileType);
						
							if (filename.exists()) {
							  filename.delete();
							}
						}
					} while (cur.moveToNext());
				}
				// The session's links are deleted only after the loop, so the per-material counts
				// above still include them.
				db.delete("MATERIAL_TABLE",
						"SESSION_ID" + "=" + _sesID, null);
			} catch (NullPointerException e) {
				
			}finally{
				if(cur != null && !cur.isClosed()){
					cur.close();
				}
			}
		}

		// Method - Get the most recent updated date of material from database
		public long getRecentUpdatedDate_Material(int _rowIndex,int _dashID) {
			Cursor cursor = null;
			long id = 0;
			try {
				// MAX collapses the matched detail rows to one row, so the loop runs once and
				// returns the newest update time of materials linked to this session and item.
				cursor = db.query("MATERIAL_DETAIL_TABLE", new String[] { "MAX("
						+ "UPDATED_TIME" + ")" }, "ID" + " IN (SELECT "+"ID"+" FROM "+"MATERIAL_TABLE"+" WHERE "+"SESSION_ID"+"="+ _rowIndex + " AND "+"ITEM_ID"+" = "+ _dashID + ")",null,
						null, null, null);
				if (cursor.moveToFirst()) {
					do {
						id = cursor.getLong(0);
						// Negative values are clamped, so the result is never below 0.
						if (id < 0)
							id = 0;

					} while (cursor.moveToNext());
				}
				return id;
			} catch (NullPointerException e) {
				
			} finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return id;
		}

	// Method - Update an existing material in the database
	public boolean updateMaterial(MaterialModel ss) {
		boolean success = false;
		ContentValues newValue = new ContentValues();
		// The new values equal the WHERE values, so the row is unchanged and the result just
		// reports whether this exact link exists.
		newValue.put("ID", ss.agMaterialID);
		newValue.put("SESSION_ID", ss.agSessionID);
		newValue.put("ITEM_ID", ss.agItemID);

		try {
			int rows = db.update(
					"MATERIAL_TABLE",
					newValue,
					"ID" + "=" + ss.agMaterialID + " AND " + "SESSION_ID" + "=" + ss.agSessionID + " AND " + "ITEM_ID" + "=" + ss.agItemID,
					null);
			if (rows > 0)
				success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	// Method - Update an existing material detail in the database
	public boolean updateMaterialDetail(int _rowIndex,MaterialModel ss) {
		boolean success = false;
		ContentValues newValue = new ContentValues();
		newValue.put("TITLE", ss.agMaterialTitle);
		newValue.put("FILE_URL", ss.agMaterialFileUrl);
		newValue.put("FILE_TYPE", ss.agMaterialFileType);
		newValue.put("UPDATED_TIME", ss.agMaterialUpdatedTime);
		newValue.put("FILE_SIZE", ss.agMaterialFileSize);
		try {
			// _rowIndex is matched against the material ID; the ID itself is not rewritten.
			int rows = db.update("MATERIAL_DETAIL_TABLE", newValue,
					"ID" + "=" + _rowIndex, null);
			if (rows > 0)
				success = true;
		} catch (Exception e) {

		}
		return success;
	}

	public void setLastDeletedTimeMaterial(long _deleted, int _ses_id,int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_DELETED_TIME", _deleted);
		// Stores the given deletion time on the dashboard row for this session and dashboard id.
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null);
	}

	
	public void setLastUpdatedTimeMaterial(int _ses_id,int _dashId) {
		ContentValues newValue = new ContentValues();
		// Recomputes the latest material update time for the session and item and stores it on the
		// matching dashboard row.
		newValue.put("LAST_UPDATED_TIME", getRecentUpdatedDate_Material(_ses_id,_dashId));
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null);
	}

	// Method - Get the last deleted time of material from database
	public long getLastDeletedTimeMaterial(int _ses_id,int _dashId) {
		long row = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE", new String[] { "LAST_DELETED_TIME" },
							"SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					row = cursor.getLong(0);
					// A negative stored time is returned as 0.
					if (row < 0)
						row = 0;

				} while (cursor.moveToNext());
			}
			return row;
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
			return row;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}

	/**
	 * get the deleted item count stored in the dashboard table
	 * 
	 * @return deleted item count in material
	 */
	public int getDeletedItemCount(int _ses_id,int _dashId) {
		// This method opens the connection itself and closes it before returning, so a caller that
		// had already opened the adapter must call open again before further work.
		open();
		int row = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE", new String[] {"DELETED_COUNT" },
					"SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// If several dashboard rows match, the value of the last one is kept;
					// negatives become 0.
					row = cursor.getInt(0);
					if (row < 0)
						row = 0;
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		close();
		return row;
	}

	/**
	 * get the new item count stored in the dashboard table
	 * 
	 * @return new item count in material
	 */
	public int getNewItemCount(int _ses_id,int _dashId) {
		// Opens and closes the connection itself, like getDeletedItemCount, with the same effect
		// on an adapter the caller already opened.
		open();
		int row = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE", new String[] {"NEW_COUNT" },
					"SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					row = cursor.getInt(0);
					if (row < 0)
						row = 0;
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		close();
		return row;
	}
	
	// Downloads the file into /Agenda/material on external storage
	public void saveFile(String url, long _id,String _fileType) throws IOException {
	    URL myFileUrl = null;
	    try {
	        // Spaces are percent-encoded before parsing, so a URL ending in "a b.pdf" is requested
	        // as "a%20b.pdf".
	        url = url.replaceAll(" ", "%20");
	        myFileUrl= new URL(url);
	        myFileUrl= new URL(url);
	    }
	    catch (MalformedURLException e) {
	        throw e;
	    }
	     
	    // A malformed URL has already been passed on to the caller as the IOException above.
	    HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
	    conn.setDoInput(true);
	    conn.connect();
	    // Any non-success response or connection failure surfaces here as an IOException thrown to
	    // the caller.
	    InputStream is = conn.getInputStream();

	    if(is != null){
		    String path = Environment.getExternalStorageDirectory().toString();
		    FileOutputStream fos = null;
		    File folder = new File(path+"/Agenda/material");
		    // Creates Agenda/material and any missing parents before the file is opened.
		    folder.mkdirs();
		    File filename = new File(path + "/Agenda/material/" + _id + "_file."+ _fileType);
		    fos = new FileOutputStream(filename);
		    byte data[] = new byte[1024];
		    int len1 = 0;
		    // Copies in 1024-byte chunks until read returns 0 or -1; an existing file with the
		    // same id and type is overwritten.
		    while ((len1 = is.read(data)) > 0) {
		    	fos.write(data, 0, len1);
		    }
		    fos.flush();
		    fos.close();

	    }
	}
	
	public boolean setNewItemCount(int _ses_id,int _dashId){
		boolean success = false;
		ContentValues newValue = new ContentValues();
		// Resets the new item counter of the dashboard row to 0; true only when a row matched.
		newValue.put("NEW_COUNT", 0);
		try {
			int rows = db.update("DASHBOARD_TABLE", newValue,"SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null);
			if (rows > 0)
				success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	public boolean setDeletedItemCount(int _ses_id,int _dashId){
		boolean success = false;
		ContentValues newValue = new ContentValues();
		// Resets the deleted item counter to 0; false when no dashboard row matched or the update
		// threw.
		newValue.put("DELETED_COUNT", 0);
		try {
			int rows = db.update("DASHBOARD_TABLE", newValue,"SESSION_ID" + "=" + _ses_id +" AND "+"ID"+" = "+_dashId, null);
			if (rows > 0)
				success = true;
		} catch (Exception e) {
		}
		return success;
	}
}
