package com.cyvaren.klapp.app.network;

import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.http.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON calls for the vote, login and profile screens. postJson and getJson return the response
 * body, or null when the request failed, which the callers' parsers treat as no answer.
 */
public class Post {

	private static final String LINE_END = "\r\n";

	/**
	 * Any HTTP status, errors included, comes back as body text. Only an IOException gives null.
	 */
	public static String postJson(String body, String url) {
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity entity = new StringEntity(body, "UTF-8");
			entity.setContentType("application/json");
			httpPost.setEntity(entity);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					NetworkHandler.getTimeoutConnection());
			HttpConnectionParams.setSoTimeout(httpParameters,
					NetworkHandler.getTimeoutSocketl());
			// A new client for each call, so no connection is reused between calls.
			HttpClient hc = new DefaultHttpClient(httpParameters);

			HttpResponse rp = hc.execute(httpPost);
			// Decoded with the charset of the reply's Content-Type, or ISO-8859-1 when none is
			// given.
			return EntityUtils.toString(rp.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getJson(String url) {
		try {
			return RestClient.httpGet(url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads the profile image as multipart/form-data: the file at filePath in the part "image"
	 * under the file name name, with the participant id as "pid" and the user id as "id" (the
	 * keys the same endpoint takes in its JSON body). Returns the server's JSON answer.
	 */
	public static JSONObject multipartRequestNew(String url, String filePath,
			String name, String participantId, String userId)
			throws IOException, JSONException {
		// The boundary text must not occur in the body. "----klapp" followed by the current
		// milliseconds makes a clash unlikely.
		String boundary = "----klapp" + System.currentTimeMillis();

		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setConnectTimeout(NetworkHandler.getTimeoutConnection());
		connection.setReadTimeout(NetworkHandler.getTimeoutSocketl());
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);

		try {
			OutputStream out = connection.getOutputStream();
			writeField(out, boundary, "pid", participantId);
			writeField(out, boundary, "id", userId);

			// Only the extension of name counts: "me.jpg" gives image/jpeg. An unknown extension
			// gives null, hence the octet-stream fallback.
			String contentType = URLConnection.guessContentTypeFromName(name);
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"image\"; filename=\""
					+ name + "\"" + LINE_END
					+ "Content-Type: "
					+ (contentType != null ? contentType : "application/octet-stream")
					+ LINE_END + LINE_END).getBytes("UTF-8"));
			// A missing file throws here, after the text fields are written. The outer finally
			// still disconnects.
			InputStream file = new FileInputStream(new File(filePath));
			try {
				copy(file, out);
			} finally {
				file.close();
			}
			// The CRLF ends the file data, and the closing boundary carries a trailing "--".
			out.write((LINE_END + "--" + boundary + "--" + LINE_END)
					.getBytes("UTF-8"));
			// Closing completes the request body before the answer is read.
			out.close();

			// An error status makes getInputStream throw, so only a 2xx answer is parsed.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			try {
				copy(in, response);
			} finally {
				in.close();
			}
			// A body that is not a JSON object throws JSONException.
			return new JSONObject(response.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	private static void writeField(OutputStream out, String boundary,
			String name, String value) throws IOException {
		// value goes in raw, and a null value is sent as the text "null".
		out.write(("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\""
				+ LINE_END + LINE_END + value + LINE_END).getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		// The file is streamed in 4 KB chunks rather than read into memory whole.
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
