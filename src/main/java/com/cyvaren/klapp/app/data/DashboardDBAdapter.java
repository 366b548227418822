/*
 * Stores and reads dashboard items and per-session dashboard settings in a local SQLite database,
 * and saves downloaded images to external storage. One open helper is built at construction, and
 * the `db` handle it yields is shared by every query. Some methods call open() and close()
 * themselves, while the rest use `db` as it stands, so the caller must call open() before them.
 * Polling calls build a request URL from each session's item IDs and timestamps and later write
 * the returned new and deleted counts back per item.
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

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.DashboardTabItemModel;
import com.cyvaren.klapp.app.model.SessionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DashboardDBAdapter {
        /**
         * Created once in the constructor and reused by every open() call to get the database
         * handle.
         */
        private AgendaDBOpenHelper dbHelper;
        /**
         * Null until open() runs, and reassigned on each open(); methods that do not open the
         * database themselves dereference it directly.
         */
        private SQLiteDatabase db;

        public DashboardDBAdapter(Context _context) {
        dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME, null, AgendaDBOpenHelper.DATABASE_VERSION);
        }

        public void close() {
        db.close();
        }

        /**
         * If a writable handle cannot be had, it falls back to a read-only one; if that also
         * fails, the SQLiteException propagates to the caller.
         */
        public void open() throws SQLiteException {
        try {
        db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
        db = dbHelper.getReadableDatabase();
        }
        }
        // DASHBOARD_TABLE column fetching
        public Cursor getAlDashboardItems(String sid) {
        // Returns an unclosed cursor over the session's rows ordered by WEIGHT, so the caller owns
        // it and must read it while `db` is open.
        return db.query("DASHBOARD_TABLE", new String[] {
        "ID", "ITEM_ID", "SESSION_ID", "NAME", "IMAGE_URL", "TAB_ITEM", "TAB_WEIGHT"},
        "SESSION_ID" + "=" + sid, null, null, null, "WEIGHT" + " ASC");
        }
        /**
         * Opens and closes the database itself, so any handle the caller had open is closed on
         * return. If no row has this ID, it returns a model with only default field values.
         */
        public DashboardModel getDashItemDetail(int id) {
        open();
        DashboardModel dm = new DashboardModel();
        Cursor cursor = db.query("DASHBOARD_TABLE", new String[] {
        "ID", "ITEM_ID", "SESSION_ID", "NAME", "IMAGE_URL", "TAB_ITEM", "TAB_WEIGHT"},
        "ID" + "=" + id, null, null, null, "TAB_WEIGHT" + " ASC");

        try {

        if(cursor.moveToFirst())
        {
        // Each row read overwrites the same model, so if several rows matched, the last one read
        // would be the one returned.
        do {
        dm.agDashboardId = cursor.getLong(cursor.getColumnIndex("ID"));
        dm.agItemId = cursor.getLong(cursor.getColumnIndex("ITEM_ID"));
        dm.agSessionID = cursor.getLong(cursor.getColumnIndex("SESSION_ID"));
        dm.agDashboardName = cursor.getString(cursor.getColumnIndex("NAME"));
        dm.agDashboardImage = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
        dm.agTabItem=cursor.getInt(cursor.getColumnIndex("TAB_ITEM"));
        dm.agTabWeight=cursor.getInt(cursor.getColumnIndex("TAB_WEIGHT"));
        } while (cursor.moveToNext());
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        finally
        {
        if(cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }

        close();

        return dm;
        }
        /**
         * Returns only rows flagged TAB_ITEM = 1, in ascending TAB_WEIGHT order. For example, rows
         * with weights 3, 1 and 2 come back as 1, 2, 3, and the result is an empty list when the
         * session has no such rows.
         */
        public ArrayList<DashboardTabItemModel> getDefaultTabItems(int sid) {
        open();

        ArrayList<DashboardTabItemModel> defaultItems=new ArrayList<DashboardTabItemModel>();

        Cursor cursor = db.query("DASHBOARD_TABLE", new String[] {
        "ID", "ITEM_ID", "NAME", "TAB_ITEM", "TAB_WEIGHT"},
        "SESSION_ID" + "=" + sid, null, null, null, "TAB_WEIGHT" + " ASC");

        try {

        if(cursor.moveToFirst())
        {
        do {
        if(cursor.getInt(cursor.getColumnIndex("TAB_ITEM"))==1){
        DashboardTabItemModel dtm=new DashboardTabItemModel(cursor.getInt(cursor.getColumnIndex("ID")),cursor.getInt(cursor.getColumnIndex("ITEM_ID")), cursor.getString(cursor.getColumnIndex("NAME")),cursor.getInt(cursor.getColumnIndex("TAB_ITEM")), cursor.getInt(cursor.getColumnIndex("TAB_WEIGHT")));
        defaultItems.add(dtm);
        }

        } while (cursor.moveToNext());
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        finally
        {
        if(cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }

        close();

        return defaultItems;
        }

        /**
         * Requires an open `db`. It writes the model's own ID, so inserting an ID that already
         * exists fails, and SQLiteDatabase.insert reports that by returning -1 instead of
         * throwing.
         */
        public long insertDashboardItem(DashboardModel ss)
        {
        ContentValues newProgramValues = new ContentValues();
        newProgramValues.put("ID", ss.agDashboardId);
        newProgramValues.put("ITEM_ID", ss.agItemId);
        newProgramValues.put("SESSION_ID", ss.agSessionID);
        newProgramValues.put("NAME", ss.agDashboardName);
        newProgramValues.put("IMAGE_URL", ss.agDashboardImage);
        newProgramValues.put("UPDATED_TIME", ss.agDashUpdatedDate);
        newProgramValues.put("WEIGHT", ss.agDashWeight);
        newProgramValues.put("TAB_ITEM", ss.agTabItem);
        newProgramValues.put("TAB_WEIGHT", ss.agTabWeight);

        return db.insert("DASHBOARD_TABLE", null, newProgramValues);
        }

        /**
         * Requires an open `db`. It returns an empty string when no session row matches. If `db`
         * was never opened, the query throws NullPointerException, which is caught, and the empty
         * default is returned.
         */
        public String getDashTitle(String _rowIndex)
        {
        Cursor cursor = null;
        String _value = "";
        try
        {
        cursor = db.query("SESSIONS_TABLE", new String[]{"DASHBOARD_TITLE"},"ID" + "=" + _rowIndex, null, null, null, null);
        if (cursor.moveToFirst())
        {
        do
        {
        // read table values
        _value = cursor.getString(cursor.getColumnIndex("DASHBOARD_TITLE"));
        } while (cursor.moveToNext());

        }
        } catch (NullPointerException ne)
        {
        return _value;
        }
        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }
        return _value;
        }

        /**
         * Falls back to "#FFFFFF" in three cases: the session row is missing, its tag color is
         * null or empty, or `db` is null and the NullPointerException is caught.
         */
        public String getDashTagColor(String _rowIndex)
        {
        Cursor cursor = null;

        String _value = "#FFFFFF";
        try
        {
        cursor = db.query("SESSIONS_TABLE", new String[]{"DASHBOARD_TAG_COLOR"},"ID" + "=" + _rowIndex, null, null, null, null);

        if (cursor.moveToFirst())
        {
        do
        {
        // read table values
        _value = cursor.getString(cursor.getColumnIndex("DASHBOARD_TAG_COLOR"));
        if (_value == null || _value.isEmpty())
        {
        _value = "#FFFFFF";
        }

        } while (cursor.moveToNext());

        }
        } catch (NullPointerException ne)
        {
        return _value;
        }
        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }
        return _value;
        }

        /**
         * Works the same way as getDashTagColor, but reads the title color, again with a "#FFFFFF"
         * fallback.
         */
        public String getDashTitleColor(String _rowIndex)
        {
        Cursor cursor = null;

        String _value = "#FFFFFF";
        try
        {
        cursor = db.query("SESSIONS_TABLE", new String[]{"DASHBOARD_TITLE_COLOR"},"ID" + "=" + _rowIndex, null, null, null, null);

        if (cursor.moveToFirst())
        {
        do
        {
        // read table values
        _value = cursor.getString(cursor.getColumnIndex("DASHBOARD_TITLE_COLOR"));
        if (_value == null || _value.isEmpty())
        {
        _value = "#FFFFFF";
        }

        } while (cursor.moveToNext());

        }
        } catch (NullPointerException ne)
        {
        return _value;
        }
        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }
        return _value;
        }

        /**
         * Returns an empty string when no session row matches or when `db` is null.
         */
        public String getDashLocation(String _rowIndex)
        {
        Cursor cursor = null;
        String _value = "";
        try
        {
        cursor = db.query("SESSIONS_TABLE", new String[]{"DASHBOARD_LOCATION"},"ID" + "=" + _rowIndex, null, null, null, null);
        if (cursor.moveToFirst())
        {
        do
        {
        // read table values
        _value = cursor.getString(cursor.getColumnIndex("DASHBOARD_LOCATION"));

        } while (cursor.moveToNext());
        }
        } catch (NullPointerException ne)
        {
        return _value;
        }
        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }
        return _value;
        }

        /**
         * Requires an open `db`. The row is matched by agDashboardId, which is itself never
         * rewritten. Any update failure is swallowed, so false covers both "no row with this ID"
         * and "update threw".
         */
        public boolean updateDashboardItem(DashboardModel ss) {
        boolean isUpdated = false;
        // This must run before the update. It frees the target tab slot so that no two items in
        // the session keep the same TAB_WEIGHT.
        resetDashTab(ss);
        ContentValues newValue = new ContentValues();
        newValue.put("ITEM_ID", ss.agItemId);
        newValue.put("SESSION_ID", ss.agSessionID);
        newValue.put("NAME", ss.agDashboardName);
        newValue.put("IMAGE_URL", ss.agDashboardImage);
        newValue.put("UPDATED_TIME", ss.agDashUpdatedDate);
        newValue.put("WEIGHT", ss.agDashWeight);
        newValue.put("TAB_ITEM", ss.agTabItem);
        newValue.put("TAB_WEIGHT", ss.agTabWeight);

        try
        {
         isUpdated = (db.update("DASHBOARD_TABLE", newValue, "ID" + "=" + ss.agDashboardId, null) > 0);
        }catch (Exception e)
        {

        }
            return isUpdated;
        }
        // clears the tab slot of any item in the session that already holds this tab weight
        private void resetDashTab(DashboardModel ss) {
        // Example: if item 5 is saved with tab weight 2 while item 3 already holds weight 2, item
        // 3 is set to TAB_ITEM 0 and TAB_WEIGHT 0. Item 5 then gets weight 2 from the update. An
        // item that already held the weight is also reset here and rewritten by the update.
        Cursor cursor=db.query("DASHBOARD_TABLE", new String[] {	"TAB_WEIGHT","ID"},
        "SESSION_ID" + "=" + ss.agSessionID, null, null, null, null);
        if(cursor.moveToFirst())
        {
        do
        {
        if(cursor.getInt(cursor.getColumnIndex("TAB_WEIGHT"))==ss.getAgTabWeight()){
        ContentValues newValue = new ContentValues();
        newValue.put("TAB_ITEM", 0);
        newValue.put("TAB_WEIGHT", 0);
        db.update("DASHBOARD_TABLE", newValue, "ID" + "=" + cursor.getInt(cursor.getColumnIndex("ID")), null);
        }
        } while (cursor.moveToNext());
        }
        }
        /**
         * Requires an open `db`. It copies the four dashboard display fields onto the session row
         * with the given ID, and the update count is not checked.
         */
        public void updateSessionItem(SessionModel ss, int _id) {

        ContentValues newValue = new ContentValues();
        newValue.put("DASHBOARD_TITLE", ss.agSessionDashBoardTitle);
        newValue.put("DASHBOARD_LOCATION", ss.agSessionDashBoardLocationName);
        newValue.put("DASHBOARD_TAG_COLOR", ss.agSessionDashBoardTagColor);
        newValue.put("DASHBOARD_TITLE_COLOR", ss.agSessionDashBoardTitleColor);
        db.update("SESSIONS_TABLE", newValue,"ID"+"="+_id, null);
        }


        /**
         * Requires an open `db`. The MAX aggregate yields a single row, and any negative value
         * read from it is returned as 0. If `db` is null, the method returns 0.
         */
        public long getRecentUpdatedDateDash(int _rowIndex)
        {
        Cursor cursor = null;

        long id = 0;
        try
        {
        cursor = db.query("DASHBOARD_TABLE", new String[]{"MAX(" + "UPDATED_TIME" + ")"}, "SESSION_ID" + "=" + _rowIndex, null, null, null, null);
        if (cursor.moveToFirst())
        {
        do
        {
        id = cursor.getLong(0);
        if (id < 0)
        {
        id = 0;
        }

        } while (cursor.moveToNext());

        }
        }

        catch (NullPointerException ne)
        {
        return id;
        }

        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }
        return id;
        }
        /**
         * Opens and closes the database itself. If the session has no dashboard rows, or the query
         * fails, it returns only the base URL with appId and sid. For example, session 3 yields
         * "...poll?appId=<id>&sid=3".
         */
        public String getPollingUrl(int _sesID){

        open();
        String s=GlobalHandler._agBaseUrl + "poll?appId=" + GlobalHandler._agAppId + "&sid=" + _sesID;
        Cursor cursor=db.query("DASHBOARD_TABLE", new String[] {
        "ID", "ITEM_ID", "LAST_DELETED_TIME", "LAST_UPDATED_TIME"},
        "SESSION_ID" + "=" + _sesID, null, null, null, "TAB_WEIGHT" + " ASC");
        try
        {

        // If every row has item type 8 or 9, the three list parameters are still appended, but
        // with empty values.
        if (cursor.moveToFirst())
        {
        String ids = "&dbitems=";
        String updatedTimes = "&times=";
        String deletedTimes = "&deletedTimes=";

        do
        {

        // item types 8 and 9 are not polled
        if(cursor.getInt(cursor.getColumnIndex("ITEM_ID"))==8||cursor.getInt(cursor.getColumnIndex("ITEM_ID"))==9)
        {

        } else
        {

        // The first item polled is added with no leading comma, the rest with one, so the three
        // lists stay in the same order and of the same length. For example, IDs 4 and 7 with
        // LAST_UPDATED_TIME 100 and 250 give "&dbitems=4,7&times=101,251".
        if (ids.equalsIgnoreCase("&dbitems="))
        {

        ids = ids + cursor.getInt(cursor.getColumnIndex("ID"));
        updatedTimes = updatedTimes + (cursor.getInt(cursor.getColumnIndex("LAST_UPDATED_TIME"))+1);
        deletedTimes = deletedTimes + cursor.getInt(cursor.getColumnIndex("LAST_DELETED_TIME"));
        } else
        {
        ids = ids + "," + cursor.getInt(cursor.getColumnIndex("ID"));
        updatedTimes = updatedTimes + "," + (cursor.getInt(cursor.getColumnIndex("LAST_UPDATED_TIME"))+1);
        deletedTimes = deletedTimes + "," + cursor.getInt(cursor.getColumnIndex("LAST_DELETED_TIME"));
        }

        }
        }
        while (cursor.moveToNext());


        // Items are listed in ascending TAB_WEIGHT order, so the ID, update-time and delete-time
        // lists line up position by position.
        s =s + ids + updatedTimes + deletedTimes;
        }
        }
        catch (Exception e)
        {
        e.printStackTrace();
        }
        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }

        close();

        return s;
        }
        /**
         * Opens the database once for the whole batch and closes it after. A failed update for one
         * item is logged, and the loop moves on to the next item. An empty list only opens and
         * closes the database.
         */
        public void  setPollingResult(ArrayList<DashboardModel> dashArray)
        {
        open();
        for (int i = 0; i < dashArray.size(); i++)
        {
        DashboardModel ss=dashArray.get(i);
        ContentValues newValue = new ContentValues();
        newValue.put("NEW_COUNT", ss.getAgDashNewCount());
        newValue.put("DELETED_COUNT", ss.getAgDashDeletedCount());
        try
        {
        db.update("DASHBOARD_TABLE", newValue,
        "ID" + "=" + ss.agDashboardId, null);

        } catch (Exception e)
        {
        GlobalHandler.displayErrorTrace(e);
        }
        }
        close();
        }
        /**
         * Requires an open `db`. It removes the icon at the same path saveImage writes to, for
         * example ".../Agenda/dashboard/12icon_image.png" for ID 12, and then deletes the row.
         */
        public void removeDashItem(int _dashID) {
        String path = Environment.getExternalStorageDirectory().toString();
        File filename = new File(path + "/Agenda/dashboard/"+ _dashID + "icon_image.png");
        if (filename.exists()) {
        filename.delete();
        }
        db.delete("DASHBOARD_TABLE", "ID" + "=" + _dashID,	null);

        }

        /**
         * Requires an open `db`. Every cached image file for the session is deleted before the
         * rows themselves, because the file names come from the rows' IMAGE_URL values.
         */
        public void removeDashItems(int _sesID) {
        Cursor cursor = null;
        try {

        cursor = db.query("DASHBOARD_TABLE", new String[] {"ITEM_ID", "IMAGE_URL"}, "SESSION_ID" + " = " + _sesID, null, null, null, null);
        if (cursor.moveToFirst())
        {
        do
        {
        // Here `continue` in the do-while jumps to the moveToNext() condition, so rows with no
        // image URL are skipped without ending the loop.
        if (cursor.isNull(cursor.getColumnIndex("IMAGE_URL")))
        {
        continue;
        }
        String path = Environment.getExternalStorageDirectory().toString();
        // The file name is the decimal String.hashCode() of the stored URL, appended to the
        // external storage path and the parent folder name.
        File filename = new File(path + GlobalHandler._agParentFolderName + String
        .valueOf(
        cursor.getString(
        cursor.getColumnIndex("IMAGE_URL")).hashCode()));

        if (filename.exists())
        {
        filename.delete();
        }
        } while (cursor.moveToNext());
        }
        db.delete("DASHBOARD_TABLE", "SESSION_ID" + "=" + _sesID,

        null);

        }
        catch (NullPointerException ne)
        {
        return;
        }
        finally
        {
        if (cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }
        }

        /**
         * Returns the first matching row by ascending TAB_WEIGHT. It returns null when the session
         * has no item of this type or when reading fails.
         */
        public DashboardTabItemModel getDashBoardItems(int sid,int agItemId) {
        open();

        ArrayList<DashboardTabItemModel> Items=new ArrayList<DashboardTabItemModel>();

        Cursor cursor = db.query("DASHBOARD_TABLE", new String[] {
        "ID", "ITEM_ID", "NAME", "TAB_ITEM", "TAB_WEIGHT"},
        "SESSION_ID" + "=" + sid+" AND "+"ITEM_ID"+"="+agItemId, null, null, null, "TAB_WEIGHT" + " ASC");

        try {

        if(cursor.moveToFirst())
        {
        do {

        DashboardTabItemModel dtm=new DashboardTabItemModel(cursor.getInt(cursor.getColumnIndex("ID")),cursor.getInt(cursor.getColumnIndex("ITEM_ID")), cursor.getString(cursor.getColumnIndex("NAME")),cursor.getInt(cursor.getColumnIndex("TAB_ITEM")), cursor.getInt(cursor.getColumnIndex("TAB_WEIGHT")));
        Items.add(dtm);


        } while (cursor.moveToNext());
        return Items.get(0);
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        finally
        {
        if(cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }

        close();

        return null;
        }


        /**
         * Fills only the first matching row, by ascending TAB_WEIGHT, and returns null when none
         * matches. The logging calls record the requested and found IDs.
         */
        public DashboardModel getDashBoardParticipant(int sid,int agItemId) {
        open();
        DashboardModel Item;

        Cursor cursor = db.query("DASHBOARD_TABLE", new String[] {
        "ID", "ITEM_ID", "SESSION_ID", "NAME", "IMAGE_URL", "TAB_ITEM", "TAB_WEIGHT"},
        "SESSION_ID" + "=" + sid+" AND "+"ITEM_ID"+"="+agItemId, null, null, null, "TAB_WEIGHT" + " ASC");

        try {
        GlobalHandler.displayLog("DBAdapter", "Sessionid"+sid+ "dashitemid"+agItemId);
        if(cursor != null && cursor.moveToFirst())
        {
        Item= new DashboardModel();
        Item.agDashboardId = cursor.getLong(cursor.getColumnIndex("ID"));
        Item.agItemId = cursor.getLong(cursor.getColumnIndex("ITEM_ID"));
        Item.agSessionID = cursor.getLong(cursor.getColumnIndex("SESSION_ID"));
        Item.agDashboardName = cursor.getString(cursor.getColumnIndex("NAME"));
        Item.agDashboardImage = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
        Item.agTabItem=cursor.getInt(cursor.getColumnIndex("TAB_ITEM"));
        Item.agTabWeight=cursor.getInt(cursor.getColumnIndex("TAB_WEIGHT"));
        GlobalHandler.displayLog("DBAdapterincursor", "Sessionid"+Item.agItemId+ "dashitemid"+Item.agSessionID);
        return Item;
        }
        GlobalHandler.displayLog("DBAdapterCursorNUll#########", "Sessionid"+sid+ "dashitemid"+agItemId);
        } catch (Exception e) {
        e.printStackTrace();
        }
        finally
        {
        if(cursor != null && !cursor.isClosed())
        {
        cursor.close();
        }
        }

        close();

        return null;
        }

        //***********************---------------save image from url------------------************************//
        public void saveImage(String url, long _id) throws IOException {
        URL myFileUrl = null;
        // Characters in the allowed set stay as they are, so existing percent escapes and URL
        // separators survive, while others, such as spaces, are percent-encoded. For example, "a
        // b.png" becomes "a%20b.png".
        String encodeUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        try {
        myFileUrl = new URL(encodeUrl);

        } catch (MalformedURLException e) {
        throw e;
        }

        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();

        Bitmap bmImg1 = BitmapFactory.decodeStream(is);

        // If the response does not decode as an image, nothing is written, and any earlier file
        // for this ID is left in place.
        if (bmImg1 != null) {
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + "/Agenda/dashboard");
        // mkdir creates only the last folder, so the "Agenda" folder must already exist for the
        // directory to be created here.
        file.mkdir();
        File filename = new File(path + "/Agenda/dashboard/"+_id + "icon_image.png");

        FileOutputStream out = new FileOutputStream(filename);
        // PNG compression is lossless, so the quality value of 100 has no effect on the output.
        bmImg1.compress(Bitmap.CompressFormat.PNG, 100, out);

        out.flush();
        out.close();
        }
        }

        //***********************---------------save logo from url------------------************************//
        public void saveLogo(String url, long _id) throws IOException {
        URL myFileUrl = null;
        String encodeUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        try {
        myFileUrl = new URL(encodeUrl);

        } catch (MalformedURLException e) {
        throw e;
        }

        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        Bitmap bmImg1 = BitmapFactory.decodeStream(is);

        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + "/Agenda/sessionlist");
        // The folder is created before the decode result is checked, so it exists even when no
        // image is saved.
        folder.mkdirs();
        File file = new File(path + "/Agenda/sessionlist/"+_id+"logo.png");

        if (bmImg1 == null) {
        return;
        }
        FileOutputStream out = new FileOutputStream(file);
        bmImg1.compress(Bitmap.CompressFormat.PNG, 100, out);

        out.flush();
        out.close();
        }

        /**
         * Follows the same steps as saveLogo but writes "<id>header_image.png", so a session's
         * logo and header can sit side by side in the same folder.
         */
        public void saveHeaderImage(String url, long _id) throws IOException {
        URL myFileUrl = null;
        String encodeUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        try {
        myFileUrl = new URL(encodeUrl);

        } catch (MalformedURLException e) {
        throw e;
        }

        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        Bitmap bmImg1 = BitmapFactory.decodeStream(is);

        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + "/Agenda/sessionlist");
        folder.mkdirs();
        File file = new File(path + "/Agenda/sessionlist/"+_id+"header_image.png");

        if (bmImg1 == null) {
        return;
        }
        FileOutputStream out = new FileOutputStream(file);
        bmImg1.compress(Bitmap.CompressFormat.PNG, 100, out);

        out.flush();
        out.close();
        }

}
