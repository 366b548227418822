/*
 * Defines the schema of two local SQL tables as string constants and carries one session row as a
 * serializable object. The column-name constants are concatenated into SESSIONS_TABLE_CREATE. The
 * lowercase-valued user-details constants are concatenated into USER_TABLE_CREATE. So a column is
 * added by declaring its constant and appending it to the matching statement. The ag-prefixed
 * instance fields take one session's values, either all at once through the 28-argument
 * constructor or one at a time through the no-argument constructor and the setters. Every field is
 * public, so the accessors and direct field access reach the same state.
 */
package com.cyvaren.klapp.app.model;

import java.io.Serializable;

/**
 
 * This is a model class for Session list screen
 *
 */
public class SessionModel implements Serializable{
	
	/**
	 * This is an explicit serialization version. Because it is fixed rather than computed from the
	 * class shape, adding or removing fields does not by itself make earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * This table name is used by SESSIONS_TABLE_CREATE. That statement is a plain CREATE TABLE
	 * without IF NOT EXISTS, so running it on a database that already has this table fails.
	 * Editing the statement changes only tables created afterwards, not one that already exists.
	 */
	public static final String SESSIONS_TABLE_NAME="SESSIONS_TABLE";
	public static final String ID="_id";
	/**
	 * This constant supplies the primary key column of SESSIONS_TABLE_CREATE, so that key column
	 * is named ID. The constant ID on the line above holds a different string and does not name
	 * any column of that statement.
	 */
	public static final String _ID="ID";
	public static final String _INDICATOR="SESSION_VISIBILITY";
	public static final String _IMAGEURL="IMAGE_URL";
	public static final String _STARTDATE="START_DATE";	
	public static final String _ENDDATE="END_DATE";
	public static final String _LISTSTARTDATE="LIST_START_DATE";
	public static final String _LISTENDDATE="LIST_END_DATE";
	public static final String _UPDATEDATE="UPDATED_TIME";
	public static final String _LOCATIONAME="LOCATION";
	public static final String _DASH_TITLE="DASHBOARD_TITLE";
	public static final String _DASH_LOCATIONAME="DASHBOARD_LOCATION";		
	public static final String _DASH_TAG_COLOR="DASHBOARD_TAG_COLOR";
	public static final String _DASH_TITLE_COLOR="DASHBOARD_TITLE_COLOR";
	public static final String _TIMEZONE="TIME_ZONE";
	public static final String _TIMEZONEOFFSET="TIME_ZONE_OFFSET";		
	/**
	 * The seven _DELETED_ columns are declared TEXT, while the agSession deleted-time fields the
	 * constructor fills are long.
	 */
	public static final String _DELETED_NEWS="NEWS_LAST_DELETED_TIME";
	public static final String _DELETED_PROGRAM="PROGRAM_LAST_DELETED_TIME";
	public static final String _DELETED_CONTENT="CONTENT_LAST_DELETED_TIME";
	public static final String _DELETED_PARTICIPANT="PARTICIPANT_LAST_DELETED_TIME";
	public static final String _DELETED_MEDIA="MEDIA_LAST_DELETED_TIME";
	public static final String _DELETED_MATERIAL="MATERIAL_LAST_DELETED_TIME";
	public static final String _DELETED_FEEDBACK="FEEDBACK_LAST_DELETED_TIME";
	/**
	 * SESSION_LOGIN and SESSION_NOTIFICATION are declared INTEGER DEFAULT 0, so an insert that
	 * leaves either of them out stores 0 instead of NULL.
	 */
	public static final String _SESSION_LOGIN="SESSION_LOGIN";
	public static final String _SESSION_NOTIFICATION="SESSION_NOTIFICATION";
	public static final String _LINKEDIN_STATUS="LINKEDIN_STATUS";
	public static final String _LINKEDIN_PARTICIPANT_ID="LINKEDIN_PARTICIPANT _ID";
	public static final String _NOT_IN_THE_LIST="NOT_IN_THE_LIST";
	public static final String _LINKEDIN_PROFILE_STATUS="LINKEDIN_PROFILE_STATUS";
	public static final String _LINKEDIN_VERIFICATION_EMAIL="LINKEDIN_VERIFICATION_EMAIL";
	
