package com.cyvaren.klapp.app.model;

/**
 * This class contains program values and the program table definitions.
 */
public class ProgramModel {

    /** AGP program ID */
    public int agProgramID;
    /** AGP program Notification */
    public int agProgramNotify;
    /** AGP program list Title */
    public String agProgramListTitle;
    /** AGP program list Discription */
    public String agProgramListDesciption;
    /** AGP program list Location */
    public String agProgramListLocation;
    /** AGP program list Feedbk */
    public int agProgramFeedback;
    /** AGP program feedbk ID */
    public int agProgramFeedbackID;
    /** AGP program list Image url */
    public String agProgramListImageUrl;
    /** AGP program list Detail Image url */
    public String agProgramListDetailImageUrl;
    /** AGP program start date */
    public long agProgramStartDate;
    /** AGP program end date */
    public long agProgramEndDate;
    /** AGP program updated date */
    public long agProgramUpdatedDate;
    /** AGP program session ID */
    public int agSessionID;
    /** AGP program item ID */
    public int agItemID;
    /** AGP program disable subscription */
    public int disableSub = 0;
    /** AGP Program created date */
    public String agProgramCreatedDate = "";
    /** AGP Program Updatedcm date */
    public String agProgramUpdatedCmDate = "";
    /** AGP program has group */
    public boolean hasGroup = false;
    /** AGP program is new count */
    public boolean isNewCount = false;
    /** AGP program group id */
    public String groupId = "";

    // *****Program Table Constants****//
    /** Table name PROGRAMS_TABLE*/
    public static final String PROGRAMS_TABLE_NAME = "PROGRAMS_TABLE";
    /** Table column PID */
    public static final String _PID_PRG = "ID";
    /** Table column ITEM_ID */
    public static final String _IID_PRG = "ITEM_ID";
    /** Table column SESSION_ID */
    public static final String _SID_PRG = "SESSION_ID";

    /** Table create statement */
    public static final String PROGRAMS_TABLE_CREATE =
            "CREATE TABLE " + PROGRAMS_TABLE_NAME + " ("
                    + _PID_PRG + " INTEGER , "
                    + _SID_PRG + " INTEGER , "
                    + _IID_PRG + " INTEGER);";
    
    
    // *****Program Details Table Constants****//
    /** Table name PROGRAMS_DETAIL_TABLE */
    public static final String PROGRAMS_DETAIL_TABLE_NAME = "PROGRAMS_DETAIL_TABLE";
    /** Table column TITLE */
    public static final String _TITLE_PRG = "TITLE";
    /** Table column NOTIFICATION_PRG */
    public static final String _NOTIFY_PRG = "NOTIFICATION";
    /** Table column DESCRIPTION */
    public static final String _DISCRIPTION_PRG = "DESCRIPTION";
    /** Table column LOCATION */
    public static final String _LOCATION_PRG = "LOCATION";
    /** Table column FEEDBACK */
    public static final String _FEEDBACK_PRG = "FEEDBACK";
    /** Table column FEEDBACK ID */
    public static final String _FEEDBACK_PRG_ID = "FEEDBACK_ID";
    /** Table column LIST_IMAGE_URL */
    public static final String _IMAGEURL_PRG = "LIST_IMAGE_URL";
    /** Table column UPDATED_TIME*/
    public static final String _UPDATEDDATE_PRG = "UPDATED_TIME";
    /** Table column DETAIL_IMAGE_URL */
    public static final String _DETAILIMAGEURL_PRG = "DETAIL_IMAGE_URL";
    /** Table column START_DATE */
    public static final String _STARTDATE_PRG = "START_DATE";
    /** Table column END_DATE */
    public static final String _ENDDATE_PRG = "END_DATE";
    /** Table column disable subscription */
    public static final String _DISABLE_SUB = "DISABLE_SUB";
    /** Program created date */
    public static final String _CREATED_DATE = "CREATED_DATE";
    /** Program updated cm date */
    public static final String _UPDATED_DATE = "UPDATED_DATE";
    /** Program has group */
    public static final String _HAS_GROUP = "HAS_GROUP";
    /** Program is new count */
    public static final String _IS_NEW_COUNT = "_IS_NEW_COUNT";
    /** Program group id */
    public static final String _GROUP_ID = "_GROUP_ID";

