/*
 * Stores and reads news rows in the shared agenda database through an AgendaDBOpenHelper. Callers
 * must call open() before any query or insert, and close() afterwards. insertComment adds the
 * session/item link row and insertCommentDetail adds the detail row. getAllComments joins the two
 * back together through the ID column.
 */
package com.cyvaren.klapp.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.DisplayMetrics;

import com.cyvaren.klapp.app.model.NewsModel;

public class CommentsDBAdapter
{
    private SQLiteDatabase db;

    private AgendaDBOpenHelper dbHelper;

    /**
     * Pixel size of a 70 dp picture, computed in the constructor.
     */
    int x_Width, x_Height;

    public CommentsDBAdapter(Context _context)
    {
        dbHelper = new AgendaDBOpenHelper(_context, AgendaDBOpenHelper.DATABASE_NAME,
                null, AgendaDBOpenHelper.DATABASE_VERSION);

        // Picture size
        DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
        float scaledDensity = displayMetrics.density;

        int n_xWidth = 70;
        int n_xHeight = 70;

        // Converts dp to pixels, rounding to nearest: at density 1.5, 70 × 1.5 + 0.5 = 105.5,
        // which casts to 105.
        x_Width = (int) (n_xWidth * scaledDensity + 0.5f);
        x_Height = (int) (n_xHeight * scaledDensity + 0.5f);
    }

    public void close()
    {
        // db is assigned only by open(), so calling close() before open() throws
        // NullPointerException.
        if (db.isOpen())
            db.close();
    }

    public void open() throws SQLiteException
    {
        try
        {
            db = dbHelper.getWritableDatabase();
        }
        catch (SQLiteException ex)
        {
            // Reached when a writable handle cannot be opened. The handle returned here may be
            // read-only, in which case the insert methods cannot write.
            db = dbHelper.getReadableDatabase();
        }
    }

    public Cursor getAllComments(int sessionID, int itemID)
    {
        // For sessionID 5 and itemID 3 the selection becomes "ID IN (SELECT ID FROM NEWS_TABLE
        // WHERE SESSION_ID=5 AND ITEM_ID = 3)". Rows come back ordered by UPDATED_TIME, largest
        // first, and the caller must close the returned Cursor.
        return db.query("NEWS_DETAIL_TABLE", new String[] {
                "ID", "TITLE",
                "DESCRIPTION", "IMAGE_URL",
                "DETAIL_IMAGE_URL",
                "DATE", "UPDATED_TIME",
                "NEW_ITEM"
        }, "ID IN ("
                + "SELECT ID FROM NEWS_TABLE WHERE SESSION_ID="
                + sessionID + " AND ITEM_ID = "
                + itemID + ")", null, null, null,
                "UPDATED_TIME DESC");
    }

    public long insertComment(NewsModel newsModel)
    {
        ContentValues newProgramValues = new ContentValues();
        newProgramValues.put("ID", newsModel.agNewsID);
        newProgramValues.put("SESSION_ID", newsModel.agSessionID);
        newProgramValues.put("ITEM_ID", newsModel.agItemID);

        // Returns the new row id, or -1 if the insert fails.
        return db.insert("NEWS_TABLE", null,
                newProgramValues);
    }

    public long insertCommentDetail(NewsModel newsModel)
    {
        // POPULATE NEWS DETAIL VALUES
        ContentValues newProgramDetailValues = new ContentValues();
        newProgramDetailValues.put("ID", newsModel.agNewsID);
        newProgramDetailValues.put("TITLE",
                newsModel.agNewsTitle);
        newProgramDetailValues.put("DESCRIPTION",
                newsModel.agNewsDesciption);
        newProgramDetailValues.put("IMAGE_URL",
                newsModel.agNewsListImageUrl);
        newProgramDetailValues.put("DETAIL_IMAGE_URL",
                newsModel.agNewsDetailImageUrl);
        newProgramDetailValues.put("DATE", Long.valueOf(newsModel.agNewsDate));
        newProgramDetailValues.put("UPDATED_TIME",
                Long.valueOf(newsModel.agNewsUpdatedDate));
        newProgramDetailValues.put("NEW_ITEM",
                newsModel.agNewItem);

        // A repeated ID breaks the primary key, so insert returns -1 and leaves the existing row
        // unchanged.
        return db.insert("NEWS_DETAIL_TABLE", null,
                newProgramDetailValues);
    }
}