	/**
	 * The columns from here through IS_PASSWORD_UNIQUE follow the LinkedIn columns in the CREATE
	 * statement, in this declaration order.
	 */
	public static final String _TITLE="TITLE";
	public static final String _DESCRIPTION="DESCRIPTION";
	public static final String _SUBHEADING="SUBHEADING";
	public static final String _CONTACTDETAILS="CONTACTDETAILS";
	public static final String _SHOWDATE="SHOWDATE";
	public static final String _SESSIONSTATUS="EVENTSTATUS";
	public static final String _BG_IMAGE="BG_IMAGE";
	/**
	 * IS_LOGGED and IS_LOCKED are INTEGER with no default. A row inserted without them holds NULL
	 * there, unlike the two DEFAULT 0 columns above.
	 */
	public static final String _IS_LOGGED="IS_LOGGED";
	public static final String _IS_LOCKED="IS_LOCKED";
	/**
	 * This column is declared TEXT DEFAULT 0, the only text column in the session table with a
	 * default value.
	 */
	public static final String _USER_SESSION_ID="USER_SESSION_ID";
	/**
	 * The same PASSWORD_UNIQUE name is the last column of both CREATE statements in this class, so
	 * it exists in the session table and the user details table alike.
	 */
	public static final String IS_PASSWORD_UNIQUE="PASSWORD_UNIQUE";
	/**
	 * Neither constructor sets this field, so it stays null until assigned.
	 */
	public String agIsPasswordUnique;
	
	/**
	 * These five fields start from the values shown and are not taken as constructor arguments;
	 * only collapseStatus is touched by the full constructor, which sets it to false.
	 */
	public String userImageLocation = "";
	public String userProfilePicName = "";
	public boolean collapseStatus = false;
	public String ExpandContent = "D";
	public int height = 200;
	
	//Create the Table "SESSIONS_TABLE"
	public static final String SESSIONS_TABLE_CREATE=
		"CREATE TABLE "+SESSIONS_TABLE_NAME+" ("+_ID+" INTEGER PRIMARY KEY, "
											+_INDICATOR+" TEXT, "
											+_IMAGEURL+" TEXT, "
											+_STARTDATE+" TEXT, "
											+_ENDDATE+" TEXT, "
											+_LISTSTARTDATE+" TEXT, "
											+_LISTENDDATE+" TEXT, " 
											+_UPDATEDATE+" TEXT, "
											+_LOCATIONAME+" TEXT, "
											+_DASH_TITLE+" TEXT, "
											+_DASH_LOCATIONAME+" TEXT, " 
											+_DASH_TAG_COLOR+" TEXT, "
											+_DASH_TITLE_COLOR+" TEXT, "
											+_TIMEZONE+" TEXT, " 
											+_TIMEZONEOFFSET+" TEXT, "
											+_DELETED_NEWS+" TEXT, "
											+_DELETED_PROGRAM+" TEXT, " 
											+_DELETED_CONTENT+" TEXT, "
											+_DELETED_PARTICIPANT+" TEXT, "
											+_DELETED_MEDIA+" TEXT, " 
											+_DELETED_MATERIAL+" TEXT, "
											+_DELETED_FEEDBACK+" TEXT, "
											+_SESSION_LOGIN+" INTEGER DEFAULT 0, "
											+_SESSION_NOTIFICATION+" INTEGER DEFAULT 0, "
											+_LINKEDIN_STATUS+" TEXT, "
											+_LINKEDIN_PARTICIPANT_ID+" TEXT, "
											+_NOT_IN_THE_LIST+" TEXT, "											
											+_LINKEDIN_PROFILE_STATUS+" TEXT, "
											+_LINKEDIN_VERIFICATION_EMAIL+" TEXT, "											
											+_TITLE+" TEXT, "
											+_DESCRIPTION+" TEXT, "
											+_SUBHEADING+" TEXT, "
											+_CONTACTDETAILS+" TEXT, "
											+_SHOWDATE+" TEXT, "
											+_SESSIONSTATUS+" TEXT, "
											+_BG_IMAGE+" TEXT, "
											+_IS_LOGGED+" INTEGER, "
											+_IS_LOCKED+" INTEGER, "
											+_USER_SESSION_ID+" TEXT DEFAULT 0, "
											+IS_PASSWORD_UNIQUE+" TEXT"
											+");";
	
