/*
 * Shows a feed of tweets for the hashtags a backend assigns to a session and dashboard item, and
 * lets a signed-in user post to it. Without a Twitter access token the list is hidden, and taps on
 * the icon, the hint text or the input start authorization. Once a token exists, FetchTagsTask
 * loads the hashtags and then FetchTweetsTask loads tweets into commentsArraySorted, the list
 * behind the adapter. Scrolling to either end of the list starts another FetchTweetsTask anchored
 * on the first or last tweet id. A successful post refreshes the feed from the top.
 */
package com.cyvaren.klapp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.ExpandableListitemAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.CommentModel;
import com.cyvaren.klapp.app.twitter.TwitterApp;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout updateCommentLayout;
	private ImageView signupImageView;
	/**
	 * Holds only the latest batch returned by getTweetsList; each FetchTweetsTask empties it
	 * before fetching.
	 */
	ArrayList<CommentModel> commentsArray=new ArrayList<CommentModel>();
	/**
	 * Accumulates every fetched batch and is re-sorted by agCommentDate, ascending, after each
	 * merge.
	 */
	ArrayList<CommentModel> commentsArrayAll=new ArrayList<CommentModel>();
	/**
	 * The adapter's backing list, sorted by agCommentID descending, so index 0 holds the highest
	 * id and the last index the lowest. Scroll and post refreshes read their anchor ids from these
	 * two ends.
	 */
	ArrayList<CommentModel> commentsArraySorted=new ArrayList<CommentModel>();
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Hashtags from the backend, each starting with "#"; the first one is appended to every posted
	 * tweet.
	 */
	ArrayList<String > tags=new ArrayList<String>();
	final Handler handler = new Handler();
	/**
	 * limit, flag and postID are read only by the first FetchTweetsTask after tags load: 10
	 * tweets, mode 2, anchor 0.
	 */
	private int limit=10;
	private int flag=2;
	private int postID=0;
	private ProgressBar progressBarTop;
	private ProgressBar progressBarBottom;
	private int cid;
	private PopupWindow pwindo;
	private FrameLayout mainFrame;
	private ExpandableListitemAdapter mExpandableListItemAdapter;
	private String agIntentStringId;
	private String agDashItemID;
	private int postIDFirst=0;
	private int postIDLast=0;
	private TextView twitterEmptyText;
	private int contentID;
	ListView tweetsListView;
	private EditText postCommentEditText;
	private Button sendButton;
	private AdapterView.OnItemClickListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		this.container=container;
		this.savedInstanceState=savedInstanceState;

		// With no container, no view is built and none of the setup below runs.
		if (container == null) {
			return null;
		}
		else
		{
			fragmentView = inflater.inflate(R.layout.twitter_view, container, false);
			fetchBundleParams();
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			signupImageView=(ImageView) fragmentView.findViewById(R.id.sign_up_icon);
			signupImageView.setOnClickListener(this);
			postCommentEditText=(EditText) fragmentView.findViewById(R.id.post_comment);
			postCommentEditText.setHint(R.string.twitter_sign_in_alert_danish);
			postCommentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The send button shows only while the field holds text. sendButton is
					// assigned further down in onCreateView, before any typing can fire this.
					if (s.length() > 0)
					{
						sendButton.setVisibility(View.VISIBLE);
					}
					else
						sendButton.setVisibility(View.GONE);
				}

				
			});
			progressBarTop = (ProgressBar) fragmentView.findViewById(R.id.progressBarTop);
			progressBarBottom = (ProgressBar) fragmentView.findViewById(R.id.progressBarBottom);
			postCommentEditText.setOnClickListener(this);
			twitterEmptyText=(TextView) fragmentView.findViewById(R.id.twitter_empty_text);
			twitterEmptyText.setText(getString(R.string.twitter_sign_in_alert_danish));
			twitterEmptyText.setOnClickListener(this);
			
			
			mTwitter = new TwitterApp(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			mTwitter.setListener(mTwLoginDialogListener);
			
			tweetsListView=(ListView) fragmentView.findViewById(R.id.comments_list);
			tweetsListView.setOnScrollListener(CommentScrollListener);
			
			// When signed out, the input is made non-focusable so a tap reaches onClick and starts
			// login rather than editing.
			if(!mTwitter.hasAccessToken())
			{
				signupImageView.setImageResource(R.drawable.signup2);
				postCommentEditText.setFocusable(false);
				postCommentEditText.setHint(R.string.tweet_field_hint_danish);
				twitterEmptyText.setVisibility(View.VISIBLE);
				tweetsListView.setVisibility(View.INVISIBLE);
			}else
			{
				signupImageView.setImageResource(R.drawable.pencil_icon);
				postCommentEditText.setFocusable(true);
				postCommentEditText.setHint(R.string.tweet_hint_dan);
				twitterEmptyText.setVisibility(View.INVISIBLE);
				tweetsListView.setVisibility(View.VISIBLE);
				// The fetch is posted with a delay, so it runs after this method has returned and
				// created mExpandableListItemAdapter, which FetchTweetsTask notifies.
				delayedAsync();
			}

			sendButton=(Button) fragmentView.findViewById(R.id.send_btn);
			sendButton.setVisibility(View.GONE);
			sendButton.setOnClickListener(this);
			// The adapter reads commentsArraySorted directly, so the tasks change that list in
			// place and then only call notifyDataSetChanged.
			mExpandableListItemAdapter=new ExpandableListitemAdapter(getActivity(), commentsArraySorted, mTwitter);

			AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(mExpandableListItemAdapter);

			alphaInAnimationAdapter.setAbsListView(tweetsListView);
			alphaInAnimationAdapter.setInitialDelayMillis(500);

			tweetsListView.setAdapter(alphaInAnimationAdapter);
			tweetsListView.setOnItemClickListener(retweetLister);

			return fragmentView;
		}

		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending delayed FetchTagsTask so it cannot start after the view is gone.
		handler.removeCallbacksAndMessages(null);
	}
	private void delayedAsync()
	{
		int delay;
        // The delay is 1000 ms when the fragment sits in the tab content container and 2000 ms in
        // any other container.
        if(contentID==R.id.twitter_tab_content)
        	delay=1000;
        else delay=2000;
		handler.postDelayed(new Runnable() {		
				public void run() {
					new FetchTagsTask().execute();
				}
			}, delay);
	}
	/**
	 * sessionID is kept as a string because it is only pasted into the request URL. Without
	 * arguments the ids fall back to 1 and dashItemID to "1".
	 */
	private void fetchBundleParams()
	{	
		Bundle extras =getArguments();
		int i = extras != null?extras.getInt("sessionID"):1;
		contentID = extras != null?extras.getInt("contentID"):1;
		agIntentStringId = ""+i;
		agDashItemID = extras != null?extras.getString("dashItemID"):"1";
	}
	@Override
	public void onClick(View v) {
		// The icon acts as login when signed out and as a logout prompt when signed in.
		if (v.getId() == R.id.sign_up_icon) {
			if(!mTwitter.hasAccessToken())
			{
			signupImageView.setImageResource(R.drawable.signup);
			mTwitter.authorize();
			}
			else
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
				// set dialog message
				alertDialogBuilder
					.setMessage("Do you want to logout ?")
					.setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							
							mTwitter.logout(getActivity());
							signupImageView.setImageResource(R.drawable.signup2);
							postCommentEditText.setFocusable(false);
							postCommentEditText.setText("");
							postCommentEditText.setHint(R.string.tweet_field_hint_danish);
							twitterEmptyText.setVisibility(View.VISIBLE);
							tweetsListView.setVisibility(View.INVISIBLE);
							// The next login loads the tweets anew.
							commentsArrayAll.clear();
							commentsArraySorted.clear();
							mExpandableListItemAdapter.notifyDataSetChanged();
						}
					  })
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
 
					// show it
					alertDialog.show();
			}

		} else if (v.getId() == R.id.twitter_empty_text) {
			if(!mTwitter.hasAccessToken())
			{
			signupImageView.setImageResource(R.drawable.signup);
			twitterLogin();
			}
		}
		else if(v.getId() == R.id.send_btn)
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postCommentEditText.getWindowToken(), 0);
			String post=postCommentEditText.getText().toString();
			if(!post.equalsIgnoreCase(""))
				new PostCommentTask(post).execute();
			else
				Toast.makeText(getActivity(), "Please add some comment", Toast.LENGTH_SHORT).show();
		}
		else if(v.getId() == R.id.post_comment)
		{
			if(!mTwitter.hasAccessToken())
			{
			signupImageView.setImageResource(R.drawable.signup);
			twitterLogin();
			}
			else
			{
				Log.e("Test","sdsds");
				// Focus was disabled while signed out, so it is restored here before the keyboard
				// is forced open.
				postCommentEditText.setFocusableInTouchMode(true);
				postCommentEditText.setFocusable(true);
				postCommentEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(postCommentEditText, InputMethodManager.SHOW_FORCED);
			}
		}

	}
	private void twitterLogin()
	{
		// The sync manager is created before CookieManager is used. Clearing session cookies means
		// the authorization page starts without an earlier web session.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.removeSessionCookie();

		if(mTwitter.hasAccessToken())
			Toast.makeText(getActivity(), "Twitter hasAccessToken", Toast.LENGTH_LONG).show();
		else	
			mTwitter.authorize();
	
	}
	/**
	 * Loads the hashtags for this session and dashboard item. It then either starts the first
	 * tweet fetch or tells the user that no hashtag exists.
	 */
	private class FetchTagsTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", "Loading tweets... Please wait", true);
			// Resets what an earlier run left, for example after logging out and in again, so tags
			// are not doubled.
			listString="";
			tags.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String myUrl=GlobalHandler._agBaseUrl+"twitter?" + "appId="+GlobalHandler._agAppId + "&sid=" + agIntentStringId + "&did=" + agDashItemID + "&deleted=1";
				GlobalHandler.displayLog("Twitter Url", myUrl);
				HttpGet get = new HttpGet(myUrl);
				// Connection properties
				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is established
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());

				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);
				// Only an HTTP 200 whose JSON has success equal to "true" (any case) returns true.
				// Other statuses, a false flag, or any network or parse exception fall through to
				// false.
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					String results_json = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(results_json);

					if (root.getString("success").equalsIgnoreCase("true")) {
						JSONArray results = root.getJSONArray("data");
						for (int i = 0; i < results.length(); i++) {
							JSONObject dict = results.getJSONObject(i);
							JSONObject twitter = dict.getJSONObject("Twitter");

							// Tags are normalised to start with "#": "news" becomes "#news", while
							// "#news" is kept unchanged.
							tags.add((twitter.getString("twitter_tags").startsWith("#")?twitter.getString("twitter_tags"):"#"+twitter.getString("twitter_tags")));
							
						}

						return true;
					}
					else {
						GlobalHandler.displayLog(getClass().getName(), results_json);

					}

				}
			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A failed request and an empty tag list are handled alike: the dialog is shown and no
			// tweets are fetched.
			if(result && tags.size()>0)
			{
				GlobalHandler.displayLog("Tags",tags.toArray().toString());

				for(String temp:tags)
					listString+= temp+" ";
				if (mTwitter.hasAccessToken()){

				}
				new FetchTweetsTask(limit,flag,postID).execute();
			}
			else
			{
				showDialogue();
			}
		}
	}
	public void showDialogue()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// OK sends a back press to the activity; in TwitterActivity that switches the
				// parent tab while this feed is visible.
				getActivity().onBackPressed();
			}
		  });
		builder.setMessage("DER ER IKKE TILF\u00d8JET ET TWITTER HASHTAG!\nVent p\u00e5 administratoren tilf\u00f8jer et hashtag til feedet.");
		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	/**
	 * Fetches one batch through TwitterApp and merges it into both lists. A flag of 0 marks a load
	 * at the list end and shows the bottom spinner; any other value shows the top one.
	 */
	private class FetchTweetsTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		/**
		 * These fields shadow the fragment's limit, flag and postID, so each task keeps the values
		 * it was built with.
		 */
		private int limit;
		private int flag;
		private long postID;

		private FetchTweetsTask(int lmt,int flg,long postID) {
			limit=lmt;
			flag=flg;
			this.postID=postID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (flag == 0) {
				progressBarBottom.setVisibility(View.VISIBLE);
			} else {
				progressBarTop.setVisibility(View.VISIBLE);
			}
			commentsArray.clear();
		}


		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(tags.size()>0)
				{
					GlobalHandler.displayLog("mTwitter.getTweetsList();", "mTwitter.getTweetsList();");
				}
				// If this throws, commentsArray stays the list cleared in onPreExecute, so
				// onPostExecute adds nothing.
				commentsArray=mTwitter.getTweetsList(tags, limit, postID, flag);


			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBarTop.setVisibility(View.GONE);
			progressBarBottom.setVisibility(View.GONE);
			commentsArrayAll.addAll(commentsArray);
			commentsArraySorted.addAll(commentsArray);
			// Sorts by id, highest first: ids 5, 9, 7 become 9, 7, 5.
			Collections.sort(commentsArraySorted,new Comparator<CommentModel>() {
			    public int compare(CommentModel c1, CommentModel c2) {
			    	Long first=c1.agCommentID;
			    	Long second=c2.agCommentID;
			        return second.compareTo(first);
			    }
			});
			Collections.sort(commentsArrayAll,new Comparator<CommentModel>() {
			    public int compare(CommentModel c1, CommentModel c2) {
			    	return (int) (c1.agCommentDate-c2.agCommentDate);
			    }
			});
			mExpandableListItemAdapter.notifyDataSetChanged();
			tweetsListView.invalidate();
		}
	}
	/**
	 * Expands the tapped row and collapses all others, and tapping an open row closes it. pos
	 * indexes commentsArraySorted because the adapter shows that list in order.
	 */
	AdapterView.OnItemClickListener retweetLister= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int pos, long id) {
			for (int i = 0; i < commentsArraySorted.size(); i++) {
				if (i == pos)
				{
					commentsArraySorted.get(pos).status = !commentsArraySorted.get(pos).status;
				}
				else
				{
					commentsArraySorted.get(i).status = false;
				}
			}
			mExpandableListItemAdapter.notifyDataSetChanged();
		}
	};
	String listString="";
	/**
	 * Records the latest scroll geometry and, once scrolling settles, loads newer or older tweets.
	 */
	private AbsListView.OnScrollListener CommentScrollListener = new AbsListView.OnScrollListener() {
		private int currentScrollState;
		private int currentVisibleItemCount;
		private int currentTotalItemCount;
		private int currentFirstVisibleItem;
		@Override 
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {

			this.currentScrollState = scrollState; 
			this.isScrollCompleted();
		}
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
			this.currentFirstVisibleItem = firstVisibleItem; 
			this.currentVisibleItemCount = visibleItemCount; 
			this.currentTotalItemCount = totalItemCount; 
		}
		private void isScrollCompleted() { 
			// Runs only when the list comes to rest with rows showing. A visible count above zero
			// means the list has rows, so index 0 and the last index exist.
			if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) 
			{ 
				// The top check comes first, so a list short enough to show from row 0 fetches
				// newer tweets (mode 1 from the highest id), never older ones.
				if (this.currentFirstVisibleItem == 0) 
				{ 
					GlobalHandler.displayLog("Scroll top "+commentsArraySorted.get(0).agCommentID,"Happened at top "+this.currentFirstVisibleItem);
					new FetchTweetsTask(limit,1,commentsArraySorted.get(0).agCommentID).execute();
				} 
				else if (this.currentFirstVisibleItem+this.currentVisibleItemCount ==this.currentTotalItemCount) 
				{ 
					// At the end, for example first visible row 6 plus 4 visible rows equals 10
					// rows, older tweets are fetched in mode 0 from the lowest id.
					GlobalHandler.displayLog("Scroll End "+commentsArraySorted.get(commentsArraySorted.size()-1).agCommentID,"Happened at top "+this.currentFirstVisibleItem);
					new FetchTweetsTask(limit,0,commentsArraySorted.get(commentsArraySorted.size()-1).agCommentID).execute();

				} 
			} 
		} 
	};
	/**
	 * Posts the typed text as a tweet, then refreshes the top of the feed on success.
	 */
	private class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog;
		String message;

		public PostCommentTask(String s) {
			message=s;
			// The progress dialog shows as soon as the task is built, which happens on the UI
			// thread inside onClick.
			progressDialog = ProgressDialog.show(getActivity(), "", "Posting your tweet. Please wait...", true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Detaching the send listener keeps further taps from starting a second post while
			// this one runs; onPostExecute reattaches it.
			sendButton.setOnClickListener(null);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The first hashtag is appended, so "hello" with tags #a and #b is sent as "hello
				// #a". With no tags, a trailing space is left.
				return mTwitter.tweet(message+" "+(tags!=null&&tags.size()>0?tags.get(0):""));

			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			sendButton.setOnClickListener(TwitterFragment.this);
			if(result)
			{
				postCommentEditText.setText("");
				// On success the feed refreshes in mode 1 from the highest id. An empty list gets
				// no refresh.
				if(commentsArraySorted!=null&&commentsArraySorted.size()>0)
					new FetchTweetsTask(limit,1,commentsArraySorted.get(0).agCommentID).execute();
			}
			else
				Toast.makeText(getActivity(), "Please try again..!", Toast.LENGTH_SHORT).show();
		}
	}
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {
			Toast.makeText(getActivity(), "Twitter Login Success", Toast.LENGTH_LONG).show();
			signupImageView.setImageResource(R.drawable.pencil_icon);
			postCommentEditText.setFocusable(true);
			postCommentEditText.setHint(R.string.tweet_hint);
			twitterEmptyText.setVisibility(View.INVISIBLE);
			tweetsListView.setVisibility(View.VISIBLE);

			// A fresh login loads tags and then tweets, as the delayed start in onCreateView does,
			// but with no delay.
			new FetchTagsTask().execute();

		}

		@Override
		public void onError(String value) {
			Toast.makeText(getActivity(), "Twitter Error", Toast.LENGTH_LONG).show();
			GlobalHandler.displayLog("Twitter Error ==== ", value);
			// On error the views stay in their signed-out state, and the token is reset through
			// TwitterApp.
			mTwitter.resetAccessToken();
		}
	};
	private TwitterApp mTwitter;
	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	private View fragmentView;
}
