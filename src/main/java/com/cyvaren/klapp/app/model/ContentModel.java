/*
 * Holds one content item in public fields, together with the SQL names and CREATE statements for
 * two tables. CONTENT_TABLE maps a content ID to a session and an item. CONTENT_DETAIL_TABLE is
 * keyed by content ID and stores title, type, image URLs, body, ORDER_WEIGHT and SORTING_ENABLED.
 * The full constructor sets the detail fields, while session, item, weight and sortingEnabled stay
 * at 0 or false until set separately. Instances compare by weight alone in ascending order, so
 * sorting a list of them orders by weight whether or not sortingEnabled is set.
 */
package com.cyvaren.klapp.app.model;

public class ContentModel implements Comparable<ContentModel> {

	public static final String CONTENT_DETAIL_TABLE_NAME = "CONTENT_DETAIL_TABLE";
	public static final String CONTENT_TABLE_NAME = "CONTENT_TABLE";

	/**
	 * The column names ID, SESSION_ID and ITEM_ID are shared by both tables created below.
	 */
	public static final String _CID = "ID";
	public static final String _SID = "SESSION_ID";
	public static final String _IID = "ITEM_ID";

	public static final String _TITLE_CN = "TITLE";
	public static final String _TYPE_CN = "TYPE";
	public static final String _LISTIMEGEURL_CN = "LIST_IMAGE_URL";
	public static final String _DETAILIMEGEURL_CN = "DETAIL_IMAGE_URL";
	public static final String _BODY_CN = "BODY";
	public static final String _UPDATED_TIME_CN = "UPDATED_TIME";
	public static final String _WEIGHT = "ORDER_WEIGHT";
	public static final String _SORTING_ENABLED = "SORTING_ENABLED";

	public int agContentID;
	public int agSessionID;
	public int agItemID;
	public String agContentTitle;
	public String agContentBody;
	public String agContentType;
	public String agContentListImageUrl;
	public String agContentDetalImageUrl;
	public long agContentUpdatedTime;

	
	/**
	 * compareTo does not consult this flag. Callers that want sorting only when it is enabled must
	 * check it themselves.
	 */
	public boolean sortingEnabled;
	public int weight;
	
	public boolean isSortingEnabled() {
		return sortingEnabled;
	}

	public void setSortingEnabled(boolean sortingEnabled) {
		this.sortingEnabled = sortingEnabled;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * weight and sortingEnabled are not parameters, so objects built here compare as equal until
	 * setWeight is called.
	 */
	public ContentModel(int contentId, String contentTitle, String contentBody,
			String contentType, String contentListImageUrl,
			String contentDetalImageUrl, long updatedTime) {
		agContentID = contentId;
		agContentTitle = contentTitle;
		agContentBody = contentBody;
		agContentType = contentType;
		agContentListImageUrl = contentListImageUrl;
		agContentDetalImageUrl = contentDetalImageUrl;
		agContentUpdatedTime = updatedTime;

	}

	/**
	 * ORDER_WEIGHT is declared TEXT although weight is an int. SORTING_ENABLED is INTEGER because
	 * SQLite has no boolean type.
	 */
	public static final String CONTENT_DETAIL_TABLE_CREATE = "CREATE TABLE "
			+ CONTENT_DETAIL_TABLE_NAME + " (" + _CID + " INTEGER PRIMARY KEY, "
			+ _UPDATED_TIME_CN + " TEXT, " + _TITLE_CN + " TEXT, " + _TYPE_CN + " TEXT, " + _LISTIMEGEURL_CN
			+ " TEXT, " + _DETAILIMEGEURL_CN + " TEXT, " + _BODY_CN + " TEXT,"+ _WEIGHT + " TEXT,"+ _SORTING_ENABLED + " INTEGER" + ");";

	/**
	 * There is no primary key, so the same content ID may be linked to several session and item
	 * pairs, and duplicate rows are accepted.
	 */
	public static final String CONTENT_TABLE_CREATE = "CREATE TABLE "
			+ CONTENT_TABLE_NAME + " (" + _CID + " INTEGER , " + _SID
			+ " INTEGER , " + _IID + " INTEGER);";

	public ContentModel() {
	}

	public int getAgContentID() {
		return agContentID;
	}

	public void setAgContentID(int agContentID) {
		this.agContentID = agContentID;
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

	public String getAgContentTitle() {
		return agContentTitle;
	}

	public void setAgContentTitle(String agContentTitle) {
		this.agContentTitle = agContentTitle;
	}

	public String getAgContentBody() {
		return agContentBody;
	}

	public void setAgContentBody(String agContentBody) {
		this.agContentBody = agContentBody;
	}

	public String getAgContentType() {
		return agContentType;
	}

	public void setAgContentType(String agContentType) {
		this.agContentType = agContentType;
	}

	public String getAgContentListImageUrl() {
		return agContentListImageUrl;
	}

	public void setAgContentListImageUrl(String agContentListImageUrl) {
		this.agContentListImageUrl = agContentListImageUrl;
	}

	public String getAgContentDetalImageUrl() {
		return agContentDetalImageUrl;
	}

	public void setAgContentDetalImageUrl(String agContentDetalImageUrl) {
		this.agContentDetalImageUrl = agContentDetalImageUrl;
	}

	public long getAgContentUpdatedTime() {
		return agContentUpdatedTime;
	}

	public void setAgContentUpdatedTime(long agContentUpdatedTime) {
		this.agContentUpdatedTime = agContentUpdatedTime;
	}

	 @Override
	public int compareTo(ContentModel another) {
		// Returns the difference of the weights. For example, weights 3 and 10 give -7, so the
		// item with weight 3 sorts first, and equal weights give 0.
		return (weight - another.getWeight());
	}

}
