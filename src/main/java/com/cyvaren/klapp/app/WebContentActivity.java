package com.cyvaren.klapp.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Web content item (dashboard item type 18): asks the server for the item's web address and
 * loads it in a WebView. It runs as a tab of DashboardTabActivity, where getParent() holds the
 * TabHost, or on its own when the dashboard starts it with startActivity (getParent() is null).
 */
public class WebContentActivity extends Activity implements View.OnClickListener {
	/**
	 * Created and paused or resumed along with this activity's own lifecycle.
	 */
	LocalActivityManager mlam;
	// Null when the activity was started on its own rather than as a tab.
	TabHost tabHostMain;
	int agIntentStringId;
	private String dashItemID;
	private String dashItemName;
	WebView webView;
	TextView webUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content_fragment);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		// Both the tab and the dashboard's startActivity put sessionID as an int; the dashboard
		// also puts it as the String "sessionId", which holds the same session.
		Bundle extras = getIntent().getExtras();
		// Extras without sessionID give 0, and a missing dashItemID or dashItemName gives null.
		agIntentStringId = extras != null ? extras.getInt("sessionID") : 1;
		dashItemID = extras != null ? extras.getString("dashItemID") : "1";
		dashItemName = extras != null ? extras.getString("dashItemName") : "1";

		if (getParent() != null) {
			tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);
		}

		TextView webTitle = (TextView) findViewById(R.id.web_title);
		webTitle.setText(dashItemName);
		webUrl = (TextView) findViewById(R.id.web_url);
		findViewById(R.id.left_nav).setOnClickListener(this);
		findViewById(R.id.right_nav).setOnClickListener(this);
		findViewById(R.id.close_web).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.web_content_view);
		// JavaScript is enabled so script-driven pages work inside the view.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser, and the address line shows
		// the page on screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, so after a redirect or link the address line shows
				// the final url.
				webUrl.setText(url);
			}
		});

		// The session id is turned into a String because the task takes Strings. Order matters:
		// params[0] is the sid and params[1] is the did.
		new FetchWebContentTask().execute("" + agIntentStringId, dashItemID);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_nav) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (v.getId() == R.id.right_nav) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (v.getId() == R.id.close_web) {
			// Close goes through the same back logic, so as a tab it switches to the dashboard
			// instead of finishing.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (tabHostMain != null) {
			// As a tab, back switches to the dashboard tab (index 2) and resets its icon.
			tabHostMain.setCurrentTab(2);
			ImageView icon = (ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp);
			icon.setImageResource(R.drawable.ic_tab_dashboard);
		} else {
			// Started on its own, back closes it and the dashboard shows again.
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mlam.dispatchResume();
	}

	/**
	 * Gets the item's address: GET WebContent/?appId&sid&did, answered by
	 * {"success":true,"data":[{"WebContent":{"web_url":...}}]} (JsonParser.parseWebViewDetails).
	 * Params: session id, dashboard item id.
	 */
	private class FetchWebContentTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String webContentUrl = null;
			try {
				// The ids are appended unencoded, as in the other item requests.
				String mUrl = GlobalHandler._agBaseUrl + "WebContent/?appId=" + GlobalHandler._agAppId
						+ "&sid=" + params[0] + "&did=" + params[1];
				GlobalHandler.displayLog("WebContent url", mUrl);

				HttpGet get = new HttpGet(mUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// Any status other than 200 leaves webContentUrl null, which onPostExecute reports
				// as an error.
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// null when success is missing or false, "" when the reply has no address.
					webContentUrl = JsonParser.parseWebViewDetails(EntityUtils.toString(rp.getEntity()));
				}
			} catch (Exception e) {
				// Network and parse failures alike end here and return null.
				Log.e("WebContent", "Error loading JSON", e);
			}
			return webContentUrl;
		}

		@Override
		protected void onPostExecute(String webContentUrl) {
			// Runs on the main thread, so it may touch the WebView. Both null and "" show the
			// toast.
			if (webContentUrl != null && !webContentUrl.isEmpty()) {
				webView.loadUrl(webContentUrl);
			} else {
				GlobalHandler.toastShort(WebContentActivity.this, "Der er sket en fejl. Tjek din internetforbindelse");
			}
		}
	}
}
