/*
 * Defines the schema of _GROUP_DETAILS_TABLE and a holder whose every value is a String,
 * initialised non-null. Only the ID column is numeric; all other columns are TEXT.
 */
package com.cyvaren.klapp.app.model;

public class GroupModel {
    public static final String GROUP_DETAILS_TABLE_NAME = "_GROUP_DETAILS_TABLE";

    public static final String _G_ID = "_G_ID";
    public static final String _G_NAME = "_G_NAME";
    public static final String _G_STATUS = "_G_STATUS";
    public static final String _G_SESSION_ID = "_G_SESSION_ID";
    public static final String _G_CREATED = "_G_CREATED";
    public static final String _G_UPDATE = "_G_UPDATE";
    public static final String _G_ITEMS = "_G_ITEMS";

    /**
     * Columns are created in the order ID, name, session ID, created, update, status, items. This
     * differs from the constant declarations, so any positional reads of a row must follow this
     * statement. _G_ID is INTEGER PRIMARY KEY, while gId is a String.
     */
    public static final String GROUP_DETAILS_TABLE_CREATE = "CREATE TABLE " + GROUP_DETAILS_TABLE_NAME + " (" +
            _G_ID + " INTEGER PRIMARY KEY, " +
            _G_NAME + " TEXT," +
            _G_SESSION_ID + " TEXT, " +
            _G_CREATED + " TEXT, " +
            _G_UPDATE + " TEXT, " +
            _G_STATUS + " TEXT, " +
            _G_ITEMS + " TEXT " +

                    ")";

    public String gId = "",gName = "", gSessionId = "",  gCreated = "",gUpdated = "",gStatus = "",gItems = "";


    public GroupModel(){

    }


    /**
     * gSessionID is stored in gSessionId. Passing null for any argument replaces the field's
     * non-null default with null.
     */
    public GroupModel(String gId, String gName,String gSessionID, String gCreated, String gUpdated,
                      String gStatus, String gItems) {
        this.gId = gId;
        this.gName = gName;
        this.gSessionId = gSessionID;
        this.gCreated = gCreated;
        this.gUpdated = gUpdated;
        this.gStatus = gStatus;
        this.gItems = gItems;

    }

}
