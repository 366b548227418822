/*
 * Shows a list of program items for one dashboard entry and opens a details screen when an item is
 * tapped. onCreate schedules a delayed fetch that runs two tasks in sequence: GetFeedUrls asks the
 * web service for feed URLs, and on success DownloadXmlTask downloads and parses the XML at
 * "ProgramFeedUrl". The parsed items are copied into programList, which the adapter displays.
 * onPause cancels the pending runnable and both tasks, and onResume restarts the fetch from the
 * URL lookup only if it was interrupted before fetchDone was set.
 */
package com.cyvaren.klapp.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.Parser.XmlHandler;
import com.cyvaren.klapp.app.data.ProgramFeedtAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.ProgramFeedModel;
import com.cyvaren.klapp.app.network.Response;
import com.cyvaren.klapp.app.network.WebServicesInterface;
import com.cyvaren.klapp.app.network.webServiceFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ProgramFeedFragment extends Fragment {

    ListView feedListView;
    View programFeedListView;

    /**
     * Backing list handed to the adapter; it is only created when null and is changed in place, so
     * the adapter keeps seeing the same instance across view recreation.
     */
    ArrayList<ProgramFeedModel> programList;

    ArrayList<ProgramFeedModel> programFeeds;

    ProgramFeedtAdapter adapter;

    DisplayImageOptions options;
    ImageLoader imageLoader;

    ProgressBar progBar;

    Handler handler = new Handler();

    DownloadXmlTask downloadXmlTask;

    private String agDashItemID;
    private String agDashItemName;

    GetFeedUrls getFeedUrlsTask;

    /**
     * Starts GetFeedUrls; posted with a delay from onCreate and reposted without delay from
     * onResume after an interrupted fetch.
     */
    Runnable fetchRunnable;

    /**
     * Set by onPause so onResume can tell that the fetch may have been cut off.
     */
    boolean fetchPaused;

    /**
     * Set once either task reaches its final result, success or failure, so a later resume does
     * not fetch again.
     */
    boolean fetchDone;

    int contentID;
    String agIntentStringId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist. The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
        }

        programFeedListView = inflater.inflate(R.layout.program_feed_fragment,
                container, false);

        progBar = (ProgressBar) programFeedListView
                .findViewById(R.id.programs_progess_bar);

        // Show the ProgressBar
        progBar.setVisibility(View.VISIBLE);

        Bundle b = getArguments();

        // Without arguments the session id is 1; with arguments but no key, getInt's default of 1
        // also applies, while contentID in that case falls back to 0.
        int sessionID = b != null ? b.getInt("sessionID", 1) : 1;
        contentID = b != null ? b.getInt("contentID") : 1;

        // Kept as a string because it is sent to the web service and passed on to the details
        // fragment in that form.
        agIntentStringId = sessionID+"";

        agDashItemID = b != null ? b
                .getString("dashItemID") : "1";

        agDashItemName = b != null ? b.getString("dashItemName") : "1";

        TextView programHeaderText = (TextView) programFeedListView
                .findViewById(R.id.program_text);

        programHeaderText
                .setText(agDashItemName.toUpperCase());

        feedListView = (ListView) programFeedListView
                .findViewById(R.id.program_feed_list);

        // onCreateView can run again for the same fragment instance, for example when the view is
        // rebuilt, so an existing list and its loaded items are reused.
        if (programList == null) {
            programList = new ArrayList<ProgramFeedModel>();
        }

        // The adapter wraps programList itself, so filling that list and calling
        // notifyDataSetChanged is how results reach the screen.
        adapter = new ProgramFeedtAdapter(getActivity(), R.id.program_feed_list,
                programList);

        feedListView.setAdapter(adapter);

        feedListView.setOnItemClickListener(listener);

        return programFeedListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delay is 2000 ms when the hosting activity's local class name matches
        // "DashboardActivity" ignoring case, otherwise 1000 ms.
        int delmilis = (getActivity().getLocalClassName().equalsIgnoreCase("DashboardActivity")) ? 2000
                : 1000;

        /*
         * Start the program fetch after a delay: 2s on the dashboard, 1s elsewhere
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

    // This is the custom list item click listener
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            Bundle bundle = new Bundle();

            // The click position indexes programList directly because the adapter is built over
            // that same list.
            bundle.putParcelable("program",
                    programList.get(position));

            bundle.putInt("contentID", contentID);

            bundle.putString("sessionID", agIntentStringId);

            bundle.putString("dashItemName", agDashItemName);

            FragmentManager fragmentManager = getActivity()
                    .getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
                    R.anim.slide_bottom_out, R.anim.slide_bottom_in,
                    R.anim.slide_bottom_out);

            ProgramFeedDetailsFragment programFeedDetailsFragment = new ProgramFeedDetailsFragment();

            programFeedDetailsFragment.setArguments(bundle);

            // contentID names the container whose fragment is replaced; adding to the back stack
            // lets Back return to this list.
            fragmentTransaction.replace(contentID,
                    programFeedDetailsFragment);

            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();

        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Removing the runnable stops a delayed fetch that has not fired yet from starting while
        // the fragment is paused.
        handler.removeCallbacks(fetchRunnable);
        fetchPaused = true;

        if (downloadXmlTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so fetchDone stays false and
            // onResume will restart the whole chain.
            downloadXmlTask.cancel(true);
        }

        if (getFeedUrlsTask != null) {
            getFeedUrlsTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // For example, if the fragment pauses 500 ms after onCreate, before the 1000 ms delay
        // expires, fetchPaused is true and fetchDone false, so the fetch is posted immediately on
        // resume.
        if (fetchPaused && !fetchDone) {
            handler.post(fetchRunnable);
        }
        fetchPaused = false;
    }

    /**
     * async task to get the program feed URL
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

            // Created up front so a caught exception can be attached to it and returned; a
            // successful call replaces it with the service's response.
            Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();

            WebServicesInterface serviceImpl = webServiceFactory
                    .getWebService(getActivity());

            try {
                response = serviceImpl.getProgramFeedUrl(agIntentStringId,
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

            // On success the second task is chained with the URL stored under "ProgramFeedUrl". On
            // failure the bar is hidden, fetchDone stops retries on resume, and the server message
            // is shown.
            if (result.isSuccess()) {
                feedUrlsHashMap = result.getResult();

                downloadXmlTask = new DownloadXmlTask();
                downloadXmlTask
                        .execute(
                                feedUrlsHashMap.get("ProgramFeedUrl"));

            } else {

                progBar.setVisibility(View.INVISIBLE);
                fetchDone = true;

                Toast.makeText(getActivity(), result.getServerMessage(),
                        Toast.LENGTH_SHORT).show();

            }

        }

    }

    // Implementation of AsyncTask, to fetch the data in the background away from
    // the UI thread.
    private class DownloadXmlTask extends
            AsyncTask<String, Void, ArrayList<ProgramFeedModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ProgramFeedModel> doInBackground(
                String... urls) {

            try {

                XmlHandler parser = new XmlHandler();
                // Only the first URL passed to execute is used.
                return parser.loadProgarmXmlFromNetwork(urls[0]);

            } catch (IOException e) {
                GlobalHandler.displayLog("XML Hnadler", " " + e.toString());
                // Null tells onPostExecute that the download or parse failed, leaving the current
                // list untouched.
                return null;
            } catch (XmlPullParserException e) {
                GlobalHandler.displayLog("XML Hnadler", " " + e.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<ProgramFeedModel> result) {

            // Hide the ProgressBar
            progBar.setVisibility(View.GONE);
            // Marked done even when the result is null or empty, so a resume after a failed
            // download does not retry.
            fetchDone = true;

            if (result != null) {

                // An empty result keeps the previously shown items instead of clearing the list.
                if (result.size() > 0) {

                    // Removing every element of the list from itself empties it in place, keeping
                    // the instance the adapter holds.
                    programList.removeAll(programList);
                    programList.addAll(result);
                    adapter.notifyDataSetChanged();

                }

            }

        }
    }
}
