/*
 * Shows the list of content items for one session and dashboard item, kept in a local database and
 * refreshed from a server. onCreateView reads the ids from the arguments through initiateInfo, and
 * onResume then chooses between a server fetch (FetchContentsTask) and a database-only reload
 * (LoadContents). The fetch writes deletions and new or changed items into the database and then
 * starts LoadContents, which reads the rows into a new list, sorts it newest first and sets the
 * adapter. agContentFlag is true from onCreate until the first onPause, so only the first resume
 * after creation does the delayed fetch. Clicking a row swaps in InfoDetailFragment.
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

import com.cyvaren.klapp.app.data.ContentDBAdapter;
import com.cyvaren.klapp.app.data.ContentListAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.PollingHandler;
import com.cyvaren.klapp.app.model.ContentModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class InfoListFragment extends ListFragment {

	/**
	 * Bound to the looper of the thread that builds the fragment; it carries the delayed first
	 * fetch, and onDestroyView drops anything still pending on it.
	 */
	final Handler handler = new Handler();
	/**
	 * Backs the adapter and is indexed by click position; LoadContents replaces it with a new list
	 * rather than changing it in place.
	 */
	private ArrayList<ContentModel> contentArray = new ArrayList<ContentModel>();

	/**
	 * Session id as a string, built from the int argument and parsed back with Integer.parseInt
	 * wherever the database or the URL needs it.
	 */
	private String agIntentStringId;
	private String agDashItemID; // dashitem id or dash board id
	private String agDashItemName;
	Date aDate;
	ContentDBAdapter agContentsDbAdapter;
	ProgressBar progBar;
	/**
	 * True from onCreate until the first onPause; while true, onResume fetches from the server
	 * whatever the pending counts are.
	 */
	private boolean agContentFlag;
	ContentListAdapter contentListAdapter;
	/**
	 * Id of the container view that the detail fragment replaces; it comes from the "contentID"
	 * argument, or is 1 when there are no arguments.
	 */
	int contentID;
	ListView listContent;
	View infoListFragment;

	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");

	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// No container: the view would never be shown.
			return null;
		}

		agContentsDbAdapter = new ContentDBAdapter(getActivity());
		infoListFragment = inflater.inflate(R.layout.info_view, container,
				false);
		progBar = (ProgressBar) infoListFragment
				.findViewById(R.id.info_list_progbar);
		// The bar stays up until a load task finishes.
		progBar.setVisibility(View.VISIBLE);

		TextView infoHeaderText = (TextView) infoListFragment
				.findViewById(R.id.info_text);
		// Server timestamps are read as GMT, so the parsed epoch value does not shift with the
		// device time zone.
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Must run before the header text and before onResume, since both use the ids and name it
		// sets.
		initiateInfo();

		if (!agDashItemName.isEmpty()) {
			infoHeaderText.setText(agDashItemName.toUpperCase());
		}

		return infoListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agContentFlag = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pending new and deleted counts stored for this session and item; they only matter once
		// agContentFlag is false.
		int newItemCount = agContentsDbAdapter.getNewItemCount(
				Integer.parseInt(agIntentStringId),
				Integer.parseInt(agDashItemID));
		int deletedItemCount = agContentsDbAdapter.getDeletedItemCount(
				Integer.parseInt(agIntentStringId),
				Integer.parseInt(agDashItemID));

		int delay;
		if (getActivity().getLocalClassName().equalsIgnoreCase(
				"DashboardActivity")) {
			delay = 2000;
		} else {
			delay = 1000;
		}
		// Example: after a pause, newItemCount 0 and deletedItemCount 3 take the second branch and
		// fetch; both 0 only reload from the database.
		if (agContentFlag) {
			// First showing: fetch from the server after a short delay.

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new FetchContentsTask(agIntentStringId).execute();
					
					
				}
			}, delay);

		} else if (newItemCount > 0 && agContentFlag == false
				|| deletedItemCount > 0 && agContentFlag == false) {
			// New or deleted items are pending, so fetch again.

			new FetchContentsTask(agIntentStringId).execute();
		} else {
			// No new content added to the database. No need for a polling
			// operation.

			new LoadContents().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the first showing, so later resumes fetch only when the database reports pending
		// changes.
		agContentFlag = false;
		GlobalHandler.clearAllResources();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes a delayed fetch posted in onResume so it cannot start after the view is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		{
			Bundle bundle = new Bundle();
			// The position matches contentArray because the adapter was built on this same sorted
			// list.
			bundle.putInt("infoID", contentArray.get(position).agContentID);
			bundle.putString("sessionID", agIntentStringId);
			bundle.putString("dashItemName", agDashItemName);
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
					R.anim.slide_bottom_out, R.anim.slide_bottom_in,
					R.anim.slide_bottom_out);

			InfoDetailFragment detailFragment;
			detailFragment = new InfoDetailFragment();
			detailFragment.setArguments(bundle);

			fragmentTransaction.replace(contentID, detailFragment);
			// Back returns from the detail view to this list.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}

	}

	/**
	 * Asks the server for changes newer than the stored times, applies deletions and updates to
	 * the database, then reloads the list.
	 */
	private class FetchContentsTask extends AsyncTask<Void, Void, Void> {

		private String ses_id;
		String agDeletedTimeContent ;
		String agTimeStampContent ;

		public FetchContentsTask(String ses_id) {

			this.ses_id = ses_id;

		}

		@Override
		protected void onPreExecute() {
			// The database is opened on the UI thread here, used by doInBackground and closed in
			// onPostExecute.
			agContentsDbAdapter.open();
			            // Adding 1 asks only for changes after the last stored second; a stored
			            // value of 1000 sends timestamp=1001.
			            agTimeStampContent = String.valueOf(agContentsDbAdapter
					.getRecentUpdatedDateContent(Integer.parseInt(ses_id),
							(Integer.parseInt(agDashItemID))) + 1L);
			  
			            agDeletedTimeContent = String.valueOf(agContentsDbAdapter
					.getLastDeletedTimeContents(Integer.parseInt(ses_id),
							(Integer.parseInt(agDashItemID))) + 1L);

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				String myUrl = GlobalHandler._agBaseUrl
						+ "html/?appId=" + GlobalHandler._agAppId + "&sid=" + ses_id
						+ "&did=" + agDashItemID + "&timestamp="
						+ agTimeStampContent + "&deleted=" + agDeletedTimeContent;


				GlobalHandler.displayLog("Info Url ::::::::", myUrl);
				HttpGet get = new HttpGet(myUrl);

				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());

				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);

				HttpResponse rp = hc.execute(get);

				// Any other status leaves the database untouched, but onPostExecute still reloads
				// from it.
				if (rp.getStatusLine().getStatusCode() == 200) {

					String results_json = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(results_json);
					String s = root.getString("success");

					// Deletions and the last-deleted time are stored before "success" is checked,
					// so they apply even when it is not "true".
					JSONArray deleteItems = root.getJSONArray("deleted");

					for (int i = 0; i < deleteItems.length(); i++) {
						JSONObject deleteI = deleteItems.getJSONObject(i);

						agContentsDbAdapter.removeAContent(
								Integer.parseInt(ses_id),
								deleteI.getInt("item_id"));
					}

					String deleted_time = root.getString("lastDeleted");
					GlobalHandler.displayLog("this is the last deleted date ",
							deleted_time);

					aDate = fmt1.parse(deleted_time);
					// Milliseconds become whole seconds; a parsed getTime of 1500000 is stored as
					// 1500.
					long _deleted = aDate.getTime() / 1000;
					GlobalHandler.displayLog(
							"this is the last deleted date unix time stamp ",
							String.valueOf(_deleted));
					agContentsDbAdapter.setLastDeletedTimeContents(_deleted,
							Integer.parseInt(ses_id),
							Integer.parseInt(agDashItemID));

					if (s.equalsIgnoreCase("true")) {
						PollingHandler.setAgContentBadgeText(0);
						PollingHandler.setAgContentDeleteCount(0);
						JSONArray results = root.getJSONArray("data");

						JSONObject partner_json = root.getJSONObject("partner");

						String pgImgUrl = "http://"
								+ partner_json.getString("file_location");

						for (int i = 0; i < results.length(); i++) {
							JSONObject result1 = results.getJSONObject(i);
							JSONObject result = result1.getJSONObject("Html");

							ContentModel content = new ContentModel();

							content.agContentID = result.getInt("id");
							content.agSessionID = Integer.parseInt(ses_id);
							content.agItemID = Integer.parseInt(agDashItemID);

							content.agContentTitle = result.getString("title");

							content.agContentBody = result.getString("body");
							content.agContentType = result.getString("type");
							
							
							// To add parter name to the image url
							if (result.getString("html_image_thumb")
									.equalsIgnoreCase("")) {
								content.agContentListImageUrl = "";
							} else {
								content.agContentListImageUrl = pgImgUrl
										+ result.getString("html_image_thumb");
							}
							if (result.getString("html_image").equalsIgnoreCase("")) {
								content.agContentDetalImageUrl = "";
							} else {
								content.agContentDetalImageUrl = pgImgUrl
										+ result.getString("html_image");
							}

							aDate = fmt1.parse(result.getString("updated"));
							// Stored in seconds, the same unit as the deletion time.
							content.agContentUpdatedTime = aDate.getTime() / 1000;

							// Update first; insert only when the update reports no matching row.
							// The detail record follows the same rule.
							if (!(agContentsDbAdapter.updateContent(content))) {
								agContentsDbAdapter.insertContent(content);
							}
							if (!(agContentsDbAdapter.updateContentDetail(
									content.agContentID, content))) {
								agContentsDbAdapter.insertContentDetail(content);
							}

						}
						
						// These bookkeeping writes run only after every item in "data" was stored
						// without error.
						agContentsDbAdapter.setLastUpdatedTimeContents(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));

						agContentsDbAdapter.setNewItemCount(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));

						agContentsDbAdapter.setDeletedItemCount(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));

					}

					
				}

			} catch (Exception e) {
				// Network, JSON and date errors all land here; rows written before the error stay
				// in the database.
				Log.e("DashBoard", "Error loading JSON", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closed here before LoadContents opens it again.
			agContentsDbAdapter.close();
			new LoadContents().execute();
			progBar.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Loads the stored contents from the database into the list.
	 */
	private class LoadContents extends AsyncTask<Void, Void, Void> {

		Cursor agContentCursor;
		ArrayList<ContentModel> loadedArray;
		FragmentActivity hostActivity;

		@Override
		protected void onPreExecute() {

			// A fresh list is filled, so clicks and the adapter built earlier keep the old list until
			// the new one is set in onPostExecute.
			loadedArray = new ArrayList<ContentModel>();
			loadedArray.clear();
			// The cursor is obtained on the UI thread and read in doInBackground.
			agContentsDbAdapter.open();
			agContentCursor = agContentsDbAdapter.getAllContents(
					Integer.parseInt(agIntentStringId),
					Integer.parseInt(agDashItemID));
			hostActivity = getActivity();
			if (hostActivity != null && agContentCursor != null) {
				// Ties the cursor to the activity lifecycle until the finally block releases it.
				hostActivity.startManagingCursor(agContentCursor);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				agContentCursor.requery();
				if (agContentCursor.moveToFirst()) {

					do {
						ContentModel content = new ContentModel();

						// Reads by fixed column position (0 id, 1 title, 2 body, 3 type, 4 list
						// image URL, 8 updated time), so it depends on the column order
						// getAllContents returns.
						content.agContentID = agContentCursor.getInt(0);
						content.agContentTitle = agContentCursor.getString(1);
						
						content.agContentBody = agContentCursor.getString(2);
						content.agContentType = agContentCursor.getString(3);
						content.agContentListImageUrl = agContentCursor
								.getString(4);
						content.agContentUpdatedTime = agContentCursor
								.getLong(8);
						loadedArray.add(content);

					} while (agContentCursor.moveToNext());

				}

			} catch (Exception e) {
				Log.e("ProgramActivity", "Error loading the database", e);
			} finally {
				// Runs whether reading succeeded or not, so the cursor is released and closed in
				// both cases.
				if (hostActivity != null && agContentCursor != null)
					hostActivity.stopManagingCursor(agContentCursor);
				if (agContentCursor != null && !agContentCursor.isClosed())
					agContentCursor.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			agContentsDbAdapter.close();
			// The list is swapped on the UI thread, just before the new adapter is set.
			contentArray = loadedArray;
			Collections.sort(contentArray,new Comparator<ContentModel>() {

				@Override
				public int compare(ContentModel model1, ContentModel model2) {

					// Newest first: for times 100 and 200, model2 minus model1 is 100, so the 200
					// item comes first.
					return (int) (model2.getAgContentUpdatedTime() - model1
							.getAgContentUpdatedTime());

				}

			});
			contentListAdapter = new ContentListAdapter(getActivity(),
					R.layout.list_item_contents, contentArray);

			setListAdapter(contentListAdapter);
			
			progBar.setVisibility(View.INVISIBLE);
		}
	}

	// -----------------------------------Private Methods

	private void initiateInfo() {
		Bundle extras1 = getArguments();
		// Session id and container id fall back to 1 when there are no arguments.
		int sessionId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		contentID = (extras1 != null) ? extras1.getInt("contentID") : 1;
		agDashItemID = extras1.getString("dashItemID");
		agDashItemName = extras1.getString("dashItemName");

		agIntentStringId = "" + sessionId;

	}

	/**
	 * Orders items by title without regard to case.
	 */
	private class CustomComparator implements Comparator<ContentModel> {
		@Override
		public int compare(ContentModel lhs, ContentModel rhs) {
			int result = lhs.agContentTitle
					.compareToIgnoreCase(rhs.agContentTitle);
			return result;
		}
	}

	
}
