/*
 * Describes a material record in memory and the SQLite schema that stores it. MATERIAL_TABLE links
 * a material ID to a session and an item, while MATERIAL_DETAIL_TABLE holds one row per material
 * ID with its title, file URL, type, size and update time. The two tables share the ID column,
 * which is how a link row finds its detail row.
 */
package com.cyvaren.klapp.app.model;

public class MaterialModel {
    /**
     * Key shared by both tables: it is the ID column in the link table and the primary key in the
     * detail table.
     */
    public int agMaterialID;
    public int agSessionID;
    public int agItemID;
    public String agMaterialTitle;
    public String agMaterialFileUrl;
    public String agMaterialFileType;
    public int agMaterialFileSize;
    public long agMaterialUpdatedTime;

    public static final String MATERIAL_TABLE_NAME = "MATERIAL_TABLE";
    public static final String MATERIAL_DETAIL_TABLE_NAME = "MATERIAL_DETAIL_TABLE";

    public static final String _SID = "SESSION_ID";
    public static final String _MTID = "ID";
    public static final String _IID = "ITEM_ID";

    public static final String _TITLE_MT = "TITLE";
    public static final String _FILEURL_MT = "FILE_URL";
    public static final String _FILETYPE_MT = "FILE_TYPE";
    public static final String _FILESIZE_MT = "FILE_SIZE";
    public static final String _UPDATEDTIME_MT = "UPDATED_TIME";

    /**
     * The link table has no primary key or unique constraint, so one material can be linked to
     * several session and item pairs, and inserting the same triple twice keeps both rows.
     */
    public static final String MATERIAL_TABLE_CREATE= "CREATE TABLE " + MATERIAL_TABLE_NAME
            + " (" + _MTID + " INTEGER , "
            + _SID + " INTEGER , "
            + _IID + " INTEGER"
            + ");";

    /**
     * ID is the primary key here, so a second plain insert with an existing ID fails. UPDATED_TIME
     * has TEXT affinity, so SQLite stores the long timestamp as text and a reader has to parse it
     * back to a long.
     */
    public static final String MATERIAL_DETAIL_TABLE_CREATE = "CREATE TABLE " + MATERIAL_DETAIL_TABLE_NAME
            + " (" + _MTID + " INTEGER PRIMARY KEY, "
            + _TITLE_MT + " TEXT, "
            + _FILEURL_MT + " TEXT, "
            + _FILETYPE_MT + " TEXT, "
            + _FILESIZE_MT + " INTEGER, "
            + _UPDATEDTIME_MT + " TEXT"
            + ");";


    /**
     * Leaves every int and long at 0 and every String null, so fields are filled afterwards
     * through the setters or the public fields.
     */
    public MaterialModel(){

    }

    /**
     * Fills only the detail-table values; agSessionID and agItemID stay 0 until set, because they
     * come from the link table and not from the detail row.
     */
    public MaterialModel(int materialModelID, String materialTitle, String materialUrl, String materialType, int sizeOfMaterial, long updatedDate){
        this.agMaterialID = materialModelID;
        this.agMaterialTitle = materialTitle;
        this.agMaterialFileUrl = materialUrl;
        this.agMaterialFileType = materialType;
        this.agMaterialFileSize = sizeOfMaterial;
        this.agMaterialUpdatedTime = updatedDate;
    }

    public int getAgMaterialID() {
        return agMaterialID;
    }

    public void setAgMaterialID(int agMaterialID) {
        this.agMaterialID = agMaterialID;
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

    public String getAgMaterialTitle() {
        return agMaterialTitle;
    }

    public void setAgMaterialTitle(String agMaterialTitle) {
        this.agMaterialTitle = agMaterialTitle;
    }

    public String getAgMaterialFileUrl() {
        return agMaterialFileUrl;
    }

    public void setAgMaterialFileUrl(String agMaterialFileUrl) {
        this.agMaterialFileUrl = agMaterialFileUrl;
    }

    public String getAgMaterialFileType() {
        return agMaterialFileType;
    }

    public void setAgMaterialFileType(String agMaterialFileType) {
        this.agMaterialFileType = agMaterialFileType;
    }

    public int getAgMaterialFileSize() {
        return agMaterialFileSize;
    }

    public void setAgMaterialFileSize(int agMaterialFileSize) {
        this.agMaterialFileSize = agMaterialFileSize;
    }

    public long getAgMaterialUpdatedTime() {
        return agMaterialUpdatedTime;
    }

    public void setAgMaterialUpdatedTime(long agMaterialUpdatedTime) {
        this.agMaterialUpdatedTime = agMaterialUpdatedTime;
    }
}
