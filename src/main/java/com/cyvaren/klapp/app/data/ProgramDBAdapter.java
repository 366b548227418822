/*
 * Stores and reads program data for an Android agenda in SQLite, through one shared database
 * handle that open() sets and close() releases. PROGRAMS_TABLE maps each program ID to session and
 * item IDs, and PROGRAMS_DETAIL_TABLE holds the detail row for each program. DASHBOARD_TABLE rows,
 * keyed by session and dashboard ID, keep timestamps and new or deleted counts. Most methods
 * expect the caller to have called open() first; getProgramDetail, getDeletedItemCount and
 * getNewItemCount open and close the handle themselves, so calling them mid-sequence leaves the
 * handle closed. saveImage downloads program pictures into an external-storage folder, and the
 * removal methods later delete those files by the same naming scheme.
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
import com.cyvaren.klapp.app.model.ProgramModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class ProgramDBAdapter for CRUD operation on the Program table
 */
@SuppressWarnings({ "unused", "rawtypes" })
public class ProgramDBAdapter {
	
	/* Private Global Variables */
	private AgendaDBOpenHelper dbHelper;
	// Shared handle used by every query here; it is null until open() runs and is closed by
	// close() or by the self-opening methods.
	private SQLiteDatabase db;
	// Pixel size of a 70 dp square, filled by the constructor and used by saveImage when scaling
	// "list" images.
	int x_Width;
	int x_Height;
	
	/* Public Constructor */
	public ProgramDBAdapter(Context _context) {
		// The helper only describes the agenda database; no connection exists until open() asks it
		// for one.
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
		
		// Both axes use the same density value, so the computed width and height are always equal
		// and list images come out square.
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
	    float xDpi = dm.density;
	    float yDpi = dm.density;
		
	    /* Resize list view program image to 70x70 dp */
		float xHeight = 70 * xDpi + 0.5f;
	    // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.0 gives 140.5,
	    // stored as 140, and density 1.5 gives 105.5, stored as 105.
	    int px = (int) xHeight;
	    
	    float xWidth = 70 * yDpi + 0.5f;
	    int py = (int) xWidth;
	    
	    /* calculate the width and height for the program images */
	    x_Width = px;
	    x_Height = py;
	}
	
	/* Close the Database connection */
	public void close() {
		// db must already have been assigned by open(); the check only skips closing a handle that
		// is already closed.
		if(db.isOpen()){
			db.close();
		}
		
	}
	
