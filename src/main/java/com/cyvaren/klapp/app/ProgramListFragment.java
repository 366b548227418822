/*
 * Shows the list of programs for one session and dashboard item, reads them from a local database
 * and refreshes that database from a server. The first resume after creation posts a server fetch
 * after a short delay. Later resumes fetch again only when the stored new or deleted counts are
 * above zero; otherwise they reload from the database alone. FetchProgramsTask writes programs,
 * deletions and group data into the database and then always starts LoadPrograms. LoadPrograms
 * builds the rows off the UI thread and hands them to the list adapter. Both tasks open the shared
 * agProgramsDbAdapter in onPreExecute and close it in onPostExecute, and tapping an enabled row
 * opens a ProgramDetailFragment.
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

import com.cyvaren.klapp.app.data.GroupDbAdapter;
import com.cyvaren.klapp.app.data.ProgramDBAdapter;
import com.cyvaren.klapp.app.data.ProgramListAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.data.UserGroupDbModel;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.GroupModel;
import com.cyvaren.klapp.app.model.ProgramModel;
import com.cyvaren.klapp.app.model.UserModel;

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

public class ProgramListFragment extends ListFragment{

	/******************** Global Variables ****************************************/
	private ArrayList<ProgramModel> programsArray = new ArrayList<ProgramModel>();
	/**
	 * Session id kept as a string and turned back into an int with Integer.parseInt in every
	 * database call and task.
	 */
	String agIntentStringId;
	/**
	 * Dashboard item id from the arguments; every database call parses it with Integer.parseInt,
	 * so it must be a numeric string.
	 */
	private String agDashItemID;
	private String agDashItemName;
	ProgramDBAdapter agProgramsDbAdapter;
	ProgressBar progBar;
	View programListFragment;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment; onPause clears everything posted to it.
	 */
	final Handler handler = new Handler();
	ProgramListAdapter programListAdapter;
	/**
	 * Set true in onCreate and cleared only inside the delayed runnable posted by onResume, so it
	 * stays true until that first fetch actually starts.
	 */
	private boolean agProgramsFlag;
	/**
	 * Container view id that the detail fragment replaces in onListItemClick.
	 */
	int contentID;
	DashboardTabActivity dashObject;

	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * Parses the server's start_date and end_date; set to GMT in onCreateView.
	 */
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Same pattern as fmt1 and also set to GMT, used for the server's lastDeleted and updated
	 * times.
	 */
	DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Scratch value overwritten by every parse in FetchProgramsTask.
	 */
	Date aDate;
	/******************************************************************************/
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is built and the
		// later setup in this method is skipped.
		if (container == null) {
			return null;
		}
		programListFragment = inflater.inflate(R.layout.program_view, container, false); 
		progBar = (ProgressBar) programListFragment.findViewById(R.id.programs_progess_bar);
		progBar.setVisibility(View.VISIBLE);
		
		Bundle bundle = this.getArguments();
		// Falls back to session 1 when the argument is absent.
		int sessionID = bundle.getInt("sessionID", 1);
		contentID = (bundle != null) ? bundle.getInt("contentID"): 1;
		agIntentStringId = String.valueOf(sessionID);
		agDashItemID = bundle.getString("dashItemID");
		agDashItemName = bundle.getString("dashItemName");

		//setting the time zone
		fmtup.setTimeZone(TimeZone.getTimeZone("GMT"));
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));

		agProgramsDbAdapter = new ProgramDBAdapter(getActivity());
		TextView programHeaderText = (TextView) programListFragment.findViewById(R.id.program_text);
		// The dashItemName argument is required here, because a missing value throws when it is
		// upper-cased.
		programHeaderText.setText(agDashItemName.toUpperCase());
		GlobalHandler.displayMemoryUsage("From Programs List create");
		
		return programListFragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agProgramsFlag=true;
	}

	public void onResume(){
		super.onResume();
		//get the new item count
		int updateCount = agProgramsDbAdapter.getNewItemCount(Integer.parseInt(agIntentStringId),
				Integer.parseInt(agDashItemID));

		//get the deleted count
		int deletedCount = agProgramsDbAdapter.getDeletedItemCount(Integer.parseInt(agIntentStringId),
				Integer.parseInt(agDashItemID));

		int delay;
		// getLocalClassName gives the activity's class name relative to the package, so this
		// matches only an activity named exactly DashboardActivity.
		if(getActivity().getLocalClassName().equalsIgnoreCase("DashboardActivity"))
			delay=2000;
		else
			delay=1000;
		// Every resume until the delayed fetch starts posts a fetch from the server, after 2000 ms
		// when hosted by DashboardActivity and 1000 ms otherwise.
		if(agProgramsFlag){
			handler.postDelayed(new Runnable() {
				public void run() {
					agProgramsFlag=false;
					new FetchProgramsTask(agIntentStringId).execute();
				}
			}, delay);
		}else{
			// Reached only after the delayed fetch has cleared agProgramsFlag. A network fetch runs
			// when the local counts show new or deleted items; otherwise the list is rebuilt from the
			// database alone.
			if( (updateCount>0 && agProgramsFlag==false ) || ( deletedCount>0 && agProgramsFlag==false)){
				new FetchProgramsTask(agIntentStringId).execute();
			}else{
				new LoadPrograms().execute();
			}

		}
	}
	
	public void onPause(){
		super.onPause();
		// A delayed fetch that has not started yet is dropped; the next resume posts it again.
		handler.removeCallbacksAndMessages(null);
		GlobalHandler.clearAllResources();
	}
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows whose disableSub is nonzero ignore taps: no count update and no navigation.
		if(programsArray.get(position).disableSub == 0) {
			ProgramModel agProgram = (ProgramModel) l.getItemAtPosition(position);

			//update the program count
			agProgramsDbAdapter.open();
			// When the database update succeeds, the row's isNewCount is set in memory and the
			// adapter is refreshed, so the row redraws without a reload.
			boolean trueFalseResult = agProgramsDbAdapter.updateCount(agProgram.agProgramID);
			if(trueFalseResult){
				agProgram.isNewCount = true;
				if(programListAdapter!=null)
					programListAdapter.notifyDataSetChanged();
			}
			agProgramsDbAdapter.close();

			// send the data to the next fragment
			Bundle bundle = new Bundle();
			// Read from programsArray at the same position as the item taken from the ListView;
			// the two agree because the adapter is built on programsArray.
			bundle.putInt("programID", programsArray.get(position).agProgramID);
			bundle.putInt("contentID", contentID);
			bundle.putString("sessionID", agIntentStringId);
			bundle.putString("dashItemName", agDashItemName);

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The four animations are enter, exit, pop-enter and pop-exit, so going back slides
			// the list in the same way.
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
			ProgramDetailFragment fragment = new ProgramDetailFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.replace(contentID, fragment);
			// Adding to the back stack lets the back button return to this list, which resumes it
			// and runs onResume again.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
			
	}
	
	
	/********************************************common async task to get the program from database**************************************/

	private class LoadPrograms extends AsyncTask<Void, Void, Void>{
		int pos=0;
		/**
		 * Field initializers run when the task is constructed with new, which happens in onResume
		 * or in FetchProgramsTask.onPostExecute.
		 */
		UserGroupDbModel groupDbModel = new UserGroupDbModel(getActivity());
		GroupDbAdapter adapter=null;
		ArrayList<ProgramModel> programList = new ArrayList<ProgramModel>();
		Cursor agProgramListCursor;
		FragmentActivity hostActivity;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			groupDbModel.open();
			agProgramsDbAdapter.open();
			adapter = new GroupDbAdapter(getActivity());
			adapter.open();
			// The cursor is opened on the UI thread and read in doInBackground; onPreExecute must
			// finish first, which AsyncTask guarantees.
			agProgramListCursor = agProgramsDbAdapter.getAllPrograms(Integer.parseInt(agIntentStringId),Integer.parseInt(agDashItemID));
			hostActivity = getActivity();
			// While managed, the activity also deactivates and requeries it with its own
			// lifecycle, so it is unmanaged before being closed in the finally block.
			hostActivity.startManagingCursor(agProgramListCursor);
		}
		protected Void doInBackground(Void... arg0) {
			try {
				// requery refreshes the cursor before it is walked.
				agProgramListCursor.requery();
				if(agProgramListCursor.moveToFirst()){              
					do{
						ProgramModel agProgram = new ProgramModel();

						agProgram.agProgramID = agProgramListCursor.getInt(agProgramListCursor.getColumnIndex("ID"));
						agProgram.hasGroup = (agProgramListCursor.getInt(agProgramListCursor.getColumnIndex("HAS_GROUP")) == 0) ? false : true;
						agProgram.groupId = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("_GROUP_ID"));
						// A program marked as grouped is listed only if its id appears in some
						// group's item list, and it is added once for each match it finds. A
						// program that is not grouped is always listed.
						if(agProgram.hasGroup){
							ArrayList<String> agGrpId = groupDbModel.getAllGroupId();
							for(String id : agGrpId){
								String agPrgItems = adapter.getAllGroupItems(id);
								if(agPrgItems.length() > 0){
									// Items are stored as comma-joined ids, e.g. "3,9"; split
									// gives "3" and "9", and a program with id 9 matches the
									// second.
									if(agPrgItems.contains(",")){
										String[] items = agPrgItems.split(",");
										for(String itemId : items){
											if(itemId.equalsIgnoreCase(agProgram.agProgramID+"")){
												makeDetails(agProgram,agProgramListCursor);
												programList.add(agProgram);
											}
										}
									}else{
										// A list with no comma holds a single id, compared whole:
										// "9" matches program 9 and nothing else.
										if(agPrgItems.equalsIgnoreCase(agProgram.agProgramID+"")){
											makeDetails(agProgram,agProgramListCursor);
											programList.add(agProgram);
										}
									}
								}
							}
						}else{
							makeDetails(agProgram,agProgramListCursor);
							programList.add(agProgram);
						}
						// The start date is compared by local year, month and day, using values
						// that makeDetails filled in.
						Date date=new Date (agProgram.agProgramStartDate);
						Date current_date = new Date();
						if((date.getYear()==current_date.getYear()) && (date.getMonth()==current_date.getMonth()) && (date.getDate()==current_date.getDate()) ){
							// pos keeps the first matching cursor position, not the index in
							// programList; if no row starts today, it stays 0 and the list shows
							// its top.
							if(pos==0){
								pos = agProgramListCursor.getPosition();
							}
						}//for position
					}
					while(agProgramListCursor.moveToNext());
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Closed here rather than in onPostExecute, so the cursor is released on the
				// background thread even when reading it throws.
				if(agProgramListCursor !=null && !agProgramListCursor.isClosed() ){
					hostActivity.stopManagingCursor(agProgramListCursor);
					agProgramListCursor.close();
				}
			}
			return null;
		}

		/**
		 * Copies the display and flag columns of the cursor's current row into the model; ID,
		 * HAS_GROUP and _GROUP_ID are read separately before grouping is checked.
		 */
		private void makeDetails(ProgramModel agProgram,Cursor agProgramListCursor) {
			agProgram.agProgramNotify = agProgramListCursor.getInt(agProgramListCursor.getColumnIndex("NOTIFICATION"));
			agProgram.agProgramListTitle = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("TITLE"));
			agProgram.agProgramListDesciption = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("DESCRIPTION"));
			agProgram.agProgramListLocation = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("LOCATION"));
			agProgram.agProgramListImageUrl = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("LIST_IMAGE_URL"));
			agProgram.agProgramStartDate = agProgramListCursor.getLong(agProgramListCursor.getColumnIndex("START_DATE"));
			agProgram.agProgramEndDate =  agProgramListCursor.getLong(agProgramListCursor.getColumnIndex("END_DATE"));
			agProgram.disableSub = agProgramListCursor.getInt(agProgramListCursor.getColumnIndex("DISABLE_SUB"));
			agProgram.agProgramCreatedDate = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("CREATED_DATE"));
			agProgram.agProgramUpdatedCmDate = agProgramListCursor.getString(agProgramListCursor.getColumnIndex("UPDATED_DATE"));
			// Any nonzero value in the stored column reads as true.
			agProgram.isNewCount = (agProgramListCursor.getInt(agProgramListCursor.getColumnIndex("_IS_NEW_COUNT")) == 0) ? false : true;
		}
		protected void onPostExecute(Void result) {
			agProgramsDbAdapter.close();
			// A list that was left while it loaded is loaded again when it shows.
			if (getView() == null) {
				return;
			}
			// programsArray keeps the shown rows while the load runs; it is refilled only now, on
			// the UI thread, just before the adapter is built on it.
			programsArray.clear();
			programsArray.addAll(programList);
			programListAdapter = new ProgramListAdapter(getActivity(),
					R.layout.list_item_programs, programsArray);
			setListAdapter(programListAdapter);
			progBar.setVisibility(View.INVISIBLE);

			// Scrolls to the row found in doInBackground, so a program starting today shows first.
			setSelection(pos);

		}
	}

	/*********************************************************************************************************************/


	/*************************************async task for creating Programs From JSON*********************************************/
	private class FetchProgramsTask extends AsyncTask<Void, Void, Void> {

		String agTimeStampProgram;
		String agDeletedTimeProgram;
		private String ses_id;
		/**
		 * The session id is passed in as a string and parsed in onPreExecute and doInBackground.
		 */
		public FetchProgramsTask(String sessionId){
			ses_id= sessionId; 
		}
		protected void onPreExecute() {
			agProgramsDbAdapter.open();
			// Asks the server only for changes after the newest stored update time, by adding 1 to
			// it; a stored 1500 sends timestamp=1501. The deleted parameter is built the same way.
			long con = agProgramsDbAdapter.getRecentUpdatedDateProgram(Integer.parseInt(ses_id),
					Integer.parseInt(agDashItemID)) + 1;
			agTimeStampProgram = String.valueOf(con);
			long deleteT = agProgramsDbAdapter.getLastDeletedTimeProgram(Integer.parseInt(ses_id),
					Integer.parseInt(agDashItemID)) + 1;
			agDeletedTimeProgram = String.valueOf(deleteT); 
		}
		protected Void doInBackground(Void... arg0) { 
			try{ 
				UserDBAdapter userDBAdapter = new UserDBAdapter(getActivity());
				UserGroupDbModel groupDbModel = new UserGroupDbModel(getActivity());
				groupDbModel.open();
				userDBAdapter.open();
				StringBuilder deleteBuilder = new StringBuilder();
				UserModel model = userDBAdapter.getUserDetails();
				// The query carries the app id, session, dashboard item and the two cutoffs; the
				// user id is added only when the stored user has a non-empty one.
				String mUrl = GlobalHandler._agBaseUrl
						+ "program/?appId="
						+ GlobalHandler._agAppId 
						+ "&sid="
						+ ses_id
						+ "&did="
						+ agDashItemID
						+ "&timestamp="
						+ agTimeStampProgram
						+ "&deleted="
						+ agDeletedTimeProgram;
				if(model.userId.length() > 0){
					mUrl = mUrl + "&id=" + model.userId;
				}
				GlobalHandler.displayLog("Program Url",mUrl);
				HttpGet agGetReq = new HttpGet(mUrl); 
				HttpParams httpParameters = new BasicHttpParams();				
				//Setting Connection Time Out					
				HttpConnectionParams.setConnectionTimeout(httpParameters,NetworkHandler.getTimeoutConnection());				
				//Setting Socket Time out
				HttpConnectionParams.setSoTimeout(httpParameters,NetworkHandler.getTimeoutSocketl());			
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(agGetReq);
				// Any status other than 200 skips the program, deletion and mapping updates, but
				// the group request below still runs.
				if(rp.getStatusLine().getStatusCode()==200) {
					String results_json = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(results_json);
					String success = root.getString("success");	

					// fetching the deleted list
					JSONArray deleteItems = root.getJSONArray("deleted");
					// Each entry's item_id is removed from the stored programs of this session
					// before new data is written.
					for (int i = 0; i< deleteItems.length(); i++ ) 
					{
						JSONObject deleteI = deleteItems.getJSONObject(i);
						agProgramsDbAdapter.removeAProgram(Integer.parseInt(ses_id), deleteI.getInt("item_id"));
					}
					String deleted_time = root.getString("lastDeleted");        
					GlobalHandler.displayLog("this is the last deleted date ", deleted_time);
					aDate = fmtup.parse(deleted_time);
					// The parsed time is in milliseconds and is stored in seconds; 1,500,000 ms is
					// stored as 1500, and the next fetch sends 1501.
					long _deleted =  (aDate.getTime()) /(long)1000;
					GlobalHandler.displayLog("this is the last deleted date unix time stamp ", String.valueOf(_deleted));
					agProgramsDbAdapter.setLastDeletedTimeProgram(_deleted, Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));

					// Program data is written only when success is "true", but deletions above and
					// the group arrays below are applied either way.
					if (success.equalsIgnoreCase("true")){
						JSONArray results = root.getJSONArray("data");
						JSONObject partner_json =  root.getJSONObject("partner");
						// Image file names are prefixed with this host location; an empty file
						// name stays empty instead of becoming a bare prefix.
						String pgImgUrl = "http://" + partner_json.getString("file_location");
						int agSessionId = Integer.parseInt(ses_id);
						for (int i = 0; i < results.length(); i++) {
							JSONObject result1 = results.getJSONObject(i);
							JSONObject result = result1.getJSONObject("Program");
							ProgramModel program = new ProgramModel();
							program.agProgramID = result.getInt("id");
							program.agSessionID = agSessionId;
							program.agItemID = Integer.parseInt(agDashItemID);
							try{
								// A feedback value that is missing or not an int becomes 0.
								program.agProgramFeedbackID = (result.has("feedback")) ? result.getInt("feedback") : 0;
							}catch(Exception e){
								program.agProgramFeedbackID = 0;
								e.printStackTrace();
							}
							program.agProgramListTitle = result.getString("title");
							program.agProgramListDesciption = result.getString("description");
							program.agProgramListLocation = result.getString("location");
							program.agProgramCreatedDate = result.getString("created");
							program.agProgramUpdatedCmDate = result.getString("updated");
							// has_group counts as true only for "Y" or "y"; an absent key means
							// false.
							program.hasGroup = (result.has("has_group")) ? (result.getString("has_group").equalsIgnoreCase("Y") ? true : false) : false;
							if(result.getString("program_image").equalsIgnoreCase("")){
								program.agProgramListDetailImageUrl = "";
							}else{
								program.agProgramListDetailImageUrl = pgImgUrl + result.getString("program_image");
							}
							if(result.getString("program_image_thumb").equalsIgnoreCase("")){
								program.agProgramListImageUrl = "";
							}else{
								program.agProgramListImageUrl = pgImgUrl + result.getString("program_image_thumb");
							}
							// Start and end times are kept in milliseconds, while the update time
							// below is kept in seconds, matching the cutoff sent in the next
							// request.
							aDate = fmt1.parse(result.getString("start_date"));
							program.agProgramStartDate = (aDate.getTime());
							aDate = fmt1.parse(result.getString("end_date")); 
							program.agProgramEndDate = ((aDate.getTime()));
							aDate = fmtup.parse(result.getString("updated"));
							program.agProgramUpdatedDate = (aDate.getTime()) /(long)1000;
							program.disableSub = (result.has("disable_sub")) ? result.getInt("disable_sub") : 0;
							// inserting the data which is new to the database
							if (!agProgramsDbAdapter.updateProgram(program)){
								agProgramsDbAdapter.insertProgram(program);
							}
							// Collects every received program id; programs 4 and 7 give "4,7," and
							// the trailing comma is then removed to leave "4,7".
							deleteBuilder.append(program.agProgramID);
							deleteBuilder.append(",");
							if(!agProgramsDbAdapter.updateProgramDetail(program.agProgramID, program)){
								agProgramsDbAdapter.insertProgramDetail(program);
							}
						}
						if(deleteBuilder.length() > 0){
							deleteBuilder.deleteCharAt((deleteBuilder.length()-1));
						}
						// Called even when no programs came back, with an empty string.
						agProgramsDbAdapter.deletePerticPrg(deleteBuilder.toString());
						// These three calls run only after every program in the response was
						// written; an exception earlier in the loop skips them.
						agProgramsDbAdapter.setLastUpdatedTimeProgram(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
						agProgramsDbAdapter.setNewItemCount(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
						agProgramsDbAdapter.setDeletedItemCount(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
					}

					//inserting group and program mapping
					JSONArray programGroups = root.getJSONArray("ProgramGroups");
					JSONArray userGroups = root.getJSONArray("UserGroups");
					for(int i=0;i<userGroups.length();i++){
						String id = userGroups.getJSONObject(i).getString("id"); 
						String grpName =  userGroups.getJSONObject(i).getString("groupName");
						groupDbModel.insert(id, grpName);
					}
					// The user-group handle is closed here and is not reopened in this task.
					groupDbModel.close();
					for(int i=0;i<programGroups.length();i++){
						String programId = programGroups.getJSONObject(i).getString("program");
						String gruopId = programGroups.getJSONObject(i).getString("groups");
						// Sends each program's groups value to the program database, keyed by
						// program id as a string.
						agProgramsDbAdapter.updateProgramDetails(programId,gruopId);
					} 
					
							
				}
				
				
				// The group request always sends timestamp=1 and deleted=1, so it does not depend
				// on the stored cutoffs.
				String groupUrl = GlobalHandler._agGroupDetailsApi
						+ "appId=" + GlobalHandler._agAppId
						+ "&sid=" + ses_id
						+ "&did=" + agDashItemID
						+ "&timestamp=1&deleted=1";
				if(model.userId.length() > 0){
					groupUrl = groupUrl + "&id=" + model.userId;
				}
				HttpGet agGetReqs = new HttpGet(groupUrl); 
				HttpParams httpParameterss = new BasicHttpParams();
				//Setting Connection Time Out					
				HttpConnectionParams.setConnectionTimeout(httpParameterss,NetworkHandler.getTimeoutConnection());
				//Setting Socket Time out
				HttpConnectionParams.setSoTimeout(httpParameters,NetworkHandler.getTimeoutSocketl());			
				HttpClient hcs = new DefaultHttpClient(httpParameters);
				HttpResponse rps = hcs.execute(agGetReqs);
				// The group table is changed only on a 200 reply; otherwise it stays as it was.
				if(rps.getStatusLine().getStatusCode()==200) {
					String results_json = EntityUtils.toString(rps.getEntity());
					JSONObject rootObject = new JSONObject(results_json);
					rootObject.getString("success");

					JSONArray dataArray  = rootObject.getJSONArray("data");
					GroupDbAdapter dbAdapter = new GroupDbAdapter(getActivity());
					dbAdapter.open();
					for(int i=0;i<dataArray.length();i++){
						GroupModel groupModel = new GroupModel();
						JSONObject groupRootObject = dataArray.getJSONObject(i);
						JSONObject groupObject = groupRootObject.getJSONObject("Groups");
						// A missing field becomes an empty string instead of throwing.
						groupModel.gId = groupObject.has("id") ? groupObject.getString("id") : "";
						groupModel.gName = groupObject.has("group_name") ? groupObject.getString("group_name") : "";
						groupModel.gSessionId = groupObject.has("session_id") ? groupObject.getString("session_id") : "";
						groupModel.gCreated = groupObject.has("created") ? groupObject.getString("created") : "";
						groupModel.gUpdated = groupObject.has("updated") ? groupObject.getString("updated") : "";
						groupModel.gStatus = groupObject.has("status") ? groupObject.getString("status") : "";
						JSONArray groupItems = groupObject.getJSONArray("groupItems");
						StringBuilder builder = new StringBuilder();
						// Joins the item ids with commas, e.g. ids 3 and 9 give "3,9", the format
						// that LoadPrograms splits to match programs.
						for(int j=0;j<groupItems.length();j++){
							JSONObject singleGroupObject = groupItems.getJSONObject(j);
							String id = singleGroupObject.getString("id");
							builder.append(id).append(",");
						}
						if(builder.length()>0){
							builder.deleteCharAt(builder.length() - 1);
						}
						groupModel.gItems = builder.toString();
						// Update by group id, and insert when the update reports false.
						if(!dbAdapter.updateGroupDetails(groupModel.gId, groupModel)){
							dbAdapter.insert(groupModel);
						}
					}
					//delete operation
					JSONArray deletedGroups = rootObject.getJSONArray("deleted");
					for(int i=0;i<deletedGroups.length();i++){
						String id = deletedGroups.getJSONObject(i).getString("id");
						dbAdapter.deleteItem(id);
					}
					dbAdapter.close();
				}

			}catch(Exception e){
				Log.e("DashBoard", "Error loading JSON", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the adapter that onPreExecute opened, so LoadPrograms can open it again.
			agProgramsDbAdapter.close();
			// The list is rebuilt from the database whether or not the network steps worked.
			new LoadPrograms().execute();
		}
	}
	/*********************************************************************************************************************/
	
	
}
