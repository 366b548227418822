/*
 * Keeps news items in a local SQLite database and keeps per-dashboard counters and timestamps
 * alongside them. NEWS_TABLE links each news ID to a session and an item, NEWS_DETAIL_TABLE holds
 * one content row per ID, and DASHBOARD_TABLE holds LAST_DELETED_TIME, LAST_UPDATED_TIME,
 * NEW_COUNT and DELETED_COUNT per session and dashboard ID. Most methods work on the shared db
 * field and need open() to have run first. getNewsDetail, getDeletedItemCount and getNewItemCount
 * open db themselves and close it before returning, so a caller that opened it must open it again
 * before further calls. saveImage downloads a picture and stores it as a PNG under Agenda/news on
 * external storage, and the delete methods remove the list image from there.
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
import com.cyvaren.klapp.app.model.NewsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MessagesDBAdapter {
	private AgendaDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Thumbnail size in pixels is 70 dp times the display density, rounded to nearest by adding
	 * 0.5 before truncating. For example, density 0.75 gives 52.5 + 0.5 = 53, and density 2.0
	 * gives 140.5, which truncates to 140.
	 */
	int x_Width, x_Height;


	public MessagesDBAdapter(Context _context) {
		// Only the helper is built here; no connection exists until open() sets db.
		dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME,
				null, AgendaDBOpenHelper.DATABASE_VERSION);

		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		float xDpi = dm.density;
		float yDpi = dm.density;

		x_Width = (int) ((70.f * xDpi) + .5f);
		x_Height = (int) ((70.f * yDpi) + .5f);

	}

	/**Method to close the DB connection**/
	public void close() {
		// db is assigned only in open(), so close() must follow an open().
		if (db.isOpen())
			db.close();
	}

	/**Method to open the DB connection**/
	public void open() throws SQLiteException {
		try {
			// When a writable handle can't be opened it falls back to getReadableDatabase, and any
			// insert, update or delete through db then fails.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**Method to get messages List from DB**/
	public Cursor getAllNews(int sid , int did){
		// Returns the detail rows whose ID is linked in NEWS_TABLE to this session and item, with
		// the highest UPDATED_TIME first. db must be open, and the caller owns the returned cursor
		// and must close it.
		return db.query("NEWS_DETAIL_TABLE", new String[] {
				"ID","TITLE", "DESCRIPTION", "IMAGE_URL", "DETAIL_IMAGE_URL","DATE","UPDATED_TIME","NEW_ITEM"}, "ID IN (SELECT ID FROM NEWS_TABLE WHERE SESSION_ID="+sid+" AND ITEM_ID = "+did+")", null, 
				null, null, "UPDATED_TIME DESC");
	}

	/**Method to get corresponding message detail from message id**/
	public NewsModel getNewsDetail(int _id){
		open();
		NewsModel news = null;
		Cursor cursor = db.query("NEWS_DETAIL_TABLE", new String[] {
				"ID","TITLE", "DESCRIPTION","IMAGE_URL", "DETAIL_IMAGE_URL", "DATE","UPDATED_TIME","NEW_ITEM"}, "ID="+_id, null, 
				null, null, null);
		try {
			// Each row overwrites news, so if several rows share the ID the last one wins. With no
			// row the method returns null.
			if (cursor.moveToFirst())
				do {
					news = new NewsModel(
							cursor.getInt(cursor.getColumnIndex("ID")),
							cursor.getString(cursor.getColumnIndex("TITLE")),
							cursor.getString(cursor.getColumnIndex("DESCRIPTION")),
							cursor.getString(cursor.getColumnIndex("IMAGE_URL")),
							cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE_URL")),
							cursor.getInt(cursor.getColumnIndex("DATE")),
							cursor.getInt(cursor.getColumnIndex("UPDATED_TIME")),
							cursor.getInt(cursor.getColumnIndex("NEW_ITEM"))
					);

				} while (cursor.moveToNext());
		} catch (Exception e) {
			// Errors while reading columns are only printed, and news keeps whatever was last
			// built, or null.
			e.printStackTrace();
		} finally{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
		}
		
		close();
		
		return news;
	}
	

	/**Method to insert new item to DB**/
	public long insertNews(NewsModel ss) {
		ContentValues newProgramValues = new ContentValues();
		newProgramValues.put("ID", ss.agNewsID);
		newProgramValues.put("SESSION_ID", ss.agSessionID);
		newProgramValues.put("ITEM_ID", ss.agItemID);

		// insert returns the new row ID, or -1 if the row could not be inserted.
		return db.insert("NEWS_TABLE", null, newProgramValues);
	}

	public long insertNewsDetail(NewsModel ss) {
		ContentValues newProgramDetailValues = new ContentValues();
		newProgramDetailValues.put("ID", ss.agNewsID);
		newProgramDetailValues.put("TITLE", ss.agNewsTitle);
		newProgramDetailValues.put("DESCRIPTION", ss.agNewsDesciption);
		newProgramDetailValues.put("IMAGE_URL", ss.agNewsListImageUrl);
		newProgramDetailValues.put("DETAIL_IMAGE_URL", ss.agNewsDetailImageUrl);
		newProgramDetailValues.put("DATE", Long.valueOf(ss.agNewsDate));
		newProgramDetailValues.put("UPDATED_TIME", Long.valueOf(ss.agNewsUpdatedDate));
		newProgramDetailValues.put("NEW_ITEM", ss.agNewItem);
		return db.insert("NEWS_DETAIL_TABLE", null, newProgramDetailValues);
	}
	
	/**Method to update item to DB**/
	public boolean updateNews(NewsModel ss) {

		ContentValues newValue = new ContentValues();

		newValue.put("ID", ss.agNewsID);
		newValue.put("SESSION_ID", ss.agSessionID);
		newValue.put("ITEM_ID", ss.agItemID);
		boolean result = false;
		try {
			// The WHERE clause matches all three columns it writes, so a matching row is rewritten
			// with the same values and the method returns true. If no row matches, or an exception
			// is swallowed, it returns false.
			result = db.update("NEWS_TABLE", newValue, "ID=" + ss.agNewsID+" AND SESSION_ID="+ss.agSessionID+" AND ITEM_ID="+ss.agItemID , null) > 0;
		} catch (Exception e) {

		}
		return result;

	}

	public boolean updateNewsDetail(int _rowIndex,NewsModel ss) {

		ContentValues newValue = new ContentValues();
		newValue.put("TITLE", ss.agNewsTitle);
		newValue.put("DESCRIPTION", ss.agNewsDesciption);
		newValue.put("IMAGE_URL", ss.agNewsListImageUrl);
		newValue.put("DETAIL_IMAGE_URL", ss.agNewsDetailImageUrl);
		newValue.put("DATE", Long.valueOf(ss.agNewsDate));
		newValue.put("UPDATED_TIME", Long.valueOf(ss.agNewsUpdatedDate));		
		newValue.put("NEW_ITEM", ss.agNewItem);		
		boolean result = false;
		try {
			// _rowIndex is matched against the ID column; the ID itself is left unchanged.
			result = db.update("NEWS_DETAIL_TABLE", newValue, "ID=" + _rowIndex , null) > 0;
		} catch (Exception e) {

		}
		return result;

	}
	
	/**Method to set New item is read**/
	public boolean changeNewStatus(int _id) {
		ContentValues newValue = new ContentValues();
		newValue.put("NEW_ITEM",0);
		boolean result = false;
		try {
			// Clearing NEW_ITEM marks the item as read. The result is false if no row has this ID
			// or if the update throws.
			result = db.update("NEWS_DETAIL_TABLE", newValue, "ID=" + _id , null) > 0;
		} catch (Exception e) {

		}
		return result;
	}

	/**Method to delete a item from DB**/
	public void removeANews(int _sesID,int _nID) {
		Cursor cur1 = db.query("NEWS_TABLE", new String[] {"ID"}, "ID = " + _nID, null, null, null, null);
		// If exactly one NEWS_TABLE row, from any session, carries this ID, the shared detail row
		// and its list image are removed as well. If more rows carry it, only this session's link
		// row is deleted below.
		if(cur1.getCount()==1){
			db.delete("NEWS_DETAIL_TABLE", "ID=" + _nID, null);
			String path = Environment.getExternalStorageDirectory().toString();
			// The file name follows saveImage's pattern of ID + "list" + "_image.png".
			File filename = new File(path+"/Agenda/news/"+_nID+"list_image.png");
			if (filename.exists()) {
				filename.delete();
			}
		}
		db.delete("NEWS_TABLE", "ID=" + _nID+" AND SESSION_ID="+_sesID, null);
	}
	
	/**Method to delete all messages from DB**/
	public void removeNews(int _sesID) {
		Cursor cursor = null;
		try {
			// For each news ID in the session, the detail row and list image are removed only when
			// no other NEWS_TABLE row shares that ID. After that, every link row for the session
			// is deleted in one statement.
			cursor = db.query("NEWS_TABLE", new String[] {"ID"}, "SESSION_ID = " + _sesID, null, null, null, null);
			if (cursor.moveToFirst())
				do {
					Cursor cur1 = db.query("NEWS_TABLE", new String[] {"ID"}, "ID = " + cursor.getInt(0), null, null, null, null);
					if(cur1.getCount()==1){
						db.delete("NEWS_DETAIL_TABLE", "ID=" + cursor.getInt(0), null);
						String path = Environment.getExternalStorageDirectory().toString();
						File filename = new File(path+"/Agenda/news/"+cursor.getInt(0)+"list_image.png");
						if (filename.exists()) {
							filename.delete();
						}
					}
					cur1.close();
				}  while (cursor.moveToNext());
			db.delete("NEWS_TABLE", "SESSION_ID=" + _sesID, null);	
		} catch (NullPointerException e) {
			// A NullPointerException returns early and skips the final delete of the session's
			// link rows.
			return;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**Method to get the recent update timestamp**/
	public long getRecentUpdatedDateNews(int _rowIndex , int _dashID){
		Cursor cursor = null;
		long id = 0;
		try {
			// A MAX aggregate always yields one row. With no matching news that row holds NULL,
			// which reads back as 0, and negative values are clamped to 0 below.
			cursor = db.query("NEWS_DETAIL_TABLE", new String[] {"MAX(UPDATED_TIME)"}, "ID IN (SELECT ID FROM NEWS_TABLE WHERE SESSION_ID="+_rowIndex+" AND ITEM_ID = "+_dashID+")", null, 
					null, null, null);
			if (cursor.moveToFirst())
				do {		
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;
				}  while (cursor.moveToNext());
		} catch (NullPointerException e) {
			return id;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return id;
	}
		
	/**Method to save the last deleted messages timestamp**/
	public void setLastDeletedTimeNews(long _deleted , int _ses_id , int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("LAST_DELETED_TIME", _deleted);
		// Nothing changes if no dashboard row matches both the session and the dashboard ID.
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null);
	}

	/**Method to save the last updated messages timestamp**/
	public void setLastUpdatedTimeNews(int _ses_id , int _dashId) {
		ContentValues newValue = new ContentValues();
		// The dashboard ID is passed on as NEWS_TABLE's ITEM_ID, so LAST_UPDATED_TIME becomes the
		// newest UPDATED_TIME among that dashboard's news, or 0 if it has none.
		newValue.put("LAST_UPDATED_TIME",getRecentUpdatedDateNews(_ses_id , _dashId));
		db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null);
	}

	/**Method to get the last deleted messages timestamp**/
	public long getLastDeletedTimeNews(int _ses_id, int _dashId) {
		long id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE", new String[] {"LAST_DELETED_TIME"}, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null, 
					null, null, null);
			// The loop keeps the value of the last matching row. Negative values become 0, and if
			// no row matches the result is 0.
			if (cursor.moveToFirst())
				do {
					id = cursor.getLong(0);
					if (id < 0)
						id = 0;
				}  while (cursor.moveToNext());
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return id;
	}

	/**Method to get the deleted items count**/
	public int getDeletedItemCount(int _ses_id , int _dashId) {
		// Opens and closes db itself, like getNewItemCount below.
		open();
		int id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE", new String[] {"DELETED_COUNT"}, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null, 
					null, null, null);
			if (cursor.moveToFirst())
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;
				}  while (cursor.moveToNext());
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		close();
		return id;
	}

	/**Method to get the Unread items count**/
	public int getNewItemCount(int _ses_id, int _dashId) {
		open();
		int id = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("DASHBOARD_TABLE", new String[] {"NEW_COUNT"}, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null, 
					null, null, null);
			if (cursor.moveToFirst())
				do {
					id = cursor.getInt(0);
					if (id < 0)
						id = 0;
				}  while (cursor.moveToNext());
		} catch (NullPointerException e) {
			GlobalHandler.displayErrorTrace(e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		close();
		return id;
	}

	/**Method to set the unread items count to 0**/
	public boolean setNewItemCount(int _ses_id , int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("NEW_COUNT", 0);
		boolean result = false;
		try {
			result = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null) > 0;
		} catch (Exception e) {

		}
		return result;
	}

	/**Method to set the deleted items count to 0**/
	public boolean setDeletedItemCount(int _ses_id , int _dashId) {
		ContentValues newValue = new ContentValues();
		newValue.put("DELETED_COUNT", 0);
		boolean result = false;
		try {
			result = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id+" AND ID = "+_dashId, null) > 0;
		} catch (Exception e) {

		}
		return result;
	}
	
	/**Method to download image and save it to external storage**/
	public void saveImage(String url , long _id , String type) throws IOException{
		URL myFileUrl =null;          

		try {
			// Only spaces are escaped, each as %20; every other character goes into the URL
			// unchanged.
			String encodedUrl = url.replaceAll(" ", "%20");  
			myFileUrl= new URL(encodedUrl);
			myFileUrl = new URL(encodedUrl);
		} catch (MalformedURLException e) {
			throw e;
		}

		// A malformed URL is passed on to the caller as the IOException above.
		HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream input = conn.getInputStream();
		// decodeStream returns null when the data is not a decodable image, and in that case
		// nothing is written.
		Bitmap bmImg = BitmapFactory.decodeStream(input);
		if(bmImg!= null){
			Bitmap scaledImageB;
			// The "list" type, matched in any letter case, is scaled to the 70 dp thumbnail size;
			// any other type is stored at full size.
			if(type.equalsIgnoreCase("list")){
				scaledImageB = Bitmap.createScaledBitmap(bmImg, x_Width, x_Height, true);
			}else{
				scaledImageB = bmImg;
			}			

			String path = Environment.getExternalStorageDirectory().toString();
			// mkdir creates only the news folder and not any missing parent folders; its result is
			// ignored.
			new File(path+"/Agenda/news").mkdir();

			// For example, ID 42 with type "list" gives 42list_image.png, the name that
			// removeANews and removeNews delete.
			File filename = new File(path+"/Agenda/news/"+_id+type+"_image.png");

			FileOutputStream out = new FileOutputStream(filename);
			// PNG is lossless, so the quality value of 90 has no effect on the output.
			scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		}
	}
	
}
