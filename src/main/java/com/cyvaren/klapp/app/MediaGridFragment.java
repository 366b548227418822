/*
 * Shows a grid of media items for one session and dashboard item, read from a local database and
 * refreshed from a server. onCreateView reads the arguments and wires up the grid. onResume then
 * chooses between FetchMediaTask, which asks the server for changes, and LoadMedia, which only
 * re-reads the database. FetchMediaTask applies the server's deletions and upserts, stores new
 * timestamps and then starts LoadMedia. LoadMedia rebuilds MediaArray, the list shared by the grid
 * adapter and the click handler. Each task opens the database adapter in onPreExecute and closes
 * it in onPostExecute.
 */
package com.cyvaren.klapp.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.MediaDBAdapter;
import com.cyvaren.klapp.app.data.MediaGridAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.MediaModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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

public class MediaGridFragment extends Fragment {
	private int contentID;
	private String agDashItemName, agDashItemID;
	private String agIntentStringId;
	final Handler handler = new Handler();
	private ArrayList<MediaModel> MediaArray = new ArrayList<MediaModel>();
	private boolean agCountFlag;
	GridView gridmedia;
	View mediaGridFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built and the method returns before any field is
		// set.
		if (container == null) {
			return null;
		}
		agMediaDbAdapter = new MediaDBAdapter(getActivity());
		mediaGridFragment = inflater.inflate(R.layout.media_view, container, false);
		progBar = (ProgressBar) mediaGridFragment.findViewById(R.id.media_grid_progbar);
		progBar.setVisibility(View.VISIBLE);
		Bundle b = getArguments();
		// The arguments must be set, or getArguments returns null and this throws; the session id
		// is kept as a string because the tasks parse it back.
		sessionID = b.getInt("sessionID");
		agIntentStringId = ""+sessionID;
		contentID = b.getInt("contentId");
		agDashItemID = b.getString("dashItemID");
		agDashItemName = b.getString("dashItemName");

		// Must run after inflation, since setMediaView looks up the grid inside mediaGridFragment;
		// it also sets fmt1 to GMT before any fetch parses server times.
		setMediaView();
		
