/*
 * Part of the app's host (see Start): the device's calendar, the content provider behind
 * content://com.android.calendar/events, which the app asks how many events bear a session's title
 * and from which it deletes them. Its events live in an in-memory database. The calendar app that
 * adds an event (it answers the app's ACTION_EDIT intent) is not part of the host.
 */
package com.cyvaren.klapp.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("events", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("events", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The uri is ignored here, unlike the platform's provider, so events/ID with no selection
		// reaches every event.
		return db.delete("events", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/event";
	}
}
