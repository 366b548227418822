/*
 * Defines the schemas of FEEDBACK_TABLE and FEEDBACK_OPTION_TABLE and a mutable holder that
 * carries values for both. The constructor fills only the list-level fields. The option-level
 * fields (title, description, colour, rating) are filled through their setters or by direct field
 * access. Several list and option constants share the same string, so both tables use the column
 * names TITLE, DESCRIPTION, COLOR and RATING.
 */
package com.cyvaren.klapp.app.model;

public class FeedbackModel {

    /**
     * UPDATED_TIME is created as TEXT, while agFeedbackUpdatedDate holds a long.
     */
    public static final String _UPDATEDDATE_FB = "UPDATED_TIME";

    /**
     * "ID" is the INTEGER PRIMARY KEY of FEEDBACK_TABLE. It is a plain INTEGER column in
     * FEEDBACK_OPTION_TABLE, where several rows can carry the same value.
     */
    public static final String _ID_FB = "ID";
    public static final String _SID_FB = "SESSION_ID";
    public static final String _IID_FB = "ITEM_ID";
    public static final String _DESCRIPTION_FB = "DESCRIPTION";
    public static final String _DETAILIMAGEURL_FB = "DETAIL_IMAGE_URL";
    /**
     * In FEEDBACK_TABLE, COLOR defaults to '#5B646C' when an insert omits it. The option table's
     * COLOR column, built from _OPTION_COLOR_FB, has no default.
     */
    public static final String _DESCRIPTION_COLOR_FB = "COLOR";
    public static final String _TITLE_FB = "TITLE";
    /**
     * _FEEDBACK_FB and _OPTION_RATING_FB are both "RATING", just as _TITLE_FB and _OPTION_TITLE_FB
     * are both "TITLE". Editing one constant changes only the table built from it, so the two
     * schemas would then diverge.
     */
    public static final String _FEEDBACK_FB = "RATING";
    public static final String _OPTION_TITLE_FB = "TITLE";
    public static final String _OPTION_DESCRIPTION_FB = "DESCRIPTION";
    public static final String _OPTION_COLOR_FB = "COLOR";
    public static final String _OPTION_RATING_FB = "RATING";
    public static final String _IMAGEURL_FB = "LIST_IMAGE_URL";
    public static final String _CHOICE_STATUS = "CHOICE_STATUS";
    public static final String _LIST_HEADER_FB = "LIST_HEADER";

    public static final String FEEDBACK_TABLE_NAME = "FEEDBACK_TABLE";

    /**
     * RATING defaults to 0. SESSION_ID, ITEM_ID and CHOICE_STATUS have no default and store NULL
     * when omitted.
     */
    public static final String FEEDBACK_TABLE_CREATE = "CREATE TABLE " + FEEDBACK_TABLE_NAME + " ("+_ID_FB+" INTEGER PRIMARY KEY," +
            " "+_SID_FB+" INTEGER , "+_IID_FB+" INTEGER, "+_DESCRIPTION_FB+" TEXT, "+_DESCRIPTION_COLOR_FB+" TEXT DEFAULT '#5B646C', "+_TITLE_FB+" TEXT, "+_FEEDBACK_FB+" INTEGER DEFAULT 0, "
            +_IMAGEURL_FB+" TEXT, "+_DETAILIMAGEURL_FB+" TEXT, "+_CHOICE_STATUS+" INTEGER, "+_UPDATEDDATE_FB+" TEXT"
            +");";

    public static final String FEEDBACK_OPTION_TABLE_NAME = "FEEDBACK_OPTION_TABLE";

    /**
     * This table has no primary key and no defaults. Omitted columns become NULL, and duplicate
     * rows are accepted.
     */
    public static final String FEEDBACK_OPTION_TABLE_CREATE = "CREATE TABLE " + FEEDBACK_OPTION_TABLE_NAME + " ("+_ID_FB+" INTEGER," +
            " "+_OPTION_TITLE_FB+" TEXT, "+_OPTION_DESCRIPTION_FB+" TEXT, "+_OPTION_COLOR_FB+" TEXT, "+_OPTION_RATING_FB+" INTEGER);";

    /**
     * IDs here are int, unlike the long IDs of DashboardModel, so copying between the two needs a
     * narrowing cast.
     */
    public  int agFeedbackID,agSessionID,agItemID;
    public String agFeedbackListTitle,agFeedbackListDescription,agFeedbackListDescriptionColor;
    public int agFeedbackRating;
    public String agFeedbackListImageUrl,agFeedbackListDetailImageUrl;
    public long agFeedbackUpdatedDate;
    public String agFeedbackOptionTitle,agFeedbackOptionDescription,agFeedbackOptionColor;
    /**
     * agFeedbackChoiceStatus has no getter or setter and is not set by any constructor. It can
     * only be changed by direct field access, and stays 0 otherwise.
     */
    public int agFeedbackOptionRating,agFeedbackChoiceStatus;
    public String agFeedbackListHeader;