		TextView mediaHeaderText = (TextView) mediaGridFragment.findViewById(R.id.media_text);
		if (agDashItemName!=null){
			mediaHeaderText.setText(agDashItemName.toUpperCase());
		}
		
		
		return mediaGridFragment;
	}

	int sessionID;

	@Override
	public void onResume() {
		super.onResume();
		// Both counts come from the database for this session and dash item; agDashItemID must
		// hold a number or parseInt throws.
		int a = agMediaDbAdapter.getNewItemCount(Integer
				.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));

		int b = agMediaDbAdapter.getDeletedItemCount(Integer
				.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));

		int delay = 0;
		// The delay before the first fetch is 2000 ms when the host activity's local class name is
		// DashboardActivity, and 1000 ms otherwise.
		if(getActivity().getLocalClassName().equalsIgnoreCase("DashboardActivity")){
			delay = 2000;
		}
		else
		{
			delay = 1000;
		}
		
		// The flag is true from onCreate until the delayed fetch starts, so the first showing always
		// fetches from the server after the delay.
		if (agCountFlag) {
			handler.postDelayed(new Runnable() {
				public void run() {

					agCountFlag = false;
					new FetchMediaTask(agIntentStringId).execute();
				}
			}, delay);

		} else {
			// In this branch agCountFlag is already false, so a fetch runs when either count is
			// positive, e.g. a=3 and b=0; with both at zero only the local reload runs.
			if (a > 0 && !agCountFlag || b > 0 && !agCountFlag) {
				new FetchMediaTask(agIntentStringId).execute();
			} else {
				new LoadMedia().execute();
			}
		}
	}

	ProgressBar progBar;

	@Override
	public void onPause() {
		super.onPause();
		// A delayed fetch that has not started yet is dropped; the next resume posts it again.
		handler.removeCallbacksAndMessages(null);
		GlobalHandler.clearAllResources();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set once per fragment instance, so only the first resume after creation takes the
		// delayed-fetch path.
		agCountFlag = true;

	}

	MediaDBAdapter agMediaDbAdapter;

	// Sets up the media grid and opens the cached image of a tapped item
	public void setMediaView() {
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT")); // to get GMT time stamp
														// equivalent to UTC
														// time

		if (gridmedia != null) {
			gridmedia = null;
		}
		gridmedia = (GridView) mediaGridFragment.findViewById(R.id.gridview_media);
		
		gridmedia.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				GlobalHandler.clearAllResources();
				Log.e("Testing", MediaArray.get(position).agMediaImageUrl);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file:///sdcard/" + GlobalHandler._agParentFolderName + "/Media/" + "Session" + MediaArray.get(position).agSessionID + "/"
						+ String.valueOf(MediaArray.get(position).agMediaImageUrl.replace(" ", "%20").hashCode()) + ".png"), "image/*");
				startActivity(intent);
				GlobalHandler.displayMemoryUsage("From content detail");
			}
		});
	}

	Date aDate;
	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * Parses the server's update and delete times; its zone is set to GMT in setMediaView.
	 */
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Reads every stored media row for the session and dash item and replaces the grid's contents
	 * with them.
	 */
	private class LoadMedia extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {

			// The adapter is opened and the cursor created on the UI thread; only the row reading
			// runs in the background.
			agMediaDbAdapter.open();
			agMediaCursor = agMediaDbAdapter.getAllMedia(Integer
					.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));
		}

		Cursor agMediaCursor;
		ArrayList<MediaModel> loadedMedia = new ArrayList<MediaModel>();

		protected Void doInBackground(Void... arg0) {
			try {
				agMediaCursor.requery();
				if (agMediaCursor.moveToFirst()) {
					do {
						MediaModel media = new MediaModel();
						// Column 0 holds the id and column 1 the title, while the image URL is
						// found by its column name.
						media.agMediaID = agMediaCursor.getInt(0);
						media.agMediaTitle = agMediaCursor.getString(1);
						media.agSessionID = Integer.parseInt(agIntentStringId);
						media.agMediaImageUrl = agMediaCursor
								.getString(agMediaCursor
										.getColumnIndex("IMAGE_URL"));
						loadedMedia.add(media);
					} while (agMediaCursor.moveToNext());

				}

			} catch (Exception e) {
				// On any error the rows read so far are kept and still shown by onPostExecute; the
				// finally block closes the cursor either way.
				return null;

			} finally {
				if (agMediaCursor != null && !agMediaCursor.isClosed()) {

					agMediaCursor.close();
				}
			}
			return null;
		}

		protected void onPostExecute(Void arg0) {
			agMediaDbAdapter.close();
			MediaArray.clear();
			MediaArray.addAll(loadedMedia);
			// Rows are shown in the reverse of cursor order; MediaArray is the same list the click
			// handler indexes, so grid positions and list positions match.
			Collections.reverse(MediaArray);
			MediaGridAdapter adapter = new MediaGridAdapter(getActivity(),	R.layout.grid_item_media, MediaArray, sessionID);
			gridmedia.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Sends the last stored update and delete times to the server, then writes the returned
	 * deletions and items into the database.
	 */
	private class FetchMediaTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			agMediaDbAdapter.open();
			// One is added so the server is asked only for changes after the stored time, e.g. a
			// stored 1000 is sent as 1001.
			long stampMedia = agMediaDbAdapter
					.getRecentUpdatedDateMedia(Integer.parseInt(ses_id),
							Integer.parseInt(agDashItemID)) + 1;
			agTimeStampMedia = String.valueOf(stampMedia);
			agDeletedTimeMedia = String.valueOf(agMediaDbAdapter
					.getLastDeletedTimeMedia(Integer.parseInt(ses_id), Integer
							.parseInt(agDashItemID)) + 1);

		}

		private String ses_id;
		String agTimeStampMedia, agDeletedTimeMedia;

		public FetchMediaTask(String agSessionId) {
			this.ses_id = agSessionId;
		}

		protected Void doInBackground(Void... arg0) {

			try {
				String myUrl = GlobalHandler._agBaseUrl + "media/?appId="
						+ GlobalHandler._agAppId 
						+ "&sid=" + ses_id + "&did="
						+ agDashItemID + "&timestamp="
						+ agTimeStampMedia+"&deleted="+agDeletedTimeMedia;

				GlobalHandler.displayLog("Media Url", myUrl);
				HttpGet get = new HttpGet(myUrl);
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// On any status other than 200 the database is left as it is, and onPostExecute
				// still reloads from it.
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String results_json = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(results_json);
					String s = root.getString("success");

					// Deletions and the last-deleted time are handled before "success" is checked;
					// a missing "deleted" or "lastDeleted" key throws and skips everything after
					// it.
					JSONArray deleteItems = root.getJSONArray("deleted");
					for (int i = 0; i < deleteItems.length(); i++) {
						JSONObject deleteI = deleteItems.getJSONObject(i);
						agMediaDbAdapter.removeAMedia(Integer.parseInt(ses_id),
								deleteI.getInt("item_id"));
					}

					String deleted_time = root.getString("lastDeleted");
					GlobalHandler.displayLog(
							"this is the last deleted date ", deleted_time);
					aDate = fmt1.parse(deleted_time);
					// Converts milliseconds to seconds, e.g. 1500000000000 becomes 1500000000.
					long _deleted = aDate.getTime() / 1000L;
					GlobalHandler.displayLog(
							"this is the last deleted date unix time stamp ", String.valueOf(_deleted));
					agMediaDbAdapter.setLastDeletedTimeMedia(_deleted, Integer.parseInt(ses_id),Integer.parseInt(agDashItemID));
					
					if (s.equalsIgnoreCase("true")) {
						JSONArray results = root.getJSONArray("data");
						JSONObject partner_json = root
								.getJSONObject("partner");

						String pgImgUrl = "http://"
								+ partner_json.getString("file_location");

						for (int i = 0; i < results.length(); i++) {

							JSONObject result1 = results.getJSONObject(i);
							JSONObject result = result1.getJSONObject("File");

							MediaModel media = new MediaModel();
							media.agMediaID = result.getInt("id");
							media.agSessionID = Integer.parseInt(ses_id);
							media.agItemID = Integer.parseInt(agDashItemID);
							media.agMediaTitle = result.getString("title");

							aDate = fmt1.parse(result.getString("updated"));
							media.agMediaUpdatedTime = aDate.getTime() / 1000L;

							// An empty filename leaves the URL empty instead of pointing at the
							// bare folder.
							if (result.getString("filename").equalsIgnoreCase(
									"")) {
								media.agMediaImageUrl = "";
							} else {
								media.agMediaImageUrl = pgImgUrl
										+ result.getString("filename");
							}

							// Tries an update first and inserts only when the update reports
							// false; the detail row follows the same pattern.
							if (!agMediaDbAdapter.updateMedia(media)) { // insert
																	// new
																	// rows

								agMediaDbAdapter.insertMedia(media);
							}
							if (!agMediaDbAdapter.updateMediaDetail(
									media.agMediaID, media)) { // insert
																		// new
																		// rows

								agMediaDbAdapter.insertMediaDetail(media);
							}
						}

						// The stored time and counts are written only after every item has been
						// saved.
						agMediaDbAdapter.setLastUpdatedTimeProgram(Integer
								.parseInt(ses_id), Integer
								.parseInt(agDashItemID));

						agMediaDbAdapter.setNewItemCount(Integer
								.parseInt(ses_id), Integer
								.parseInt(agDashItemID));

						agMediaDbAdapter.setDeletedItemCount(Integer
								.parseInt(ses_id), Integer
								.parseInt(agDashItemID));
					}
				}

			} catch (Exception e) {
				// Any exception ends the loop, but rows already written stay in the database.
				Log.e("DashBoard", "Error loading JSON", e);
			}

			return null;
		}

		protected void onPostExecute(Void arg0) {
			// The reload runs whether or not the fetch succeeded; the progress bar is hidden only
			// on this path.
			agMediaDbAdapter.close();
			new LoadMedia().execute();
			progBar.setVisibility(View.INVISIBLE);

		}
	}

}
