/*
 * Wraps the AgendaDBOpenHelper database for news data. NEWS_TABLE links a news ID to a session and
 * item, NEWS_DETAIL_TABLE holds the content keyed by that ID, and DASHBOARD_TABLE keeps
 * per-session, per-dashboard timestamps and counters. Most methods use the db field directly and
 * need open() first. getNewsDetail, getDeletedItemCount and getNewItemCount open and close the
 * connection themselves. Removal deletes a detail row and its cached list image only when the last
 * link to that ID goes, and saveImage writes the downloaded thumbnails that removal deletes.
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

public class NewsDBAdapter {

	private AgendaDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Pixel size of the 70 dp list thumbnail; the constructor sets it.
	 */
	int x_Width;
	int x_Height;
	
	public NewsDBAdapter(Context _context)
	{
		
		dbHelper = new AgendaDBOpenHelper(_context,AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		float xDpi = dm.density;
		float yDpi = dm.density;
		// With density 3.0 this gives (int) 210.5 = 210 pixels per side.
		x_Width = (int)(70*xDpi + 0.5f);
		x_Height = (int)(70*yDpi + 0.5f);
		
	}
	
	public void close()
	{
		// db is assigned only in open(), so open() must have run before close().
		if(db.isOpen())
			db.close();
	}
	
	public void open() throws SQLiteException
	{
		try
		{
			db = dbHelper.getWritableDatabase();
		}
		catch(SQLiteException ex)
		{
			// If the writable database cannot be obtained, a read-only handle is used, and the
			// insert, update and delete methods then cannot write.
			db = dbHelper.getReadableDatabase();
		}
	}
	

	
	/**
	 * The subquery selects the news IDs linked to session sid and item did, with the newest
	 * UPDATED_TIME first. The caller closes the returned cursor, and db must already be open.
	 */
	public Cursor getAllNews(int sid,int did)
	{
		return db.query("NEWS_DETAIL_TABLE", new String[] { "ID","TITLE","DESCRIPTION", "IMAGE_URL","DETAIL_IMAGE_URL","DATE","UPDATED_TIME","NEW_ITEM"}, "ID IN (SELECT ID FROM NEWS_TABLE WHERE SESSION_ID=" + sid + " AND ITEM_ID = " + did + ")", null, null, null, "UPDATED_TIME DESC");

	}
	
	public NewsModel getNewsDetail(int _id)
	{
		// Opens and closes db itself. Calling it between a caller's own open() and close()
		// therefore leaves db closed for that caller's later queries.
		this.open();
		Cursor cursor = db.query("NEWS_DETAIL_TABLE", new String[] { "ID","TITLE","DESCRIPTION", "IMAGE_URL","DETAIL_IMAGE_URL" ,"DATE","UPDATED_TIME","NEW_ITEM"}, "ID=" + _id, null, null, null, null);
		NewsModel cn = null;
		try {
			if (cursor.moveToFirst()) {
				// Each row overwrites cn, so the last matching row wins. If no row has this ID,
				// null is returned.
				do {
					cn = new NewsModel(cursor.getInt(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("TITLE")),cursor.getString(cursor.getColumnIndex("DESCRIPTION")),cursor.getString(cursor.getColumnIndex("IMAGE_URL")),cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE_URL")),cursor.getInt(cursor.getColumnIndex("DATE")),cursor.getInt(cursor.getColumnIndex("UPDATED_TIME")),cursor.getInt(cursor.getColumnIndex("NEW_ITEM")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		this.close();
		return cn;

	}
	
	public long insertNews(NewsModel ss) {
		ContentValues newProgramValues = new ContentValues();
		newProgramValues.put("ID", ss.agNewsID);
		newProgramValues.put("SESSION_ID", ss.agSessionID);
		newProgramValues.put("ITEM_ID",ss.agItemID);
		// Returns the new row id, or -1 when SQLite rejects the insert.
		long rowAffected = db.insert("NEWS_TABLE", null, newProgramValues);
		return rowAffected;

	}
	
	public long insertNewsDetail(NewsModel ss) {
		ContentValues newProgramDetailValues = new ContentValues();
		newProgramDetailValues.put("ID", ss.agNewsID);
		newProgramDetailValues.put("TITLE", ss.agNewsTitle);
		newProgramDetailValues.put("DESCRIPTION", ss.agNewsDesciption);
		newProgramDetailValues.put("IMAGE_URL",ss.agNewsListImageUrl);
		newProgramDetailValues.put("DETAIL_IMAGE_URL", ss.agNewsDetailImageUrl);
		newProgramDetailValues.put("DATE",ss.agNewsDate);
		newProgramDetailValues.put("UPDATED_TIME", ss.agNewsUpdatedDate);
		newProgramDetailValues.put("NEW_ITEM",ss.agNewItem);
		long rowAffected = db.insert("NEWS_DETAIL_TABLE", null, newProgramDetailValues);
		return rowAffected;

	}

	public boolean updateNews(NewsModel ss) {
		 boolean didUpdate = false;
	            ContentValues newValue = new ContentValues();
	            newValue.put("ID", ss.agNewsID);
				newValue.put("SESSION_ID", ss.agSessionID);
				newValue.put("ITEM_ID",ss.agItemID);
	        try {
				
	            // The WHERE clause matches the same three values being set. The result is true
	            // only when that exact ID, session and item link already exists, so it serves as
	            // an existence check. Exceptions are swallowed and return false.
	            int a = db.update("NEWS_TABLE", newValue,"ID="+ss.agNewsID+" AND SESSION_ID="+ss.agSessionID+" AND ITEM_ID="+ss.agItemID, null);
	            if (a > 0) {
	                didUpdate = true;
	            }

	        } catch (Exception e) {
	        	
	        }
	        return didUpdate;

	}
	
	public boolean updateNewsDetail(int _rowIndex,NewsModel ss) {
		 boolean didUpdate = false;
	            ContentValues newValue = new ContentValues();
	            newValue.put("TITLE", ss.agNewsTitle);
				newValue.put("DESCRIPTION", ss.agNewsDesciption);
				newValue.put("IMAGE_URL", ss.agNewsListImageUrl);
				newValue.put("DETAIL_IMAGE_URL", ss.agNewsDetailImageUrl);
				newValue.put("DATE", ss.agNewsDate);
				newValue.put("UPDATED_TIME",ss.agNewsUpdatedDate);
				newValue.put("NEW_ITEM", ss.agNewItem);
	        try {
				
	            // Rows are matched by _rowIndex, not by ss.agNewsID, so the caller must pass the
	            // ID of the row being updated.
	            int a = db.update("NEWS_DETAIL_TABLE", newValue, "ID="+_rowIndex, null);
	            if (a > 0) {
	                didUpdate = true;
	            }

	        } catch (Exception e) {
	        	
	        }
	        return didUpdate;

	}
	
	public boolean changeNewStatus(int _id)
	{
		boolean didUpdate = false;
		ContentValues newValue = new ContentValues();
		// Clears the new-item flag of one news row; the return value is true only if a row with
		// that ID exists.
		newValue.put("NEW_ITEM",0);
		
	        try {
	            int a = db.update("NEWS_DETAIL_TABLE",newValue, "ID="+_id, null  );
	            if (a > 0) {
	                didUpdate = true;
	            }

	        } catch (Exception e) {
	        	
	        }
	       return didUpdate;
	}
	
	 public void removeANews(int _sesID,int _nID) {
		 // Counts links to this news ID across all sessions. A count of one means only the link
		 // being removed is left, so the detail row and cached list image go too. With news 7
		 // linked to sessions 1 and 2, removing it from session 1 keeps the detail.
		 Cursor cur1 = db.query("NEWS_TABLE", new String[] { "ID" }, "ID = " + _nID, null, null, null, null);
    
             if(cur1.getCount() == 1)
             {
            	 db.delete("NEWS_DETAIL_TABLE", "ID=" + _nID, null);
                 
            	 String path = Environment.getExternalStorageDirectory().toString();
 				 File filename = new File(path +"/Agenda/news/"+_nID+"list_image.png");
 				 if(filename.exists())
           	       filename.delete(); 
            	 
             }
		 
            
             // The link row is deleted whether or not the detail was kept.
             db.delete("NEWS_TABLE", "ID=" + _nID + " AND SESSION_ID=" + _sesID, null);
	       
	        }
	 
	 public void removeNews(int sesID) {
	        Cursor cur = null;
	        try{
	        	cur=  db.query("NEWS_TABLE", new String[] { "ID" }, "SESSION_ID = " + sesID, null, null, null, null);
	        
	            if(cur.moveToFirst())
	            {
	                do{
	                	
						// The count includes the current session's link, because the links are
						// deleted only after the loop.
						Cursor cur1 = db.query("NEWS_TABLE", new String[] { "ID" }, "ID = " + cur.getInt(0), null, null, null, null);
						int linkCount = cur1.getCount();
						cur1.close();
						
					    if(linkCount==1)
					    {
					    	db.delete("NEWS_DETAIL_TABLE", "ID=" + cur.getInt(0), null);
					       
					    	String path = Environment.getExternalStorageDirectory().toString();
							File filename = new File(path +"/Agenda/news/"+cur.getInt(0)+"list_image.png");
							if(filename.exists())
				           	       filename.delete(); 
					    	
				    	 
					     }

	                }while(cur.moveToNext());
	            }
	        
	                // Runs after the loop, so the link counts above reflect the table before any
	                // of this session's links are removed.
	                db.delete("NEWS_TABLE", "SESSION_ID=" + sesID, null);
	        }catch(NullPointerException ex){
	 
	        }
	        finally
			{
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}

	    }
	 public long getRecentUpdatedDateNews(int _rowIndex,int _dashID) {
	        Cursor cursor = null;
	        long id = 0;
	        try {
	            // Takes the newest UPDATED_TIME among the news linked to this session and
	            // dashboard item.
	            cursor = db.query("NEWS_DETAIL_TABLE", new String[] { "MAX(UPDATED_TIME)" }, "ID IN (SELECT ID FROM NEWS_TABLE WHERE SESSION_ID=" + _rowIndex + " AND ITEM_ID = " + _dashID + ")", null, null, null, null);

	            if (cursor.moveToFirst()) {
	                do {
	                    id = cursor.getLong(0);
	                    // Negative values are clamped to 0, and 0 is also returned when the cursor
	                    // has no row.
	                    if (id < 0) {
	                        id = 0;
	                    }
	                } while (cursor.moveToNext());
	            }
	        } catch (NullPointerException ex) {
	        	
	        }
	        finally
			{
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

	        return id;

	    }
	 
	public void setLastDeletedTimeNews(long _deleted, int _ses_id, int _dashId) {
        ContentValues newValue = new ContentValues();
        newValue.put("LAST_DELETED_TIME", _deleted);
        // Stores the caller's timestamp for this session and dashboard row without reading it
        // back.
        db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null);

    }
    
	public void setLastUpdatedTimeNews(int _ses_id, int _dashId) {
        ContentValues newValue = new ContentValues();
        // Stores the newest detail timestamp computed by getRecentUpdatedDateNews, so db must be
        // open for both the query and the update.
        newValue.put("LAST_UPDATED_TIME", getRecentUpdatedDateNews(_ses_id, _dashId));
        db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null);

    }
    
	public long getLastDeletedTimeNews(int sesID, int dashId) {
        Cursor cursor = null;
        long id = 0;
        try {
            cursor = db.query("DASHBOARD_TABLE", new String[]{"LAST_DELETED_TIME"}, "SESSION_ID=" + sesID + " AND ID = " + dashId, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // If no dashboard row matches, id stays 0; a negative stored value also comes
                    // back as 0.
                    id = cursor.getLong(0);
                    if (id < 0) {
                        id = 0;
                    }
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException ex) {
            GlobalHandler.displayErrorTrace(ex);
        }finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

        return id;

    }
    
	public int getDeletedItemCount(int sesID, int dashId) {
        int id = 0;
        // Opens and closes db itself, like getNewsDetail, so it must not run inside another
        // open/close span.
        open();
        Cursor cursor = null;
         try { 
	        cursor = db.query("DASHBOARD_TABLE", new String[]{"DELETED_COUNT"}, "SESSION_ID=" + sesID + " AND ID = " + dashId, null, null, null, null);

	        if (cursor.moveToFirst()) {
	            do {
	                id = cursor.getInt(0);
	                if (id < 0) {
	                    id = 0;
	                }
	            } while (cursor.moveToNext());
	        }
         }catch(NullPointerException ex)
         {
        	 GlobalHandler.displayErrorTrace(ex);
         }
         finally
         {
	        if (cursor != null && !cursor.isClosed()) {
	 			cursor.close();
	 		}
         }
	        close();
	        return id;


    }
    
	public int getNewItemCount(int sesID, int dashId) {
       int id = 0;
       // Same self-contained open/close pattern as getDeletedItemCount, reading NEW_COUNT instead.
       open();
       Cursor cursor = null;
        try { 
	        cursor = db.query("DASHBOARD_TABLE", new String[]{"NEW_COUNT"}, "SESSION_ID=" + sesID + " AND ID = " + dashId, null, null, null, null);

	        if (cursor.moveToFirst()) {
	            do {
	                id = cursor.getInt(0);
	                if (id < 0) {
	                    id = 0;
	                }
	            } while (cursor.moveToNext());
	        }
        }catch(NullPointerException ex)
        {
        	GlobalHandler.displayErrorTrace(ex); 
        }
        finally
        {
	        if (cursor != null && !cursor.isClosed()) {
	 			cursor.close();
	 		}
        }
	        close();
	        return id;


   }
	

   /**
    * Spaces are escaped as %20 before parsing; a malformed URL is rethrown as
    * MalformedURLException.
    */
   public void saveImage(String urld,long imageID,String type) throws IOException
   {
	   URL myFileUrl =null;
	   try
		 {
			 String newUrl = urld.replaceAll(" ", "%20");
			 myFileUrl = new URL(newUrl);
			 myFileUrl = new URL(newUrl);
		 }
		 catch (MalformedURLException e) {
			 throw e;
		
		 }
          // Opens the connection and decodes the response body straight into a Bitmap.
          HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
          conn.setDoInput(true);
          conn.connect();
          InputStream is = conn.getInputStream();
          
          Bitmap BmImg = BitmapFactory.decodeStream(is);
          Bitmap scaledImageB;
		  // If decoding yields null, nothing is written and no exception is raised.
		  if(BmImg!=null)
		  {
		  
		  if(type.equalsIgnoreCase("list")){
			  
			 scaledImageB = Bitmap.createScaledBitmap(BmImg, x_Width, x_Height, true);
			  }
			  else{
				  
				scaledImageB = BmImg; 
			  }
		  
		   String path = Environment.getExternalStorageDirectory().toString();
	 	  
	 	   new File(path +"/Agenda/news").mkdir();

	 	   // imageID 12 with type "list" produces 12list_image.png, the file that removeANews and
	 	   // removeNews delete.
	 	   File filename = new File(path +"/Agenda/news/"+imageID+type+"_image.png");
	 	  FileOutputStream out = new FileOutputStream(filename);
              
	 	  scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
              
              out.flush();
              out.close();
		  
		  }
   }
   
   /**
    * Despite the name, always writes 0. It returns true only if a dashboard row for this session
    * and ID exists, and exceptions give false.
    */
   public boolean setNewItemCount(int _ses_id, int _dashId) {
       boolean didUpdate = false;
       try {
           ContentValues newValue = new ContentValues();
           newValue.put("NEW_COUNT", 0);
           int a = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null);
           if (a > 0) {
               didUpdate = true;
           }

       } catch (Exception e) {
       }
       return didUpdate;


   }
   
   
   /**
    * Resets DELETED_COUNT to 0 in the same way setNewItemCount resets NEW_COUNT.
    */
   public boolean setDeletedItemCount(int _ses_id, int _dashId) {
       boolean didUpdate = false;
       try {
           ContentValues newValue = new ContentValues();
           newValue.put("DELETED_COUNT", 0);
           int a = db.update("DASHBOARD_TABLE", newValue, "SESSION_ID=" + _ses_id + " AND ID = " + _dashId, null);
           if (a > 0) {
               didUpdate = true;
           }

       } catch (Exception e) {
       }
       return didUpdate;


   }
}
