/*
 * Shows the rating options for one feedback question, ticks the rating already stored for it, and
 * opens a FeedbackComment screen when an option is tapped. onCreateView reads the question's
 * identifiers from the fragment arguments, then FeedbackAdapter loads the options from the local
 * database into rateArray, which the adapter and the click listener both index by list position.
 * SendFeedback is an AsyncTask that sends a rating to the server with an HTTP PUT, stores it
 * locally when the server reports success, and then leaves the screen. The database adapter is
 * opened and closed around each use rather than held open.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.global.CustomTextView;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.FeedbackModel;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FeedbackDetailFragment extends Fragment {
	TextView feedbackHeader;
	View feedbackDetailFragment;
	private String agIntentStringId;
	private int agFeedbackID;
	private String questionText;
	private String dashItemID;
	ListView listFeedback;
	FeedbackDBAdapter agFeedbackDbAdapter;
	final Handler handler = new Handler();
	/**
	 * Filled by the FeedbackAdapter constructor and read by getView and the click listener, so a
	 * row's list position is also its index here.
	 */
	private ArrayList<FeedbackModel> rateArray = new ArrayList<FeedbackModel>();
	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date aDate;
	int contentID;
	boolean agFeedbackFlag;
	private String agDashItemName;
	/**
	 * Not used here; it is passed on unchanged to FeedbackComment as "position".
	 */
	int pos=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		} else {
			feedbackDetailFragment = inflater.inflate(
					R.layout.feedback_detail_view, container, false);

			Bundle args = getArguments();
			// Falls back to question id 1 when the caller gave no "feedbackID".
			agFeedbackID = args.getInt("feedbackID", 1);
			agIntentStringId = args.getString("sessionID");
			dashItemID = args.getString("dashItemID");
			contentID = args.getInt("contentID");
			questionText = args.getString("question");
			agDashItemName = args.getString("dashItemName");
			pos=args.getInt("position");
			
			CustomTextView question = (CustomTextView) feedbackDetailFragment
					.findViewById(R.id.feedback_question);
			question.setText(questionText);
			question.append(".");
			TextView actFeedbackQuestion = (TextView) feedbackDetailFragment
					.findViewById(R.id.feed_question);
			actFeedbackQuestion.setText("SPØRGSMÅL");

			feedbackHeader = (TextView) feedbackDetailFragment
					.findViewById(R.id.feedback_text);
			if (agDashItemName != null) {
				feedbackHeader.setText(agDashItemName.toUpperCase());
			}

			agFeedbackDbAdapter = new FeedbackDBAdapter(getActivity());
			GlobalHandler.displayMemoryUsage("From feedback detail");
			agFeedbackDbAdapter.open();
			// The stored rating selects the ticked row: the adapter receives agRating - 1, so a
			// stored rating of 3 ticks the row at index 2, and a rating of 0 gives -1, which ticks
			// no row.
			int agRating = agFeedbackDbAdapter.getRating(agFeedbackID);
			GlobalHandler.displayLog("Checked Item", String.valueOf(agRating));
			agFeedbackDbAdapter.close();

			final int fId = agFeedbackID;
			// Throws NumberFormatException if "sessionID" is missing or not numeric.
			final int agSesId = Integer.parseInt(agIntentStringId);

			final ListView listFeedbackDetail = (ListView) feedbackDetailFragment
					.findViewById(R.id.list_feedback_detail);

			// Setting the list view adapter for display the feedback list for
			// the selected question
			listFeedbackDetail.setAdapter(new FeedbackAdapter(getActivity(),
					agRating - 1, fId));

			// setting a listener for the selected item
			listFeedbackDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					@SuppressWarnings("unused")
					int check = listFeedbackDetail.getCount();

					Bundle args = new Bundle();
					// Hands the tapped option's rating, title and color, plus the ids this
					// fragment received, to the comment screen.
					args.putInt("actualFeedback",
							rateArray.get(position).agFeedbackOptionRating);
					args.putInt("feedbackId", agFeedbackID);
					args.putInt("agSesId", agSesId);
					args.putString("dashItemId", dashItemID);
					args.putString("dashItemName",
							agDashItemName);
					args.putString("title", rateArray.get(position).agFeedbackOptionTitle);
					args.putString("color", rateArray.get(position).agFeedbackOptionColor);
					
					args.putBoolean("FromFeedbackList", false);
					args.putString("question", questionText);
					args.putInt("contentID", contentID);
					args.putInt("position", pos);

					// slide the comment page in
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();

					FragmentTransaction trans = fm.beginTransaction();
					trans.setCustomAnimations(R.anim.slide_bottom_in,
							R.anim.slide_bottom_out, R.anim.slide_bottom_in,
							R.anim.slide_bottom_out);

					FeedbackComment fbcom = new FeedbackComment();
					fbcom.setArguments(args);
					// Replaces whatever sits in the contentID container; addToBackStack lets the
					// back button return to this list.
					trans.replace(contentID, fbcom);
					trans.addToBackStack(null);
					trans.commit();

				}
			});

		}
		return feedbackDetailFragment;
	}

	public class FeedbackAdapter extends BaseAdapter {
		private Context mContext;
		Cursor agFeedbackCursor;
		private int checkedPosition;

		/**
		 * Reopens the database adapter, which onCreateView has closed. Each cursor row is read as
		 * title, description, rating and color (columns 0 to 3). rateArray is cleared first, so
		 * building a new adapter does not add duplicate rows.
		 */
		public FeedbackAdapter(Context c, int pos, int _fId) {
			mContext = c;
			checkedPosition = pos;
			agFeedbackDbAdapter.open();

			 try {
			agFeedbackCursor = agFeedbackDbAdapter.getAllFeedbackOptions(_fId);
			rateArray.clear();
			if (agFeedbackCursor.moveToFirst()) {
				do {

					FeedbackModel rate = new FeedbackModel();

					rate.agFeedbackOptionTitle = agFeedbackCursor
							.getString(0);
					rate.agFeedbackOptionDescription = agFeedbackCursor
							.getString(1);
					rate.agFeedbackOptionRating = agFeedbackCursor
							.getInt(2);
					rate.agFeedbackOptionColor = agFeedbackCursor
							.getString(3);

					rateArray.add(rate);

				} while (agFeedbackCursor.moveToNext());
			}

			
			agFeedbackDbAdapter.close();
			 }catch (NullPointerException e) { 
				return;
			}finally{
				if(agFeedbackCursor!= null && !agFeedbackCursor.isClosed()){
					agFeedbackCursor.close();
				}
			}
			
		}

		@Override
		public int getCount() {
			return rateArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows alternate between white and light grey: position 3 gives 3 % 2 = 1 and takes
			// the grey.
			int[] colors = { 0xFFFFFFFF, 0xFFECECEC };

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row view and holder are built on each call; convertView is not used.
			View view = inflater.inflate(R.layout.list_item_feedback_detail,
					null);
			ViewHolder holder = new ViewHolder();
			holder.text = (CheckedTextView) view.findViewById(R.id.checkList);
			holder.text1 = (TextView) view
					.findViewById(R.id.checklist_description);

			FeedbackModel model = rateArray.get(position);
			holder.text.setText(model.agFeedbackOptionTitle);
			holder.text.setMaxLines(1);
			// Color.parseColor throws on a missing or badly formed color string, so such options
			// are drawn in a fixed grey instead.
			try {
				holder.text.setTextColor(Color.parseColor(model.agFeedbackOptionColor));
			} catch (Exception e) {
				holder.text.setTextColor(Color.parseColor("#5B646C"));
			}
			holder.text1.setText(model.agFeedbackOptionDescription);
			holder.text1.setMaxLines(1);

			// Only the row matching the stored rating gets the check state and tick drawable;
			// other rows keep the layout's defaults.
			if (position == checkedPosition) {
				holder.text.setChecked(true);
				holder.text.setCheckMarkDrawable(R.drawable.tick);
			}
			view.setBackgroundColor(colors[position % colors.length]);

			return view;
		}
	}

	static class ViewHolder {
		CheckedTextView text;
		TextView text1;
	}

	/**
	 * The database is opened in onPreExecute and closed in onPostExecute, so it stays open for the
	 * whole background request in which rateProgram may write.
	 */
	private class SendFeedback extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		int agFeed, agPgmId, agSesId;
		String agText,agColor;

		public SendFeedback(int feed, int agPgmId, int agSesId, String agRateText, String _color) {
			this.agFeed = feed;
			this.agPgmId = agPgmId;
			this.agSesId = agSesId;
			this.agText = agRateText;
			this.agColor = _color;
			
		}

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(getActivity(), "",
					"Sending Feedback. Please wait...", true);
			agFeedbackDbAdapter.open();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				HttpClient httpclient = new DefaultHttpClient();
				// Session id, question id, rating value and dashboard item id are sent as query
				// parameters; the request carries no body.
				String mUrl = GlobalHandler._agBaseUrl + "feedback/?appId="
						+ GlobalHandler._agAppId + "&sid=" + agSesId + "&fid="
						+ agPgmId + "&value=" + agFeed + "&did="
						+ dashItemID;
						
				
				GlobalHandler.displayLog("Feedback url", mUrl);
				HttpPut httppost = new HttpPut(mUrl);

				// Execute HTTP PUT Request
				HttpResponse response = httpclient.execute(httppost);

				GlobalHandler
						.displayLog(
								"FeedbackActivity.this is the status code #########################",
								String.valueOf(response.getStatusLine()
										.getStatusCode()));

				HttpEntity entity;
				if (response.getStatusLine().getStatusCode() == 200) {
					entity = response.getEntity();
					String s;
					InputStream in = entity.getContent();
					StringBuffer sb = new StringBuffer();
					int ch;

					// Builds the response body by reading one byte at a time until the stream ends
					// at -1.
					while ((ch = in.read()) != -1) {
						sb.append((char) ch);
					}

					s = sb.toString();
					GlobalHandler.displayLog("Feed back response", s);
					JSONObject messageText = new JSONObject(s);
					// A missing "success" key throws JSONException, which the catch below logs
					// like a network error.
					String message = messageText.getString("success");

					GlobalHandler.displayLog("Success", message);
					// The rating is stored locally only when the server answered 200 and "success"
					// is "true"; in every other case nothing is saved.
					if (message.equalsIgnoreCase("true")) {

						GlobalHandler
								.displayLog("Feed back send",
										"Successfully  ***********88888");

						agFeedbackDbAdapter.rateProgram(agPgmId, agFeed, agText,agColor);
					}

				}
				// A 500 response is only logged; other non-200 codes pass with no message.
				if (response.getStatusLine().getStatusCode() == 500) {
					GlobalHandler
							.displayLog(
									"Status code",
									String.valueOf(response.getStatusLine()
											.getStatusCode()));
				}

			} catch (Exception e) {
				GlobalHandler
						.displayLogError("Sending feedback",
								"Error in network", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			agFeedbackDbAdapter.close();
			// Leaves this screen at once by popping the back stack, whether or not the rating was
			// saved.
			getFragmentManager().popBackStackImmediate();
		}
	}

}
