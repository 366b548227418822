/*
 * Holds one dashboard row and the schema for DASHBOARD_TABLE. The column-name constants are
 * concatenated into DASHBOARD_TABLE_CREATE, so a constant's value is also the column name in the
 * created table. Instances are plain mutable holders. Each value sits in a public field that code
 * can read or write directly, or through a getter and setter pair that does no checking or
 * conversion.
 */
package com.cyvaren.klapp.app.model;

public class DashboardModel {
    /**
     * The table name is joined unquoted into DASHBOARD_TABLE_CREATE, so it must stay a valid bare
     * SQL identifier.
     */
    public static final String DASHBOARD_TABLE_NAME = "DASHBOARD_TABLE";

    /**
     * These strings are used as column names. Changing one changes the created schema, and any
     * stored table made with the old name no longer matches the new string.
     */
    public static final String _DELETED_COUNT = "DELETED_COUNT";
    public static final String _TAB_WEIGHT = "TAB_WEIGHT";
    public static final String _NEW_COUNT = "NEW_COUNT";
    public static final String _LAST_DELETED_TIME = "LAST_DELETED_TIME";
    public static final String _LAST_UPDATED_TIME = "LAST_UPDATED_TIME";
    public static final String _ID_DASH = "ID";
    public static final String _IID_DASH = "ITEM_ID";
    public static final String _SID_DASH = "SESSION_ID";
    public static final String _NAME_DASH = "NAME";
    public static final String _IMAGE_DASH = "IMAGE_URL";
    /**
     * The column name is "UPDATED_TIME". It is a separate column from _LAST_UPDATED_TIME
     * ("LAST_UPDATED_TIME"), so the two constants are not interchangeable.
     */
    public static final String _UPDATEDDATE_DASH = "UPDATED_TIME";
    public static final String _WEIGHT_DASH = "WEIGHT";
    public static final String _TAB_ITEM = "TAB_ITEM";

    /**
     * TAB_ITEM, LAST_UPDATED_TIME, LAST_DELETED_TIME, NEW_COUNT and DELETED_COUNT default to 0
     * when an insert omits them. ITEM_ID, SESSION_ID, WEIGHT and TAB_WEIGHT have no default, so
     * omitting them stores NULL. UPDATED_TIME, NAME and IMAGE_URL are TEXT, although
     * agDashUpdatedDate is a long.
     */
    public static final String DASHBOARD_TABLE_CREATE =
            "CREATE TABLE "+DASHBOARD_TABLE_NAME +" ("+_ID_DASH+" INTEGER PRIMARY KEY, "
                    +_IID_DASH+" INTEGER, "+_SID_DASH+" INTEGER, "+_WEIGHT_DASH+" INTEGER, "+_TAB_ITEM+" INTEGER DEFAULT 0, "
                    +_LAST_UPDATED_TIME+" INTEGER DEFAULT 0, "+_LAST_DELETED_TIME+" INTEGER DEFAULT 0, "
                    +_NEW_COUNT+" INTEGER DEFAULT 0, "+_DELETED_COUNT+" INTEGER DEFAULT 0, "
                    +_TAB_WEIGHT+" INTEGER, "+_UPDATEDDATE_DASH+" TEXT, "+_NAME_DASH+" TEXT, "+_IMAGE_DASH+" TEXT);";


    /**
     * The IDs are long here, while DashboardTabItemModel keeps its item ID as an int.
     */
    public long agSessionID,agDashboardId,agItemId;
    public String agDashboardName,agDashboardImage;
    public long agDashUpdatedDate;
    public int agDashWeight,agTabItem,agTabWeight,agDashDeletedCount,agDashNewCount;
    public long agDashLastUpdatedDate,agDashLastDeletedDate;

    /**
     * Leaves every numeric field at 0 and both strings null until they are set.
     */
    public DashboardModel(){

    }

