/*
 * Holds one comment in public mutable fields, together with the SQL names and CREATE statements
 * for two tables. COMMENTS_TABLE links a comment ID to a session and an item.
 * COMMENTS_DETAIL_TABLE is keyed by comment ID and stores name, job title, company, two image URLs
 * and an updated time as TEXT. The full constructor fills only the core fields, leaving mobile,
 * email, the Twitter fields, retweeted and the LinkedIn image URL at their defaults (null or
 * false). Getters and setters cover only some fields; the rest are reached directly.
 */
package com.cyvaren.klapp.app.model;

public class CommentModel {
	/**
	 * Both constructors leave this false, and nothing in the class sets it to true.
	 */
	public boolean status = false;
	public long agCommentID;
	public int agSessionID;
	public int agItemID;
	public String agCommentatorName;
	public String agCommentatorMobile;
	public String agCommentatorEmail;
	public String agComment;
	public long agCommentDate;
	public int agOwnComment;
	public long agCommentUpdatedDate;
	public String twitterHandle;
	public String twitterImageUrl;
	public boolean retweeted;
	public String agLinkedinImageUrl;

	/** COMMENTS_TABLE ***************************/
	public static final String COMMENT_TABLE_NAME = "COMMENTS_TABLE";

	/**
	 * Both tables use the same "ID" column name, so joins on comment ID match ID to ID.
	 */
	public static final String _CMID = "ID";
	public static final String _SID = "SESSION_ID";
	public static final String _IID = "ITEM_ID";

	public CommentModel() {

	}

	/**
	 * lastInsertId is widened from int to the long ID field. commentName goes to agCommentatorName
	 * and commentDesc to agComment.
	 */
	public CommentModel(int lastInsertId, int sessionId, int itemId,
			String commentName, String commentDesc, long commentDate, int ownComment,
			long cpTimeStamp) {
		agCommentID = lastInsertId;
		agSessionID = sessionId;
		agItemID = itemId;
		agCommentatorName = commentName;
		agComment = commentDesc;
		agCommentDate = commentDate;
		agOwnComment = ownComment;
		agCommentUpdatedDate = cpTimeStamp;
		status = false;

	}

	/** COMMENTS_DETAIL_TABLE ***************************/
	public static final String COMMENT_DETAIL_TABLE_NAME = "COMMENTS_DETAIL_TABLE";

	public static final String _NAME_PT = "NAME";
	public static final String _JOBTITLE_PT = "JOB_TITLE";
	public static final String _COMPANY_PT = "COMPANY";
	public static final String _IMAGEURL_PT = "LIST_IMAGE_URL";
	public static final String _DETAILIMAGEURL_PT = "DETAIL_IMAGE_URL";
	public static final String _UPDATEDTIME_PT = "UPDATED_TIME";

	/**
	 * There is no primary key or uniqueness rule here, so duplicate rows are accepted and one
	 * comment ID can link to several session and item pairs.
	 */
	public static final String COMMENT_TABLE_CREATE = "CREATE TABLE "
			+ COMMENT_TABLE_NAME + " (" + _CMID + " INTEGER , " + _SID
			+ " INTEGER , " + _IID + " INTEGER);";

	/**
	 * ID is INTEGER PRIMARY KEY, so SQLite rejects a second row with the same ID under the default
	 * conflict handling. UPDATED_TIME is TEXT while the model keeps a long.
	 */
	public static final String COMMENT_DETAIL_TABLE_CREATE = "CREATE TABLE "
			+ COMMENT_DETAIL_TABLE_NAME + " (" + _CMID + " INTEGER PRIMARY KEY, "
			+ _NAME_PT + " TEXT, " + _JOBTITLE_PT + " TEXT, " + _COMPANY_PT
			+ " TEXT, " + _IMAGEURL_PT + " TEXT, " + _DETAILIMAGEURL_PT
			+ " TEXT, " + _UPDATEDTIME_PT + " TEXT);";

	public long getAgCommentID() {
		return agCommentID;
	}

	/**
	 * The setter takes an int, so IDs beyond int range can only be stored through the public
	 * field.
	 */
	public void setAgCommentID(int agCommentID) {
		this.agCommentID = agCommentID;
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

	public String getAgCommentatorName() {
		return agCommentatorName;
	}

	public void setAgCommentatorName(String agCommentatorName) {
		this.agCommentatorName = agCommentatorName;
	}

	public String getAgComment() {
		return agComment;
	}

	public void setAgComment(String agComment) {
		this.agComment = agComment;
	}

	public long getAgCommentDate() {
		return agCommentDate;
	}

	public void setAgCommentDate(long agCommentDate) {
		this.agCommentDate = agCommentDate;
	}

	public int getAgOwnComment() {
		return agOwnComment;
	}

	public void setAgOwnComment(int agOwnComment) {
		this.agOwnComment = agOwnComment;
	}

	public long getAgCommentUpdatedDate() {
		return agCommentUpdatedDate;
	}

	public void setAgCommentUpdatedDate(long agCommentUpdatedDate) {
		this.agCommentUpdatedDate = agCommentUpdatedDate;
	}

}
