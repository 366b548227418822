package com.cyvaren.klapp.app.http;

import com.cyvaren.klapp.app.global.GlobalHandler;

/**
 * These are static strings. The two feed URLs are joined once, when this class is first loaded.
 */
public class Url {

	public static String BASE_URL = "http://cms.example/webservices?procedure=";

	/**
	 * Name of the Java system property that replaces the LinkedIn hosts, e.g.
	 * -Dklapp.linkedin=http://127.0.0.1:8080. It must be set before this class is loaded; it then
	 * stands for both www.linkedin.com (sign-in) and api.linkedin.com (REST).
	 */
	private static final String LINKEDIN_PROPERTY = "klapp.linkedin";

	private static final String LINKEDIN_WWW = GlobalHandler.serverAddress(LINKEDIN_PROPERTY, "https://www.linkedin.com");

	private static final String LINKEDIN_API = GlobalHandler.serverAddress(LINKEDIN_PROPERTY, "https://api.linkedin.com");

	/**
	 * OAuth2 sign-in page; callers append response_type, client_id, scope, state and redirect_uri.
	 */
	public static String LINKEDIN_AUTHORIZATION_URL = LINKEDIN_WWW + "/uas/oauth2/authorization?";

	/**
	 * OAuth2 token exchange, a POST whose JSON answer holds access_token and expires_in (seconds).
	 */
	public static String LINKEDIN_ACCESS_TOKEN_URL = LINKEDIN_WWW + "/uas/oauth2/accessToken";

	/**
	 * The signed-in member's own profile; callers append oauth2_access_token and format=json.
	 */
	public static String LINKEDIN_PROFILE_URL = LINKEDIN_API + "/v1/people/~:(id,first-name,last-name,headline,location:(name),industry,picture-url,email-address)?";

	public static String PROFILE_CONNECTIONS_URL = LINKEDIN_API + "/v1/people/~/connections:(id)?";

	public static String PROFILE_DETAIL_URL = LINKEDIN_API + "/v1/people/id=";

	public static String PROFILE_PARAMS = ":(id,first-name,headline,last-name,location:(name),positions,skills,picture-url,summary,email-address,phone-numbers)?";

	public static String LINKEDIN_DETAILS = LINKEDIN_API + "/v1/people/id=SampleUser1:&format=json";

	/**
	 * This reads GlobalHandler._agBaseGeneralUrl when the class loads. A later change to that
	 * value does not reach this field.
	 */
	public static String PROGRAM_FEED_URL = GlobalHandler._agBaseGeneralUrl + "programFeed/list?";

	public static String NEWS_FEED_URI = GlobalHandler._agBaseGeneralUrl + "newsFeed/list?";
}