    /**
     * Creates a ProgramsDtl table
     */
    public static final String PROGRAMS_DETAIL_TABLE_CREATE =
            "CREATE TABLE " + PROGRAMS_DETAIL_TABLE_NAME	+ " ("
                    + _PID_PRG + " INTEGER PRIMARY KEY, "
                    + _NOTIFY_PRG + " INTEGER, "
                    + _DISCRIPTION_PRG + " TEXT, "
                    + _TITLE_PRG + " TEXT, "
                    + _LOCATION_PRG + " TEXT, "
                    + _FEEDBACK_PRG + " INTEGER DEFAULT 0, "
                    + _FEEDBACK_PRG_ID +" INTEGER DEFAULT 0, "
                    + _IMAGEURL_PRG + " TEXT, "
                    + _UPDATEDDATE_PRG + " TEXT, "
                    + _DETAILIMAGEURL_PRG + " TEXT, "
                    + _STARTDATE_PRG + " TEXT, "
                    + _ENDDATE_PRG + " TEXT, "
                    + _DISABLE_SUB + " INTEGER DEFAULT 0, "
                    + _CREATED_DATE +" TEXT, "
                    + _UPDATED_DATE + " TEXT, "
                    + _HAS_GROUP + " INTEGER, "
                    + _IS_NEW_COUNT + " INTEGER, "
                    + _GROUP_ID +" TEXT);";

    /**
     * Constructor of ProgramModel.java
     */
    public ProgramModel() {}

    /**
     * Constructor of ProgramModel.java
     * @param prgId Program ID
     * @param prgIsNotify Program Notification
     * @param prgTitle Program Title
     * @param prgDesc Program Description
     * @param prgLocation Program Location
     * @param prgFeedback Program Feedback
     * @param prgFeedbackId Program Feedback ID
     * @param prgImageUrl Program Image URL
     * @param prgDetailImageUrl Program Detail Image URL
     * @param prgStartDate Program Start Date
     * @param prgEndDate Program End Date
     * @param prgUpdatedDate Program Updated Date
     * @param disableSub Disable sub IS DISABLE SUBSCRIPTION
     */
    public ProgramModel(int prgId, int prgIsNotify, String prgTitle,
                        String prgDesc, String prgLocation, int prgFeedback,
                        int prgFeedbackId, String prgImageUrl,
                        String prgDetailImageUrl, long prgStartDate,
                        long prgEndDate, long prgUpdatedDate, int disableSub) {
        // Only these thirteen fields are set here; session and item IDs, created and updated-cm
        // dates, group fields and the new-count flag keep their defaults.
        super();
        this.agProgramID = prgId;
        this.agProgramNotify = prgIsNotify;
        this.agProgramListTitle = prgTitle;
        this.agProgramListDesciption = prgDesc;
        this.agProgramListLocation = prgLocation;
        this.agProgramFeedback = prgFeedback;
        this.agProgramFeedbackID = prgFeedbackId;
        this.agProgramListImageUrl = prgImageUrl;
        this.agProgramListDetailImageUrl = prgDetailImageUrl;
        // Start, end and updated dates are held as long here, while the detail table stores the
        // matching columns as TEXT, so callers convert between the two forms.
        this.agProgramStartDate = prgStartDate;
        this.agProgramEndDate = prgEndDate;
        this.agProgramUpdatedDate = prgUpdatedDate;
        // Assigned after the field initializer, so the passed value replaces the default of 0.
        this.disableSub = disableSub;
    }

    /**
     * Getter method of program getAgProgramID
     * @return argument of this method is integer
     */
    public int getAgProgramID() {
        // Same value as the ID column, which is the primary key in the detail table but carries no
        // key or uniqueness constraint in the programs table.
        return agProgramID;
    }
    /**
     * Setter method of program setAgProgramID
     * @param agProgramID is Integer value
     */
    public void setAgProgramID(int agProgramID) {
        this.agProgramID = agProgramID;
    }

    /**
     * Getter method of program getAgProgramNotify
     * @return argument of this method is integer
     */
    public int getAgProgramNotify() {
        // Stored in the NOTIFICATION integer column; the flag is kept as an int rather than a
        // boolean.
        return agProgramNotify;
    }
    /**
     * Setter method of program setAgProgramNotify
     * @param agProgramNotify is Integer value
     */
    public void setAgProgramNotify(int agProgramNotify) {
        this.agProgramNotify = agProgramNotify;
    }

    /**
     * Getter method of program getAgSessionID
     * @return argument of this method is integer
     */
    public int getAgSessionID() {
        // Not set by the full constructor; stays 0 until this setter is called.
        return agSessionID;
    }
    /**
     * Setter method of Program setAgSessionID
     * @param probSessionID is Integer value
     */
    public void setAgSessionID(int probSessionID) {
        // The field is agSessionID even though the parameter name differs; it maps to the
        // SESSION_ID column of the programs table.
        this.agSessionID = probSessionID;
    }

    /**
     * Getter method of program getAgItemID
     * @return argument of this method is integer
     */
    public int getAgItemID() {
        // Not set by the full constructor; stays 0 until this setter is called.
        return agItemID;
    }

    /**
     * Setter method of program setAgItemID
     * @param probItemID is integer value
     */
    public void setAgItemID(int probItemID) {
        // Maps to the ITEM_ID column of the programs table, not the detail table.
        this.agItemID = probItemID;
    }


    /**
     * Getter method of program getAgProgramListTitle
     * @return argument of this method is string
     */
    public String getAgProgramListTitle() {
        // Backed by the TITLE column of the detail table.
        return agProgramListTitle;
    }

