package com.cyvaren.klapp.app.http;

import com.cyvaren.klapp.app.global.NetworkHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls that return the response body as text, whatever the status code.
 */
public class RestClient {

	public static String httpGet(String url) throws ClientProtocolException,
			IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * A GET for the LinkedIn API, which answers in XML unless the x-li-format header asks for
	 * JSON.
	 */
	public static String httpGetWithHeader(String url)
			throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("x-li-format", "json");
		return execute(httpGet);
	}

	/**
	 * A PUT with an empty body; the parameters travel in the query string.
	 */
	public static String httpPut(String url) throws ClientProtocolException,
			IOException {
		return execute(new HttpPut(url));
	}

	private static String execute(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		// A new client and parameters on every call, so no connection or setting is shared between
		// requests.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				NetworkHandler.getTimeoutConnection());
		HttpConnectionParams.setSoTimeout(httpParameters,
				NetworkHandler.getTimeoutSocketl());
		HttpClient hc = new DefaultHttpClient(httpParameters);

		// Blocks until the reply arrives or a timeout fires; Android throws
		// NetworkOnMainThreadException if this runs on the main thread.
		HttpResponse rp = hc.execute(request);
		// The status is not checked, so error pages come back as text. Without a charset in
		// Content-Type the body is decoded as ISO-8859-1; a reply with no entity makes EntityUtils
		// throw IllegalArgumentException.
		return EntityUtils.toString(rp.getEntity());
	}
}
