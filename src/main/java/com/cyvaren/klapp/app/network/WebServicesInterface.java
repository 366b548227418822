/*
 * Declares the app's network calls: two profile lookups, a favourites call and two feed URL
 * lookups. Each call returns a Response wrapping the parsed result and lets HTTP, IO and JSON
 * errors reach the caller, and WebServiceImp supplies one implementation.
 */
package com.cyvaren.klapp.app.network;

import com.cyvaren.klapp.app.model.ProfileDetailsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public interface WebServicesInterface {

	public Response<ArrayList<String>> getLinkedConnections()
			throws ClientProtocolException, IOException, JSONException;

	public Response<ProfileDetailsModel> getLinkedIndividualDetails(
			String linkedInConnection) throws ClientProtocolException,
			IOException, JSONException;

	public Response<HashMap<String, String>> setFavouritesTask(
			String linkedInConnection) throws ClientProtocolException,
			IOException, JSONException;

	/**
	 * WebServiceImp names these parameters sessionId and dashItemId and sends them as the sid and
	 * did query values.
	 */
	public Response<HashMap<String, String>> getProgramFeedUrl(String sid,
			String did) throws ClientProtocolException, IOException,
			JSONException;

	public Response<HashMap<String, String>> getNewsFeedUrl(String sid,
			String did) throws ClientProtocolException, IOException,
			JSONException;
}
