/*
 * Shows an RSS news feed for one dashboard item in two chained background steps: GetFeedUrls asks
 * the server for the feed address, and on success starts DownloadXmlTask, which downloads and
 * parses the feed into rows. onCreate schedules the first step after a short delay through a
 * Handler. onPause cancels whatever is pending or running, and onResume starts the chain again
 * when it was interrupted before finishing. newsList is the list the adapter wraps, so results are
 * copied into it in place and a tapped row opens its link.
 */
package com.cyvaren.klapp.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.Parser.XmlHandler;
import com.cyvaren.klapp.app.data.NewsFeedAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.NewsFeedModel;
import com.cyvaren.klapp.app.network.Response;
import com.cyvaren.klapp.app.network.WebServicesInterface;
import com.cyvaren.klapp.app.network.webServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The news feed of a dashboard item: the feed URL is asked from the server (newsFeed/list), then
 * the RSS feed at that URL is downloaded and listed. A row opens its article link.
 */
public class NewsFeedFragment extends Fragment {

    ListView feedListView;
    View newsFeedListView;

    ArrayList<NewsFeedModel> newsList;

    NewsFeedAdapter adapter;

    ProgressBar progBar;

    /**
     * Posts fetchRunnable on the looper of the thread that creates this fragment.
     */
    Handler handler = new Handler();

    DownloadXmlTask downloadXmlTask;

    private String agDashItemID;
    private String agDashItemName;

    GetFeedUrls getFeedUrlsTask;

    /**
     * Kept as a field so onPause can remove a pending post and onResume can post the same work
     * again.
     */
    Runnable fetchRunnable;

    /**
     * Set by onPause and cleared at the end of onResume, so it is true only for a resume that
     * follows a pause.
     */
    boolean fetchPaused;

    /**
     * Set once a fetch ends, whether it failed or succeeded, so a later resume does not fetch
     * again.
     */
    boolean fetchDone;