	//Store user data in db
	public static final String _USER_NAME="USER_NAME";
	public static final String _USER_EXACT_NAME="USER_EXACT_NAME";
	public static final String _USER_FILE_LOCATION="USER_FILE_LOCATION";
	public static final String _USER_IMAGE_NAME="USER_IMAGE_LOCATION";
	/**
	 * Both start false, and neither constructor assigns them.
	 */
	public boolean isLoggin = false;
	public boolean isLocked = false;
	public static final String _USER_FIRST_TIME="USER_FRIST_TIME";
	/**
	 * The user details table uses its own lowercase column names. These are separate strings from
	 * the uppercase _USER_ constants above even where the words match; for example, USER_NAME
	 * holds "_user_name" while _USER_NAME holds "USER_NAME".
	 */
	public static final String USER_DETAILS_TABLE="_user_details_table";
	public static final String SESSION_ID="_session_id";
	public static final String USER_NAME="_user_name";
	public static final String USER_EXACT_NAME="_user_exact_name";
	public static final String USER_FILE_LOCATION="_user_file_location";
	public static final String USER_IMAGE_NAME="_user_image_name";
	public static final String USER_ID="_user_id";
	public static final String USER_FIRST_TIME="_user_first_time";
	
	//Partner & Participant Id
	public static final String USER_PARTNER_ID ="_user_prtner_id";
	public static final String USER_PARTISIPENT_ID="_user_prtisipent_id";
	
	/**
	 * The statement defines eleven columns. The first is an autoincrementing _id key written
	 * literally rather than through the ID constant, which holds the same string. Then come the
	 * session, user, partner, participant and password columns. USER_FIRST_TIME is the only
	 * INTEGER column besides the key.
	 */
	public static final String USER_TABLE_CREATE=
		"CREATE TABLE "+USER_DETAILS_TABLE+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
											+SESSION_ID+" TEXT, "
											+USER_NAME+" TEXT, "
											+USER_EXACT_NAME+" TEXT, "
											+USER_FILE_LOCATION+" TEXT,"
											+USER_IMAGE_NAME+" TEXT, "
											+USER_ID+" TEXT,"
											+USER_FIRST_TIME+" INTEGER,"
											+USER_PARTNER_ID+" TEXT,"
											+USER_PARTISIPENT_ID+" TEXT,"
											+IS_PASSWORD_UNIQUE+" TEXT"
											+")";
	
	/**
	 * These are the values until assigned: the user id starts as the string "0" rather than empty,
	 * and isSessionFirstTime starts true.
	 */
	public String sessionUserId = "0";
	public String sessionUserName = "";
	public String sessionUserExactName = "";
	public boolean isSessionFirstTime = true;
	
	
	public int agSessionId;
	public String agSessionListIndicator;
	public String agSessionListImage;
	/**
	 * The start, end, list and updated dates and the time zone offset are held as long here, but
	 * their columns in SESSIONS_TABLE_CREATE are declared TEXT.
	 */
	public long agSessionStartDate;
	public long agSessionEndDate;
	public String agSessionListTitle;
	public String agSessionDashBoardTitle;
	public long agSessionListStartDate;
	public long agSessionListEndDate;
	public long agSessionUpdatedDate;
	public String agSessionLocationName;
	public String agSessionDashBoardLocationName;
	public String agSessionDashBoardTagColor;
	public String agSessionDashBoardTitleColor;
	public String agSessionTimeZone;
	public long agSessionTimeZoneOffset;	
	
	//background image
	public String agSessionBgImage;
	
	public long agSessionNewsDeletedTime;
	public long agSessionProgramDeletedTime;
	public long agSessionContentDeletedTime;
	public long agSessionParticipantDeletedTime;
	public long agSessionMediaDeletedTime;
	public long agSessionMaterialDeletedTime;
	public long agSessionFeedbackDeletedTime;
	
	public int agSessionFirstLogin;
	public int agSessionNotificationEnabled;
	public String agSessionLinkedinStatus;
	public String agSessionParticipantID;
	public String agSessionLinkedinParticipantID;
	/**
	 * Three fields share one declaration. All of them are null until assigned, and the full
	 * constructor takes none of them.
	 */
	public String agSessionNotintheList, agSessionLinkedinProfileStatus, agSessionVerificationEmailIds;
	public int agNewItem;
	
	/**
	 * These five fields have no constructor parameter, like agSessionParticipantID and
	 * agSessionLinkedinParticipantID above. After the full constructor runs they are still null.
	 */
	public String agSessionDescription;
	public String agSessionSubheading;
	public String agSessionContactDetails;
	public String agSessionShowDate;
	public String agSessionStatus;	
	
	/**
	 * This constructor leaves every ag field at its Java default, null for strings and 0 for
	 * numbers, ready to be filled through the setters or the public fields.
	 */
	public SessionModel(){}
	
