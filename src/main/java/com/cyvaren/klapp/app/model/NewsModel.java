/*
 * Represents a news item and its SQLite schema, split into NEWS_TABLE, which links a news ID to a
 * session and an item, and NEWS_DETAIL_TABLE, which stores one row per ID with title, description,
 * two image URLs, dates and a new-item flag. The constructor fills the detail values, and the
 * setters add session and item from the link table; getters and setters only read and write the
 * public fields.
 */
package com.cyvaren.klapp.app.model;

public class NewsModel {

    public int agNewsID, agSessionID, agItemID;
    public String agNewsTitle, agNewsDesciption, agNewsListImageUrl, agNewsDetailImageUrl;
    public long agNewsDate, agNewsUpdatedDate;
    /**
     * Integer flag kept in the NEW_ITEM column, where a row inserted without it reads back as 0.
     */
    public int agNewItem;

    public static final String NEWS_TABLE_NAME = "NEWS_TABLE";
    public static final String NEWS_DETAIL_TABLE_NAME = "NEWS_DETAIL_TABLE";

    public static final String _SID = "SESSION_ID";
    public static final String _NID = "ID";
    public static final String _IID = "ITEM_ID";

    public static final String _TITLE_NS = "TITLE";
    public static final String _DISCRIPTION_NS = "DESCRIPTION";
    public static final String _IMAGEURL_NS = "IMAGE_URL";
    public static final String _DETAILIMAGEURL_NS = "DETAIL_IMAGE_URL";
    public static final String _UPDATEDDATE_NS = "UPDATED_TIME";
    public static final String _NEW_ITEM= "NEW_ITEM";
    public static final String _DATE_NS = "DATE";
    /**
     * Without a primary key, the link table can hold any number of rows for one news ID, and
     * duplicate triples are kept.
     */
    public static final String NEWS_TABLE_CREATE= "CREATE TABLE " + NEWS_TABLE_NAME
            + " (" + _NID + " INTEGER , "
            + _SID + " INTEGER , "
            + _IID + " INTEGER"
            + ");";
    /**
     * ID is the primary key, so there is one detail row per news ID. DESCRIPTION comes before
     * TITLE in column order, which positional reads must follow. UPDATED_TIME and DATE are TEXT,
     * so SQLite keeps the long values as text; NEW_ITEM is 0 when not given.
     */
    public static final String NEWS_DETAIL_TABLE_CREATE = "CREATE TABLE " + NEWS_DETAIL_TABLE_NAME
            + " (" + _NID + " INTEGER PRIMARY KEY, "
            + _DISCRIPTION_NS + " TEXT, "
            + _TITLE_NS + " TEXT, "
            + _IMAGEURL_NS + " TEXT, "
            + _DETAILIMAGEURL_NS + " TEXT, "
            + _UPDATEDDATE_NS + " TEXT, "
            + _NEW_ITEM + " INTEGER DEFAULT 0, "
            + _DATE_NS + " TEXT"
            +");";

    public NewsModel() {

    }
    /**
     * Takes every detail value in the order of the fields, not of the table columns; session and
     * item IDs are left at 0.
     */
    public NewsModel(int newsModelID, String newsTitle, String newsDesciption, String newsListImageUrl, String newsDetailImageUrl, long newsDate, long newsUpdatedDate, int newItem) {
        this.agNewsID = newsModelID;
        this.agNewsTitle = newsTitle;
        this.agNewsDesciption = newsDesciption;
        this.agNewsListImageUrl = newsListImageUrl;
        this.agNewsDetailImageUrl = newsDetailImageUrl;
        this.agNewsDate = newsDate;
        this.agNewsUpdatedDate = newsUpdatedDate;
        this.agNewItem = newItem;
    }

    public int getAgNewsID() {
        return agNewsID;
    }

    public void setAgNewsID(int agNewsID) {
        this.agNewsID = agNewsID;
    }

    public int getAgSessionID() {
        return agSessionID;
    }

    public void setAgSessionID(int agSessionID) {
        this.agSessionID = agSessionID;
    }

    public int getAgItemID() {
        return agItemID;
    }

    public void setAgItemID(int agItemID) {
        this.agItemID = agItemID;
    }

    public String getAgNewsTitle() {
        return agNewsTitle;
    }

    public void setAgNewsTitle(String agNewsTitle) {
        this.agNewsTitle = agNewsTitle;
    }

    public String getAgNewsDesciption() {
        return agNewsDesciption;
    }

    public void setAgNewsDesciption(String agNewsDesciption) {
        this.agNewsDesciption = agNewsDesciption;
    }

    public String getAgNewsListImageUrl() {
        return agNewsListImageUrl;
    }

    public void setAgNewsListImageUrl(String agNewsListImageUrl) {
        this.agNewsListImageUrl = agNewsListImageUrl;
    }

    public String getAgNewsDetailImageUrl() {
        return agNewsDetailImageUrl;
    }

    public void setAgNewsDetailImageUrl(String agNewsDetailImageUrl) {
        this.agNewsDetailImageUrl = agNewsDetailImageUrl;
    }

    public long getAgNewsDate() {
        return agNewsDate;
    }

    public void setAgNewsDate(long agNewsDate) {
        this.agNewsDate = agNewsDate;
    }

    public long getAgNewsUpdatedDate() {
        return agNewsUpdatedDate;
    }

    public void setAgNewsUpdatedDate(long agNewsUpdatedDate) {
        this.agNewsUpdatedDate = agNewsUpdatedDate;
    }

    public int getAgNewItem() {
        return agNewItem;
    }

    public void setAgNewItem(int agNewItem) {
        this.agNewItem = agNewItem;
    }
}
