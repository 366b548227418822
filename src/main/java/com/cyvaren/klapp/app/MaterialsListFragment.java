/*
 * Shows the materials stored for one session and dashboard item, and refreshes that local database
 * from a server. onResume either starts a fetch task or a local load task. The fetch task asks the
 * server for changes since the stored last-updated and last-deleted times, applies the deletions
 * and upserts, then chains the load task. The load task reads the rows into materialsArray and
 * installs the list adapter. Both tasks share the database adapter, the cursor field and the
 * progress bar, and both are cancelled on pause and destroy; tapping a row opens the matching
 * local file in an external viewer.
 */
package com.cyvaren.klapp.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.MaterialDBAdapter;
import com.cyvaren.klapp.app.data.MaterialListAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.MaterialModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class MaterialsListFragment extends ListFragment {
    ListView listMaterial;
    MaterialDBAdapter agMaterilDbAdapter;
    String agIntentStringId;
    int contentID;
    private String agDashItemID, agDashItemName;
    ProgressBar progBar;
    DashboardTabActivity dashObject;
    Cursor agMaterialListCursor;
    private boolean agCountFlag;
    /**
     * Backs the list adapter, and onListItemClick indexes it by row position, so it is only
     * replaced together with the adapter.
     */
    private ArrayList<MaterialModel> materialsArray = new ArrayList<MaterialModel>();
    /**
     * Runs the delayed first fetch posted from onResume; onPause clears anything still pending on
     * it.
     */
    final Handler handler = new Handler();
    Date aDate;
    DateFormat format1 = new SimpleDateFormat("E'|'dd");
    DateFormat format2 = new SimpleDateFormat("HH:mm");
    DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
    /**
     * Parses server timestamps such as "yyyy-MM-dd HH:mm:ss"; onCreateView sets its zone to GMT,
     * so parsed text is read as GMT rather than device time.
     */
    DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private AsyncTask<Void, Void, Void> fetchAsyncTask;
    private AsyncTask<Void, Void, Void> loadAsyncTask;
    View materialListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // With no parent container there is nothing to attach a view to, so nothing is inflated
        // and no arguments are read.
        if (container == null) {
            return null;

        } else {
            agMaterilDbAdapter = new MaterialDBAdapter(getActivity());
            materialListFragment = inflater.inflate(R.layout.materials_view, container, false);
            progBar = (ProgressBar) materialListFragment.findViewById(R.id.materials_list_progbar);
            progBar.setVisibility(View.VISIBLE);
            // The arguments must hold sessionID, dashItemID and dashItemName; dashItemID must be
            // numeric text, because later code passes it to Integer.parseInt.
            Bundle b = getArguments();
            int sessionID = b.getInt("sessionID");
            // Kept as text so it can go straight into the request URL; it is parsed back to an int
            // wherever the database needs one.
            agIntentStringId = sessionID + "";
            contentID = b.getInt("contentId");
            agDashItemID = b.getString("dashItemID");
            agDashItemName = b.getString("dashItemName");
            TextView materialHeaderText = (TextView) materialListFragment.findViewById(R.id.materials_text);
            // An empty name leaves the header text that the layout already supplies.
            if (!agDashItemName.isEmpty()) {
                materialHeaderText.setText(agDashItemName.toUpperCase());
            }
            // Set before any fetch can run, because both the lastDeleted and the per-item updated
            // times are parsed with fmt1.
            fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return materialListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both counts are read on every resume but only decide the path once agCountFlag is false.
        int newItemCount = agMaterilDbAdapter.getNewItemCount(Integer.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));
        int deletedItemCount = agMaterilDbAdapter.getDeletedItemCount(Integer.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));
        int delay;
        String agLocalClassName = getActivity().getLocalClassName();
        // The first fetch waits 2000 ms when the host activity's local class name is
        // DashboardActivity (case ignored), and 1000 ms otherwise.
        if (agLocalClassName.equalsIgnoreCase("DashboardActivity")) {
            delay = 2000;
        } else {
            delay = 1000;
        }
        // agCountFlag is true from onCreate until the delayed fetch starts, so the first showing
        // always fetches; later resumes fetch only if new or deleted items are counted, and
        // otherwise read the local list.
        if (agCountFlag == true) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    agCountFlag = false;
                    fetchAsyncTask = new FetchMaterialTask(agIntentStringId).execute();
                }
            }, delay);
        } else if ((newItemCount > 0 && agCountFlag == false) || (deletedItemCount > 0 && agCountFlag == false)) {
            fetchAsyncTask = new FetchMaterialTask(agIntentStringId).execute();
        } else {
            loadAsyncTask = new LoadMaterials().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeAsy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A delayed fetch that has not started yet is dropped; the next resume posts it again.
        handler.removeCallbacksAndMessages(null);
        closeAsy();
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but AsyncTask then calls
     * onCancelled instead of onPostExecute, so a cancelled task neither swaps the list nor starts
     * another load.
     */
    private void closeAsy() {
        if (fetchAsyncTask != null && !fetchAsyncTask.isCancelled()) {
            fetchAsyncTask.cancel(false);
        }
        if (loadAsyncTask != null && !loadAsyncTask.isCancelled()) {
            loadAsyncTask.cancel(false);
        }
    }

    /**
     * Reads the stored materials into a fresh list off the main thread. onPreExecute opens the
     * adapter and queries the cursor on the main thread, doInBackground walks and closes the
     * cursor, and onPostExecute closes the adapter and shows the list.
     */
    private class LoadMaterials extends AsyncTask<Void, Void, Void> {
        /**
         * A new list for each task, so assigning it to materialsArray never changes a list that
         * the current adapter is still displaying.
         */
        private final ArrayList<MaterialModel> loadedArray = new ArrayList<MaterialModel>();
        private FragmentActivity hostActivity;

        @Override
        protected void onPreExecute() {
            loadedArray.clear();
            agMaterilDbAdapter.open();
            agMaterialListCursor = agMaterilDbAdapter.getAllMaterial(Integer.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));
            hostActivity = getActivity();
            // The host activity manages the cursor only while this task uses it; the finally block
            // stops the management before closing the cursor.
            hostActivity.startManagingCursor(agMaterialListCursor);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                MaterialModel material;
                agMaterialListCursor.requery();
                if (agMaterialListCursor.moveToFirst()) {
                    do {
                        material = new MaterialModel();
                        // Column positions 0 to 5 are id, title, file URL, file type, updated time
                        // in seconds and file size, in the order getAllMaterial returns them.
                        material.agMaterialID = agMaterialListCursor.getInt(0);
                        material.agMaterialTitle = agMaterialListCursor.getString(1);
                        material.agMaterialFileUrl = agMaterialListCursor.getString(2);
                        material.agMaterialFileType = agMaterialListCursor.getString(3);
                        material.agMaterialUpdatedTime = agMaterialListCursor.getLong(4);
                        material.agMaterialFileSize = agMaterialListCursor.getInt(5);
                        loadedArray.add(material);
                    } while (agMaterialListCursor.moveToNext());
                }
                return null;
            } catch (Exception exc) {
                return null;
            } finally {
                if (agMaterialListCursor != null && !agMaterialListCursor.isClosed()) {
                    hostActivity.stopManagingCursor(agMaterialListCursor);
                    agMaterialListCursor.close();
                }

            }
        }

        @Override
        protected void onPostExecute(Void result) {
            agMaterilDbAdapter.close();
            // Runs on the main thread, so the list, the adapter and the click handler all see the
            // same new list.
            materialsArray = loadedArray;
            setListAdapter(new MaterialListAdapter(getActivity(), R.layout.list_item_material, materialsArray));
            progBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Pulls changes for this session and dashboard item from the server and writes them to the
     * database. onPreExecute builds the query times, doInBackground does the request and the
     * writes, and onPostExecute closes the adapter and starts LoadMaterials, so the view always
     * ends up showing the database content.
     */
    private class FetchMaterialTask extends AsyncTask<Void, Void, Void> {
        private String ses_id;
        String agTimeStampMaterial, agDeletedTimeMaterial;

        public FetchMaterialTask(String agSessionId) {

            ses_id = agSessionId;
        }

        @Override
        protected void onPreExecute() {
            agMaterilDbAdapter.open();
            long stampMaterial = agMaterilDbAdapter.getRecentUpdatedDate_Material(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
            // One second is added to both stored times before they are sent; for example, a stored
            // 1500 goes out as timestamp=1501.
            stampMaterial = stampMaterial + 1;
            agTimeStampMaterial = String.valueOf(stampMaterial);
            agDeletedTimeMaterial = String.valueOf(agMaterilDbAdapter.getLastDeletedTimeMaterial(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID)) + 1);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpResponse rp;
                JSONArray results;
                JSONObject root, result1, partner_json, deleteI;

                String myUrl = GlobalHandler._agBaseUrl + "materials/?appId=" + GlobalHandler._agAppId + "&sid=" + ses_id + "&did=" + agDashItemID + "&timestamp=" + agTimeStampMaterial + "&deleted=" + agDeletedTimeMaterial;
                GlobalHandler.displayLog("Materials Url", myUrl);
                HttpGet get = new HttpGet(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                // A connect or read timeout throws, and the catch below leaves the database
                // unchanged; onPostExecute still shows the local rows.
                HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                rp = hc.execute(get);
                // Any status other than 200 skips every write, but the task still completes
                // normally.
                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String results_json = EntityUtils.toString(rp.getEntity());
                    root = new JSONObject(results_json);
                    String success = root.getString("success");
                    // Deletions and the last-deleted time are stored before success is checked, so
                    // they apply even when success is not "true"; a missing "deleted" or
                    // "lastDeleted" key throws and skips everything after it.
                    JSONArray deleteItems = root.getJSONArray("deleted");
                    for (int i = 0; i < deleteItems.length(); i++) {
                        deleteI = deleteItems.getJSONObject(i);
                        agMaterilDbAdapter.removeAMaterial(Integer.parseInt(ses_id), deleteI.getInt("item_id"));
                    }
                    String deleted_time = root.getString("lastDeleted");
                    GlobalHandler.displayLog("this is the last deleted date ", deleted_time);
                    aDate = fmt1.parse(deleted_time);
                    // Milliseconds are divided down to whole seconds; for example, "1970-01-01
                    // 00:01:40" parses to 100000 ms and is stored as 100.
                    long _deleted = aDate.getTime() / 1000;
                    GlobalHandler.displayLog("this is the last deleted date unix time stamp ", String.valueOf(_deleted));
                    agMaterilDbAdapter.setLastDeletedTimeMaterial(_deleted, Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));

                    if (success.equalsIgnoreCase("true")) {
                        results = root.getJSONArray("data");
                        partner_json = root.getJSONObject("partner");
                        String pgImgUrl = "http://" + partner_json.getString("file_location");
                        int agSessionId = Integer.parseInt(ses_id);
                        for (int i = 0; i < results.length(); i++) {
                            MaterialModel material;
                            result1 = results.getJSONObject(i);
                            JSONObject result;
                            result = result1.getJSONObject("File");
                            material = new MaterialModel();
                            material.agMaterialID = result.getInt("id");
                            material.agSessionID = agSessionId;
                            material.agItemID = Integer.parseInt(agDashItemID);
                            material.agMaterialTitle = result.getString("title");
                            material.agMaterialFileSize = result.getInt("filesize");
                            String file_type = result.getString("filename");
                            // An empty filename means no URL, no type and no download, and no
                            // extension is added to the title. Otherwise, for title "Agenda" and
                            // filename "a.pdf", the type is "pdf" and the title becomes
                            // "Agenda.pdf".
                            if (!file_type.equalsIgnoreCase("")) {
                                material.agMaterialFileUrl = pgImgUrl + file_type;
                                material.agMaterialFileType = getExtension(file_type);
                                material.agMaterialTitle = material.agMaterialTitle + "." + material.agMaterialFileType;
                                // A failed download is only logged; the row is still saved with
                                // its URL and type.
                                try {
                                    agMaterilDbAdapter.saveFile(material.agMaterialFileUrl, material.agMaterialID, material.agMaterialFileType);
                                } catch (Exception exc) {
                                    Log.e("Materials", "Error in downloading image", exc);
                                }
                            }
                            aDate = fmt1.parse(result.getString("updated"));
                            material.agMaterialUpdatedTime = aDate.getTime() / 1000;


                            // Upsert: an insert is done only when the update reports that no row
                            // matched. The detail table is handled the same way.
                            if (!agMaterilDbAdapter.updateMaterial(material)) {
                                agMaterilDbAdapter.insertMaterial(material);
                            }
                            if (!agMaterilDbAdapter.updateMaterialDetail(material.agMaterialID, material)) {
                                agMaterilDbAdapter.insertMaterialDetail(material);
                            }
                        }
                        // Reached only after every item is written; an exception part-way through
                        // the loop skips these three calls.
                        agMaterilDbAdapter.setLastUpdatedTimeMaterial(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
                        agMaterilDbAdapter.setNewItemCount(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
                        agMaterilDbAdapter.setDeletedItemCount(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
                    }
                }
            } catch (Exception exc) {
                Log.e("DashBoard", "Error loading JSON", exc);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            agMaterilDbAdapter.close();
            // The chained load shows whatever the database holds, whether or not the fetch
            // succeeded; that load hides the progress bar again when it finishes.
            loadAsyncTask = new LoadMaterials().execute();
            progBar.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only onCreate sets this flag and only the delayed runnable clears it, so a new view on
        // the same fragment instance keeps the current state.
        agCountFlag = true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/Agenda/material/" + materialsArray.get(position).agMaterialID + "_file." + materialsArray.get(position).agMaterialFileType), "application/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(getActivity(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text after the last dot, so "report.v2.pdf" gives "pdf"; with no dot,
     * lastIndexOf returns -1 and the whole name comes back, e.g. "readme".
     */
    public String getExtension(String fileName) {
        String fExt;
        fExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        return fExt;

    }

}