	/**
	 * The constructor copies each argument into one field and nothing more: there are no checks or
	 * conversions, and null strings are stored as given. Many parameters share a type, such as the
	 * run of long dates and the ints sessionLogin, notificationEnabled and newItem. Swapped
	 * arguments therefore still compile and land in the wrong fields. For example, passing newItem
	 * in the notificationEnabled slot puts the new-item value into agSessionNotificationEnabled.
	 */
	public SessionModel(int sessionId,String indicator,String imageUrl, long startDate,long endDate,
						String listTitle,String dashBoardTitle, long listStartDate, long listEndDate,
						long updatedTime,String locationName, 
						String dashBoardlocationName,String dashBoardTagColor, String 
						dashBoardTitleColor, String timeZone, long timeZoneOffset, 
						long newsLastDeletedTime, long programeLastDeletedTime, 
						long contentLastDeletedTime, long participantLastDeletedTime, 
						long mediaLastDeletedTime, long materialLastDeletedTime, 
						long feedbackLastDeletedTime, int sessionLogin, String bg_image,
						int notificationEnabled, int newItem, String linkedinStatus) {
		
		this.agSessionId=sessionId;
		this.agSessionListIndicator=indicator;
		this.agSessionListImage=imageUrl;
		this.agSessionStartDate=startDate;
		this.agSessionEndDate=endDate;
		this.agSessionListTitle=listTitle;
		this.agSessionDashBoardTitle = dashBoardTitle;
		this.agSessionListStartDate=listStartDate;
		this.agSessionListEndDate=listEndDate;
		this.agSessionUpdatedDate=updatedTime;
		this.agSessionLocationName=locationName;
		this.agSessionDashBoardLocationName=dashBoardlocationName;
		this.agSessionDashBoardTagColor=dashBoardTagColor;
		this.agSessionDashBoardTitleColor=dashBoardTitleColor;
		this.agSessionTimeZone = timeZone;
		this.agSessionTimeZoneOffset = timeZoneOffset;
		
		this.agSessionNewsDeletedTime = newsLastDeletedTime;
		this.agSessionProgramDeletedTime = programeLastDeletedTime;
		this.agSessionContentDeletedTime = contentLastDeletedTime;
		this.agSessionParticipantDeletedTime = participantLastDeletedTime;
		this.agSessionMediaDeletedTime = mediaLastDeletedTime;
		this.agSessionMaterialDeletedTime = materialLastDeletedTime;
		this.agSessionFeedbackDeletedTime = feedbackLastDeletedTime;		
		this.agSessionFirstLogin = sessionLogin;
		this.agSessionNotificationEnabled = notificationEnabled;
		this.agNewItem = newItem;
		this.agSessionBgImage = bg_image;
		this.collapseStatus = false;
		this.agSessionLinkedinStatus = linkedinStatus;
	}
	/**
	 * Accessors exist only for agSessionId through agSessionTimeZoneOffset and for the seven
	 * deleted-time fields. Every other field, including agSessionBgImage and everything from
	 * agSessionFirstLogin on, is reached only as a public field.
	 */
	public int getAgSessionId() {
		return agSessionId;
	}
	public void setAgSessionId(int agSessionId) {
		this.agSessionId = agSessionId;
	}
	
	public String getAgSessionListIndicator() {
		return agSessionListIndicator;
	}
	public void setAgSessionListIndicator(String agSessionListIndicator) {
		this.agSessionListIndicator = agSessionListIndicator;
	}
	
	public String getAgSessionListImage() {
		return agSessionListImage;
	}
	public void setAgSessionListImage(String agSessionListImage) {
		this.agSessionListImage = agSessionListImage;
	}
	
	public long getAgSessionStartDate() {
		return agSessionStartDate;
	}
	public void setAgSessionStartDate(long agSessionStartDate) {
		this.agSessionStartDate = agSessionStartDate;
	}
	
	public long getAgSessionEndDate() {
		return agSessionEndDate;
	}
	public void setAgSessionEndDate(long agSessionEndDate) {
		this.agSessionEndDate = agSessionEndDate;
	}
	
	public String getAgSessionListTitle() {
		return agSessionListTitle;
	}
	public void setAgSessionListTitle(String agSessionListTitle) {
		this.agSessionListTitle = agSessionListTitle;
	}
	
	public String getAgSessionDashBoardTitle() {
		return agSessionDashBoardTitle;
	}
	public void setAgSessionDashBoardTitle(String agSessionDashBoardTitle) {
		this.agSessionDashBoardTitle = agSessionDashBoardTitle;
	}
	
