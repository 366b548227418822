/*
 * Shows the feedback questions for one session and dashboard item. The questions are kept in a
 * local database and refreshed from a web service. On resume the fragment does one of three
 * things: on the first resume it schedules a delayed network fetch; if the database counters show
 * new or deleted items it fetches at once; otherwise it only reloads from the database.
 * FetchFeedbackTask asks for changes since the stored update and deletion times, writes the
 * questions and their choices to the database, and then starts LoadFeedback. LoadFeedback reads
 * the rows into a fresh list and installs it as the list adapter. Tapping an unanswered question
 * opens a choice screen or a comment screen in the container given by the arguments.
 */
package com.cyvaren.klapp.app;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.data.FeedbackListAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.PollingHandler;
import com.cyvaren.klapp.app.model.FeedbackModel;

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

/**
 * List screen whose rows come from the database through LoadFeedback. Its network refresh is
 * driven by the lifecycle callbacks below.
 */
public class FeedbackListFragment extends ListFragment
	{
		/**
		 * Posts the delayed first fetch. onPause clears every pending callback on it, so a fetch
		 * that is still waiting does not run after a pause.
		 */
		final Handler handler = new Handler();

		/**
		 * Replaced as a whole by each LoadFeedback. onListItemClick indexes it by list position,
		 * so it must be the same list the adapter shows.
		 */
		private ArrayList<FeedbackModel> feedbackArray = new ArrayList<FeedbackModel>();
		
		View feedbackListFragment;
		
		private ProgressBar progBar;
		
		ListView listFeedback;
		/**
		 * Created in onCreateView and opened and closed by each task around its database work, so
		 * onResume relies on onCreateView having run first.
		 */
		FeedbackDBAdapter agFeedbackDbAdapter;

		/**
		 * These ids are kept as strings and parsed with Integer.parseInt at every use, so the
		 * arguments must hold decimal integer text.
		 */
		private String agDashItemID;
		private String agDashItemName;
		private String agIntentStringId;
		
		/**
		 * Id of the container view that onListItemClick replaces. It is 1 when the fragment has no
		 * arguments.
		 */
		int contentID;

		/*
		 * Declare Date variables to get last updated time
		 */

		Date aDate;
		DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
		DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Parses the server timestamps. initiateFeedback sets it to GMT before any fetch uses it.
		 */
		DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		private TextView feedbackHeader;

		/**
		 * True only between onCreate and the start of the first delayed fetch. Until then every resume
		 * fetches from the network, while later resumes fetch only when the counters show changes.
		 */
		boolean agFeedbackFlag;

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.app.ListFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
		 * android.os.Bundle)
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
				// With no container the method returns early, so neither the view nor the database
				// adapter is created.
				if (container == null)
					{
						return null;
					}
				else
					{ 												
						agFeedbackDbAdapter = new FeedbackDBAdapter(getActivity());
						feedbackListFragment = inflater.inflate(R.layout.feedback_view, container, false);
						
						progBar =(ProgressBar)feedbackListFragment.findViewById(R.id.feedback_progess_bar);
						// Stays visible until a LoadFeedback or FetchFeedbackTask finishes.
						progBar.setVisibility(View.VISIBLE);
						
						feedbackHeader = (TextView)feedbackListFragment.findViewById(R.id.feedback_text);
						TextView agFeedText1 = (TextView)feedbackListFragment.findViewById(R.id.feedback_text_top);
						TextView agFeedText2 = (TextView)feedbackListFragment.findViewById(R.id.feedback_text_bot);
						
						// Must run before the header check below, because it fills agDashItemName
						// from the arguments.
						initiateFeedback();
												
						agFeedText1.setText("DIN MENING TÆLLER!");
						agFeedText2.setText("Vi arbejder hele tiden på at forbedre vores konferencer."+ " Hjælp os til at blive bedre ved at svare på nedenstående spørgsmål."); 
						
						// Without arguments the header shows "1". A bundle lacking the
						// dashItemName key gives null here, which leaves the layout's own header
						// text.
						if(agDashItemName!=null)
							feedbackHeader.setText(agDashItemName.toUpperCase());

						return feedbackListFragment;
					}
			}

		/* (non-Javadoc)
		 * @see android.support.v4.app.ListFragment#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);				
				agFeedbackFlag = true;					
			}

		/*
		 * Reads the session, content and dashboard item ids from the fragment arguments
		 */
		private void initiateFeedback(){
			fmtup.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			Bundle extras1 = getArguments();
			// The session and content ids fall back to 1, and the item id and name to "1", when the
			// fragment has no arguments.
			int i = (extras1 != null) ? extras1.getInt("sessionID") : 1;
			
			contentID = extras1 != null ? extras1.getInt("contentID") : 1;
			
			agDashItemID = extras1 != null ? extras1.getString("dashItemID") : "1";
			agDashItemName = extras1 != null ? extras1.getString("dashItemName") : "1";
			
			// The session id arrives as an int but is kept as text, and onResume and the tasks
			// parse it back.
			agIntentStringId = i + "";
								
		}
		
		/* 
		 * (non-Javadoc)
		 * @see android.support.v4.app.Fragment#onPause()
		 */
		@Override
		public void onPause()
			{
				super.onPause();
						
				GlobalHandler.displayLog("Feedback Activity", "I am in Activity Pause");
				// A null token removes every callback and message. agFeedbackFlag is cleared only
				// inside the posted runnable, so if the fragment pauses before the delay ends, the
				// flag stays true and the next resume schedules the first fetch again.
				handler.removeCallbacksAndMessages(null);
				GlobalHandler.clearAllResources();
			}

		/* (non-Javadoc)
		 * @see android.support.v4.app.Fragment#onResume()
		 */
		@Override
		public void onResume()
			{
				
				super.onResume();
				
				GlobalHandler.displayLog("Feedback Activity", "I am in Activity Resume");
			
				// Both counters are read on every resume, including the first, where they do not
				// affect the choice.
				int a = agFeedbackDbAdapter.getNewItemCount(Integer.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));
				int b = agFeedbackDbAdapter.getDeletedItemCount(Integer.parseInt(agIntentStringId), Integer.parseInt(agDashItemID));
				int delay;															
					// getLocalClassName gives the activity class name relative to the app package.
					// Inside the dashboard host the first fetch waits 2000 ms; in any other host
					// it waits 1000 ms.
					if (getActivity().getLocalClassName().equalsIgnoreCase("DashboardActivity"))
						{
							delay = 2000;
						}
					else
						{
							delay = 1000;
						}
					if(agFeedbackFlag)
					{
						handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
									{
										// Cleared before the task starts, so later resumes use the
										// counter checks instead.
										agFeedbackFlag = false;
										new FetchFeedbackTask(agIntentStringId).execute();
									}
							}, delay);
					}
					else if (((a > 0) && (!agFeedbackFlag)) || ((b > 0) && (!agFeedbackFlag)))
						{
							new FetchFeedbackTask(agIntentStringId).execute();
						}
					else
						{
							// With nothing new or deleted, the list is rebuilt from the database
							// without a network call.
							new LoadFeedback().execute();
						}
			}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.app.ListFragment#onSaveInstanceState(android.os.Bundle)
		 */
		@Override
		public void onSaveInstanceState(Bundle outState)
			{
				super.onSaveInstanceState(outState);
			}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView,
		 * android.view.View, int, long)
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id)
			{
				super.onListItemClick(l, v, position, id);					
						
				// Only questions with rating 0 react to a tap; rated rows ignore it.
				if (feedbackArray.get(position).agFeedbackRating == 0)
					{
						// n counts the rated rows above the tapped one, so position - n is the
						// tapped row's index among the unrated rows. For ratings [3, 0, 5, 0],
						// tapping position 3 gives n = 2 and sends position 1.
						int n = 0;
						for (int k = 0; k < position; k++)
							{
								if (feedbackArray.get(k).agFeedbackRating != 0)
									{
										n++;
									}
							}
						
						Bundle bundle = new Bundle();
						bundle.putInt("feedbackID", feedbackArray.get(position).agFeedbackID);
						bundle.putInt("feedbackRating", feedbackArray.get(position).agFeedbackRating);
						
						// The session id goes out as a string, although this fragment received it
						// as an int argument.
						bundle.putString("sessionID", agIntentStringId);
						bundle.putString("dashItemID", agDashItemID);
						bundle.putString("dashItemName", agDashItemName);
						bundle.putInt("contentID", contentID);
						bundle.putInt("position", (position - n));
						bundle.putString("question", feedbackArray.get(position).getAgFeedbackListTitle());
						
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						// The four animations are the enter, exit, pop-enter and pop-exit
						// animations, so the same slide plays when going back.
						fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,
								R.anim.slide_bottom_in, R.anim.slide_bottom_out);
						
						// Create new fragment and transaction
						Fragment feedbackFragment;
						
						// Status 1 opens the choice screen. Any other value opens the comment
						// screen, which is told it came from this list.
						if (feedbackArray.get(position).agFeedbackChoiceStatus == 1)
							{				
								feedbackFragment = new FeedbackDetailFragment();
								
							}																
						else
							{								
								feedbackFragment = new FeedbackComment();
								bundle.putBoolean("FromFeedbackList", true);
							}
						
						feedbackFragment.setArguments(bundle);
						
						// Replace whatever is in the fragment_container view with this fragment,
						// and add the transaction to the back stack
						fragmentTransaction.replace(contentID, feedbackFragment);
						// Pressing back returns to this list instead of leaving the host.
						fragmentTransaction.addToBackStack(null);

						// Commit the transaction
						fragmentTransaction.commit();
					}
			}

	
		/**
		 * Reads the stored questions off the main thread into its own list, then swaps that list
		 * in on the main thread.
		 */
		private class LoadFeedback extends AsyncTask<Void, Void, Void>
			{
				Cursor agFeedbackListCursor;
				ArrayList<FeedbackModel> loadedArray = new ArrayList<FeedbackModel>();
				FragmentActivity hostActivity;

				/*
				 * (non-Javadoc)
				 * @see android.os.AsyncTask#onPreExecute()
				 */
				@Override
				protected void onPreExecute()
					{
						
						loadedArray.clear();
						agFeedbackDbAdapter.open();
						agFeedbackListCursor = agFeedbackDbAdapter.getAllFeedbacks(Integer.parseInt(agIntentStringId),
								Integer.parseInt(agDashItemID));
						hostActivity = getActivity();
						// The cursor is tied to the host activity's lifecycle while it is read.
						// The finally block below stops managing it and closes it.
						hostActivity.startManagingCursor(agFeedbackListCursor);
					}

				/*
				 * (non-Javadoc)
				 * @see android.os.AsyncTask#doInBackground(Params[])
				 */
				@Override
				protected Void doInBackground(Void... arg0)
					{
						try
							{
								agFeedbackListCursor.requery();
								if (agFeedbackListCursor.moveToFirst())
									{
										do
											{
												FeedbackModel feedback = new FeedbackModel();
												// Columns 0 to 6 must follow the order of the
												// getAllFeedbacks query: id, title, description,
												// rating, image URL, choice status and description
												// colour.
												feedback.agFeedbackID = agFeedbackListCursor.getInt(0);
												feedback.agFeedbackListTitle = agFeedbackListCursor.getString(1);
												feedback.agFeedbackListDescription = agFeedbackListCursor.getString(2);
												feedback.agFeedbackRating = agFeedbackListCursor.getInt(3);
												feedback.agFeedbackListImageUrl = agFeedbackListCursor.getString(4);
												feedback.agFeedbackChoiceStatus = agFeedbackListCursor.getInt(5);
												feedback.agFeedbackListDescriptionColor = agFeedbackListCursor.getString(6);

												loadedArray.add(feedback);
											}
										while (agFeedbackListCursor.moveToNext());
									}
							}
						catch (Exception e)
							{
								// On an error, the rows already read stay in loadedArray and are
								// still shown by onPostExecute. The finally block runs first.
								return null;
							}
						finally
							{
								// Runs on both the normal and the error path, so the cursor is
								// closed either way.
								if (agFeedbackListCursor != null && !agFeedbackListCursor.isClosed())
									{
										hostActivity.stopManagingCursor(agFeedbackListCursor);
										agFeedbackListCursor.close();
									}
							}
						return null;
					}
				
				/*
				 * (non-Javadoc)
				 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
				 */
				@Override
					protected void onPostExecute(Void result)
					{
						// Closes the adapter opened in onPreExecute.
						agFeedbackDbAdapter.close();

						// The field is reassigned rather than mutated, so onListItemClick always
						// indexes the list the new adapter shows.
						feedbackArray = loadedArray;
						FeedbackListAdapter adapter = new FeedbackListAdapter(FeedbackListFragment.this.getActivity(),
								R.layout.list_item_feedback, feedbackArray);
						progBar.setVisibility(View.INVISIBLE);
						setListAdapter(adapter);

						adapter.notifyDataSetChanged();
					}

			}

		private class FetchFeedbackTask extends AsyncTask<Void, Void, Void>
			{

				String agTimeStampFeedback;
				String agDeletedTimeFeedback;
				private String ses_id;

				public FetchFeedbackTask(String agSessionId)
					{
						ses_id = agSessionId;
					}

				@Override
				protected void onPreExecute()
					{						
						agFeedbackDbAdapter.open();

						long stampProgram = agFeedbackDbAdapter.getRecentUpdatedDateFeedback(Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));
						// The request starts one second after the last stored update; for example,
						// a stored 1000 sends timestamp=1001. The deleted time below gets the same
						// +1.
						stampProgram = stampProgram + 1;

						agTimeStampFeedback = String.valueOf(stampProgram);
						
						agDeletedTimeFeedback = String.valueOf(agFeedbackDbAdapter.getLastDeletedTimeFeedback(
								Integer.parseInt(ses_id), Integer.parseInt(agDashItemID)) + 1L);						
					}
				

				/*
				 * (non-Javadoc)
				 * @see android.os.AsyncTask#doInBackground(Params[])
				 */
				@Override
				protected Void doInBackground(Void... arg0)
					{
						try
							{
								// The query carries the app id, session, dashboard item and the
								// two adjusted times computed in onPreExecute.
								String aUrlFeedback = GlobalHandler._agBaseUrl + "feedback/?appId="
										+ GlobalHandler._agAppId + "&sid=" + ses_id + "&did=" + agDashItemID 
										+ "&timestamp=" + agTimeStampFeedback + "&deleted=" + agDeletedTimeFeedback;
								
								GlobalHandler.displayLog("Feedback url", aUrlFeedback);
								
								HttpGet httpget = new HttpGet(aUrlFeedback);

								HttpParams httpParameters = new BasicHttpParams();

								// Connection and read timeouts come from NetworkHandler instead of
								// the client defaults.
								HttpConnectionParams.setConnectionTimeout(httpParameters,
										NetworkHandler.getTimeoutConnection());
								HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());

								HttpClient httpclient = new DefaultHttpClient(httpParameters);
								HttpResponse response = httpclient.execute(httpget);

								// Any other status writes nothing to the database, but
								// onPostExecute still reloads the list from it.
								if (response.getStatusLine().getStatusCode() == 200)
									{
										String results_json = EntityUtils.toString(response.getEntity());
										JSONObject json = new JSONObject(results_json);

										String s = json.getString("success");
										String deleted_time = json.getString("lastDeleted");
										
										GlobalHandler.displayLog("this is the last deleted date ", deleted_time);

										// lastDeleted is read as GMT and stored in whole seconds.
										// This and the removals below run before the success
										// check, so deletions apply even when success is not
										// "true".
										aDate = fmtup.parse(deleted_time);
										long _deleted = aDate.getTime()/1000;		
										GlobalHandler.displayLog("this is the last deleted date unix time stamp ", String.valueOf(_deleted));
										
										agFeedbackDbAdapter.setLastDeletedTimeFeedback(_deleted, 
												Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
										
										JSONArray deleteItems = json.getJSONArray("deleted");
										 for(int i = 0; i < deleteItems.length(); i++)
											 {
											    JSONObject deleteI = deleteItems.getJSONObject(i);												    
											    // Rows are removed by session and the item_id the
											    // server lists, not by dashboard item.
											    agFeedbackDbAdapter.removeAFeedback(Integer.parseInt(ses_id), deleteI.getInt("item_id"));
											 }
										
										if (s.equalsIgnoreCase("true"))
											{
												// Clears the feedback badge and the delete count
												// once a successful response arrives.
												PollingHandler.setAgFeedbackBadgeText(0);
												PollingHandler.setAgFeedbackDeleteCount(0);
												
												JSONArray results = json.getJSONArray("data");
												JSONObject object = json.getJSONObject("partner");
												String pgImgUrl = object.getString("file_location");
												// The partner's file location comes back without a
												// scheme, so one is added before image names are
												// appended.
												pgImgUrl = "http://" + pgImgUrl;

												int agSessionId = Integer.parseInt(ses_id);

												for (int j = 0; j < results.length(); j++)
													{
														JSONObject result1 = results.getJSONObject(j);

														JSONObject aFcedback = result1.getJSONObject("Feedback");

														FeedbackModel feedback = new FeedbackModel();
														feedback.agFeedbackID = aFcedback.getInt("id");
														feedback.agSessionID = agSessionId;
														feedback.agItemID = Integer.parseInt(agDashItemID);
														feedback.agFeedbackListTitle = aFcedback.getString("text");
														
														// "Y", in any case, marks a choice question and any
														// other value a comment question. A missing
														// option_status counts as a choice question.
														if(aFcedback.has("option_status"))
														feedback.agFeedbackChoiceStatus = aFcedback.getString("option_status").equalsIgnoreCase("Y") ? 1
																: 0;
														else
															feedback.agFeedbackChoiceStatus = 1;
														
														// An empty image name stores an empty URL. Otherwise
														// the URL is the partner location followed by the
														// image name.
														if (aFcedback.getString("image").equalsIgnoreCase(""))
															{
																feedback.agFeedbackListImageUrl = "";
															}
														else
															{
																feedback.agFeedbackListImageUrl = pgImgUrl
																		+ aFcedback.getString("image");
															}

														aDate = fmtup.parse(aFcedback.getString("updated"));
														long dbDate = aDate.getTime();
														// Milliseconds become seconds, the unit of the
														// stored times that onPreExecute reads and adds one
														// to.
														dbDate = dbDate/1000;
														feedback.agFeedbackUpdatedDate = dbDate;

														boolean updatedRow = agFeedbackDbAdapter.updateFeedback(feedback);

														// When updateFeedback reports false, the question is
														// inserted instead, so a repeated fetch does not add
														// a second copy.
														if (!updatedRow)
															agFeedbackDbAdapter.insertFeedback(feedback);

														JSONArray weights = aFcedback.getJSONArray("choices");

														for (int a = 0; a < weights.length(); a++)
															{
																JSONObject weight = weights.getJSONObject(a);

																FeedbackModel rate = new FeedbackModel();
																rate.agFeedbackOptionTitle = weight.getString("choice");
																rate.agFeedbackOptionDescription = weight.getString("description");
																rate.agFeedbackOptionColor = weight.getString("color");
																rate.agFeedbackOptionRating = weight.getInt("weight");
																rate.agFeedbackID = feedback.agFeedbackID;

																boolean updatedChoiceRow = agFeedbackDbAdapter
																		.updateFeedbackOption(rate);

																// Choices are upserted the same way and linked to
																// their question through agFeedbackID.
																if (!updatedChoiceRow)
																	agFeedbackDbAdapter.insertFeedbackOption(rate);
															}

													}

												// The update time and counters are set only after
												// every item has been written. An exception part-way
												// skips them, so the next resume fetches again, and
												// the rows already written stay in place.
												agFeedbackDbAdapter.setLastUpdatedTimeFeedback(
														Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
												
												agFeedbackDbAdapter.setNewItemCount(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
												
												agFeedbackDbAdapter.setDeletedItemCount(Integer.parseInt(ses_id), Integer.parseInt(agDashItemID));
											}
									}
							}
						catch (Exception e)
							{
								// Network, JSON, date and number errors all end here. The task
								// still finishes and onPostExecute runs.
								Log.e("DashBoard", "Error loading JSON", e);
							}
						return null;
					} //////////// End of doInBackground Method


				@Override
				protected void onPostExecute(Void result)
					{
						agFeedbackDbAdapter.close();
						// The list is reloaded from the database whatever the fetch's outcome. The
						// progress bar is hidden here and again when that load ends.
						new LoadFeedback().execute();
						progBar.setVisibility(View.INVISIBLE);
					}
			}
	}