    /**
     * Argument order differs from the field declarations: dashboard ID, item ID, then session ID.
     * All three are long, so swapping them compiles without error. Later, the new count comes
     * before the deleted count, and both are int.
     */
    public DashboardModel(long agDashboardId,  long agItemId, long agSessionID,
                          String agDashboardName, String agDashboardImage, long agDashUpdatedDate,
                          int agDashWeight, int agTabItem, int agTabWeight,
                          long agDashLastUpdatedDate, long agDashLastDeletedDate, int agDashNewCount,
                          int agDashDeletedCount) {
        this.agDashboardId = agDashboardId;
        this.agItemId = agItemId;
        this.agSessionID = agSessionID;
        this.agDashboardName = agDashboardName;
        this.agDashboardImage = agDashboardImage;
        this.agDashUpdatedDate = agDashUpdatedDate;
        this.agDashWeight = agDashWeight;
        this.agTabItem = agTabItem;
        this.agTabWeight = agTabWeight;
        this.agDashLastUpdatedDate = agDashLastUpdatedDate;
        this.agDashLastDeletedDate = agDashLastDeletedDate;
        this.agDashNewCount = agDashNewCount;
        this.agDashDeletedCount = agDashDeletedCount;
    }

    /**
     * The accessors below read and write the public fields unchanged. Assigning a field directly
     * has the same effect as calling its setter.
     */
    public long getAgDashboardId() {
        return agDashboardId;
    }

    public void setAgDashboardId(long agDashboardId) {
        this.agDashboardId = agDashboardId;
    }

    public long getAgItemId() {
        return agItemId;
    }

    public void setAgItemId(long agItemId) {
        this.agItemId = agItemId;
    }

    public long getAgSessionID() {
        return agSessionID;
    }

    public void setAgSessionID(long agSessionID) {
        this.agSessionID = agSessionID;
    }

    public String getAgDashboardName() {
        return agDashboardName;
    }

    public void setAgDashboardName(String agDashboardName) {
        this.agDashboardName = agDashboardName;
    }

    public String getAgDashboardImage() {
        return agDashboardImage;
    }

    public void setAgDashboardImage(String agDashboardImage) {
        this.agDashboardImage = agDashboardImage;
    }

    public long getAgDashUpdatedDate() {
        return agDashUpdatedDate;
    }

    public void setAgDashUpdatedDate(long agDashUpdatedDate) {
        this.agDashUpdatedDate = agDashUpdatedDate;
    }

    public int getAgDashWeight() {
        return agDashWeight;
    }

    public void setAgDashWeight(int agDashWeight) {
        this.agDashWeight = agDashWeight;
    }

    public int getAgTabItem() {
        return agTabItem;
    }

    public void setAgTabItem(int agTabItem) {
        this.agTabItem = agTabItem;
    }

    public int getAgTabWeight() {
        return agTabWeight;
    }

    public void setAgTabWeight(int agTabWeight) {
        this.agTabWeight = agTabWeight;
    }

    public long getAgDashLastUpdatedDate() {
        return agDashLastUpdatedDate;
    }

    public void setAgDashLastUpdatedDate(long agDashLastUpdatedDate) {
        this.agDashLastUpdatedDate = agDashLastUpdatedDate;
    }

    public long getAgDashLastDeletedDate() {
        return agDashLastDeletedDate;
    }

    public void setAgDashLastDeletedDate(long agDashLastDeletedDate) {
        this.agDashLastDeletedDate = agDashLastDeletedDate;
    }

    public int getAgDashNewCount() {
        return agDashNewCount;
    }

    public void setAgDashNewCount(int agDashNewCount) {
        this.agDashNewCount = agDashNewCount;
    }

    public int getAgDashDeletedCount() {
        return agDashDeletedCount;
    }

    public void setAgDashDeletedCount(int agDashDeletedCount) {
        this.agDashDeletedCount = agDashDeletedCount;
    }
}
