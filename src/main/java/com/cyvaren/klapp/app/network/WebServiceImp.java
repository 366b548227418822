/*
 * Carries out the network calls by building a request URL, sending it through RestClient, logging
 * the raw reply and handing the body to JsonParser, which returns the Response. The two profile
 * methods read the stored login through GlobalHandler with the held context to get an access
 * token. The two feed methods instead use the global app id together with the given ids. HTTP, IO
 * and JSON exceptions are not caught here and reach the caller.
 */
package com.cyvaren.klapp.app.network;

import android.content.Context;
import android.util.Log;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.http.RestClient;
import com.cyvaren.klapp.app.http.Url;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;
import com.cyvaren.klapp.app.model.ProfileDetailsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class WebServiceImp implements WebServicesInterface {

	private Context context;

	public WebServiceImp(Context context) {
		this.context = context;
	}

	/**
	 * Leaves context null, and the two profile methods then pass that null on to
	 * GlobalHandler.getLinkedinLogin.
	 */
	public WebServiceImp() {
	}

	@Override
	public Response<ArrayList<String>> getLinkedConnections()
			throws ClientProtocolException, IOException, JSONException {

		LinkedinLoginModel linkedmodel = GlobalHandler
				.getLinkedinLogin(context);

		// The token is appended straight after the URL constant with no separator added, so the
		// constant itself must end where a query parameter can follow.
		String serverResponse = RestClient.httpGetWithHeader(Url.PROFILE_CONNECTIONS_URL
				+ "oauth2_access_token="
				+ linkedmodel.agLinkedinAccessToken);
		Log.i("serverresponse", serverResponse);

		return JsonParser.parseConnectionList(serverResponse);
	}

	@Override
	public Response<ProfileDetailsModel> getLinkedIndividualDetails(
			String linkedinId) throws ClientProtocolException, IOException,
			JSONException {

		LinkedinLoginModel linkedmodel = GlobalHandler
				.getLinkedinLogin(context);

		// Uses plain httpGet rather than the header variant and adds format=json. The id is
		// concatenated unencoded between PROFILE_DETAIL_URL and PROFILE_PARAMS.
		String serverResponse = RestClient.httpGet(Url.PROFILE_DETAIL_URL
				+ linkedinId
				+ Url.PROFILE_PARAMS
				+ "oauth2_access_token="
				+ linkedmodel.agLinkedinAccessToken + "&format=json");

		Log.i("serverresponse", serverResponse);
		return JsonParser.parseIndividualProfileDetailsList2(serverResponse);
	}

	@Override
	public Response<HashMap<String, String>> setFavouritesTask(String linkedinId)
			throws ClientProtocolException, IOException, JSONException {
		return null;
	}

	@Override
	public Response<HashMap<String, String>> getProgramFeedUrl(String sessionId,
			String dashItemId) throws ClientProtocolException, IOException,
			JSONException {
		
		// For sessionId "5" and dashItemId "9", the request becomes PROGRAM_FEED_URL + "appId=" +
		// _agAppId + "&sid=5&did=9".
		String url = Url.PROGRAM_FEED_URL
				+ "appId="
				+ GlobalHandler._agAppId
				+ "&sid=" + sessionId + "&did=" + dashItemId;

		// Sent as a PUT built only from the URL, so every parameter travels in the query string.
		String serverResponse = RestClient.httpPut(url);
		Log.i("serverresponse", serverResponse);
		
		return JsonParser.parseProgramFeedUrls(serverResponse);
	}

	@Override
	public Response<HashMap<String, String>> getNewsFeedUrl(String sessionId,
			String dashItemId) throws ClientProtocolException, IOException,
			JSONException {
		
		// Same shape as the program feed request, but with the news constant and its own parser.
		String url = Url.NEWS_FEED_URI
				+ "appId="
				+ GlobalHandler._agAppId
				+ "&sid=" + sessionId + "&did=" + dashItemId;

		String serverResponse = RestClient.httpPut(url);
		Log.i("serverresponse", serverResponse);

		return JsonParser.parseNewsFeedUrls(serverResponse);
	}

}