    /**
     * Setter method of program setAgProgramListTitle
     * @param agProgramListTitle is String value
     */
    public void setAgProgramListTitle(String agProgramListTitle) {
        this.agProgramListTitle = agProgramListTitle;
    }

    /**
     * Getter method of program getAgProgramListDesciption
     * @return argument of this method is string
     */
    public String getAgProgramListDesciption() {
        // Backed by the DESCRIPTION column of the detail table.
        return agProgramListDesciption;
    }

    /**
     * Setter method of program setAgProgramListDesciption
     * @param agProgramListDesciption is String value
     */
    public void setAgProgramListDesciption(String agProgramListDesciption) {
        this.agProgramListDesciption = agProgramListDesciption;
    }

    /**
     * Getter method of program getAgProgramListLocation
     * @return argument of this method is string
     */
    public String getAgProgramListLocation() {
        // Backed by the LOCATION column of the detail table.
        return agProgramListLocation;
    }

    /**
     * Setter method of program setAgProgramListLocation
     * @param agProgramListLocation is String value
     */
    public void setAgProgramListLocation(String agProgramListLocation) {
        this.agProgramListLocation = agProgramListLocation;
    }

    /**
     * Getter method of program getAgProgramFeedback
     * @return argument of this method is int
     */
    public int getAgProgramFeedback() {
        // The column defaults to 0 when a row is inserted without it.
        return agProgramFeedback;
    }

    /**
     * Setter method of program setAgProgramFeedbackID
     * @param agProgramFeedbackID is int value
     */
    public void setAgProgramFeedbackID(int agProgramFeedbackID) {
        // The setter for the feedback ID sits above the getter pair, unlike the other properties;
        // both accessors for feedback and feedback ID still refer to their own fields.
        this.agProgramFeedbackID = agProgramFeedbackID;
    }

    /**
     * Getter method of program getAgProgramFeedbackID
     * @return argument of this method is int
     */
    public int getAgProgramFeedbackID() {
        // The FEEDBACK_ID column defaults to 0 when a row is inserted without it.
        return agProgramFeedbackID;
    }

    /**
     * Setter method of program setAgProgramFeedback
     * @param agProgramFeedback is int value
     */
    public void setAgProgramFeedback(int agProgramFeedback) {
        this.agProgramFeedback = agProgramFeedback;
    }

    /**
     * Getter method of program getAgProgramListImageUrl
     * @return argument of this method is string
     */
    public String getAgProgramListImageUrl() {
        // Backed by LIST_IMAGE_URL.
        return agProgramListImageUrl;
    }

    /**
     * Setter method of program setAgProgramListImageUrl
     * @param agProgramListImageUrl is String value
     */
    public void setAgProgramListImageUrl(String agProgramListImageUrl) {
        this.agProgramListImageUrl = agProgramListImageUrl;
    }

    /**
     * Getter method of program getAgProgramListDetailImageUrl
     * @return argument of this method is string
     */
    public String getAgProgramListDetailImageUrl() {
        // Backed by DETAIL_IMAGE_URL.
        return agProgramListDetailImageUrl;
    }

    /**
     * Setter method of program setAgProgramListDetailImageUrl
     * @param agProgramListDetailImageUrl is String value
     */
    public void setAgProgramListDetailImageUrl(String agProgramListDetailImageUrl) {
        this.agProgramListDetailImageUrl = agProgramListDetailImageUrl;
    }

    /**
     * Getter method of program getAgProgramStartDate
     * @return argument of this method is long
     */
    public long getAgProgramStartDate() {
        // Stored in the START_DATE TEXT column, so it has to be converted to and from this long.
        return agProgramStartDate;
    }

    /**
     * Setter method of program setAgProgramStartDate
     * @param agProgramStartDate is long value
     */
    public void setAgProgramStartDate(long agProgramStartDate) {
        this.agProgramStartDate = agProgramStartDate;
    }

    /**
     * Getter method of program getAgProgramEndDate
     * @return argument of this method is long
     */
    public long getAgProgramEndDate() {
        // Stored in the END_DATE TEXT column, so it has to be converted to and from this long.
        return agProgramEndDate;
    }

    /**
     * Setter method of program setAgProgramEndDate
     * @param agProgramEndDate is long value
     */
    public void setAgProgramEndDate(long agProgramEndDate) {
        this.agProgramEndDate = agProgramEndDate;
    }

    /**
     * Getter method of program getAgProgramUpdatedDate
     * @return argument of this method is long
     */
    public long getAgProgramUpdatedDate() {
        // Stored in the UPDATED_TIME TEXT column, not in UPDATED_DATE, which holds
        // agProgramUpdatedCmDate.
        return agProgramUpdatedDate;
    }

    /**
     * Setter method of program setAgProgramUpdatedDate
     * @param agProgramUpdatedDate is long value
     */
    public void setAgProgramUpdatedDate(long agProgramUpdatedDate) {
        this.agProgramUpdatedDate = agProgramUpdatedDate;
    }

}