	public long getAgSessionListStartDate() {
		return agSessionListStartDate;
	}
	public void setAgSessionListStartDate(long agSessionListStartDate) {
		this.agSessionListStartDate = agSessionListStartDate;
	}
	
	public long getAgSessionListEndDate() {
		return agSessionListEndDate;
	}
	public void setAgSessionListEndDate(long agSessionListEndDate) {
		this.agSessionListEndDate = agSessionListEndDate;
	}
	
	public long getAgSessionUpdatedDate() {
		return agSessionUpdatedDate;
	}
	public void setAgSessionUpdatedDate(long agSessionUpdatedDate) {
		this.agSessionUpdatedDate = agSessionUpdatedDate;
	}
	
	public String getAgSessionLocationName() {
		return agSessionLocationName;
	}
	public void setAgSessionLocationName(String agSessionLocationName) {
		this.agSessionLocationName = agSessionLocationName;
	}
	
	public String getAgSessionDashBoardLocationName() {
		return agSessionDashBoardLocationName;
	}
	public void setAgSessionDashBoardLocationName(String agSessionDashBoardLocationName) {
		this.agSessionDashBoardLocationName = agSessionDashBoardLocationName;
	}
	
	public String getAgSessionDashBoardTagColor() {
		return agSessionDashBoardTagColor;
	}
	public void setAgSessionDashBoardTagColor(String agSessionDashBoardTagColor) {
		this.agSessionDashBoardTagColor = agSessionDashBoardTagColor;
	}
	
	public String getAgSessionDashBoardTitleColor() {
		return agSessionDashBoardTitleColor;
	}
	public void setAgSessionDashBoardTitleColor(String agSessionDashBoardTitleColor) {
		this.agSessionDashBoardTitleColor = agSessionDashBoardTitleColor;
	}
	
	public String getAgSessionTimeZone() {
		return agSessionTimeZone;
	}
	public void setAgSessionTimeZone(String agSessionTimeZone) {
		this.agSessionTimeZone = agSessionTimeZone;
	}
	
	public long getAgSessionTimeZoneOffset() {
		return agSessionTimeZoneOffset;
	}
	public void setAgSessionTimeZoneOffset(long agSessionTimeZoneOffset) {
		this.agSessionTimeZoneOffset = agSessionTimeZoneOffset;
	}
	
	public long getAgSessionNewsDeletedTime() {
		return agSessionNewsDeletedTime;
	}
	public void setAgSessionNewsDeletedTime(long agSessionNewsDeletedTime) {
		this.agSessionNewsDeletedTime = agSessionNewsDeletedTime;
	}
	
	public long getAgSessionProgramDeletedTime() {
		return agSessionProgramDeletedTime;
	}
	public void setAgSessionProgramDeletedTime(long agSessionProgramDeletedTime) {
		this.agSessionProgramDeletedTime = agSessionProgramDeletedTime;
	}
	
	public long getAgSessionContentDeletedTime() {
		return agSessionContentDeletedTime;
	}
	public void setAgSessionContentDeletedTime(long agSessionContentDeletedTime) {
		this.agSessionContentDeletedTime = agSessionContentDeletedTime;
	}
	
	public long getAgSessionParticipantDeletedTime() {
		return agSessionParticipantDeletedTime;
	}
	public void setAgSessionParticipantDeletedTime(
			long agSessionParticipantDeletedTime) {
		this.agSessionParticipantDeletedTime = agSessionParticipantDeletedTime;
	}
	
	public long getAgSessionMediaDeletedTime() {
		return agSessionMediaDeletedTime;
	}
	public void setAgSessionMediaDeletedTime(long agSessionMediaDeletedTime) {
		this.agSessionMediaDeletedTime = agSessionMediaDeletedTime;
	}
	
	public long getAgSessionMaterialDeletedTime() {
		return agSessionMaterialDeletedTime;
	}
	public void setAgSessionMaterialDeletedTime(long agSessionMaterialDeletedTime) {
		this.agSessionMaterialDeletedTime = agSessionMaterialDeletedTime;
	}
	
	public long getAgSessionFeedbackDeletedTime() {
		return agSessionFeedbackDeletedTime;
	}
	public void setAgSessionFeedbackDeletedTime(long agSessionFeedbackDeletedTime) {
		this.agSessionFeedbackDeletedTime = agSessionFeedbackDeletedTime;
	}
}