	/* Open the Database connection */
	public void open() throws SQLiteException {
		// Falls back to a read-only handle when a writable one cannot be obtained; writes through
		// it then raise errors, which most update methods here turn into a false return.
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();;
		}
	}
	
	/* Query the database and retrieve all the programs for the particular session and item */
	public Cursor getAllPrograms(int sid, int did) {
		// Returns the detail rows of programs mapped to session sid and item did, earliest
		// START_DATE first; the caller owns the cursor and must close it.
		return db.query("PROGRAMS_DETAIL_TABLE", new String[] {
				"ID", "NOTIFICATION", "TITLE", "DESCRIPTION", "LOCATION", "FEEDBACK", "FEEDBACK_ID", 
				"LIST_IMAGE_URL", "DETAIL_IMAGE_URL", "START_DATE", "END_DATE", "DISABLE_SUB", "CREATED_DATE", "UPDATED_DATE","HAS_GROUP","_IS_NEW_COUNT","_GROUP_ID" }, 
				"ID IN (SELECT ID FROM PROGRAMS_TABLE WHERE SESSION_ID=" + sid + " AND ITEM_ID = " + did + ")", 
				null, null, null, "START_DATE ASC");
	}
	
	/* Query the database and retrieve all the details for the particular program */
	public ProgramModel getProgramDetail(int _id){
		// Stays null when no detail row has this ID; if several rows matched, the last one read
		// would win.
		ProgramModel cn = null;
		// Opens its own connection and closes it at the end, so a caller that had already opened
		// the adapter finds db closed afterwards.
		open();
		/* Query the database and retrieve the details for the program */
		Cursor curPrograms = db.query("PROGRAMS_DETAIL_TABLE", new String[] {
				"ID", "NOTIFICATION", "TITLE", "DESCRIPTION", "LOCATION", "FEEDBACK", "FEEDBACK_ID", 
				"LIST_IMAGE_URL", "DETAIL_IMAGE_URL", "START_DATE", "END_DATE", "UPDATED_TIME", "DISABLE_SUB", "CREATED_DATE", "UPDATED_DATE","HAS_GROUP","_IS_NEW_COUNT" }, 
				"ID=" + _id, null, null, null, null);
		try{
			if (curPrograms.moveToFirst()){
				do {
					// The model is built from thirteen of the queried columns, in the fixed order
					// its constructor expects.
					cn = new ProgramModel(
			    		curPrograms.getInt(curPrograms.getColumnIndex("ID"))
				    	, curPrograms.getInt(curPrograms.getColumnIndex("NOTIFICATION"))
				    	, curPrograms.getString(curPrograms.getColumnIndex("TITLE"))
				    	, curPrograms.getString(curPrograms.getColumnIndex("DESCRIPTION"))
				    	, curPrograms.getString(curPrograms.getColumnIndex("LOCATION"))
				    	, curPrograms.getInt(curPrograms.getColumnIndex("FEEDBACK"))
				    	, curPrograms.getInt(curPrograms.getColumnIndex("FEEDBACK_ID"))
				    	, curPrograms.getString(curPrograms.getColumnIndex("LIST_IMAGE_URL"))
				    	, curPrograms.getString(curPrograms.getColumnIndex("DETAIL_IMAGE_URL"))
				    	, curPrograms.getLong(curPrograms.getColumnIndex("START_DATE"))
				    	, curPrograms.getLong(curPrograms.getColumnIndex("END_DATE"))
				    	, curPrograms.getLong(curPrograms.getColumnIndex("UPDATED_TIME"))
				    	, curPrograms.getInt(curPrograms.getColumnIndex("DISABLE_SUB"))
				    );
				} while (curPrograms.moveToNext());
			}
		} catch(Exception ex){
			// Read errors are printed and swallowed, so the method still returns, with cn null or
			// holding the last row built.
			ex.printStackTrace();
		} finally{
			if(curPrograms != null && !curPrograms.isClosed()){
				curPrograms.close();
			}
		}
		close();
		
		return cn;
	}
	
	/* Insert the program's session and item mapping into the PROGRAMS_TABLE */
	public long insertProgram(ProgramModel ss) {
	    // Adds one mapping row; a program shown in several sessions has one such row per session.
	    // insert returns the new row ID, or -1 when it fails.
	    ContentValues newProgramValues = new ContentValues();
	    newProgramValues.put("ID", ss.agProgramID);
	    newProgramValues.put("SESSION_ID", ss.agSessionID);
	    newProgramValues.put("ITEM_ID", ss.agItemID);
	    return db.insert("PROGRAMS_TABLE", null, newProgramValues);
	}

	/* insert the details of the new programs into the PROGRAMS_DETAIL_TABLE */
	public long insertProgramDetail(ProgramModel ss) {
	    // Writes the complete detail row for one program; the return is the new row ID, or -1 on
	    // failure.
	    ContentValues newProgramDetailValues = new ContentValues();
	    newProgramDetailValues.put("ID", ss.agProgramID);
	    newProgramDetailValues.put("TITLE", ss.agProgramListTitle);
	    newProgramDetailValues.put("DESCRIPTION", ss.agProgramListDesciption);
	    newProgramDetailValues.put("LOCATION", ss.agProgramListLocation);
	    newProgramDetailValues.put("FEEDBACK", ss.agProgramFeedback);
	    newProgramDetailValues.put("FEEDBACK_ID", ss.agProgramFeedbackID);
	    newProgramDetailValues.put("LIST_IMAGE_URL", ss.agProgramListImageUrl);
	    newProgramDetailValues.put("DETAIL_IMAGE_URL", ss.agProgramListDetailImageUrl);
	    newProgramDetailValues.put("START_DATE", ss.agProgramStartDate);
	    newProgramDetailValues.put("END_DATE", ss.agProgramEndDate);
	    newProgramDetailValues.put("UPDATED_TIME", ss.agProgramUpdatedDate);
	    newProgramDetailValues.put("DISABLE_SUB", ss.disableSub);
	    newProgramDetailValues.put("CREATED_DATE", ss.agProgramCreatedDate);
	    newProgramDetailValues.put("UPDATED_DATE", ss.agProgramUpdatedCmDate);
	    newProgramDetailValues.put("HAS_GROUP", ss.hasGroup);
	    newProgramDetailValues.put("_IS_NEW_COUNT", ss.isNewCount);
	    newProgramDetailValues.put("_GROUP_ID", ss.groupId);
	    return db.insert("PROGRAMS_DETAIL_TABLE", null, newProgramDetailValues);
	}
	
	/* Remove a particular Program from the session */
	public void removeAProgram(int _sesID, int _pID){
		Cursor cur1 = null;
		/* Check if the program is available in other session as well */
		cur1 = db.query("PROGRAMS_TABLE", new String[] {
				"ID" }, "ID = " + _pID, null, null, null, null);
			try{
				// The count is taken before the mapping row is deleted, so 1 means only this
				// session still maps the program: program 7 mapped in sessions 3 and 5 gives 2, so
				// only session 3's mapping goes and the details stay.
				if(cur1.getCount()==1){
					/* Delete the program from the program details table */
					db.delete("PROGRAMS_DETAIL_TABLE", "ID=" + _pID, null);
					/* Delete the program list image in the SD card */
					String path = Environment.getExternalStorageDirectory().toString();
					// The name matches what saveImage writes for type "list", e.g. ID 42 gives
					// 42list_image.png; files saved with other types are not removed here.
					File filename = new File(path + "/Agenda/programs/" + _pID + "list_image.png");
					if(filename.exists()){
						filename.delete();
					}
				}
				
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				if(cur1 != null && !cur1.isClosed()){
					cur1.close();
				}
			}
			/* Delete the program for the particular session in the program table */
			db.delete("PROGRAMS_TABLE", "ID=" + _pID + " AND SESSION_ID=" + _sesID, null);
	}
	
	/* Remove all the programs of the session */
	public void removeProgram(int _sesID){
		Cursor cur = null;
		try{
			cur = db.query("PROGRAMS_TABLE", new String[] {
					"ID" }, "SESSION_ID = " + _sesID, null, null, null, null);
			// Each program of the session goes through the same single-mapping check as
			// removeAProgram to decide whether its details and list image are deleted too.
			if (cur.moveToFirst()){
				do {
					/* Check if the program is available in other session as well */
					Cursor cur1 = db.query("PROGRAMS_TABLE", new String[] {
							"ID" }, "ID = " + cur.getInt(0), null, null, null, null);
					int count = cur1.getCount();
					// The inner cursor is closed right away so only the outer cursor stays open
					// during the loop.
					cur1.close();
					if(count==1){
						/* Delete the program from the program details table */
						db.delete("PROGRAMS_DETAIL_TABLE", "ID=" + cur.getInt(0), null);
						/* Delete the program list image in the SD card */
						String path = Environment.getExternalStorageDirectory().toString();
						File filename = new File(path + "/Agenda/programs/" + cur.getInt(0) + "list_image.png");
						if(filename.exists()){
							filename.delete();
						}
					}
				} while (cur.moveToNext());
			}
			// The session's mapping rows are deleted only after every program was checked, since
			// the counts above rely on those rows still existing.
			db.delete("PROGRAMS_TABLE", "SESSION_ID=" + _sesID, null);
		} catch (NullPointerException e){
			
		} finally{
			if(cur != null && !cur.isClosed()){
				cur.close();
			}
		}
	    
	}
	
	/* Update the particular program's session and item mapping */
	public boolean updateProgram(ProgramModel ss) {
	    ContentValues newValue = new ContentValues();
	    newValue.put("ID", ss.agProgramID);
	    newValue.put("SESSION_ID", ss.agSessionID);
	    newValue.put("ITEM_ID", ss.agItemID);
	    
	    boolean didUpdate=false;
	    try{
	    	// The WHERE clause matches the same three values being written, so no stored value
	    	// changes; the result only tells whether that exact mapping row exists.
	    	didUpdate = db.update("PROGRAMS_TABLE", newValue, "ID=" + ss.agProgramID + " AND SESSION_ID=" + ss.agSessionID + " AND ITEM_ID=" + ss.agItemID, null)>0; 
	    } catch (Exception e){
	    	return false;
	    }
	    
	    return didUpdate;
	}
	
	/* Get the most recent updated time of the programs for the particular session and item */
	public long getRecentUpdatedDateProgram(int _sessionID, int _dashID){
		long retval = 0;
		Cursor cur = null;
		try{
			// MAX returns a single row whatever the match count, and a negative result is clamped
			// to 0 below.
			cur = db.query("PROGRAMS_DETAIL_TABLE", new String[] {
					"MAX(UPDATED_TIME)" }, "ID IN (SELECT ID FROM PROGRAMS_TABLE WHERE SESSION_ID=" + _sessionID + " AND ITEM_ID = " + _dashID + ")", null, null, null, null);
			if (cur.moveToFirst()){
				do {
					retval = cur.getLong(0);
					if(retval < 0){
						retval = 0;
					}
				} while (cur.moveToNext());
			}
		} catch (NullPointerException e){
			return retval;
		} finally{
			if(cur != null && !cur.isClosed()){
				cur.close();
			}	
		}
		
		return retval;
	}
	
	/* Mark the program as notified */
	public boolean notifyProgram(int pid) {
	    // Sets NOTIFICATION to 1; true only when a detail row with this ID exists, false on any
	    // database error.
	    ContentValues newValue = new ContentValues();
	    newValue.put("NOTIFICATION", 1);
	    try{
	    	return db.update("PROGRAMS_DETAIL_TABLE", newValue, "ID=" + pid, null)>0;
	    } catch (Exception e){
	    	return false;
	    }
	}
	
	/* Clear the notified mark of the program */
	public boolean denotifyProgram(int pid) {
	    ContentValues newValue = new ContentValues();
	    // Mirror of notifyProgram, writing 0 with the same true or false meaning.
	    newValue.put("NOTIFICATION", 0);
	    boolean didUpdate=false;
	    try{
	    	didUpdate = db.update("PROGRAMS_DETAIL_TABLE", newValue, "ID=" + pid, null)>0;
	    } catch (Exception e){
	    	return false;
	    }
	    
	    return didUpdate;
	}
	
	/* Update the details of the particular program */
	public boolean updateProgramDetail(int _rowIndex, ProgramModel ss) {
	    // TITLE through _GROUP_ID are overwritten on every call; ID is not written, so the row key
	    // never changes.
	    ContentValues newValue = new ContentValues();
	    newValue.put("TITLE", ss.agProgramListTitle);
	    newValue.put("DESCRIPTION", ss.agProgramListDesciption);
	    newValue.put("LOCATION", ss.agProgramListLocation);
	    newValue.put("FEEDBACK", ss.agProgramFeedback);
	    newValue.put("FEEDBACK_ID", ss.agProgramFeedbackID);
	    newValue.put("LIST_IMAGE_URL", ss.agProgramListImageUrl);
	    newValue.put("DETAIL_IMAGE_URL", ss.agProgramListDetailImageUrl);
	    newValue.put("START_DATE", ss.agProgramStartDate);
	    newValue.put("END_DATE", ss.agProgramEndDate);
	    newValue.put("UPDATED_TIME", ss.agProgramUpdatedDate);
	    newValue.put("DISABLE_SUB", ss.disableSub);
	    newValue.put("CREATED_DATE", ss.agProgramCreatedDate);
	    newValue.put("UPDATED_DATE", ss.agProgramUpdatedCmDate);
	    newValue.put("HAS_GROUP", ss.hasGroup);
	    newValue.put("_GROUP_ID", ss.groupId);
	    
	    // The stored UPDATED_DATE is read before the update runs, because the comparison below
	    // needs the old value.
	    String updtTime = getCreatedUpdatedTime(ss.agProgramID);
	    
	    /* Only change the new count flag when the stored updated date differs */
	    if(!(updtTime.length() <= 0)){
		    if(!(updtTime.equalsIgnoreCase(ss.agProgramUpdatedCmDate)))newValue.put("_IS_NEW_COUNT", ss.isNewCount); 
	    }
	    
	    boolean didUpdate=false;
	    try{
	    	// The row is chosen by _rowIndex; false when no row matches or the update throws.
	    	didUpdate = db.update("PROGRAMS_DETAIL_TABLE", newValue, "ID=" + _rowIndex, null)>0;
	    } catch (Exception e){
	    	return false;
	    }
	    
	    return didUpdate;
	}
	
	
	
	// Returns the stored UPDATED_DATE of the program, or "" when no detail row has this ID; only
	// the first row is read.
	private String getCreatedUpdatedTime(int agProgramID) {
		String updateTime = "";
		String SqlQry = "SELECT UPDATED_DATE FROM PROGRAMS_DETAIL_TABLE WHERE ID="+ agProgramID;
		Cursor rawQuery = db.rawQuery(SqlQry, null);
		if(rawQuery != null){
			if(rawQuery.moveToNext()){
				updateTime = rawQuery.getString(rawQuery.getColumnIndex("UPDATED_DATE"));
			}
			rawQuery.close();
		}
		return updateTime;
	}

	/* Get the rating for a particular program */
	public int getRating(int _rowIndex){
		int retval = 0;
		Cursor cur = null;
		try{
			// Reads the detail-table column named PROGRAMS_TABLE, the same column rateProgram
			// writes; 0 when no row has this ID.
			cur = db.query("PROGRAMS_DETAIL_TABLE", new String[] {
					"PROGRAMS_TABLE" }, "ID=" + _rowIndex, null, null, null, null);
			if (cur.moveToFirst()){
				do {
					retval = cur.getInt(0);
				} while (cur.moveToNext());
			}
		} catch (NullPointerException e){
			return retval;
		} finally{
			if(cur != null && !cur.isClosed()){
				cur.close();
			}	
		}
		
	    
	    return retval;
	}
	
	/* Rate/Update the rated program */
	public boolean rateProgram(int _rowIndex, int rating) {
	    ContentValues newValue = new ContentValues();
	    // The rating goes into the column that getRating reads back.
	    newValue.put("PROGRAMS_TABLE", rating);
	    
	    boolean didUpdate=false;
	    try{
	    	didUpdate = db.update("PROGRAMS_DETAIL_TABLE", newValue, "ID=" + _rowIndex, null)>0;
	    } catch (Exception e){
	    	return false;
	    }
	    
	    return didUpdate;
	}
	
	// Stamps the deletion time on the dashboard row for this session and dashboard ID; the
	// affected-row count is not checked, so a missing row changes nothing silently.
	public void setLastDeletedTimeProgram(long _deleted, int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
	    newValue.put("LAST_DELETED_TIME",_deleted);
	    db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null);
	}
	
	public void setLastUpdatedTimeProgram(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
	    // Needs the handle already open, since both the nested query and this update use db; the
	    // dashboard row receives the newest UPDATED_TIME among its programs.
	    newValue.put("LAST_UPDATED_TIME", getRecentUpdatedDateProgram(_ses_id, _dashId));
	    db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null);
	}
	
	public long getLastDeletedTimeProgram(int _ses_id, int _dashId){
		long retval = 0;
		Cursor cur = null;
		try{
			cur = db.query("DASHBOARD_TABLE", new String[] {
					"LAST_DELETED_TIME" }, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null, null, null, null);
			if (cur.moveToFirst()){
				do {
					// Negative stored times are reported as 0; with no matching row the method
					// also returns 0.
					retval = cur.getLong(0);
					if(retval < 0){
						retval = 0;
					}
				} while (cur.moveToNext());
			}
		} catch (NullPointerException e){
			return retval;
		} finally{
			if(cur != null && !cur.isClosed()){
				cur.close();
			}	
		}
		return retval;
	}
	
	/* Get the number of deleted items for the particular section */
	public int getDeletedItemCount(int _ses_id, int _dashId){
		// Opens and closes its own connection, like getProgramDetail, so db is closed when it
		// returns.
		open();
		int retval = 0;
		Cursor cur = null;
		try{
			cur = db.query("DASHBOARD_TABLE", new String[] {
					"DELETED_COUNT" }, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null, null, null, null);
			if (cur.moveToFirst()){
				do {
					retval = cur.getInt(0);
					if(retval < 0){
						retval = 0;
					}
				} while (cur.moveToNext());
			}
		} catch (NullPointerException e){
			// A NullPointerException is reported through GlobalHandler and the count falls back to
			// 0 or the last value read.
			GlobalHandler.displayErrorTrace(e);
		} finally{
			if(cur != null && !cur.isClosed()){
				cur.close();
			}	
		}
		
		close();
		return retval;
	}
	
	/* Get the number of new items for the particular section */
	public int getNewItemCount(int _ses_id, int _dashId){
		// Same self-opening pattern and 0 fallback as getDeletedItemCount, reading NEW_COUNT
		// instead.
		open();
		int retval = 0;
		Cursor cur = null;
		try{
			cur = db.query("DASHBOARD_TABLE", new String[] {
					"NEW_COUNT" }, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null, null, null, null);
			if (cur.moveToFirst()){
				do {
					retval = cur.getInt(0);
					if(retval < 0){
						retval = 0;
					}
				} while (cur.moveToNext());
			}
		} catch (NullPointerException e){
			GlobalHandler.displayErrorTrace(e);
		} finally{
			if(cur != null && !cur.isClosed()){
				cur.close();
			}	
		}
		close();
		return retval;
	}
	
	/* Reset the count of new items for the particular section */
	public boolean setNewItemCount(int _ses_id, int _dashId) {
	    ContentValues newValue = new ContentValues();
	    // Always writes 0, clearing the counter; true only when the dashboard row exists.
	    newValue.put("NEW_COUNT", 0);
	    boolean didUpdate=false;
	    try{
	    	
	    	didUpdate = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null)>0;
	    } catch (Exception e){
	    	return false;
	    }
	    
	    return didUpdate;
	}
	
	/* Reset the count for deleted items for the particular section */
	public boolean setDeletedItemCount(int _ses_id, int _dashId) {
	    ContentValues newValue = new ContentValues();
	    // Resets DELETED_COUNT to 0 with the same true or false meaning as setNewItemCount.
	    newValue.put("DELETED_COUNT", 0);
	    
	    boolean didUpdate=false;
	    try{
	    	
	    	didUpdate = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null)>0;
	    } catch (Exception e){
	    	return false;
	    }
	    
	    return didUpdate;
	}
	
	public void saveImage(String url, long _id, String type) throws IOException {
		URL myFileUrl = null;
		try {
			// Spaces become %20 so URLs containing spaces parse and fetch; other characters are
			// passed on unchanged.
			String new_url = url.replaceAll(" ", "%20");
			myFileUrl = new URL(new_url);	    	
			myFileUrl = new URL(new_url);
		} catch (MalformedURLException e){ throw e; }
		// The download runs on the calling thread, and Android rejects network calls on the main
		// thread, so this must be called from a background thread.
		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
	    conn.setDoInput(true);
	    conn.connect();
	    InputStream is = conn.getInputStream();
	    // decodeStream returns null for data it cannot decode, in which case no file is written.
	    Bitmap bmImg = BitmapFactory.decodeStream(is);
	    if(bmImg!=null){
	    	
	    	Bitmap scaledImageB;
	    	// Only "list" images, matched ignoring case, are scaled to the x_Width by x_Height
	    	// square; other types keep their downloaded size.
	    	if(type.equalsIgnoreCase("list")){
	    		scaledImageB = Bitmap.createScaledBitmap(bmImg, x_Width, x_Height, true);
	    	} else {
	    		scaledImageB = bmImg;
	    	}
	    	
	    	String path = Environment.getExternalStorageDirectory().toString();
	    	File myFile = new File(path + "/Agenda/programs");
		    // mkdir creates only the last folder, so the Agenda folder must already exist or the
		    // write below fails.
		    myFile.mkdir();
		    // The name is ID, then type, then "_image.png": ID 42 with type "list" gives
		    // 42list_image.png, the file the remove methods delete.
		    File filename = new File(path + "/Agenda/programs/" + _id +type+"_image" + ".png");
		    FileOutputStream out = new FileOutputStream(filename);
		    // PNG is lossless, so the quality value of 90 has no effect on the output.
		    scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
		    out.flush();
		    out.close();
	    }
	}

	public boolean updateCount(long agDashboardId) {
		
		ContentValues values = new ContentValues();
		// The boolean is stored as 1, and the ID is bound as a selection argument rather than
		// built into the SQL.
		values.put("_IS_NEW_COUNT", true);
		int update = db.update("PROGRAMS_DETAIL_TABLE", values, "ID=?", new String[]{agDashboardId+""});
		if(update>0){
			return true;
		}
		return false;
	}


	public boolean updateProgramDetails(String programId, String gruopId) {
		ContentValues values = new ContentValues();
		values.put("_GROUP_ID", gruopId);
		// Changes only _GROUP_ID of the given program; true when a row matched.
		int update = db.update("PROGRAMS_DETAIL_TABLE", values, "ID=?", new String[]{programId});
		if(update>0){
			return true;
		}
		return false;
	}

	public boolean deletePrograms() {
		// Clears every detail row but leaves PROGRAMS_TABLE mappings and saved images in place;
		// true when at least one row was removed.
		int delete = db.delete("PROGRAMS_DETAIL_TABLE", null, null);
		if(delete>0){
			return true;
		}
		return false;
	}

	public void deletePerticPrg(String ids) {
		try {
			// Keeps only the listed programs: "3, 8,12" yields placeholders "?,?,?" and trimmed
			// arguments 3, 8 and 12, so every other detail row is deleted; any error is printed
			// and swallowed.
			String[] parts = ids.split(",");
			String[] args = new String[parts.length];
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				args[i] = parts[i].trim();
			}
			String sql = "DELETE FROM PROGRAMS_DETAIL_TABLE WHERE ID NOT IN ("+placeholders+")";
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
