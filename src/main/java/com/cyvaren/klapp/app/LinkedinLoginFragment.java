package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.http.Url;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * LinkedIn OAuth2 sign-in in a WebView. The redirect to REDIRECT_URI carries the code, which is
 * exchanged for an access token; the member's profile is then fetched and both are stored in the
 * "user_info" and "profile_info" preferences, the member counts as the app's user (IS_LINKID, as a
 * login sets IS_USER), and the continue screen takes this one's place.
 */
public class LinkedinLoginFragment extends Fragment {

	private static final String API_KEY = "YOUR_LINKEDIN_API_KEY";
	private static final String SECRET_KEY = "YOUR_LINKEDIN_SECRET_KEY";
	/**
	 * This must be the same string in the sign-in URL and in the token request. Any page load
	 * starting with it is caught by the WebView client below.
	 */
	private static final String REDIRECT_URI = GlobalHandler._agServer + "/linkedin/callback";
	private static final String SCOPE = "r_basicprofile r_emailaddress";
	/**
	 * Sent with the sign-in request and expected back unchanged on the redirect.
	 */
	private static final String STATE = "KLAPP_LINKEDIN_STATE";

	View linkedinLoginFragment;
	WebView webView;
	private int agSessionId;
	private int agDashId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// No container: the view would never be shown.
			return null;
		}

		Bundle b = getArguments();
		// getInt gives 0 for a missing id. The arguments bundle itself must be set.
		agSessionId = b.getInt("sessionID");
		agDashId = b.getInt("dashID");

		linkedinLoginFragment = inflater.inflate(R.layout.linkedin_login_layout,
				container, false);
		webView = (WebView) linkedinLoginFragment.findViewById(R.id.webView);
		// JavaScript is enabled for LinkedIn's sign-in page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so the redirect URL with its query string matches.
				// Returning true keeps the WebView from loading it.
				if (url.startsWith(REDIRECT_URI)) {
					handleRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getAuthorizationUrl());
		return linkedinLoginFragment;
	}

	private static String getAuthorizationUrl() {
		// The parameters are appended directly, so LINKEDIN_AUTHORIZATION_URL must already end
		// with "?".
		return Url.LINKEDIN_AUTHORIZATION_URL
				+ "response_type=code"
				+ "&client_id=" + API_KEY
				+ "&scope=" + Uri.encode(SCOPE)
				+ "&state=" + STATE
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URI);
	}

	/**
	 * A redirect with the expected state and a code starts the token exchange; anything else
	 * (e.g. error=access_denied when the member cancels) closes this screen.
	 */
	private void handleRedirect(Uri uri) {
		String code = uri.getQueryParameter("code");
		// A code whose state differs from STATE is treated like a refusal, and no token is
		// requested.
		if (code != null && STATE.equals(uri.getQueryParameter("state"))) {
			new AccessTokenTask(code).execute();
		} else {
			GlobalHandler.displayLog("LinkedIn sign-in refused", uri.toString());
			Toast.makeText(getActivity(), "LinkedIn sign-in failed",
					Toast.LENGTH_SHORT).show();
			// Leaves this screen by popping the back stack.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Opens the continue screen in the LinkedIn frame, as DashboardTabActivity.linkedInLogin does
	 * for a signed-in member; the ids go on with it as they came to this screen.
	 */
	private void showContinue() {
		Bundle bundle = new Bundle();
		bundle.putInt("sessionID", agSessionId);
		bundle.putInt("dashID", agDashId);
		LinkedinContinueFragment linkedinContinueFragment = new LinkedinContinueFragment();
		linkedinContinueFragment.setArguments(bundle);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out,
				R.anim.slide_down_fast, R.anim.slide_up_fast);
		fragmentTransaction.replace(R.id.linkedin_frame,
				linkedinContinueFragment, "linkedincontinue");
		// Back from the continue screen shows this sign-in screen again.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Exchanges the code for an access token, then reads the member's profile. Returns true only
	 * when both answered 200 and the preferences were written.
	 */
	private class AccessTokenTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;
		private final String code;
		private final Context context;

		AccessTokenTask(String code) {
			this.code = code;
			// Taken on the UI thread while the fragment is attached. The application context
			// remains usable in doInBackground even if the activity goes away.
			this.context = getActivity().getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable. Only onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Connecting to LinkedIn. Please wait...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);

				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("grant_type", "authorization_code"));
				form.add(new BasicNameValuePair("code", code));
				form.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
				form.add(new BasicNameValuePair("client_id", API_KEY));
				form.add(new BasicNameValuePair("client_secret", SECRET_KEY));
				HttpPost post = new HttpPost(Url.LINKEDIN_ACCESS_TOKEN_URL);
				// The form is URL-encoded as UTF-8, so the code and secret may contain any
				// characters.
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

				HttpResponse rp = hc.execute(post);
				if (rp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				JSONObject token = new JSONObject(EntityUtils.toString(rp.getEntity()));
				// A missing access_token throws JSONException and ends in false.
				String accessToken = token.getString("access_token");
				// expires_in is in seconds from now; the readers compare the stored value with
				// the current time in milliseconds.
				long expires = System.currentTimeMillis()
						+ token.getLong("expires_in") * 1000;

				HttpGet get = new HttpGet(Url.LINKEDIN_PROFILE_URL
						+ "oauth2_access_token=" + Uri.encode(accessToken)
						+ "&format=json");
				rp = hc.execute(get);
				if (rp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				JSONObject profile = new JSONObject(EntityUtils.toString(rp.getEntity()));
				// location is optional. Without it an empty string is stored.
				JSONObject location = profile.optJSONObject("location");

				SharedPreferences.Editor profileEditor = context.getSharedPreferences(
						"profile_info", Context.MODE_PRIVATE).edit();
				// id, firstName and lastName are required. A missing one throws before commit, so
				// nothing of the profile is written.
				profileEditor.putString("linkedinid", profile.getString("id"));
				profileEditor.putString("firstname", profile.getString("firstName"));
				profileEditor.putString("lastname", profile.getString("lastName"));
				profileEditor.putString("industry", profile.optString("industry"));
				profileEditor.putString("pictureurl", profile.optString("pictureUrl"));
				profileEditor.putString("email", profile.optString("emailAddress"));
				profileEditor.putString("title", profile.optString("headline"));
				profileEditor.putString("location",
						location != null ? location.optString("name") : "");
				profileEditor.commit();

				// Written last: a stored token is what marks the member as signed in.
				SharedPreferences.Editor userEditor = context.getSharedPreferences(
						"user_info", Context.MODE_PRIVATE).edit();
				userEditor.putString("accessToken", accessToken);
				userEditor.putLong("expires", expires);
				userEditor.commit();
				// IS_USER is cleared as IS_LINKID is set, so only one sign-in kind is marked.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("IS_USER", false).putBoolean("IS_LINKID", true).commit();
				return true;
			} catch (Exception e) {
				Log.e("LinkedIn sign-in", "Error loading JSON", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed only if still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				showContinue();
			} else {
				Toast.makeText(getActivity(), "LinkedIn sign-in failed",
						Toast.LENGTH_SHORT).show();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}
}
