package com.cyvaren.klapp.app.model;

/**
 * This class is to store the data inside Local DB 
 *
 */
public class UserModel {	
	/**
	 * Every String field defaults to empty except isPassword, which stays null until set.
	 */
	public String name="";
	public String mobileNumber="";
	public String region="";
	public String id="";
	public String sessionId = "";
	public String username="";
	public String userFileLocation="";
	public String userImageName="";
	public String userId="";
	public boolean isFirstTime = false;
	
	public String partnerId="";
	public String partisipentId= "";
	/**
	 * Unlike the other fields this has no default and can be null.
	 */
	public String isPassword;
}
