/*
 * Shows the news items for one session and dashboard item as a list. It refreshes them from a JSON
 * web service into a local database, then reads the database back for display. onCreateView reads
 * the fragment arguments. onResume then either fetches from the network (FetchNewsTask) or only
 * reloads stored rows (LoadNews), and every fetch ends by running LoadNews, so the list shown is
 * rebuilt from the database. Both tasks share agNewsDbAdapter, open it in onPreExecute and close
 * it on the UI thread when done. Tapping a row replaces the container named by contentID with a
 * detail fragment.
 */
package com.cyvaren.klapp.app;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.NewsDBAdapter;
import com.cyvaren.klapp.app.data.NewsListAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.PollingHandler;
import com.cyvaren.klapp.app.model.NewsModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends ListFragment {

	/**
	 * Holds the rows currently bound to the list; LoadNews replaces it on completion and
	 * onListItemClick indexes it by row position.
	 */
	private ArrayList<NewsModel> newsArray = new ArrayList<NewsModel>();

	final Handler handler = new Handler();

	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * fmtUp shares fmt1's pattern but is switched to GMT in onCreateView, so server timestamps
	 * parse as UTC while fmt1 keeps the device time zone.
	 */
	DateFormat fmtUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat fmtNews = new SimpleDateFormat("dd/MM/yy");
	FetchNewsTask agFNT;
	NewsDBAdapter agNewsDbAdapter;
	String agIntentStringId;
	private String agDashItemID;
	private String agDashItemName;
	private boolean agNewsFlag;
	DashboardTabActivity agDashTab;
	int contentID;
	View newsListFragment;
	ProgressBar progBar;
	Date aDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create
			// our view.
			return null;
		}

		newsListFragment = inflater.inflate(R.layout.news_view, container,
				false);
		progBar = (ProgressBar) newsListFragment
				.findViewById(R.id.news_list_progbar);
		progBar.setVisibility(View.VISIBLE);

		// Must be set before any FetchNewsTask parses "created", "updated" or "lastDeleted";
		// otherwise the stored epoch seconds would shift by the device offset.
		fmtUp.setTimeZone(TimeZone.getTimeZone("GMT"));
		agNewsDbAdapter = new NewsDBAdapter(getActivity());

		agDashTab = new DashboardTabActivity();

		// initiateNews fills agDashItemName for the header below. If the arguments do not contain
		// "dashItemName", it is null and the header keeps its layout text.
		initiateNews();

		TextView newsHeaderText = (TextView) newsListFragment
				.findViewById(R.id.topnews_text);
		if (agDashItemName != null && !agDashItemName.isEmpty()) {
			newsHeaderText.setText(agDashItemName.toUpperCase());
		}

		return newsListFragment;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Toast.makeText(getActivity(), "Low memory ... ", Toast.LENGTH_LONG)
				.show();
	}

	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private void initiateNews() {
		Bundle extras1 = getArguments();
		// Without arguments, sessionId and contentID fall back to 1, and the item id and name to
		// "1".
		int sessionId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		contentID = (extras1 != null) ? extras1.getInt("contentID") : 1;
		agIntentStringId = "" + sessionId;
		agDashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1";
		agDashItemName = (extras1 != null) ? extras1.getString("dashItemName") : "1";

		GlobalHandler.displayMemoryUsage("From News List create");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// agNewsFlag is true from creation until the delayed fetch starts. Until then every resume
		// posts that fetch; later resumes fetch from the network only when the counts say something
		// changed.
		agNewsFlag = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The ids are kept as strings and parsed on every resume; a null or non-numeric dashItemID
		// argument makes Integer.parseInt throw NumberFormatException here.
		int agNewTotalCount = agNewsDbAdapter.getNewItemCount(
				Integer.parseInt(agIntentStringId),
				Integer.parseInt(agDashItemID));

		int agDeleteTotalCount = agNewsDbAdapter.getDeletedItemCount(
				Integer.parseInt(agIntentStringId),
				Integer.parseInt(agDashItemID));

		int delayTime;

		// getLocalClassName gives the host's class name relative to the package, so a
		// DashboardActivity host waits 2000 ms before the first fetch and any other host waits
		// 1000 ms.
		if (getActivity().getLocalClassName().equalsIgnoreCase(
				"DashboardActivity")) {
			delayTime = 2000;
		} else {
			delayTime = 1000;
		}
		// The flag is cleared only inside the runnable, so if onPause removes the posted fetch
		// before it runs, the flag stays true and the next resume posts it again.
		if (agNewsFlag == true) {
			handler.postDelayed(new Runnable() {
				public void run() {
					agNewsFlag = false;
					agFNT = new FetchNewsTask(agIntentStringId);
					agFNT.execute();
				}
			}, delayTime);

		} else if ((agNewTotalCount > 0 && agNewsFlag != true)
				|| (agDeleteTotalCount > 0 && agNewsFlag != true)) {
			// Reached only after the first fetch has started; a positive new-item count or
			// deleted-item count triggers an immediate network fetch, and with both at zero only
			// the stored rows are reloaded.
			agFNT = new FetchNewsTask(agIntentStringId);
			agFNT.execute();
		} else {
			(new LoadNews()).execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalHandler.displayLog("News Activity", "I am in Activity Pause");
		// A delayed fetch that has not started yet is dropped; the next resume posts it again.
		handler.removeCallbacksAndMessages(null);
		GlobalHandler.clearAllResources();

	}

	/**
	 * Reads the rows from the database into a list of its own on a background thread, then makes
	 * it newsArray and binds the list adapter on the UI thread.
	 */
	private class LoadNews extends AsyncTask<Void, Void, Void> {
		/**
		 * Opened on the UI thread in onPreExecute, read and closed on the worker thread in
		 * doInBackground.
		 */
		Cursor agNewsCursor;
		ArrayList<NewsModel> loadedArray = new ArrayList<NewsModel>();
		FragmentActivity hostActivity;

		protected void onPreExecute() {
			agNewsDbAdapter.open();
			agNewsCursor = agNewsDbAdapter.getAllNews(
					Integer.parseInt(agIntentStringId),
					Integer.parseInt(agDashItemID));
			hostActivity = getActivity();
			// The finally block stops managing the cursor before closing it, so the activity's
			// lifecycle handling no longer covers a cursor that is already closed.
			hostActivity.startManagingCursor(agNewsCursor);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				agNewsCursor.requery();

				if (agNewsCursor.moveToFirst()) {
					do {
						NewsModel news = new NewsModel();

						// Columns are read by position (0, 1, 2, 3, 5, 6, with 4 skipped), so this
						// depends on the column order of the getAllNews query; only NEW_ITEM is
						// looked up by name.
						news.agNewsID = agNewsCursor.getInt(0);
						news.agNewsTitle = agNewsCursor.getString(1);
						news.agNewsDesciption = agNewsCursor.getString(2);
						news.agNewsListImageUrl = agNewsCursor.getString(3);
						news.agNewsDate = agNewsCursor.getLong(5);
						news.agNewsUpdatedDate = agNewsCursor.getLong(6);
						news.agNewItem = agNewsCursor.getInt(agNewsCursor
								.getColumnIndex("NEW_ITEM"));

						loadedArray.add(news);

					} while (agNewsCursor.moveToNext());
				}
			} catch (Exception e) {
				// On any exception the rows read so far stay in loadedArray, the finally block
				// still closes the cursor, and onPostExecute binds the partial list.
				return null;
			} finally {
				if (agNewsCursor != null && !agNewsCursor.isClosed()) {
					hostActivity.stopManagingCursor(agNewsCursor);
					agNewsCursor.close();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			agNewsDbAdapter.close();
			// The list is swapped in on the UI thread, so onListItemClick never sees one that is
			// still being filled.
			newsArray = loadedArray;
			NewsListAdapter nla = new NewsListAdapter(getActivity(),
					R.layout.list_item_news, newsArray);
			setListAdapter(nla);
			// The progress bar shown in onCreateView is hidden only here, after a load has
			// finished.
			progBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks the server for changes since the stored timestamps, applies deletions and new or
	 * updated items to the database, then reloads the list through LoadNews.
	 */
	private class FetchNewsTask extends AsyncTask<Void, Void, Void> {
		private String ses_id;
		String agTimeStampNews;
		String agDeletedTimeNews;

		public FetchNewsTask(String agSessionId) {
			ses_id = agSessionId;
		}

		protected void onPreExecute() {
			agNewsDbAdapter.open();
			// The query starts one past the stored value; a stored 1000 is sent as timestamp=1001,
			// and the deleted time is handled the same way.
			long agTimeStamp = agNewsDbAdapter.getRecentUpdatedDateNews(
					Integer.parseInt(ses_id),
					Integer.parseInt(agDashItemID)) + 1;
			agTimeStampNews = String.valueOf(agTimeStamp);

			long agTimeDeleted = agNewsDbAdapter.getLastDeletedTimeNews(
					Integer.parseInt(ses_id),
					Integer.parseInt(agDashItemID)) + 1;
			agDeletedTimeNews = String.valueOf(agTimeDeleted);
			GlobalHandler.displayLog("Here is the last deleted time",
					agDeletedTimeNews);

		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				String myUrl = GlobalHandler._agBaseUrl + "news/?appId="
						+ GlobalHandler._agAppId + "&sid=" + ses_id + "&did="
						+ agDashItemID + "&timestamp=" + agTimeStampNews
						+ "&deleted=" + agDeletedTimeNews;

				GlobalHandler.displayLog("Newsssssssssssssssss Url", myUrl);

				GlobalHandler.displayLog("News Url in News Activity", myUrl);

				HttpGet get = new HttpGet(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				// Both timeouts come from NetworkHandler; a timeout throws, lands in the catch and
				// cancels the task.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// On any status other than 200 nothing is written, and the task completes
				// normally, so onPostExecute just reloads the stored rows.
				if (rp.getStatusLine().getStatusCode() == 200) {

					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);

					String success = root.getString("success");
					/*
					 * Here we check the deleted news and delete these news from
					 * the database...
					 */
					JSONArray deleteItems = root.getJSONArray("deleted");

					// Deletions and the lastDeleted time are applied before "success" is checked,
					// so they are stored whatever that flag says.
					for (int i = 0; i < deleteItems.length(); i++) {

						JSONObject deleteI = deleteItems.getJSONObject(i);

						agNewsDbAdapter.removeANews(Integer.parseInt(ses_id),
								deleteI.getInt("item_id"));

					}
					String deleted_time = root.getString("lastDeleted");
					GlobalHandler.displayLog(
							"this is the last deleted date ", deleted_time);
					aDate = fmtUp.parse(deleted_time);
					// Milliseconds become epoch seconds, e.g. 1500000000000 ms is stored as
					// 1500000000.
					long _deleted = aDate.getTime() / 1000;
					GlobalHandler.displayLog(
							"this is the last deleted date unix time stamp ",
							String.valueOf(_deleted));
					agNewsDbAdapter.setLastDeletedTimeNews(_deleted,
							Integer.parseInt(ses_id),
							Integer.parseInt(agDashItemID));

					// Only a "success" value of "true", in any case, resets the badge counts and
					// merges the "data" items.
					if (success.equalsIgnoreCase("true")) {
						PollingHandler.setagNewsBadgeText(0);
						PollingHandler.setAgNewsDeleteCount(0);
						/***
						 * 
						 * Here we update the News to Database
						 * 
						 */
						JSONArray results = root.getJSONArray("data");

						JSONObject partner_json = root
								.getJSONObject("partner");

						String pgImgUrl = "http://"
								+ partner_json.getString("file_location");

						for (int i = 0; i < results.length(); i++) {
							JSONObject result1 = results.getJSONObject(i);
							JSONObject result = result1.getJSONObject("News");

							NewsModel news = new NewsModel();
							news.agNewsID = result.getInt("id");
							news.agSessionID = Integer.parseInt(ses_id);
							news.agItemID = Integer.parseInt(agDashItemID);
							news.agNewsTitle = result.getString("title");

							news.agNewsDesciption = result.getString("body");

							// Every item received is marked as new.
							news.agNewItem = 1;
							if (result.getString("news_image_thumb")
									.equalsIgnoreCase("")) {
								news.agNewsListImageUrl = "";
							} else {
								news.agNewsListImageUrl = pgImgUrl
										+ result.getString("news_image_thumb");
							}
							if (result.getString("news_image").equalsIgnoreCase(
									"")) {
								news.agNewsDetailImageUrl = "";
							} else {
								news.agNewsDetailImageUrl = pgImgUrl
										+ result.getString("news_image");
							}

							aDate = fmtUp.parse(result.getString("created"));

							news.agNewsDate = aDate.getTime() / 1000;

							aDate = fmtUp.parse(result.getString("updated"));

							news.agNewsUpdatedDate = aDate.getTime() / 1000;

							// Upsert: the update is tried first and an insert follows only when it
							// reports false; the detail table is handled the same way.
							if (!agNewsDbAdapter.updateNews(news)) {
								agNewsDbAdapter.insertNews(news);
							}

							if (!agNewsDbAdapter.updateNewsDetail(
									news.agNewsID, news)) {
								agNewsDbAdapter.insertNewsDetail(news);
							}

						}
						// The stamps and counts are written only after the whole loop. An
						// exception partway leaves earlier rows written but the timestamp
						// unchanged, so the next fetch asks again from the old point.
						agNewsDbAdapter.setLastUpdatedTimeNews(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));
						agNewsDbAdapter.setNewItemCount(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));
						agNewsDbAdapter.setDeletedItemCount(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));

					}

				}

			}

			catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
				// A failure cancels the task; onCancelled then closes the adapter and reloads the
				// stored list, as onPostExecute does.
				this.cancel(false);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}

		protected void onPostExecute(Void result) {

			agNewsDbAdapter.close();
			(new LoadNews()).execute();

		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Bundle bundle = new Bundle();
		// Assumes the row position matches the index in newsArray, which holds while the adapter
		// built from newsArray is the one shown.
		bundle.putInt("newsID", newsArray.get(position).agNewsID);

		// The "relativeTime" passed on is whatever text the tapped row shows in
		// newslist_titletext.
		TextView newsRelativeTime = (TextView) v
				.findViewById(R.id.newslist_titletext);
		String newsRelative = newsRelativeTime.getText().toString();
		bundle.putString("relativeTime", newsRelative);
		bundle.putString("sessionID", agIntentStringId);
		bundle.putString("dashItemName", agDashItemName);
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
				R.anim.slide_bottom_out, R.anim.slide_bottom_in,
				R.anim.slide_bottom_out);
		NewsDetailFragment detailFragment = new NewsDetailFragment();
		detailFragment.setArguments(bundle);
		// contentID comes from the arguments; with addToBackStack, Back pops the detail and shows
		// this list again.
		fragmentTransaction.replace(contentID, detailFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
}
