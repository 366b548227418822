/*
 * Reads and writes media records in the agenda SQLite database. MEDIA_TABLE links a media ID to a
 * session and item, MEDIA_DETAIL_TABLE holds the title, image URL and update time for each ID, and
 * DASHBOARD_TABLE rows keyed by session and dashboard ID hold timestamps and new or deleted
 * counters. Callers must call open() before the other methods and close() afterwards.
 * getDeletedItemCount and getNewItemCount open and close the database themselves, so afterwards
 * the other methods need open() again. The removal methods also delete cached image files on
 * external storage, and saveImage downloads an image into that storage.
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

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.MediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaDBAdapter {

	private SQLiteDatabase db;
	private AgendaDBOpenHelper dbHelper;

	public MediaDBAdapter(Context _context) {
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
	}

	/**
	 * db is assigned only in open(), so open() must have run first.
	 */
	public void close() {
		if(db.isOpen()){
			db.close();
		}
	}

	/**
	 * Falls back to a read-only handle when a writable one cannot be obtained; inserts and updates
	 * then fail.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Returns details of media linked to session sid and item did, newest first; the caller owns
	 * the cursor and must close it.
	 */
	public Cursor getAllMedia(int sid, int did) {
		return db.query("MEDIA_DETAIL_TABLE",
				new String[] { "ID", "TITLE", "IMAGE_URL", "UPDATED_TIME" },
				"ID IN (SELECT ID FROM MEDIA_TABLE WHERE SESSION_ID="+ sid +" AND ITEM_ID = " + did + ")", null, null, null, "UPDATED_TIME DESC");
	}

	/**
	 * Returns the new row ID, or -1 if SQLite reports an insert error.
	 */
	public long insertMedia(MediaModel ss) {
		ContentValues newProgramValues = new ContentValues();
		newProgramValues.put("ID", ss.agMediaID);
		newProgramValues.put("SESSION_ID", ss.agSessionID);
		newProgramValues.put("ITEM_ID", ss.agItemID);
		return db.insert("MEDIA_TABLE", null, newProgramValues);
	}

	public long insertMediaDetail(MediaModel ss) {
		ContentValues newProgramDetailValues = new ContentValues();
		newProgramDetailValues.put("ID", ss.agMediaID);
		newProgramDetailValues.put("TITLE", ss.agMediaTitle);
		newProgramDetailValues.put("IMAGE_URL", ss.agMediaImageUrl);
		newProgramDetailValues.put("UPDATED_TIME", ss.agMediaUpdatedTime);
		return db.insert("MEDIA_DETAIL_TABLE", null, newProgramDetailValues);
	}

	/**
	 * Removes the detail row and cached image only when exactly one MEDIA_TABLE row, in any
	 * session, carries this ID. It then always removes this session's link row.
	 */
	public void removeAMedia(int _sesID, int _mID) {
		Cursor cur1 = null;
		try {
			cur1 = db.query("MEDIA_TABLE", new String[] { "ID" }, "ID = " + _mID, null, null, null, null);

			if (cur1.getCount() == 1) {
				Cursor cur2 = db.query("MEDIA_DETAIL_TABLE", new String[] { "ID", "IMAGE_URL" }, "ID = " + _mID, null, null, null, null);
				if (cur2.moveToFirst()) {
					String path = Environment.getExternalStorageDirectory().toString();
					// The cached file is named by the image URL's hashCode plus ".png" inside the
					// session's Media folder.
					File filename = new File(path +"/"+GlobalHandler._agParentFolderName+"/Media/Session"+_sesID+"/"+ String.valueOf(cur2.getString(cur2.getColumnIndex("IMAGE_URL")).hashCode()) +".png");

					if(filename.exists()){	
						filename.delete();
					}
				}
				db.delete("MEDIA_DETAIL_TABLE", "ID=" + _mID, null);
			}
			db.delete("MEDIA_TABLE", "ID=" + _mID + " AND SESSION_ID=" + _sesID, null);
		}catch(NullPointerException e){

		}finally {

			if(cur1!=null){
				if(!cur1.isClosed()){
					cur1.close();
				}
			}
		}
	}

	/**
	 * For each media ID linked to the session that has a single link, deletes the detail row and
	 * the whole session folder. It then deletes every link row for the session.
	 */
	public void removeMedia(int _sesID) {

		Cursor cur =	null;

		try{

			cur = db.query("MEDIA_TABLE", new String[] { "ID" }, "SESSION_ID = " + _sesID, null, null, null, null);

			if(cur.moveToFirst()){

				do {
					Cursor cur1 = db.query("MEDIA_TABLE", new String[] { "ID" }, "ID = " + cur.getInt(0), null, null, null, null);

					if (cur1.getCount() == 1) {
						db.delete("MEDIA_DETAIL_TABLE", "ID=" + cur.getInt(0), null);		

						String path = Environment.getExternalStorageDirectory().toString();
						File filedirectory = new File(path + "/"+GlobalHandler._agParentFolderName+"/Media/Session" + _sesID);
						try {
							delete(filedirectory);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

					if(cur1!=null){
						if(!cur1.isClosed()){
							cur1.close();
						}
					}

				} while (cur.moveToNext());
			}
			db.delete("MEDIA_TABLE", "SESSION_ID=" + _sesID, null);

		}catch(NullPointerException e){

		}finally {

			if(cur!=null){
				if(!cur.isClosed()){
					cur.close();
				}
			}
		}
	}

	/**
	 * Depth-first removal: children are deleted first, and a directory is removed only if it is
	 * empty afterwards.
	 */
	public void delete(File file) throws IOException{

		if(file.isDirectory()){

			//directory is empty, then delete it
			if(file.list().length==0){

				file.delete();
				System.out.println("Directory is deleted : " 
						+ file.getAbsolutePath());

			}else{

				//list all the directory contents
				String files[] = file.list();

				for (String temp : files) {
					//construct the file structure
					File fileDelete = new File(file, temp);

					//recursive delete
					delete(fileDelete);
				}

				//check the directory again, if empty then delete it
				if(file.list().length==0){
					file.delete();
					System.out.println("Directory is deleted : " 
							+ file.getAbsolutePath());
				}
			}

		}else{
			//if file, then delete it
			file.delete();
			System.out.println("File is deleted : " + file.getAbsolutePath());
		}
	}

	/**
	 * MAX yields a single row, so the loop reads one value; negatives are clamped to 0, and the
	 * result is 0 when the query fails.
	 */
	public long getRecentUpdatedDateMedia(int _rowIndex, int _dashID) {
		long id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("MEDIA_DETAIL_TABLE",
					new String[] { "MAX(UPDATED_TIME)" }, "ID IN (SELECT ID FROM MEDIA_TABLE WHERE SESSION_ID="+ _rowIndex +" AND ITEM_ID = " + _dashID + ")", null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;

				} while (cursor.moveToNext());
			}
		}catch(NullPointerException e){

		}finally {

			if(cursor!=null){
				if(!cursor.isClosed()){

					cursor.close();
				}
			}
		}
		return id;
	}

	/**
	 * The WHERE clause matches the same three values being written, so the result is true only
	 * when such a link row already exists; any exception gives false.
	 */
	public boolean updateMedia(MediaModel ss) {

		ContentValues newValue = new ContentValues();
		newValue.put("ID",ss.agMediaID);
		newValue.put("SESSION_ID",ss.agSessionID);
		newValue.put("ITEM_ID",ss.agItemID);
		boolean updated = false;
		try {
			updated = db.update("MEDIA_TABLE", newValue, "ID="+ss.agMediaID+" AND SESSION_ID="+ss.agSessionID +" AND ITEM_ID="+ss.agItemID, null) > 0;
		}catch(Exception e){

		}
		return updated;
	}

	/**
	 * _rowIndex is used as the media ID of the detail row to overwrite.
	 */
	public boolean updateMediaDetail(int _rowIndex, MediaModel ss) {
		ContentValues newValue = new ContentValues();
		newValue.put("TITLE", ss.agMediaTitle);
		newValue.put("IMAGE_URL", ss.agMediaImageUrl);
		newValue.put("UPDATED_TIME", ss.agMediaUpdatedTime);
		boolean updated = false;
		try {
			updated = db.update("MEDIA_DETAIL_TABLE", newValue, "ID=" + _rowIndex,	null) > 0;

		}catch(Exception e){

		}
		return updated;
	}

	public void setLastDeletedTimeMedia(long _deleted, int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_DELETED_TIME",_deleted);
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="+_ses_id+" AND ID = "+_dashId,	null);
	}

	/**
	 * Stores the newest media update time for this session, with _dashId serving as ITEM_ID in the
	 * media lookup and as ID in DASHBOARD_TABLE.
	 */
	public void setLastUpdatedTimeProgram(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_UPDATED_TIME",getRecentUpdatedDateMedia(_ses_id, _dashId));
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="+_ses_id+" AND ID = "+_dashId,	null);
	}

	/**
	 * Returns the value from the last matching row, with negatives clamped to 0, or 0 when no row
	 * matches.
	 */
	public long getLastDeletedTimeMedia(int _ses_id, int _dashId){
		long id =0;
		Cursor cursor = null;
		try{
			cursor = db.query("DASHBOARD_TABLE", new String[] { "LAST_DELETED_TIME" }, "SESSION_ID="+_ses_id+" AND ID = "+_dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;

				} while (cursor.moveToNext());
			}
		}catch(NullPointerException e){
			GlobalHandler.displayErrorTrace(e);
		}finally{
			if (cursor != null) {
				if (!cursor.isClosed()) {

					cursor.close();
				}
			}
		}
		return id;
	}

	public int getDeletedItemCount(int _ses_id, int _dashId){
		int id = 0;
		open();
		Cursor cursor = null;
		try{
			cursor = db.query("DASHBOARD_TABLE", new String[] { "DELETED_COUNT" }, "SESSION_ID="+_ses_id+" AND ID = "+_dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;

				} while (cursor.moveToNext());
			}
		}catch(NullPointerException e){
			GlobalHandler.displayErrorTrace(e);
		}finally{
			if (cursor != null) {
				if (!cursor.isClosed()) {

					cursor.close();
				}
			}
		}
		close();
		return id;
	}

	public int getNewItemCount(int _ses_id, int _dashId){
		int id = 0;
		open();
		Cursor cursor = null;
		try{
			cursor = db.query("DASHBOARD_TABLE", new String[] { "NEW_COUNT" }, "SESSION_ID="+_ses_id+" AND ID = "+_dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {

					id = cursor.getInt(0);
					if (id < 0)
						id = 0;

				} while (cursor.moveToNext());
			}
		}catch(NullPointerException e){
			GlobalHandler.displayErrorTrace(e);
		}finally{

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
	 * Writes <id>list_image.png under <external storage>/Agenda/media/session<sesId>, the same
	 * path MediaGridAdapter.getBitmapProgram reads. Nothing is written when the stream cannot be
	 * decoded.
	 */
	public void saveImage(String url, int _id, int _sesId) throws IOException{

		URL myFileUrl =null; 
		try {

			myFileUrl= new URL(url);

		} catch (MalformedURLException e) {
			throw e;
		}
		HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream();

		Bitmap bmImg = BitmapFactory.decodeStream(is);

		if(bmImg != null){
			String path = Environment.getExternalStorageDirectory().toString(); 

			new File(path + "/Agenda/media/session"+_sesId).mkdirs();

			File filename = new File(path +"/Agenda/media/session"+_sesId+"/"+_id+"list_image.png");

			FileOutputStream out = new FileOutputStream(filename);
			// PNG is lossless, so Android ignores the quality value of 90 for this format.
			bmImg.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
		}

	}

	/**
	 * Resets the new-item counter to 0; returns true when a dashboard row was updated.
	 */
	public boolean setNewItemCount(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("NEW_COUNT",0);
		boolean updated = false;
		try {
			updated = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="+_ses_id+" AND ID = "+_dashId,	null) > 0;

		}catch(Exception e){

		}
		return updated;
	}

	/**
	 * Resets the deleted-item counter to 0, with the same return rule as setNewItemCount.
	 */
	public boolean setDeletedItemCount(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("DELETED_COUNT",0);
		boolean updated = false;
		try {
			updated = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID="+_ses_id+" AND ID = "+_dashId,	null) > 0;
		}catch(Exception e){

		}
		return updated;
	}
}
