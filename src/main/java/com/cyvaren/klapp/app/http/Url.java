package com.cyvaren.klapp.app.http;

import com.cyvaren.klapp.app.global.GlobalHandler;

/**
 * These are static strings. The two feed URLs are joined once, when this class is first loaded.
 */
public class Url {

	public static String BASE_URL = "http://cms.example/webservices?procedure=";

	public static String PROFILE_CONNECTIONS_URL = "https://api.linkedin.com/v1/people/~/connections:(id)?";

	public static String PROFILE_DETAIL_URL = "https://api.linkedin.com/v1/people/id=";

	public static String PROFILE_PARAMS = ":(id,first-name,headline,last-name,location:(name),positions,skills,picture-url,summary,email-address,phone-numbers)?";

	public static String LINKEDIN_DETAILS = "https://api.linkedin.com/v1/people/id=SampleUser1:&format=json";

	/**
	 * This reads GlobalHandler._agBaseGeneralUrl when the class loads. A later change to that
	 * value does not reach this field.
	 */
	public static String PROGRAM_FEED_URL = GlobalHandler._agBaseGeneralUrl + "programFeed/list?";

	public static String NEWS_FEED_URI = GlobalHandler._agBaseGeneralUrl + "newsFeed/list?";
}
