/*
 * Carries a message record and declares the SQL for NEWS_TABLE and NEWS_DETAIL_TABLE, whose names
 * and columns match NewsModel's, so both classes describe the same two tables. The link table ties
 * an ID to a session and an item, and the detail table holds the text, images, dates and new-item
 * flag.
 */
package com.cyvaren.klapp.app.model;

public class MessagesModel {
    public int agMessageID, agSessionID, agItemID;
    public String agMessageDesciption, agMessagerImageUrl;
    public long agMessageDate, agMessageUpdatedDate;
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
    public static final String _NEW_ITEM = "NEW_ITEM";
    public static final String _DATE_NS = "DATE";
    public static final String NEWS_TABLE_CREATE = "CREATE TABLE " + NEWS_TABLE_NAME
            + " (" + _NID + " INTEGER , "
            + _SID + " INTEGER , "
            + _IID + " INTEGER"
            + ");";

    /**
     * Column order puts DESCRIPTION before TITLE, which matters to any positional insert or
     * index-based cursor read; NEW_ITEM takes 0 when an insert omits it.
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
            + ");";

    public MessagesModel() {

    }

    // newsTitle and newsDetailImageUrl are accepted but not stored
    public MessagesModel(int newsModelID, String newsTitle, String messageDesciption, String messagerImageUrl, String newsDetailImageUrl, long messageDate, long messageUpdatedDate, int newItem) {
        // agSessionID and agItemID are not parameters, so they stay 0 until assigned.
        this.agMessageID = newsModelID;
        this.agMessageDesciption = messageDesciption;
        this.agMessagerImageUrl = messagerImageUrl;
        this.agMessageDate = messageDate;
        this.agMessageUpdatedDate = messageUpdatedDate;
        this.agNewItem = newItem;
    }

}
