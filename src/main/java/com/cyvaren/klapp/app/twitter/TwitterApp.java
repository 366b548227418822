package com.cyvaren.klapp.app.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvaren.klapp.app.model.CommentModel;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Properties;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.v1.Query;
import twitter4j.v1.QueryResult;
import twitter4j.v1.Status;
import twitter4j.v1.StatusUpdate;
import twitter4j.v1.User;

/**
 * The signed-in Twitter account of the app, on twitter4j. The access token and the user's name
 * are kept in the "twitter_session" preferences, so the login lasts until logout. authorize()
 * shows Twitter's authorization page in a WebView dialog and reports to the listener on the main
 * thread. The tweet methods make network calls and so belong on a background thread.
 *
 * Twitter's addresses can be replaced with the Java system properties klapp.twitter.rest (the REST
 * base, twitter4j's default https://api.twitter.com/1.1/) and klapp.twitter.oauth (the OAuth base,
 * default https://api.twitter.com/oauth/).
 */
public class TwitterApp {

	/**
	 * resetAccessToken clears this whole file, so only this class's keys belong here.
	 */
	static final String PREFS = "twitter_session";
	static final String KEY_TOKEN = "auth_key";
	static final String KEY_TOKEN_SECRET = "auth_secret_key";
	static final String KEY_USER_NAME = "user_name";

	static final String REST_PROPERTY = "klapp.twitter.rest";
	static final String OAUTH_PROPERTY = "klapp.twitter.oauth";

	/**
	 * Twitter sends the browser here after the user allows access; the dialog catches it and
	 * never loads it.
	 */
	private static final String CALLBACK_URL = "klapp-twitter://callback";

