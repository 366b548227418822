/*
 * Names two tables but builds a CREATE statement only for LINKEDIN_DETAIL_TABLE. Its column
 * constants are concatenated into LINKEDIN_DETAIL_TABLE_CREATE. Instances are mutable holders for
 * one profile's text fields, an int session ID and status, and a set of month, year, current, role
 * and company strings.
 */
package com.cyvaren.klapp.app.model;

public class LinkedinModel {

    /*linkedin table declaration starts here*/
    public static final String LINKEDIN_TABLE_NAME = "LINKEDIN_TABLE";
    /*linkedin table declaration ends here*/

    /*linkedin detail table declaration starts here*/
    public static final String LINKEDIN_DETAIL_TABLE_NAME = "LINKEDIN_DETAIL_TABLE";

    /**
     * _SID ("SESSION_ID") and _SESSION_ID ("_SESSION_ID") are two distinct columns. The first is
     * the INTEGER primary key and the second is TEXT.
     */
    public static final String _SID = "SESSION_ID";
    public static final String _LINKEDINID = "L_ID";
    public static final String _LINKEDIN_PARTICIPANT_ID = "LP_ID";
    public static final String _LINKEDIN_FNAME = "L_FNAME";
    public static final String _LINKEDIN_LNAME = "L_LNAME";
    public static final String _LINKEDIN_PICTUREURL = "L_PICTUREURL";
    public static final String _LINKEDIN_LOCATION = "L_LOCATION";
    public static final String _LINKEDIN_INDUSTRY = "L_INDUSTRY";
    public static final String _LINKEDIN_TITLE = "L_TITLE";
    public static final String _LINKEDIN_STATUS_TEXT = "L_STATUS";
    public static final String _LINKEDIN_PARTICIPANT_STATUS = "L_PSTATUS";
    public static final String _LINKEDIN_EMAIL = "L_EMAIL";
    public static final String _MONTH = "_MONTH";
    public static final String _YEAR = "_YEAR";
    public static final String _IS_CURRENT = "_IS_CURRENT";
    public static final String _ROLE = "_ROLE";
    public static final String _COMPANY_NAME = "_COMPANY_NAME";
    public static final String _SESSION_ID = "_SESSION_ID";

    /**
     * SESSION_ID is the INTEGER PRIMARY KEY, so the table holds at most one row per session value.
     * Every other column is TEXT with no default, so omitted columns store NULL.
     */
    public static final String LINKEDIN_DETAIL_TABLE_CREATE =
            "CREATE TABLE "+LINKEDIN_DETAIL_TABLE_NAME+" ("+_SID+" INTEGER PRIMARY KEY, "+_LINKEDINID+" TEXT, "+_LINKEDIN_PARTICIPANT_ID+" TEXT, "+_LINKEDIN_FNAME+" TEXT, "+_LINKEDIN_LNAME+" TEXT, "
                    +_LINKEDIN_PICTUREURL+" TEXT, "+_LINKEDIN_LOCATION+" TEXT, "+_LINKEDIN_INDUSTRY+" TEXT, "+_LINKEDIN_TITLE
                    +" TEXT, "+_LINKEDIN_STATUS_TEXT+" TEXT, "+_LINKEDIN_PARTICIPANT_STATUS+" TEXT, "+_LINKEDIN_EMAIL+" TEXT,"+_MONTH+" TEXT,"
                    +_YEAR+" TEXT,"+_IS_CURRENT+" TEXT,"+_ROLE+" TEXT,"+_COMPANY_NAME+" TEXT,"+_SESSION_ID+" TEXT"+");";
    /*linkedin detail table declaration ends here*/


    public String agLinkedinId,agLinkedinParticipantID,agLinkedinFirstName, agLinkedinLastName,agLinkedinPictureurl,
            agLinkedinLocation,agLinkedinIndustry,agLinkedinTitle,agLinkedinStatusText,agLinkedinParticipantStatus, agLinkedinEmail;
    /**
     * agSessionID is an int, while the key column SESSION_ID is INTEGER.
     */
    public int    agSessionID,agStatus;
    /**
     * These start non-null, unlike the profile strings above, which start null.
     */
    public  String month = "", year = "",isCurrent = "",role = "",companyName = "";
    public boolean flag;

}
