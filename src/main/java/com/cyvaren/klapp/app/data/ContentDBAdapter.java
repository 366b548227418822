/*
 * Stores content in SQLite and keeps the related dashboard data. CONTENT_TABLE links each content
 * ID to a session and an item. CONTENT_DETAIL_TABLE holds the detail row for each content ID.
 * DASHBOARD_TABLE keeps timestamps and counters for each session and dashboard. Most methods use
 * the db field directly, so callers must call open() first. getContentDetail, getDeletedItemCount
 * and getNewItemCount open and close the database themselves, so after they return the shared
 * handle is closed. The remove methods also delete cached image files, and saveImage downloads
 * images and writes them to external storage.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.ContentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ContentDBAdapter {
	/**
	 * Pixel size of scaled list images, fixed in the constructor from 70 density-independent
	 * pixels in each direction.
	 */
	int x_Width,
		x_Height;
	private AgendaDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Holds the bitmap most recently written by saveImage; each call overwrites it.
	 */
	Bitmap scaledImageB;
	public ContentDBAdapter(Context _context) {		
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		float xDpi = dm.density;
		float yDpi = dm.density;
		
		// Converts 70 dp to pixels, rounding to the nearest pixel. At density 1.5 this gives
		// 70*1.5+0.5 = 105.5, which the cast truncates to 105.
		x_Width = (int) (70 * xDpi + 0.5f);
		x_Height = (int) (70 * yDpi + 0.5f);
	}
	
	/**
	 * Requires that open() has already set db.
	 */
	public void close() {
		if (db.isOpen())
			db.close();
	}
	
	/**
	 * If getting a writable handle throws, this falls back to a readable one. An SQLiteException
	 * from the fallback propagates to the caller.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Returns detail rows for every content ID that CONTENT_TABLE links to session sid and item
	 * did. The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllContents(int sid, int did) {
		return db.query("CONTENT_DETAIL_TABLE", 
				new String[] {"ID", "TITLE", "BODY", "TYPE", "LIST_IMAGE_URL", "DETAIL_IMAGE_URL", "SORTING_ENABLED", "ORDER_WEIGHT", "UPDATED_TIME"}, 
				"ID IN (SELECT ID FROM CONTENT_TABLE WHERE SESSION_ID="+sid+" AND ITEM_ID = "+did+")",
								null, null, null, null);
	}
	
	/**
	 * Opens the database, reads the detail row for _id, then closes it again. Returns null when no
	 * row matches; if several rows match, the loop keeps the last one.
	 */
	public ContentModel getContentDetail(int _id) {
		open();
		ContentModel content = null;
		Cursor cursor = db.query("CONTENT_DETAIL_TABLE", 
		new String[] {"ID", "TITLE", "BODY", "TYPE", "LIST_IMAGE_URL", "DETAIL_IMAGE_URL", "UPDATED_TIME"}, 
		"ID="+_id, null, null, null, null);
		try {			
			if (cursor.moveToFirst()) {
				do {
					content = new ContentModel(cursor.getInt(cursor
							.getColumnIndex("ID")), cursor.getString(cursor
							.getColumnIndex("TITLE")), cursor
							.getString(cursor.getColumnIndex("BODY")), cursor
							.getString(cursor.getColumnIndex("TYPE")), cursor
							.getString(cursor.getColumnIndex("LIST_IMAGE_URL")),
							cursor.getString(cursor
									.getColumnIndex("DETAIL_IMAGE_URL")),
							cursor.getInt(cursor
									.getColumnIndex("UPDATED_TIME")));
				} while (cursor.moveToNext());
			}			
		}
		catch (Exception e) {
			// A failure while reading leaves content as whatever was built before it, which may be
			// null.
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		close();
		return content;
	}
	
	/**
	 * Adds one session/item link for a content ID. Returns the new row ID, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	public long insertContent(ContentModel content) {
		ContentValues newProgramValues = new ContentValues();
		
		newProgramValues.put("ID", content.agContentID);
		newProgramValues.put("SESSION_ID", content.agSessionID);
		newProgramValues.put("ITEM_ID", content.agItemID);
		
		return db.insert("CONTENT_TABLE", null, newProgramValues);
	}
	
	/**
	 * Writes the content's fields keyed by content ID. getAllContents finds this row only if
	 * insertContent has also linked the ID to a session and item.
	 */
	public long insertContentDetail(ContentModel content) {
		
		ContentValues newProgramDetailValues = new ContentValues();
		
		newProgramDetailValues.put("ID", content.agContentID);	
		newProgramDetailValues.put("UPDATED_TIME", content.agContentUpdatedTime);		
		newProgramDetailValues.put("TITLE", content.agContentTitle);
		newProgramDetailValues.put("BODY", content.agContentBody);
		newProgramDetailValues.put("TYPE", content.agContentType);
		newProgramDetailValues.put("ORDER_WEIGHT", content.getWeight());
		newProgramDetailValues.put("SORTING_ENABLED", content.isSortingEnabled());
		newProgramDetailValues.put("LIST_IMAGE_URL", content.agContentListImageUrl);
		newProgramDetailValues.put("DETAIL_IMAGE_URL", content.agContentDetalImageUrl);			
		
		return db.insert("CONTENT_DETAIL_TABLE", null, newProgramDetailValues);
	}
	
	/**
	 * The WHERE clause matches the same three values being written, so the update changes a row
	 * only when that exact link already exists. Returns false when no row changed or an exception
	 * was thrown.
	 */
	public boolean updateContent(ContentModel content) {
		ContentValues newValue = new ContentValues();
		newValue.put("ID", content.agContentID);
		newValue.put("SESSION_ID", content.agSessionID);
		newValue.put("ITEM_ID", content.agItemID);
		try{
		return db.update("CONTENT_TABLE", newValue,
				"ID="+content.agContentID+" AND SESSION_ID="+content.agSessionID+" AND ITEM_ID="+content.agItemID, null) > 0;
		}catch(Exception e){
			return false;
		}
	}


	/**
	 * _rowIndex is matched against the ID column, which this update leaves unchanged.
	 */
	public boolean updateContentDetail(int _rowIndex, ContentModel content) {		
		
		ContentValues newValue = new ContentValues();
		newValue.put("UPDATED_TIME", content.agContentUpdatedTime);		
		newValue.put("TITLE", content.agContentTitle);
		newValue.put("BODY", content.agContentBody);
		newValue.put("TYPE", content.agContentType);
		newValue.put("LIST_IMAGE_URL", content.agContentListImageUrl);
		newValue.put("DETAIL_IMAGE_URL", content.agContentDetalImageUrl);
		newValue.put("ORDER_WEIGHT", content.getWeight());
		newValue.put("SORTING_ENABLED", content.isSortingEnabled());
		
		try{
			return db.update("CONTENT_DETAIL_TABLE", newValue, "ID="+_rowIndex, null) > 0;
			}catch(Exception e){
				return false;
			}

	}
	
	/**
	 * Always deletes the link between content _cID and session _sesID. The detail row and cached
	 * images are deleted only when that link is the last one.
	 */
	public void removeAContent(int _sesID, int _cID) {
		Cursor cur1 = null;
		try {
			// Counts the links to this content across all sessions.
			cur1 = db.query("CONTENT_TABLE", new String[] { "ID" }, "ID = " + _cID, null, null, null, null);
			// The detail row and its cached images go only when no other session still refers to this content
			if (cur1.getCount() == 1) {
				Cursor cur2 = db.query("CONTENT_DETAIL_TABLE", new String[] { "ID", "LIST_IMAGE_URL", "DETAIL_IMAGE_URL" }, "ID = " + _cID, null, null, null, null);
				if (cur2.moveToFirst()) {
					String path = android.os.Environment.getExternalStorageDirectory().toString();
					// Cached files sit in GlobalHandler._agParentFolderName on external storage,
					// named by the String hashCode of the stored image URL.
					File filename = new File(path + "/" + GlobalHandler._agParentFolderName + "/" + String.valueOf(cur2.getString(cur2.getColumnIndex("LIST_IMAGE_URL")).hashCode()));
					if (filename.exists())
					filename.delete();
					File filename1 = new File(path + "/" + GlobalHandler._agParentFolderName + "/" + String.valueOf(cur2.getString(cur2.getColumnIndex("DETAIL_IMAGE_URL")).hashCode()));
					if (filename1.exists())
					filename1.delete();
				}
				
				db.delete("CONTENT_DETAIL_TABLE", "ID="+_cID, null);

			} 
			// This runs whatever the count, removing only this session's link.
			db.delete("CONTENT_TABLE", "ID="+_cID+" AND SESSION_ID="+_sesID, null);
		} catch (NullPointerException e) {
			
		}
		finally {
			if (cur1 != null && !cur1.isClosed())
				cur1.close();
		}
	}
	
	/**
	 * Removes every link for session _sesID. Content that only this session links to also loses
	 * its detail row and cached images.
	 */
	public void removeContent(int _sesID) {
		
		Cursor cur = null;
		try {
			cur = db.query("CONTENT_TABLE", new String[] { "ID" }, "SESSION_ID = " + _sesID, null, null, null, null);
			if (cur.moveToFirst()) {
				do {
					Cursor cur1 = db.query("CONTENT_TABLE", new String[] { "ID", "LIST_IMAGE_URL", "DETAIL_IMAGE_URL" }, "ID = " + cur.getInt(0), null, null, null, null);
					// A count of 1 means this session is the only one still referring to the
					// content.
					if (cur1.getCount() == 1) {
						db.delete("CONTENT_DETAIL_TABLE", "ID=" + cur.getInt(0), null);
						String path = android.os.Environment.getExternalStorageDirectory().toString();
						File filename = new File(path + "/" + GlobalHandler._agParentFolderName + "/" + String.valueOf(cur1.getString(cur1.getColumnIndex("LIST_IMAGE_URL")).hashCode()));
						if (filename.exists())
						filename.delete();
						File filename1 = new File(path + "/" + GlobalHandler._agParentFolderName + "/" + String.valueOf(cur1.getString(cur1.getColumnIndex("DETAIL_IMAGE_URL")).hashCode()));
						if (filename1.exists())
						filename1.delete();
					}
				} while (cur.moveToNext());
			}
			// The session's links are deleted after the loop, so the count test above still sees
			// them.
			db.delete("CONTENT_TABLE", "SESSION_ID="+_sesID, null);
		} catch (NullPointerException e) {
			
		}
		finally {
			if (cur != null && !cur.isClosed())
				cur.close();
		}
	}
	
	
	/**
	 * Returns the newest UPDATED_TIME among details linked to session _rowIndex and item _dashID.
	 * Negative values are clamped to 0.
	 */
	public long getRecentUpdatedDateContent(int _rowIndex, int _dashID) {
		long id =0;
		Cursor cursor = null;
		try {
			
			  cursor = db.query("CONTENT_DETAIL_TABLE",
					new String[] { "MAX(UPDATED_TIME)" },
					"ID IN (SELECT ID FROM CONTENT_TABLE WHERE SESSION_ID=" + _rowIndex
							+ " AND ITEM_ID = " + _dashID + ")", null, null, null, null);
	
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}
		
		} catch (NullPointerException e) {
			return id;
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return id;
	}
	
	/**
	 * Sets LAST_DELETED_TIME on the matching dashboard row. No row is created when none matches.
	 */
	public void setLastDeletedTimeContents(long _deleted, int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_DELETED_TIME", _deleted);
		
		db.update("DASHBOARD_TABLE", newValue,
				"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null);
	}
	
	/**
	 * Copies the newest detail UPDATED_TIME for this session and item into the dashboard row, so
	 * it must run after the detail rows are written.
	 */
	public void setLastUpdatedTimeContents(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_UPDATED_TIME", getRecentUpdatedDateContent(_ses_id, _dashId));
		
		db.update("DASHBOARD_TABLE", newValue,
				"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null);
	}
	
	/**
	 * Reads back the value that setLastDeletedTimeContents stored. Returns 0 when no row matches
	 * or the stored value is negative.
	 */
	public long getLastDeletedTimeContents(int _ses_id, int _dashId){
		Cursor cursor = null;
		long id = 0;
		try {
			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "LAST_DELETED_TIME" },
					"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}

		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return id;
	}
	
	/**
	 * Opens and closes the database around the read, so db is closed afterwards. Returns 0 when no
	 * row matches.
	 */
	public int getDeletedItemCount(int _ses_id, int _dashId){
		int id = 0;
		Cursor cursor = null;
		open();
		try {
			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "DELETED_COUNT" },
					"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}

		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		close();
		
		return id;
	}
	
	/**
	 * Follows the same open, read, clamp and close sequence as getDeletedItemCount, but reads
	 * NEW_COUNT.
	 */
	public int getNewItemCount(int _ses_id, int _dashId){
		int id = 0;
		open();
		Cursor cursor = null;
		
		try {
			cursor = db.query("DASHBOARD_TABLE",
					new String[] { "NEW_COUNT" },
					"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;
				} while (cursor.moveToNext());
			}

		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		close();
		
		return id;
	}
	
	
	/**
	 * Downloads the image at url and writes it as a PNG named _id + type + "_image.png". For
	 * example, id 42 with type "list" gives 42list_image.png, the name
	 * ContentListAdapter.getBitmap reads. The network I/O blocks, so call this off the main
	 * thread.
	 */
	public void saveImage(String url, long _id, String type) throws IOException {

		URL myFileUrl = null;		
		try {
			myFileUrl = new URL(url);
		} 
		catch (MalformedURLException e) {		
			// A malformed url falls back to a fixed placeholder image address.
			myFileUrl = new URL("http://www.images.example/placeholder/image_waiting.jpg");			
		}
		
		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
		conn.setDoInput(true);
		conn.connect();

		InputStream is = conn.getInputStream();
		Bitmap bmImg = BitmapFactory.decodeStream(is);
		// When decoding fails, nothing is written.
		if (bmImg != null) {
			
			// Only the "list" type (any case) is scaled to x_Width by x_Height. Other types are
			// saved at full size.
			if (type.equalsIgnoreCase("list"))
				scaledImageB = Bitmap.createScaledBitmap(bmImg, x_Width, x_Height, true);
			else
				scaledImageB = bmImg;
			
			String path = android.os.Environment.getExternalStorageDirectory().toString();
			File file = new File(path + "/Agenda/contents");
			// mkdir creates only the last directory level. Its false result when the directory
			// already exists is ignored.
			file.mkdir();
			File filename = new File(path + "/Agenda/contents/" + _id +type+ "_image.png");

			FileOutputStream out = new FileOutputStream(filename);
			// PNG is lossless, so the encoder ignores the quality value 90.
			scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
		}
	}
	
	/**
	 * Resets NEW_COUNT to 0. Returns true only if a dashboard row was updated.
	 */
	public boolean setNewItemCount(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("NEW_COUNT", 0);
		
		try{
		return db.update("DASHBOARD_TABLE", newValue,
				"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null) > 0;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Resets DELETED_COUNT to 0. Returns true only if a dashboard row was updated.
	 */
	public boolean setDeletedItemCount(int _ses_id, int _dashId){
		ContentValues newValue = new ContentValues();
		newValue.put("DELETED_COUNT", 0);
		
		try{
		return db.update("DASHBOARD_TABLE", newValue,
				"SESSION_ID="+_ses_id+" AND ID = "+_dashId, null) > 0;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Empties both content tables but leaves DASHBOARD_TABLE and the cached image files untouched.
	 */
	public void deleteItems(){
		db.delete("CONTENT_TABLE", null, null);
		db.delete("CONTENT_DETAIL_TABLE", null, null);
	}

}