    String agIntentStringId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null) {
            // The fragment is not placed in a layout, so no view is built.
            return null;
        }

        newsFeedListView = inflater.inflate(R.layout.news_feed_list_layout,
                container, false);

        progBar = (ProgressBar) newsFeedListView
                .findViewById(R.id.progressBarTop);

        // Show the ProgressBar
        progBar.setVisibility(View.VISIBLE);

        Bundle b = getArguments();

        // A missing sessionID falls back to 1; the value is kept as a String because
        // getNewsFeedUrl takes it that way.
        int sessionID = b.getInt("sessionID", 1);

        agIntentStringId = sessionID+"";

        agDashItemID = b
                .getString("dashItemID");

        agDashItemName = b.getString("dashItemName");

        TextView newsHeaderText = (TextView) newsFeedListView
                .findViewById(R.id.top_name);

        newsHeaderText
                .setText(agDashItemName.toUpperCase());

        feedListView = (ListView) newsFeedListView
                .findViewById(R.id.news_feed_list);

        // A new view on the same fragment instance reuses the rows already loaded, because the
        // adapter below is built over this same list.
        if (newsList == null) {
            newsList = new ArrayList<NewsFeedModel>();
        }

        adapter = new NewsFeedAdapter(getActivity(), R.id.news_feed_list,
                newsList);

        feedListView.setAdapter(adapter);

        feedListView.setOnItemClickListener(listener);

        return newsFeedListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The start delay depends on the host: 2000 ms when the activity's local class name is
        // DashboardActivity (any letter case), 1000 ms otherwise.
        int delmilis = (getActivity().getLocalClassName().equalsIgnoreCase("DashboardActivity")) ? 2000
                : 1000;

        /*
         * Start the feed fetch after a delay: 2s on the dashboard, 1s elsewhere
         */
        fetchRunnable = new Runnable() {

            @Override
            public void run() {
                getFeedUrlsTask = new GetFeedUrls();
                getFeedUrlsTask.execute();
            }
        };
        handler.postDelayed(fetchRunnable, delmilis);

    }

    // A row opens its article in the browser
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // The row's link string is parsed as a URI and handed to whichever app handles
            // ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsList
                    .get(position).link)));

        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Drops the delayed start if it has not run yet.
        handler.removeCallbacks(fetchRunnable);
        fetchPaused = true;

        // A cancelled AsyncTask does not call onPostExecute, so fetchDone stays false and the next
        // resume restarts the chain.
        if (downloadXmlTask != null) {
            downloadXmlTask.cancel(true);
        }

        if (getFeedUrlsTask != null) {
            getFeedUrlsTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume fetchPaused is false, so nothing is posted and the delayed start
        // from onCreate runs. After a pause that interrupted the fetch, the whole chain restarts
        // at once, without the delay.
        if (fetchPaused && !fetchDone) {
            handler.post(fetchRunnable);
        }
        fetchPaused = false;
    }

    /**
     * async task to get the news feed URL
     * */
    private class GetFeedUrls
            extends
            AsyncTask<Void, Void, Response<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show the ProgressBar
            progBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Response<HashMap<String, String>> doInBackground(
                Void... arg0) {

            // Created up front so that, when the call throws, the exception is stored on this
            // response and onPostExecute still receives a result instead of null.
            Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();

            WebServicesInterface serviceImpl = webServiceFactory
                    .getWebService(getActivity());

            try {
                response = serviceImpl.getNewsFeedUrl(agIntentStringId,
                        agDashItemID);
            } catch (ClientProtocolException e) {
                response.setThrowable(e);
                e.printStackTrace();
            } catch (JSONException e) {
                response.setThrowable(e);
                e.printStackTrace();
            } catch (IOException e) {
                response.setThrowable(e);
                e.printStackTrace();
            }

            return response;

        }

        @Override
        protected void onPostExecute(
                Response<HashMap<String, String>> result) {
            super.onPostExecute(result);

            HashMap<String, String> feedUrlsHashMap = new HashMap<String, String>();

            // Only a successful answer starts the download. The progress bar stays visible until
            // DownloadXmlTask finishes.
            if (result.isSuccess()) {
                feedUrlsHashMap = result.getResult();

                downloadXmlTask = new DownloadXmlTask();
                // The feed address is read from the map under the key "NewsFeedUrl".
                downloadXmlTask
                        .execute(
                                feedUrlsHashMap.get("NewsFeedUrl"));

            } else {

                progBar.setVisibility(View.INVISIBLE);
                // A failed lookup counts as done, so returning to the screen shows the same state
                // and does not ask the server again.
                fetchDone = true;

                Toast.makeText(getActivity(), result.getServerMessage(),
                        Toast.LENGTH_SHORT).show();

            }

        }

    }

    // Downloads and parses the feed away from the UI thread.
    private class DownloadXmlTask extends
            AsyncTask<String, Void, ArrayList<NewsFeedModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<NewsFeedModel> doInBackground(
                String... urls) {

            try {

                XmlHandler parser = new XmlHandler();
                // IO and parse errors are logged and give null, which onPostExecute treats like an
                // empty feed.
                return parser.loadNewsXmlFromNetwork(urls[0]);

            } catch (IOException e) {
                GlobalHandler.displayLog("XML Hnadler", " " + e.toString());
                return null;
            } catch (XmlPullParserException e) {
                GlobalHandler.displayLog("XML Hnadler", " " + e.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<NewsFeedModel> result) {

            // Hide the ProgressBar
            progBar.setVisibility(View.GONE);
            // Marked done even when parsing gave null, so a failed download is not retried on
            // resume.
            fetchDone = true;

            if (result != null) {

                // A null or empty result keeps the rows already shown instead of clearing them.
                if (result.size() > 0) {

                    // Removing the list from itself empties it. The adapter keeps the same list
                    // object, and notifyDataSetChanged redraws the new rows.
                    newsList.removeAll(newsList);
                    newsList.addAll(result);
                    adapter.notifyDataSetChanged();

                }

            }

        }
    }
}
