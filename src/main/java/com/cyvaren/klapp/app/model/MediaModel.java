/*
 * Holds a media entry and the SQL that creates its two tables: MEDIA_TABLE ties a media ID to a
 * session and an item, and MEDIA_DETAIL_TABLE keeps one row per ID with title, image URL and
 * update time. The fields mirror those columns, with session and item coming from the link table.
 */
package com.cyvaren.klapp.app.model;

public class MediaModel {
    public int agMediaID;
    public int agSessionID;
    public int agItemID;
    public String agMediaTitle;
    public String agMediaImageUrl;
    public long agMediaUpdatedTime;

    public static final String MEDIA_TABLE_NAME = "MEDIA_TABLE";
    public static final String MEDIA_DETAIL_TABLE_NAME = "MEDIA_DETAIL_TABLE";

    public static final String _SID = "SESSION_ID";
    public static final String _MID = "ID";
    public static final String _IID = "ITEM_ID";

    public static final String _TITLE_MD = "TITLE";
    public static final String _IMAGEURL_MD = "IMAGE_URL";
    public static final String _UPDATEDTIME_MD = "UPDATED_TIME";

    /**
     * There is no key or uniqueness on the link table, so one media ID may appear under many
     * session and item pairs, duplicates included.
     */
    public static final String MEDIA_TABLE_CREATE = "CREATE TABLE " + MEDIA_TABLE_NAME
            + " (" + _MID + " INTEGER , "
            + _SID + " INTEGER , "
            + _IID + " INTEGER"
            + ");";

    /**
     * ID is the primary key, so each media ID has at most one detail row; UPDATED_TIME is TEXT, so
     * the long timestamp is stored as text and comes back as a string.
     */
    public static final String MEDIA_DETAIL_TABLE_CREATE = "CREATE TABLE " + MEDIA_DETAIL_TABLE_NAME
            + " (" + _MID + " INTEGER PRIMARY KEY, "
            + _TITLE_MD + " TEXT, "
            + _IMAGEURL_MD + " TEXT, "
            + _UPDATEDTIME_MD + " TEXT"
            +");";

    public MediaModel(){

    }
    /**
     * Sets only the detail-table values; agSessionID and agItemID keep 0 until their setters run.
     */
    public MediaModel(int agMediaID, String agMediaTitle, String agMediaImageUrl, long agMediaUpdatedTime){
        this.agMediaID = agMediaID;
        this.agMediaTitle = agMediaTitle;
        this.agMediaImageUrl = agMediaImageUrl;
        this.agMediaUpdatedTime = agMediaUpdatedTime;
    }

    public int getAgMediaID() {
        return agMediaID;
    }

    public void setAgMediaID(int agMediaID) {
        this.agMediaID = agMediaID;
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

    public String getAgMediaTitle() {
        return agMediaTitle;
    }

    public void setAgMediaTitle(String agMediaTitle) {
        this.agMediaTitle = agMediaTitle;
    }

    public String getAgMediaImageUrl() {
        return agMediaImageUrl;
    }

    public void setAgMediaImageUrl(String agMediaImageUrl) {
        this.agMediaImageUrl = agMediaImageUrl;
    }

    public long getAgMediaUpdatedTime() {
        return agMediaUpdatedTime;
    }

    public void setAgMediaUpdatedTime(long agMediaUpdatedTime) {
        this.agMediaUpdatedTime = agMediaUpdatedTime;
    }
}