	private final Context context;
	private final String consumerKey;
	private final String consumerSecret;
	private final SharedPreferences prefs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read only in Runnables posted to the main thread.
	 */
	private TwDialogListener listener;
	/**
	 * Volatile because worker threads write it and twitter() reads it on other threads.
	 */
	private volatile Twitter twitter;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		this.context = context;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		// Only the token is checked. The secret and the name are written with it in the same
		// commit.
		return prefs.getString(KEY_TOKEN, null) != null;
	}

	public void resetAccessToken() {
		// commit is synchronous, so hasAccessToken is false as soon as this returns.
		prefs.edit().clear().commit();
		// Makes twitter() rebuild from the preferences, which are now empty.
		twitter = null;
	}

	/**
	 * Also removes the web login's cookies, so the next authorize asks for the account again.
	 */
	public void logout(Context context) {
		resetAccessToken();
		// On older Android versions CookieManager needs this instance to exist first.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * The account's display name, the same text as CommentModel.agCommentatorName of its tweets.
	 */
	public String getUsername() {
		// Empty until the first successful authorize.
		return prefs.getString(KEY_USER_NAME, "");
	}

	/**
	 * Gets a request token in the background, then shows the authorization page. When the page
	 * calls back with the verifier, the access token is fetched and stored, and the listener gets
	 * onComplete with the user's name; any failure, a denial or closing the dialog gives onError.
	 */
	public void authorize() {
		// Fetching the request token is a network call, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// Only the keys present in addresses() replace twitter4j's defaults.
					OAuthAuthorization oAuth = OAuthAuthorization.newBuilder().load(addresses()).oAuthConsumer(consumerKey, consumerSecret).build();
					RequestToken requestToken = oAuth.getOAuthRequestToken(CALLBACK_URL);
					showAuthorizationDialog(oAuth, requestToken);
				} catch (Exception e) {
					postError(e.toString());
				}
			}
		}.start();
	}

	private void showAuthorizationDialog(final OAuthAuthorization oAuth, final RequestToken requestToken) {
		// The Dialog and the WebView must be built on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WebView webView = new WebView(context);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Every other page, including Twitter's own login page, loads in the
						// WebView as usual.
						if (!url.startsWith(CALLBACK_URL)) {
							return false;
						}
						// dismiss, not cancel, so the OnCancelListener does not report an error as
						// well.
						dialog.dismiss();
						String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
						if (verifier == null) {
							// Twitter calls back with "denied" instead when the user refuses.
							postError("Authorization denied");
						} else {
							completeAuthorization(oAuth, requestToken, verifier);
						}
						// true stops the WebView from trying to load the custom scheme.
						return true;
					}
				});
				webView.loadUrl(requestToken.getAuthorizationURL());
				dialog.setContentView(webView);
				// Closing the dialog with Back reports onError, so the listener always hears an
				// outcome.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						postError("Authorization cancelled");
					}
				});
				dialog.show();
			}
		});
	}

	private void completeAuthorization(final OAuthAuthorization oAuth, final RequestToken requestToken, final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Exchanging the verifier is a network call, hence the new thread.
					AccessToken accessToken = oAuth.getOAuthAccessToken(requestToken, verifier);
					Twitter signedIn = Twitter.newBuilder().load(addresses()).oAuthConsumer(consumerKey, consumerSecret)
							.oAuthAccessToken(accessToken.getToken(), accessToken.getTokenSecret()).build();
					// verifyCredentials runs before anything is stored, so a failure leaves the
					// preferences unchanged.
					final String name = signedIn.v1().users().verifyCredentials().getName();
					prefs.edit()
							.putString(KEY_TOKEN, accessToken.getToken())
							.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
							.putString(KEY_USER_NAME, name)
							.commit();
					// Set after the commit, so the client and the stored token always match.
					twitter = signedIn;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The listener is read when the result is delivered; it may have been
							// replaced or cleared meanwhile.
							if (listener != null) {
								listener.onComplete(name);
							}
						}
					});
				} catch (Exception e) {
					postError(e.toString());
				}
			}
		}.start();
	}

	/**
	 * Every listener call goes through the main thread.
	 */
	private void postError(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(message);
				}
			}
		});
	}

	/**
	 * Searches recent tweets carrying any of the tags, at most limit of them. flag 0 pages older
	 * than postId (max_id is inclusive, so postId - 1), flag 1 newer than postId (since_id), any
	 * other flag the newest. Dates are in seconds, as the list adapter reads them.
	 */
	public ArrayList<CommentModel> getTweetsList(ArrayList<String> tags, int limit, long postId, int flag) throws TwitterException {
		// For example, tags ["#a", "#b"] give the query "#a OR #b". An empty list gives an empty
		// query.
		Query query = Query.of(TextUtils.join(" OR ", tags)).count(limit).resultType(Query.RECENT);
		if (flag == 0) {
			// For example, postId 1000 asks for ids up to 999, so the oldest tweet already shown
			// is not returned again.
			query = query.maxId(postId - 1);
		} else if (flag == 1) {
			// since_id is exclusive, so postId itself is left out.
			query = query.sinceId(postId);
		}
		// A TwitterException reaches the caller here, unlike in the tweet methods, which return
		// false.
		QueryResult result = twitter().v1().search().search(query);
		ArrayList<CommentModel> tweets = new ArrayList<CommentModel>();
		for (Status status : result.getTweets()) {
			User user = status.getUser();
			CommentModel comment = new CommentModel();
			comment.agCommentID = status.getId();
			comment.agComment = status.getText();
			// The time is read as UTC. For example, ten seconds after midnight on 1 January 1970
			// gives 10.
			comment.agCommentDate = status.getCreatedAt().toEpochSecond(ZoneOffset.UTC);
			comment.agCommentatorName = user.getName();
			comment.twitterHandle = user.getScreenName();
			comment.twitterImageUrl = user.getProfileImageURLHttps();
			comment.retweeted = status.isRetweeted();
			tweets.add(comment);
		}
		return tweets;
	}

	/**
	 * Gives false on any Twitter error, such as a duplicate status. The cause is not kept.
	 */
	public boolean tweet(String message) {
		try {
			twitter().v1().tweets().updateStatus(message);
			return true;
		} catch (TwitterException e) {
			return false;
		}
	}

	public boolean retweet(long statusId) {
		try {
			twitter().v1().tweets().retweetStatus(statusId);
			return true;
		} catch (TwitterException e) {
			return false;
		}
	}

	public boolean replayTweet(String message, Long statusId) {
		try {
			twitter().v1().tweets().updateStatus(StatusUpdate.of(message).inReplyToStatusId(statusId));
			return true;
		} catch (TwitterException e) {
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent callers build only one client. Without a stored token both
	 * values passed are null.
	 */
	private synchronized Twitter twitter() {
		if (twitter == null) {
			twitter = Twitter.newBuilder().load(addresses()).oAuthConsumer(consumerKey, consumerSecret)
					.oAuthAccessToken(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_TOKEN_SECRET, null)).build();
		}
		return twitter;
	}

	/**
	 * twitter4j settings for the addresses given in the system properties; empty when none is set.
	 */
	private static Properties addresses() {
		Properties urls = new Properties();
		String rest = System.getProperty(REST_PROPERTY);
		if (rest != null) {
			// withSlash makes "x/1.1" and "x/1.1/" the same base.
			urls.setProperty("restBaseURL", withSlash(rest));
		}
		String oauth = System.getProperty(OAUTH_PROPERTY);
		if (oauth != null) {
			oauth = withSlash(oauth);
			// For example, klapp.twitter.oauth set to "x/oauth" gives "x/oauth/request_token".
			urls.setProperty("oauth.requestTokenURL", oauth + "request_token");
			urls.setProperty("oauth.authorizationURL", oauth + "authorize");
			urls.setProperty("oauth.accessTokenURL", oauth + "access_token");
			urls.setProperty("oauth.authenticationURL", oauth + "authenticate");
		}
		return urls;
	}

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
