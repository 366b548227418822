/*
 * Defines the app's local SQLite schema and rebuilds it when the schema version changes.
 * SQLiteOpenHelper calls onCreate the first time the database file is opened, and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. onCreate builds twenty-two tables. Programs,
 * news, content, media, material, participants and comments each get a link table of (ID,
 * SESSION_ID, ITEM_ID) rows plus a matching detail table. Separate tables hold user details,
 * sessions, dashboard items, feedback, feedback options, LinkedIn data and groups. onUpgrade drops
 * tables by name and calls onCreate again, so an upgrade discards stored rows instead of migrating
 * them.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.ParticipantModel;

public class AgendaDBOpenHelper extends SQLiteOpenHelper
{
    
    /**
     * Callers pass this as the database name, so adapters built with it open the same file.
     */
    public static final String DATABASE_NAME = "AGENDA_DATABASE.DB";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
     * the tables and loses their rows. A stored version higher than this makes the helper's
     * default onDowngrade throw.
     */
    public static final int DATABASE_VERSION = 20;

     /**
      * Package-private, so only classes in this package create the helper. The version argument is
      * not used: DATABASE_VERSION is always passed to the superclass, while name and factory are
      * forwarded as given.
      */
     AgendaDBOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	// _id uses AUTOINCREMENT, so SQLite never hands out the id of a deleted row again. No
    	// other column has a uniqueness constraint, so nothing stops the same user values from
    	// appearing in several rows.
    	String USER_DETAILS_TABLE_CREATE =
            	"CREATE TABLE _user_details_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _session_id TEXT, _user_name TEXT, _user_exact_name TEXT, _user_file_location TEXT,_user_image_name TEXT, _user_id TEXT,_user_first_time INTEGER,_user_prtner_id TEXT,_user_prtisipent_id TEXT,PASSWORD_UNIQUE TEXT)";
    	// Keyed by ID. Each *_LAST_DELETED_TIME column holds one text value per content kind.
    	// SESSION_LOGIN and SESSION_NOTIFICATION default to 0, and USER_SESSION_ID defaults to 0,
    	// which its TEXT affinity stores as text.
    	String SESSIONS_TABLE_CREATE = 
        	    "CREATE TABLE SESSIONS_TABLE (" +
        	    "ID INTEGER PRIMARY KEY, "+
        	    "SESSION_VISIBILITY TEXT, "+
        	    "IMAGE_URL TEXT, "+
        	    "START_DATE TEXT, "+
        	    "END_DATE TEXT, "+
        	    "LIST_START_DATE TEXT, "+
        	    "LIST_END_DATE TEXT, "+
        	    "UPDATED_TIME TEXT, "+
        	    "LOCATION TEXT, "+
        	    "DASHBOARD_TITLE TEXT, "+
        	    "DASHBOARD_LOCATION TEXT, "+
        	    "DASHBOARD_TAG_COLOR TEXT, "+
        	    "DASHBOARD_TITLE_COLOR TEXT, "+
        	    "TIME_ZONE TEXT, "+
        	    "TIME_ZONE_OFFSET TEXT, "+
        	    "NEWS_LAST_DELETED_TIME TEXT, "+
        	    "PROGRAM_LAST_DELETED_TIME TEXT, "+
        	    "CONTENT_LAST_DELETED_TIME TEXT, "+
        	    "PARTICIPANT_LAST_DELETED_TIME TEXT, "+
        	    "MEDIA_LAST_DELETED_TIME TEXT, "+
        	    "MATERIAL_LAST_DELETED_TIME TEXT, "+
        	    "FEEDBACK_LAST_DELETED_TIME TEXT, "+
        	    "SESSION_LOGIN INTEGER DEFAULT 0, "+
        	    "SESSION_NOTIFICATION INTEGER DEFAULT 0, "+
        	    "LINKEDIN_STATUS TEXT, "+
        	    "LINKEDIN_PARTICIPANT _ID TEXT, "+
        	    "NOT_IN_THE_LIST TEXT, "+
        	    "LINKEDIN_PROFILE_STATUS TEXT, "+
        	    "LINKEDIN_VERIFICATION_EMAIL TEXT, "+
        	    "TITLE TEXT, "+
        	    "DESCRIPTION TEXT, "+
        	    "SUBHEADING TEXT, "+
        	    "CONTACTDETAILS TEXT, "+
        	    "SHOWDATE TEXT, "+
        	    "EVENTSTATUS TEXT, "+
        	    "BG_IMAGE TEXT, "+
        	    "IS_LOGGED INTEGER, "+
        	    "IS_LOCKED INTEGER, "+
        	    "USER_SESSION_ID TEXT DEFAULT 0, "+
        	    "PASSWORD_UNIQUE TEXT"+
        	    ");";
        	// Link table with no primary key or unique constraint, so inserting the same (ID,
        	// SESSION_ID, ITEM_ID) twice stores two rows. Readers pick detail rows with ID IN
        	// (...), so duplicate link rows do not duplicate results. The news, content, media,
        	// material, participants and comments link tables below share this shape.
        	String PROGRAMS_TABLE_CREATE =
        	    "CREATE TABLE PROGRAMS_TABLE (" +
        	    "ID INTEGER , "+
        	    "SESSION_ID INTEGER , "+ 
        	    "ITEM_ID INTEGER"+
        	    ");";
        	// FEEDBACK, FEEDBACK_ID and DISABLE_SUB default to 0 when an insert omits them.
        	// HAS_GROUP and _IS_NEW_COUNT have no default and stay NULL.
        	String PROGRAMS_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE PROGRAMS_DETAIL_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "NOTIFICATION INTEGER, "+
            	    "DESCRIPTION TEXT, "+
            	    "TITLE TEXT, "+
            	    "LOCATION TEXT, "+
            	    "FEEDBACK INTEGER DEFAULT 0, "+
            	    "FEEDBACK_ID INTEGER DEFAULT 0, "+
            	    "LIST_IMAGE_URL TEXT, "+
            	    "UPDATED_TIME TEXT, "+
            	    "DETAIL_IMAGE_URL TEXT, "+
            	    "START_DATE TEXT, "+
            	    "END_DATE TEXT, "+
            	    "DISABLE_SUB INTEGER DEFAULT 0, "+
            	    "CREATED_DATE TEXT, "+
            	    "UPDATED_DATE TEXT, "+
            	    "HAS_GROUP INTEGER, "+
            	    "_IS_NEW_COUNT INTEGER, "+
            	    "_GROUP_ID TEXT"+
            	    
            	    ");";
        	
        	// The counters and the two time columns default to 0. TAB_WEIGHT and WEIGHT have no
        	// default and read as NULL unless set.
        	String DASHBOARD_TABLE_CREATE =
            	    "CREATE TABLE DASHBOARD_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "ITEM_ID INTEGER, "+
            	    "SESSION_ID INTEGER, "+
            	    "WEIGHT INTEGER, "+
            	    "TAB_ITEM INTEGER DEFAULT 0, "+
            	    "LAST_UPDATED_TIME INTEGER DEFAULT 0, "+
            	    "LAST_DELETED_TIME INTEGER DEFAULT 0, "+
            	    "NEW_COUNT INTEGER DEFAULT 0, "+
            	    "DELETED_COUNT INTEGER DEFAULT 0, "+
            	    "TAB_WEIGHT INTEGER, "+
            	    "UPDATED_TIME TEXT, "+
            	    "NAME TEXT, "+
            	    "IMAGE_URL TEXT"+
            	    ");";
        	        	
        	
        	String NEWS_TABLE_CREATE =
            	    "CREATE TABLE NEWS_TABLE (" +
            	    "ID INTEGER , "+
            	    "SESSION_ID INTEGER , "+ 
            	    "ITEM_ID INTEGER"+
            	    ");";
        	// Detail rows read and written by CommentsDBAdapter; NEW_ITEM defaults to 0. Inserting
        	// a row whose ID already exists violates the primary key, so it is rejected rather
        	// than replaced.
        	String NEWS_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE NEWS_DETAIL_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "DESCRIPTION TEXT, "+
            	    "TITLE TEXT, "+
            	    "IMAGE_URL TEXT, "+
            	    "DETAIL_IMAGE_URL TEXT, "+
            	    "UPDATED_TIME TEXT, "+
            	    "NEW_ITEM INTEGER DEFAULT 0, "+
            	    "DATE TEXT"+
            	    ");";
        	
        	String CONTENT_TABLE_CREATE =
            	    "CREATE TABLE CONTENT_TABLE (" +
            	    "ID INTEGER , "+
            	    "SESSION_ID INTEGER , "+ 
            	    "ITEM_ID INTEGER"+
            	    ");";
        	String CONTENT_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE CONTENT_DETAIL_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "UPDATED_TIME TEXT, "+
            	    "TITLE TEXT, "+
            	    "TYPE TEXT, "+
            	    "LIST_IMAGE_URL TEXT, "+
            	    "DETAIL_IMAGE_URL TEXT, "+
            	    "BODY TEXT,"+
            	    "ORDER_WEIGHT TEXT,"+
            	    "SORTING_ENABLED INTEGER"+
            	    ");";
        	
        	String MEDIA_TABLE_CREATE =
            	    "CREATE TABLE MEDIA_TABLE (" +
            	    "ID INTEGER , "+
            	    "SESSION_ID INTEGER , "+ 
            	    "ITEM_ID INTEGER"+
            	    ");";
        	String MEDIA_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE MEDIA_DETAIL_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "TITLE TEXT, "+
            	    "IMAGE_URL TEXT, "+
            	    "UPDATED_TIME TEXT"+
            	    ");";
        	
        	String MATERIAL_TABLE_CREATE =
            	    "CREATE TABLE MATERIAL_TABLE (" +
            	    "ID INTEGER , "+
            	    "SESSION_ID INTEGER , "+ 
            	    "ITEM_ID INTEGER"+
            	    ");";
        	String MATERIAL_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE MATERIAL_DETAIL_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "TITLE TEXT, "+
            	    "FILE_URL TEXT, "+
            	    "FILE_TYPE TEXT, "+
            	    "FILE_SIZE INTEGER, "+
            	    "UPDATED_TIME TEXT"+
                    ");";
        	
        	String PARTICIPANTS_TABLE_CREATE =
            	    "CREATE TABLE PARTICIPANTS_TABLE (" +
            	    "ID INTEGER , "+
            	    "SESSION_ID INTEGER , "+ 
            	    "ITEM_ID INTEGER"+
                    ");";
        	// The DDL comes from ParticipantModel, so editing that constant changes this table
        	// without touching this file. Existing installs only receive such a change when
        	// DATABASE_VERSION is raised, because onCreate does not run again otherwise.
        	String PARTICIPANTS_DETAIL_TABLE_CREATE = ParticipantModel.PARTICIPANT_DETAIL_TABLE_CREATE;
        	            	
        	// COLOR falls back to the literal '#5B646C' and RATING to 0 when an insert does not
        	// supply them.
        	String FEEDBACK_TABLE_CREATE=
        			"CREATE TABLE FEEDBACK_TABLE ("+
        			"ID INTEGER PRIMARY KEY, "+
						"SESSION_ID INTEGER , "+ 
        			"ITEM_ID INTEGER, "+
        			"DESCRIPTION TEXT, "+
        			"COLOR TEXT DEFAULT '#5B646C', "+
        			"TITLE TEXT, "+
        			"RATING INTEGER DEFAULT 0, "+    
        			"LIST_IMAGE_URL TEXT, "+
        			"DETAIL_IMAGE_URL TEXT, "+
        			"CHOICE_STATUS INTEGER, "+
        			"UPDATED_TIME TEXT"+
        			");";
        	
        	 // ID carries no key or uniqueness constraint, so several option rows may share one
        	 // ID.
        	 String FEEDBACK_OPTION_TABLE_CREATE =
             	    "CREATE TABLE FEEDBACK_OPTION_TABLE (" +		
             	  		"ID INTEGER, "+
             	  		"TITLE TEXT, "+
             	  		"DESCRIPTION TEXT, "+
             	  		"COLOR TEXT, "+
             	  		"RATING INTEGER"+
             	  		");";
        	
        	String COMMENTS_TABLE_CREATE =
            	    "CREATE TABLE COMMENTS_TABLE (" +
            	    "ID INTEGER , "+
            	    "SESSION_ID INTEGER , "+
            	    "ITEM_ID INTEGER"+
            	    ");";
        	
        	String COMMENTS_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE COMMENTS_DETAIL_TABLE (" +
            	    "ID INTEGER PRIMARY KEY, "+
            	    "NAME TEXT, "+
            	    "JOB_TITLE TEXT, "+
            	    "COMPANY TEXT, "+
            	    "LIST_IMAGE_URL TEXT, "+
            	    "DETAIL_IMAGE_URL TEXT, "+
            	    "UPDATED_TIME TEXT"+
                    ");";
        	
        	// Keyed by SESSION_ID, which allows at most one row per session. _SESSION_ID is a
        	// separate TEXT column with no constraint.
        	String LINKEDIN_DETAIL_TABLE_CREATE =
            	    "CREATE TABLE LINKEDIN_DETAIL_TABLE (SESSION_ID INTEGER PRIMARY KEY, " +
            	    "L_ID TEXT, "+
            	    "LP_ID TEXT, "+
            	    "L_FNAME TEXT, "+
            	    "L_LNAME TEXT, "+
            	    "L_PICTUREURL TEXT, "+
            	    "L_LOCATION TEXT, "+
            	    "L_INDUSTRY TEXT, "+
            	    "L_TITLE TEXT, "+
            	    "L_STATUS TEXT, "+
            	    "L_PSTATUS TEXT, "+
            	    "L_EMAIL TEXT,"+
            	    "_MONTH TEXT,"+
            	    "_YEAR TEXT,"+
            	    "_IS_CURRENT TEXT,"+
            	    "_ROLE TEXT,"+
            	    "_COMPANY_NAME TEXT,"+	
            	    "_SESSION_ID TEXT"+	
            	    	
                    ");";	
        	String _GROUP_DETAILS_TABLE_CREATE ="CREATE TABLE _GROUP_DETAILS_TABLE "+
        			"(_G_ID INTEGER PRIMARY KEY, _G_NAME TEXT,_G_SESSION_ID TEXT, _G_CREATED TEXT, _G_UPDATE TEXT, _G_STATUS TEXT, _G_ITEMS TEXT )";
        	String _USER_GROUP_DETAILS_TABLE_CREATE ="CREATE TABLE _USER_GROUP_DETAILS_TABLE_NAME(_ID INTEGER PRIMARY KEY,_GROUP_NAME TEXT)";
        	
        	// None of the statements use IF NOT EXISTS, so execSQL throws if a table is already
        	// present. This method therefore needs a database without these tables: either a new
        	// file, or one whose tables onUpgrade has just dropped.
        	db.execSQL(USER_DETAILS_TABLE_CREATE);
            db.execSQL(SESSIONS_TABLE_CREATE);
            db.execSQL(PROGRAMS_TABLE_CREATE);
            db.execSQL(PROGRAMS_DETAIL_TABLE_CREATE);
            db.execSQL(DASHBOARD_TABLE_CREATE);
            db.execSQL(NEWS_TABLE_CREATE);
            db.execSQL(NEWS_DETAIL_TABLE_CREATE);
            db.execSQL(CONTENT_TABLE_CREATE);
            db.execSQL(CONTENT_DETAIL_TABLE_CREATE);
            db.execSQL(MEDIA_TABLE_CREATE);
            db.execSQL(MEDIA_DETAIL_TABLE_CREATE);
            db.execSQL(MATERIAL_TABLE_CREATE);
            db.execSQL(MATERIAL_DETAIL_TABLE_CREATE);
            db.execSQL(PARTICIPANTS_TABLE_CREATE);
            db.execSQL(PARTICIPANTS_DETAIL_TABLE_CREATE);
            db.execSQL(FEEDBACK_TABLE_CREATE);
            db.execSQL(FEEDBACK_OPTION_TABLE_CREATE);
            db.execSQL(COMMENTS_TABLE_CREATE);
            db.execSQL(COMMENTS_DETAIL_TABLE_CREATE);
            db.execSQL(LINKEDIN_DETAIL_TABLE_CREATE);
            db.execSQL(_GROUP_DETAILS_TABLE_CREATE);
            db.execSQL(_USER_GROUP_DETAILS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	 // The log is written before any table is dropped.
    	 GlobalHandler.displayLog(AgendaDBOpenHelper.class.getName(),
                 "Upgrading database from version " + oldVersion + " to "
                         + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps an upgrade from failing when the stored schema lacks one of these
        // tables.
        db.execSQL("DROP TABLE IF EXISTS SESSIONS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS PROGRAMS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS PROGRAMS_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS DASHBOARD_TABLE");
        db.execSQL("DROP TABLE IF EXISTS NEWS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS NEWS_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS CONTENT_TABLE");
        db.execSQL("DROP TABLE IF EXISTS CONTENT_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS MEDIA_TABLE");
        db.execSQL("DROP TABLE IF EXISTS MEDIA_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS MATERIAL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS MATERIAL_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS PARTICIPANTS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS PARTICIPANTD_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FEEDBACK_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FEEDBACK_OPTION_TABLE");
        db.execSQL("DROP TABLE IF EXISTS COMMENTS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS COMMENTS_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS _user_details_table");
        db.execSQL("DROP TABLE IF EXISTS LINKEDIN_DETAIL_TABLE");
        db.execSQL("DROP TABLE IF EXISTS _GROUP_DETAILS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS _USER_GROUP_DETAILS_TABLE_NAME");
        // Recreates the schema. SQLiteOpenHelper runs onUpgrade inside a transaction and records
        // the new version only if this returns without throwing.
        onCreate(db);
    }

}