    public FeedbackModel(){

    }

    /**
     * Sets only list-level values. The option fields stay null or 0, and agFeedbackChoiceStatus
     * stays 0. Argument order is feedback ID, session ID, then item ID; all three are int, so a
     * swap compiles unnoticed.
     */
    public FeedbackModel(int agFeedbackID, int agSessionID, int agItemID, String agFeedbackListTitle,
                         String agFeedbackListDescription, String agFeedbackListDescriptionColor,
                         int agFeedbackRating, String agFeedbackListImageUrl, String agFeedbackListDetailImageUrl,
                         long agFeedbackUpdatedDate, String agFeedbackListHeader) {
        this.agFeedbackID = agFeedbackID;
        this.agSessionID = agSessionID;
        this.agItemID = agItemID;
        this.agFeedbackListTitle = agFeedbackListTitle;
        this.agFeedbackListDescription = agFeedbackListDescription;
        this.agFeedbackListDescriptionColor = agFeedbackListDescriptionColor;
        this.agFeedbackRating = agFeedbackRating;
        this.agFeedbackListImageUrl = agFeedbackListImageUrl;
        this.agFeedbackListDetailImageUrl = agFeedbackListDetailImageUrl;
        this.agFeedbackUpdatedDate = agFeedbackUpdatedDate;
        this.agFeedbackListHeader = agFeedbackListHeader;
    }

    public int getAgFeedbackID() {
        return agFeedbackID;
    }

    public void setAgFeedbackID(int agFeedbackID) {
        this.agFeedbackID = agFeedbackID;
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

    public String getAgFeedbackListTitle() {
        return agFeedbackListTitle;
    }

    public void setAgFeedbackListTitle(String agFeedbackListTitle) {
        this.agFeedbackListTitle = agFeedbackListTitle;
    }

    public String getAgFeedbackListDescription() {
        return agFeedbackListDescription;
    }

    public void setAgFeedbackListDescription(String agFeedbackListDescription) {
        this.agFeedbackListDescription = agFeedbackListDescription;
    }

    public String getAgFeedbackListDescriptionColor() {
        return agFeedbackListDescriptionColor;
    }

    public void setAgFeedbackListDescriptionColor(String agFeedbackListDescriptionColor) {
        this.agFeedbackListDescriptionColor = agFeedbackListDescriptionColor;
    }

    public int getAgFeedbackRating() {
        return agFeedbackRating;
    }

    public void setAgFeedbackRating(int agFeedbackRating) {
        this.agFeedbackRating = agFeedbackRating;
    }

    public String getAgFeedbackListImageUrl() {
        return agFeedbackListImageUrl;
    }

    public void setAgFeedbackListImageUrl(String agFeedbackListImageUrl) {
        this.agFeedbackListImageUrl = agFeedbackListImageUrl;
    }

    public String getAgFeedbackListDetailImageUrl() {
        return agFeedbackListDetailImageUrl;
    }

    public void setAgFeedbackListDetailImageUrl(String agFeedbackListDetailImageUrl) {
        this.agFeedbackListDetailImageUrl = agFeedbackListDetailImageUrl;
    }

    public long getAgFeedbackUpdatedDate() {
        return agFeedbackUpdatedDate;
    }

    public void setAgFeedbackUpdatedDate(long agFeedbackUpdatedDate) {
        this.agFeedbackUpdatedDate = agFeedbackUpdatedDate;
    }

    /**
     * These accessors cover the option-level values, which no constructor sets.
     */
    public String getAgFeedbackOptionTitle() {
        return agFeedbackOptionTitle;
    }

    public void setAgFeedbackOptionTitle(String agFeedbackOptionTitle) {
        this.agFeedbackOptionTitle = agFeedbackOptionTitle;
    }

    public String getAgFeedbackOptionDescription() {
        return agFeedbackOptionDescription;
    }

    public void setAgFeedbackOptionDescription(String agFeedbackOptionDescription) {
        this.agFeedbackOptionDescription = agFeedbackOptionDescription;
    }

    public String getAgFeedbackOptionColor() {
        return agFeedbackOptionColor;
    }

    public void setAgFeedbackOptionColor(String agFeedbackOptionColor) {
        this.agFeedbackOptionColor = agFeedbackOptionColor;
    }

    public int getAgFeedbackOptionRating() {
        return agFeedbackOptionRating;
    }

    public void setAgFeedbackOptionRating(int agFeedbackOptionRating) {
        this.agFeedbackOptionRating = agFeedbackOptionRating;
    }

    public String getAgFeedbackListHeader() {
        return agFeedbackListHeader;
    }

    public void setAgFeedbackListHeader(String agFeedbackListHeader) {
        this.agFeedbackListHeader = agFeedbackListHeader;
    }

}
