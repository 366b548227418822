package com.cyvaren.klapp.app.model;

/**
 * 
 * This class used to store the all data into Local Data Base
 */
public class UserGroupModel {
	
	//User group table
	public static final String _ID="_ID";
	public static final String _GROUP_NAME="_GROUP_NAME";
	public static final String USER_GROUP_DETAILS_TABLE_NAME="_USER_GROUP_DETAILS_TABLE_NAME";
	
	/**
	 * The id is an INTEGER column while the id field is a String, so callers convert between them.
	 */
	public static final String USER_GROUP_DETAILS_TABLE_CREATE=
		"CREATE TABLE "+USER_GROUP_DETAILS_TABLE_NAME+"(_ID INTEGER PRIMARY KEY,_GROUP_NAME TEXT)";
	
	public String id="";
	public String groupName="";
	
	public UserGroupModel(String id,String groupName){
		this.id=id;
		this.groupName=groupName;
	}

}
