/*
 * Stores event sessions in one SQLite table and caches their list and background images as scaled
 * PNG files on external storage. A SessionModel is written through insertSession or updateSession.
 * It is read back either through cursor queries that filter on start and end times in Unix
 * seconds, or through detail methods that fill a SessionModel. One database handle is shared by
 * all methods: some call open() and close() themselves, while others only use the handle and
 * expect the caller to have opened it. Removing a session also clears its rows from the program,
 * content, material, media, news, participant and dashboard adapters and deletes its cached image
 * files, with the session ID as the shared key.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.SessionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SessionDBAdapter {
	// Session Table
	private static final String KEY_SESSION_ID="ID";
	private static final String KEY_SESSION_LIST_INDICATOR="SESSION_VISIBILITY";
	private static final String KEY_SESSION_LIST_IMAGE="IMAGE_URL";
	private static final String KEY_SESSION_BG_IMAGE="BG_IMAGE";
	private static final String KEY_SESSION_START_DATE="START_DATE";
	private static final String KEY_SESSION_END_DATE="END_DATE";
	private static final String KEY_SESSION_LIST_TITILE="TITLE";
	/**
	 * The LIST_ start and end dates are kept apart from START_DATE and END_DATE:
	 * removeExpiredSession purges by LIST_END_DATE, while getSessions sorts sessions into ongoing,
	 * upcoming and ended by START_DATE and END_DATE.
	 */
	private static final String KEY_SESSION_LIST_START_DATE="LIST_START_DATE";
	private static final String KEY_SESSION_LIST_END_DATE="LIST_END_DATE";
	private static final String KEY_SESSION_UPDATED_TIME="UPDATED_TIME";
	private static final String KEY_SESSION_LOCATION="LOCATION";
	private static final String KEY_SESSION_TIMEZONE="TIME_ZONE";
	private static final String KEY_SESSION_TIMEZONE_OFFSET="TIME_ZONE_OFFSET";
	/**
	 * SESSION_LOGIN and SESSION_NOTIFICATION hold 0 or 1; insertSession always starts them at 0,
	 * and only setSessionLogin, setSessionNotification and removeSessionNotification change them
	 * afterwards.
	 */
	private static final String KEY_SESSION_LOGIN="SESSION_LOGIN"; 
	private static final String KEY_SESSION_NOTIFICATION="SESSION_NOTIFICATION";
	private static final String KEY_SESSION_LINKEDIN_STATUS="LINKEDIN_STATUS";
	private static final String KEY_SESSION_NOT_IN_LIST="NOT_IN_THE_LIST";
	private static final String KEY_SESSION_VERIFICATION_EMAIL_ID="LINKEDIN_VERIFICATION_EMAIL";
	private static final String KEY_SESSION_DESCRIPTION="DESCRIPTION";
	private static final String KEY_SESSION_SUBHEADING="SUBHEADING";
	private static final String KEY_SESSION_CONTACT_DETAILS="CONTACTDETAILS";
	private static final String KEY_SESSION_DATE_TIME="SHOWDATE";
	private static final String KEY_SESSION_STATUS="EVENTSTATUS";
	
	private static final String KEY_SESSION_ISLOGGED = "IS_LOGGED";
	private static final String KEY_SESSION_ISLOCKED = "IS_LOCKED";
	private static final String KEY_SESSION_PASSWORD = "PASSWORD_UNIQUE";
	/**
	 * Names the same IS_LOCKED column as KEY_SESSION_ISLOCKED; getSessionDetails reads the lock
	 * flag through this constant, while the writers use KEY_SESSION_ISLOCKED.
	 */
	private static final String KEY_SESSION_ISLOCK = "IS_LOCKED";
	/**
	 * Holds the ID of the user a session is tied to; updateSessionLock treats the value 0 as no
	 * user when it locks other sessions.
	 */
	private static final String KEY_SESSION_LOGGED_USER_ID = "USER_SESSION_ID";
	
	
	private final static String SESSION_TABLE = "SESSIONS_TABLE";

    // DB Helper
	private SQLiteDatabase db; 
	/**
	 * Supplies the database handle; db stays null until open() first runs, and the methods that
	 * call close() leave it closed for whatever runs next.
	 */
	private AgendaDBOpenHelper dbHelper;
	Context mContext;

	/**
	 * Target pixel size of the cached images: 70 density-independent pixels scaled by screen
	 * density, set once in the constructor and used by both download methods.
	 */
	int x_Width;
	 int x_Height;
	
	  /** Constructor */
	public SessionDBAdapter(Context _context) { 
		this.dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
		mContext=_context;
		DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		
		 float xMultiplier = mDisplayMetrics.density;
		 float yMultiplier = mDisplayMetrics.density;
		 		        // Adding 0.5 before the int cast rounds to the nearest pixel: at density
		 		        // 1.5, 70*1.5+0.5 = 105.5 gives 105; at density 0.75, 52.5+0.5 = 53.0
		 		        // gives 53.
		 		        x_Width =  (int)(70 * xMultiplier + 0.5f);
		 		        x_Height =  (int)(70 * yMultiplier + 0.5f);
   }

    // Database Methods
	 /** Close database */
    public void close() {
    // Any later query needs open() again, including after the self-opening methods below have
    // returned.
    db.close();
    }
     /** Open database for limited operations. */
    public void open() throws SQLiteException {
    // If a writable database can't be obtained, falls back to getReadableDatabase so that queries
    // can still run.
    try {
    db = dbHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
    db = dbHelper.getReadableDatabase();
    }
    }
    
    /** Get all sessions*/
    public Cursor getAllSessions() { 
    	// Returns every session, newest START_DATE first, with the 14 columns listed in the
    	// trailing comments; open() must have been called, and the caller must close the cursor.
    	Cursor allSessions= db.query(SESSION_TABLE, new String[] {
	 	KEY_SESSION_ISLOGGED,  		//	0
    	KEY_SESSION_ISLOCKED, 		//  1
    	KEY_SESSION_ID, 			//  2
    	KEY_SESSION_LIST_INDICATOR, //  3
    	KEY_SESSION_LIST_IMAGE, 	//  4
    	KEY_SESSION_START_DATE, 	//  5
    	KEY_SESSION_END_DATE, 		//  6
    	KEY_SESSION_LIST_TITILE, 	//  7
    	KEY_SESSION_LOCATION, 		//  8
    	KEY_SESSION_TIMEZONE_OFFSET,//  9
    	KEY_SESSION_TIMEZONE, 		// 10
    	KEY_SESSION_LOGIN,		 	// 11
    	KEY_SESSION_NOTIFICATION,	// 12
    	KEY_SESSION_PASSWORD		// 13
    	}, null, null, null, null, KEY_SESSION_START_DATE+ " DESC");   	
    	return allSessions;
    }
    
    /** Get sessions based on the status*/
    public Cursor getSessions(String eventsStatus) {
    	// Despite its name, this string is passed as the selection (WHERE) argument of query; a
    	// status other than the three below leaves it null, so every row is returned. eventsStatus
    	// must not be null, since equalsIgnoreCase is called on it.
    	String having=null;
		// Current time in Unix seconds, the unit the START_DATE and END_DATE comparisons assume.
		long unixTime = System.currentTimeMillis()/1000L;
		
		// To find the ongoing events from session table
    	if(eventsStatus.equalsIgnoreCase("ongoing")){
    		// The comparisons are strict: with now = 1000, a session from 900 to 1100 is ongoing,
    		// but one starting exactly at 1000 is neither ongoing nor upcoming.
    		having=KEY_SESSION_START_DATE+" < "+unixTime+" AND "+KEY_SESSION_END_DATE+" > "+unixTime;
    	}
    	
		// To find the upcoming events from session table
    	else if(eventsStatus.equalsIgnoreCase("upcoming")) {
    		having=KEY_SESSION_START_DATE+" > "+unixTime;
    	}
    	
		// To find the ended events from session table
    	else if(eventsStatus.equalsIgnoreCase("ended")) {
    		// A session whose END_DATE equals now exactly matches none of the three filters.
    		having=KEY_SESSION_END_DATE+" < "+unixTime;
    	}
    	
    	// Querying the table based on input parmeters
    	Cursor allSessions= db.query(SESSION_TABLE, new String[] {   
        KEY_SESSION_ID, 					//  0	
    	KEY_SESSION_LINKEDIN_STATUS, 		//  1
    	KEY_SESSION_LIST_INDICATOR, 		//  2
    	KEY_SESSION_LIST_IMAGE, 			//  3
    	KEY_SESSION_START_DATE, 			//  4
    	KEY_SESSION_END_DATE, 				//  5
  		KEY_SESSION_LIST_TITILE, 			//  6
    	KEY_SESSION_BG_IMAGE,				//  7
    	KEY_SESSION_DESCRIPTION, 			//  8
    	
    	KEY_SESSION_SUBHEADING, 			//  9
    	KEY_SESSION_CONTACT_DETAILS, 		// 10
    	KEY_SESSION_DATE_TIME, 				// 11
    	KEY_SESSION_ISLOGGED,				// 12
    	KEY_SESSION_ISLOCKED,				// 13
    	KEY_SESSION_STATUS, 				// 14
    	KEY_SESSION_LOCATION, 				// 15   	
    	
    	KEY_SESSION_TIMEZONE_OFFSET, 		// 16
    	KEY_SESSION_TIMEZONE, 				// 17
    	KEY_SESSION_LOGIN, 				// 18
    	KEY_SESSION_LIST_START_DATE, 		// 19
    	KEY_SESSION_LIST_END_DATE, 		// 20
    	KEY_SESSION_NOTIFICATION,			// 21
    	KEY_SESSION_PASSWORD,               //22
    	KEY_SESSION_LOGGED_USER_ID         //23
    	
    	}, having, null, null,null,KEY_SESSION_START_DATE+" DESC");
    	
    	// The cursor stays open for the caller to read and close; the column order is the one
    	// numbered above.
    	return allSessions;
    }
   
    
    /** Get session details along with bg image
     * based on session id*/
 public SessionModel getSessionDetail(int ses_id) {
	 
	 // Opens the handle itself and closes it before returning, so a caller that had opened the
	 // adapter finds db closed afterwards.
	 open();
	 Cursor c=db.query(SESSION_TABLE, new String[] { 
	KEY_SESSION_ID, 
	KEY_SESSION_START_DATE,
	KEY_SESSION_BG_IMAGE,
	KEY_SESSION_LIST_TITILE,
	KEY_SESSION_LOCATION,
	KEY_SESSION_TIMEZONE
	}, KEY_SESSION_ID + " = " + ses_id,
	null, null, null, null);
	 
	Cursor cursor = c;
	SessionModel cn=new SessionModel();
	try {  
	// Each matching row overwrites the same model, so if IDs repeat, the last row wins; with no
	// match, the model keeps its defaults.
	if (cursor.moveToFirst()) { 
	do {
	cn.setAgSessionStartDate(cursor.getLong(cursor.getColumnIndex(KEY_SESSION_START_DATE)));
	cn.setAgSessionListTitle(cursor.getString(cursor.getColumnIndex(KEY_SESSION_LIST_TITILE)));
	cn.setAgSessionLocationName(cursor.getString(cursor.getColumnIndex(KEY_SESSION_LOCATION)));
	cn.setAgSessionTimeZone(cursor.getString(cursor.getColumnIndex(KEY_SESSION_TIMEZONE)));
	cn.agSessionBgImage=cursor.getString(cursor.getColumnIndex(KEY_SESSION_BG_IMAGE));
	} while (cursor.moveToNext()); }
	} catch (Exception e) {
		// A read error is only printed; the model is returned with whatever fields were set before
		// the failure.
		e.printStackTrace();
	}
	finally{
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	close();
	return cn; 
	}

	/**
	 * Writes the SessionModel fields as a new row and returns the new row ID, or -1 if the insert
	 * fails; the caller must have opened the database.
	 */
	public long insertSession(SessionModel ss) {
		// Create row's content
		ContentValues newSessionValues = new ContentValues();
		// Assign values for each row  
		newSessionValues.put(KEY_SESSION_ID, ss.agSessionId);	
		newSessionValues.put(KEY_SESSION_LIST_INDICATOR, ss.agSessionListIndicator);
		newSessionValues.put(KEY_SESSION_LIST_IMAGE, ss.agSessionListImage);
		newSessionValues.put(KEY_SESSION_BG_IMAGE, ss.agSessionBgImage);
		newSessionValues.put(KEY_SESSION_START_DATE, ss.agSessionStartDate);
		newSessionValues.put(KEY_SESSION_END_DATE, ss.agSessionEndDate);
		newSessionValues.put(KEY_SESSION_LIST_TITILE, ss.agSessionListTitle);
		newSessionValues.put(KEY_SESSION_LIST_START_DATE, ss.agSessionListStartDate);
		newSessionValues.put(KEY_SESSION_LIST_END_DATE, ss.agSessionListEndDate);
		newSessionValues.put(KEY_SESSION_UPDATED_TIME, ss.agSessionUpdatedDate);
		newSessionValues.put(KEY_SESSION_LOCATION, ss.agSessionLocationName);
		newSessionValues.put(KEY_SESSION_TIMEZONE, ss.agSessionTimeZone);
		newSessionValues.put(KEY_SESSION_TIMEZONE_OFFSET, ss.agSessionTimeZoneOffset);
		// Login and notification flags always start at 0 here whatever the model holds, and
		// updateSession never overwrites them.
		newSessionValues.put(KEY_SESSION_LOGIN, 0);
		newSessionValues.put(KEY_SESSION_NOTIFICATION, 0);
		newSessionValues.put(KEY_SESSION_LINKEDIN_STATUS, ss.agSessionLinkedinStatus);
		newSessionValues.put(KEY_SESSION_NOT_IN_LIST, ss.agSessionNotintheList);
		newSessionValues.put(KEY_SESSION_VERIFICATION_EMAIL_ID, ss.agSessionVerificationEmailIds);
		newSessionValues.put(KEY_SESSION_DESCRIPTION, ss.agSessionDescription);
		newSessionValues.put(KEY_SESSION_SUBHEADING, ss.agSessionSubheading);
		newSessionValues.put(KEY_SESSION_CONTACT_DETAILS, ss.agSessionContactDetails);
		newSessionValues.put(KEY_SESSION_DATE_TIME, ss.agSessionShowDate);
		newSessionValues.put(KEY_SESSION_STATUS, ss.agSessionStatus);
		newSessionValues.put(KEY_SESSION_ISLOGGED, ss.isLoggin);
		newSessionValues.put(KEY_SESSION_ISLOCKED, ss.isLocked);
		newSessionValues.put(KEY_SESSION_PASSWORD, ss.agIsPasswordUnique);
		

		// Insert the row into your table
		return db.insert(SESSION_TABLE, null, newSessionValues);
	}

	
	// Remove a row by rowIndex
	/** To remove all details of session based on session id*/
	public void removeSession(int _rowIndex) {
		// Removes a session and everything keyed by its ID. Each dependent adapter is opened, its
		// rows for this session are deleted, and it is closed. Only after that is the session row
		// itself deleted through db, which the caller must already have opened.
		ProgramDBAdapter pgAdapter=new ProgramDBAdapter(mContext);
		pgAdapter.open();
		ContentDBAdapter conAdapter=new ContentDBAdapter(mContext);
		conAdapter.open();
		MaterialDBAdapter matAdapter=new MaterialDBAdapter(mContext);
		matAdapter.open();
		MediaDBAdapter medAdapter=new MediaDBAdapter(mContext);
		medAdapter.open();
		NewsDBAdapter newAdapter=new NewsDBAdapter(mContext);
		newAdapter.open();
		ParticipantDBAdapter parAdapter=new ParticipantDBAdapter(mContext);
		parAdapter.open();
		DashboardDBAdapter dasAdapter=new DashboardDBAdapter(mContext);
		dasAdapter.open();
		
	    String path = Environment.getExternalStorageDirectory().toString(); 
	    // Cached files are named with the session ID as a prefix; for example, ID 12 gives
	    // .../Agenda/sessionlist/12list_image.png. list_image and list_bg_image are the names the
	    // download methods write; logo and header_image are cleared as well.
	    File filename=new File(path+"/Agenda/sessionlist/"+_rowIndex+"list_image.png");
		if(filename.exists()){
	    	filename.delete();
	    }
	    File filenameBg=new File(path+"/Agenda/sessionlist/"+_rowIndex+"list_bg_image.png");
	    if(filenameBg.exists()){
	    	filenameBg.delete();
	    }
	    File filename1=new File(path+"/Agenda/sessionlist/"+_rowIndex+"logo.png");
	    if(filename1.exists()){
	    	filename1.delete();
	    }
	    File filename2=new File(path+"/Agenda/sessionlist/"+_rowIndex+"header_image.png");
	    if(filename2.exists()){
	    	filename2.delete();
	    }
	    
		pgAdapter.removeProgram(_rowIndex);
		conAdapter.removeContent(_rowIndex);
		matAdapter.removeMaterial(_rowIndex);
		medAdapter.removeMedia(_rowIndex);
		newAdapter.removeNews(_rowIndex);
		parAdapter.removeParticipant(_rowIndex);
		dasAdapter.removeDashItems(_rowIndex);
		
		pgAdapter.close();
		conAdapter.close();
		matAdapter.close();
		medAdapter.close();
		newAdapter.close();
		parAdapter.close();
		dasAdapter.close();
		
		db.delete(SESSION_TABLE, KEY_SESSION_ID + "=" + _rowIndex, null);
	}
	
	// Remove a expired row
	/** To remove all expired session  and correspondent content */
	public void removeExpiredSession() {
		// Opens and closes db itself. Deletes every session whose LIST_END_DATE is before now,
		// along with its dependent rows and cached files, and finally removes the session rows in
		// one statement under the same condition.
		open();
		Cursor cursor=null;
		try{
		ProgramDBAdapter pgAdapter=new ProgramDBAdapter(mContext);
		ContentDBAdapter conAdapter=new ContentDBAdapter(mContext);
		MaterialDBAdapter matAdapter=new MaterialDBAdapter(mContext);
		MediaDBAdapter medAdapter=new MediaDBAdapter(mContext);
		NewsDBAdapter newAdapter=new NewsDBAdapter(mContext);
		ParticipantDBAdapter parAdapter=new ParticipantDBAdapter(mContext);
		DashboardDBAdapter dasAdapter=new DashboardDBAdapter(mContext);
		
		long unixTime = System.currentTimeMillis()/1000L;
		GlobalHandler.displayLog("Inside the expired session removal function", String.valueOf(unixTime));
		// Only IDs are fetched, so column 0 in the getInt(0) calls below is KEY_SESSION_ID.
		cursor = db.query(SESSION_TABLE, new String[]{KEY_SESSION_ID},KEY_SESSION_LIST_END_DATE + " < " + unixTime, null,
                null, null, null);
		if (cursor.moveToFirst()) {
			do{
				GlobalHandler.displayLog("These sessions have to be removed", String.valueOf(cursor.getInt(0)));
				  String path = Environment.getExternalStorageDirectory().toString(); 
				    File filename=new File(path+"/Agenda/sessionlist/"+cursor.getInt(0)+"list_image.png");
					if(filename.exists()){
				    	filename.delete();
				    }
				    File filename1=new File(path+"/Agenda/sessionlist/"+cursor.getInt(0)+"logo.png");
				    if(filename1.exists()){
				    	filename1.delete();
				    }
				    File filename2=new File(path+"/Agenda/sessionlist/"+cursor.getInt(0)+"header_image.png");
				    if(filename2.exists()){
				    	filename2.delete();
				    }
					pgAdapter.removeProgram(cursor.getInt(0));
					conAdapter.removeContent(cursor.getInt(0));
					matAdapter.removeMaterial(cursor.getInt(0));
					medAdapter.removeMedia(cursor.getInt(0));
					newAdapter.removeNews(cursor.getInt(0));
					parAdapter.removeParticipant(cursor.getInt(0));
					dasAdapter.removeDashItems(cursor.getInt(0));
			}while(cursor.moveToNext());
		}
		// Reuses the same unixTime cutoff as the query, so the rows deleted here match those whose
		// dependents were cleared in the loop.
		db.delete(SESSION_TABLE, KEY_SESSION_LIST_END_DATE + " < " + unixTime, null);
		}
		catch (NullPointerException nullex) {
			
		}
		finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		close();
	}
	
	// Updated Date of Session
	/** Find Most updated date of all sessions available in Session table*/
	public long getRecentUpdatedDate() {
		Cursor cursor = null;
		long id=0;
		try{
		// The MAX aggregate yields a single row, so the loop body runs once.
		cursor = db.query(SESSION_TABLE, new String[]{"MAX(UPDATED_TIME)"},null, null,
                null, null, null);
		if (cursor.moveToFirst()) {
			do{
				id=cursor.getLong(0);
				// Negative values are clamped, so -5 becomes 0; 0 is also returned when a
				// NullPointerException is thrown before a value is read.
				id=(id >= 0 ? id:0);
			}while(cursor.moveToNext());
		}
		}
		catch (NullPointerException nullex) {
			
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return id;
	}	
	
	// Update a row by rowIndex
	/** To update a session based on session id */
	public boolean updateSession(long _rowIndex, SessionModel ss) {
		// Rewrites the editable columns of the row with this ID; ID, SESSION_LOGIN,
		// SESSION_NOTIFICATION, NOT_IN_THE_LIST and LINKEDIN_VERIFICATION_EMAIL keep their stored
		// values. Returns true only when at least one row matched; an update that throws is logged
		// and gives false.
		boolean valu= false;
		// Create row's content
		ContentValues newValue = new ContentValues();
		// Assign values for each row  
		newValue.put(KEY_SESSION_LIST_INDICATOR, ss.agSessionListIndicator);
		newValue.put(KEY_SESSION_LIST_IMAGE, ss.agSessionListImage);
		newValue.put(KEY_SESSION_BG_IMAGE, ss.agSessionBgImage);
		newValue.put(KEY_SESSION_START_DATE, ss.agSessionStartDate);
		newValue.put(KEY_SESSION_END_DATE, ss.agSessionEndDate);
		newValue.put(KEY_SESSION_LIST_TITILE, ss.agSessionListTitle);
		newValue.put(KEY_SESSION_LIST_START_DATE, ss.agSessionListStartDate);
		newValue.put(KEY_SESSION_LIST_END_DATE, ss.agSessionListEndDate);
		newValue.put(KEY_SESSION_UPDATED_TIME, ss.agSessionUpdatedDate);
		newValue.put(KEY_SESSION_LOCATION, ss.agSessionLocationName);
		newValue.put(KEY_SESSION_TIMEZONE, ss.agSessionTimeZone);
		newValue.put(KEY_SESSION_TIMEZONE_OFFSET, ss.agSessionTimeZoneOffset);
		newValue.put(KEY_SESSION_DESCRIPTION, ss.agSessionDescription);
		newValue.put(KEY_SESSION_SUBHEADING, ss.agSessionSubheading);
		newValue.put(KEY_SESSION_CONTACT_DETAILS, ss.agSessionContactDetails);
		newValue.put(KEY_SESSION_DATE_TIME, ss.agSessionShowDate);
		newValue.put(KEY_SESSION_STATUS, ss.agSessionStatus);
		newValue.put(KEY_SESSION_LINKEDIN_STATUS, ss.agSessionLinkedinStatus);
		newValue.put(KEY_SESSION_ISLOGGED, ss.isLoggin);
		newValue.put(KEY_SESSION_ISLOCKED, ss.isLocked);
		newValue.put(KEY_SESSION_PASSWORD, ss.agIsPasswordUnique);

	
		// Update the row in your table
		try {
		int valu1 = db.update(SESSION_TABLE, newValue, KEY_SESSION_ID + "=" + _rowIndex, null);
		valu = (valu1 > 0)?true:false;
		} catch(Exception ex){
			 Log.d("EXCEPTION", ex.getMessage());
			 ex.printStackTrace();
		}
		return valu;
		}
	
	/** To update session login value  in session table based on session id*/
	 public boolean  setSessionLogin(int _rowIndex) {
			// The initial true is always replaced: it becomes false if no row has this ID or the
			// update throws.
			boolean valu = true;

			// Create row's content
			ContentValues newValue = new ContentValues();
			newValue.put(KEY_SESSION_LOGIN, 1);
			// Update the row in your table
			
			try {
			int valu1 = db.update(SESSION_TABLE, newValue, KEY_SESSION_ID + "=" + _rowIndex, null);
			valu = (valu1 > 0)?true:false;
			} catch(Exception ex){
				ex.printStackTrace();
				valu = false;
			}
			return valu;
			}
	 
	 	/** To update session notification value to 1 in session table based on session id*/
	 	public boolean  setSessionNotification(int _rowIndex) {
			boolean valu = true;

			// Create row's content
			ContentValues newValue = new ContentValues();
			// Sets the flag to 1; the result is true only when a row with this ID was updated.
			newValue.put(KEY_SESSION_NOTIFICATION, 1);
			// Update the row in your table
			try{
			int valu1 = db.update(SESSION_TABLE, newValue, KEY_SESSION_ID + "=" + _rowIndex, null);
			valu = (valu1 > 0 )?true:false;
			} catch(Exception ex){
				ex.printStackTrace();
				valu = false;
			}
			return valu;
			}
	 	
	 	/** To update session notification value to 0 in session table based on session id*/
	 	public boolean  removeSessionNotification(int _rowIndex) {
			boolean valu = false;
			// Create row's content
			ContentValues newValue = new ContentValues();
			// Resets the flag to 0, the same value insertSession starts with; false means no row
			// matched or the update threw.
			newValue.put(KEY_SESSION_NOTIFICATION, 0);
			// Update the row in your table
			try{
			int valu1 = db.update(SESSION_TABLE, newValue, KEY_SESSION_ID + "=" + _rowIndex, null);
			valu = (valu1 > 0)?true:false;
			} catch(Exception ex){
				ex.printStackTrace();
			}
			return valu;
			}
 /** To get login information of session based id from session table*/
 public boolean isLoggedIn(int id) {
	 // Opens and closes db itself; any positive SESSION_LOGIN counts as logged in, so a missing
	 // row or a read error gives false.
	 open();
	    Cursor cursor=db.query(SESSION_TABLE, new String[] {
		        KEY_SESSION_LOGIN   },KEY_SESSION_ID + " = " + id, null, null, null, null);
	    int isLogged=0;
	    try{
		   if(cursor.moveToFirst()) {
			   isLogged= cursor.getInt(cursor.getColumnIndex(KEY_SESSION_LOGIN));
		   }
	    }
	    catch(Exception e){
		   e.printStackTrace();
	    }
	    finally{
	    	if(cursor != null){
	    		cursor.close();
	    	}
	    }
	    close();
	    return isLogged>0;
	}	
 
 		/** To get the notifying status of session based on session id*/
 		public boolean isNotified(int id) {
 			// Same open, read and close pattern as isLoggedIn, applied to SESSION_NOTIFICATION; a
 			// missing row gives false.
 			open();
 		    Cursor cursor=db.query(SESSION_TABLE, new String[] {
 			        KEY_SESSION_NOTIFICATION   },KEY_SESSION_ID + " = " + id, null, null, null, null);
 		    int isLogged=0;
 		    try{
 			   if(cursor.moveToFirst()) {
 				   isLogged= cursor.getInt(cursor.getColumnIndex(KEY_SESSION_NOTIFICATION));
 			   }
 		    }
 		    catch(Exception e){
 			   e.printStackTrace();
 		    }
 		    finally{
 		    	if(cursor != null){
 		    		cursor.close();
 		    	}
 		    }
 		    close();
 		    return isLogged>0;
 		}	
 		
 	/** To get the linkedin login  status of session based on session id*/
 	public boolean getLinkedinStatus(int id) {
 			open();
 		    Cursor cursor=db.query(SESSION_TABLE, new String[] {
 			        KEY_SESSION_LINKEDIN_STATUS   },KEY_SESSION_ID + " = " + id, null, null, null, null);
 		    String isLogged=null;
 		    try{
 			   if(cursor.moveToFirst()) {
 				   isLogged= cursor.getString(cursor.getColumnIndex(KEY_SESSION_LINKEDIN_STATUS));
 			   }
 		    }
 		    catch(Exception e){
 			   e.printStackTrace();
 		    }
 		    finally{
 		    	if(cursor != null){
 		    		cursor.close();
 		    	}
 		    }
 		    close();
 		    // Only a stored value of Y, in either case, counts as true; N, any other text or a
 		    // missing row gives false.
 		    return (isLogged!=null && isLogged.equalsIgnoreCase("Y")?true:false);
 		}	
 
 	/** To save image from url to local storage*/
 	public void saveImage(String url,long _id) throws IOException {
 		try {
 			// Only spaces are escaped here: "a b.png" becomes "a%20b.png", and other characters
 			// reach URL unchanged. A malformed URL is swallowed, and nothing is saved.
 			String date=url.replaceAll(" ", "%20");
 			URL myFileUrl = new URL(date);
 			downloadImage(myFileUrl,_id);
 		} catch (MalformedURLException e) {
 		}
 	}
 
 	/** To save background image from url to local storage*/
 	public void saveBGImage(String url,long _id) throws IOException {
 		try {		
 			// Uri.encode percent-encodes everything except letters, digits and the listed
 			// characters; because % and / are in the list, existing escapes and path separators
 			// survive, while spaces become %20.
 			String encodedURL = Uri.encode (url, "@#&=*+-_.,:!?()/~'%");
 			URL myFileUrl = new URL(encodedURL);
 			downloadBGImage(myFileUrl,_id);
 		} catch (MalformedURLException e) {
 		}
 	}
 
 	/** To download the background image based on the url */
	public void downloadBGImage(URL myFileUrl,long _id) throws IOException{ 
	    HttpURLConnection conn=null;
	    InputStream is;
	    String path;
	    File filename;
	    FileOutputStream out;
	    try {
	        	conn= (HttpURLConnection)myFileUrl.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            is = conn.getInputStream();
	            Bitmap myBitmap;
	            Bitmap scaledImageB;
	    	    // decodeStream returns null for data it can't decode, and the scaling call then
	    	    // throws, so the error reaches the caller before any file is written.
	    	    myBitmap=BitmapFactory.decodeStream(is);
	    	    // Scales to exactly x_Width by x_Height regardless of aspect ratio: on a density-2
	    	    // screen, a 200x100 image becomes 140x140.
	    	    scaledImageB =Bitmap.createScaledBitmap(myBitmap,x_Width,x_Height, true);
	    	    
	    	    //To save image to local drive
	    	    path = Environment.getExternalStorageDirectory().toString();
	            // mkdirs creates the cache folder when it is missing and does nothing when it
	            // already exists.
	            new File(path + "/Agenda/sessionlist").mkdirs();
	    	    filename=new File(path + "/Agenda/sessionlist/"+_id+"list_bg_image.png");
	    	    if(filename.exists()){
		    	    	filename.delete();
		    	    }
		    	  out = new FileOutputStream(filename);
		    	  // PNG is lossless, so the quality value 90 has no effect on the output.
		    	  scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
		    	  out.flush();
		    	  out.close();
	    	    myBitmap=null;
	    	    scaledImageB=null;
	    	    filename=null;
	    	    out=null;
	    	} catch (Throwable ex) {
	      throw ex;
	    } 
	    // Reached only when the download succeeds, since any failure is rethrown above.
	    GlobalHandler.displayMemoryUsage("In side list image downloading");
	}
	
	/** To download the image based on the url */
 	public void downloadImage(URL myFileUrl,long _id) throws IOException{ 
 			HttpURLConnection conn=null;
 			 InputStream is;
 		    try {
 		            conn= (HttpURLConnection)myFileUrl.openConnection();
 		            conn.setDoInput(true);
 		            conn.connect();
 		            is = conn.getInputStream();
 		            Bitmap image_bitmap;
 		            Bitmap scaledImageB;
 		    	    image_bitmap=BitmapFactory.decodeStream(is);
 		    	    // Scaled to the same fixed x_Width by x_Height as the background image.
 		    	    scaledImageB =Bitmap.createScaledBitmap(image_bitmap, x_Width,x_Height, true);
 		    	    String path = Environment.getExternalStorageDirectory().toString();
 		            new File(path + "/Agenda/sessionlist").mkdirs();
 		    	    // Unlike the background variant, the old file is not deleted first; opening
 		    	    // the FileOutputStream truncates it anyway.
 		    	    File filename=new File(path + "/Agenda/sessionlist/"+_id+"list_image.png");
 		    	    FileOutputStream out = new FileOutputStream(filename);
 		    	     scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
 		    	     out.flush();
 		    	     out.close();
 		    	     filename=null;
 		    	     out=null;
 		    	      scaledImageB=null;
 		              image_bitmap=null;	
 		    		} catch (Throwable ex) {
 		      throw ex;
 		    } 
 		    GlobalHandler.displayMemoryUsage("In side list image downloading");
 			}
	
	/** To calculate the size of the image to be saved*/
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Returns 1 when the image already fits. Otherwise it divides the shorter side by its
		// requested size and rounds: a 400x300 image asked for 70x70 gives round(300/70) =
		// round(4.29) = 4.
		int inSampleSize = 1;	
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
			inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
			inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		return inSampleSize;
	} 

 		public boolean updateUserId(int agSessionId,String userid,String userImageLocation,String userProfilePicName,boolean firstTime,String sessionUserName,String sessionUserExactName){
 			return false;
 		}
 		
 		public ArrayList<String> getAllUserId(){
 			// Collects USER_SESSION_ID from every row as strings, with null for rows that have
 			// none; expects db to be open and closes it afterwards.
 			ArrayList<String> list = new ArrayList<String>();
 			String sql = "SELECT "+KEY_SESSION_LOGGED_USER_ID +" FROM "+SESSION_TABLE;
 			Cursor cursor = db.rawQuery(sql, null);
 			if(cursor != null){
 				while(cursor.moveToNext()){
 					list.add(cursor.getString(cursor.getColumnIndex(KEY_SESSION_LOGGED_USER_ID)));
 				}
 				cursor.close();
 			}
 			close();
 			return list;
 		}
 		
 		public SessionModel getSessionDetails(int sessionID){
 			// Fills only the lock, login, password and ID fields from the first row with this ID;
 			// with no match, the model keeps its defaults and agSessionId stays unset. Neither
 			// opens nor closes db.
 			SessionModel model=new SessionModel();
 			String sql= "SELECT * FROM "+SESSION_TABLE+" WHERE "+KEY_SESSION_ID+"="+sessionID;
 			Cursor cursor = db.rawQuery(sql, null);
 			if(cursor!=null){
 				 if(cursor.moveToNext()){
 					// Any nonzero IS_LOCKED value counts as locked.
 					model.isLocked=(cursor.getInt(cursor.getColumnIndex(KEY_SESSION_ISLOCK))==0?false:true);
 					model.isLoggin=(cursor.getInt(cursor.getColumnIndex(KEY_SESSION_ISLOGGED))==0?false:true);
 					model.agIsPasswordUnique=cursor.getString(cursor.getColumnIndex(KEY_SESSION_PASSWORD));
 					model.agSessionId=sessionID;
 				}
 				cursor.close();
 			}
 			return model;
 		}
 		
 		public boolean updateSessionLock(int agSessionId,String userID,boolean action){
 			// Stores the lock flag and the owning user on the target session, then locks every
 			// session tied to another user.
 			ContentValues values=new ContentValues();
 			values.put(KEY_SESSION_ISLOCKED, action);
 			values.put(KEY_SESSION_LOGGED_USER_ID, userID);
 			int update=db.update(SESSION_TABLE, values, KEY_SESSION_ID+"=?", new String[]{""+agSessionId});
 			// Lock every other session that belongs to a different logged user
 			ContentValues tmpValues=new ContentValues();
 			tmpValues.put(KEY_SESSION_ISLOCKED, true);
 			// The target row now carries userID, so this update skips it; rows holding 0 or NULL
 			// in USER_SESSION_ID are skipped too, since NULL never satisfies !=. With userID 7,
 			// rows owned by 3 become locked, while rows with 7 or 0 stay as they are. The return
 			// value reflects only the first update.
 			db.update(SESSION_TABLE, tmpValues, KEY_SESSION_LOGGED_USER_ID+" != ? AND "+KEY_SESSION_LOGGED_USER_ID+" != 0", new String[]{String.valueOf(userID)});
 			return update>0;
 		}
 		
 		public boolean updateSessionLogin(String agSessionId,boolean action){
 			// Writes the same value to both IS_LOCKED and IS_LOGGED for the session: true sets
 			// both flags and false clears both. Returns true when a row matched the ID.
 			ContentValues values=new ContentValues();
 			values.put(KEY_SESSION_ISLOCKED, action);
 			values.put(KEY_SESSION_ISLOGGED, action);
 			int update=db.update(SESSION_TABLE, values, KEY_SESSION_ID+"=?", new String[]{""+agSessionId});
 			return update>0;
 		}
 		
 	}
