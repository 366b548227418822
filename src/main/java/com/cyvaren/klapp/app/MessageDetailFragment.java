/*
 * Shows one conversation's messages in a list, sends replies and keeps the list in step with the
 * server. onCreateView reads the arguments, wires the reply controls and starts the first
 * FetchMessagesDetailsTask. Each fetch calls the listMessages endpoint on a background thread. On
 * the main thread it then either puts the page in front of the shown rows (timestamp given) or
 * appends it (no timestamp). Scrolling to the bottom pages older rows in by offset. Scrolling to
 * the top, a matching broadcast or a successful send fetch newer rows with agTimeStamp.
 * messageArrayAll is the list the adapter shows, and it is only changed on the main thread.
 */
package com.cyvaren.klapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.MessagesDetailListAdapter;
import com.cyvaren.klapp.app.global.CustomSlideAnimation;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.memory.ExactImageLoader;
import com.cyvaren.klapp.app.model.MessagesListModel;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailFragment extends ListFragment implements OnClickListener
{
	View messageDetailFragment;
	int agIntentStringId;
	ArrayList<MessagesListModel> messageArray = new ArrayList<MessagesListModel>();
	/**
	 * list is only a temporary copy used while prepending; messageArrayAll is the adapter's
	 * backing list and must keep its identity, so it is cleared and refilled rather than replaced
	 * after the adapter is built.
	 */
	ArrayList<MessagesListModel> list, messageArrayAll = new ArrayList<MessagesListModel>();
	FetchMessagesDetailsTask fetchMessageThread;
	String agDashItemName, agDashItemId, agTimeStamp;
	MessagesDetailListAdapter adapter;
	final Handler handler = new Handler();
	SendMessageTask sendMessageTask;
	ImageView replyMessage;
	LinearLayout reLayout;
	long createdparticipantId, selectedParticipantId;
	String strcreatedparticipantId;
	EditText messageText;
	RelativeLayout replyLayout, submitMessage;
	private int newsID, defaultID = R.drawable.no_image_detail;
	ExactImageLoader exactImage;
	ResponseReceiver receiver;
	/**
	 * 0 while the reply panel is expanded and 1 after this fragment collapsed it; onClick flips it
	 * on each tap.
	 */
	int status = 0;
	boolean replyFlag;
	/**
	 * Parses each message's "updated" value; onCreateView sets it to GMT before the first fetch
	 * can use it.
	 */
	DateFormat fmtUp = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	Date aDate;
	int count;
	private int limit = 10,offset=0;
	TextView replyTxt;
	/**
	 * Height measured by the last collapse animation and reused when the panel expands again; 200
	 * until a collapse has happened.
	 */
	int height = 200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// With no parent container nothing is built, and no fetch or listener is set up.
		if (container == null)
			return null;
		exactImage = new ExactImageLoader(
				this.getActivity());
		messageDetailFragment = inflater.inflate(
				R.layout.messagesinbox_detail_view, container, false);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.message_send_layout,
				null);

		// Fetching parameters from the bundle
		fetchbundleparams();

		replyMessage = (ImageView) messageDetailFragment
				.findViewById(R.id.reply_message_img);
		reLayout = (LinearLayout) messageDetailFragment
				.findViewById(R.id.reply_message_layout);
		reLayout.setVisibility(View.VISIBLE);

		replyTxt = (TextView) messageDetailFragment
				.findViewById(R.id.reply_message_text);
		// An empty created-participant id hides the reply button, so the panel cannot be toggled
		// from it.
		if (strcreatedparticipantId.length() == 0)
		{
			replyMessage.setVisibility(View.GONE);
		}
		replyLayout = (RelativeLayout) messageDetailFragment
				.findViewById(R.id.send_reply);

		submitMessage = (RelativeLayout) messageDetailFragment
				.findViewById(R.id.submit_msg_layout);

		// Editor for typing message
		messageText = (EditText) messageDetailFragment
				.findViewById(R.id.messsage_inbox_reply);

		fmtUp.setTimeZone(TimeZone.getTimeZone("GMT"));
		replyMessage.setOnClickListener(this);

		// Listener for submission of message text
		submitMessage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Empty text does nothing; otherwise the send starts first and the panel collapses
				// only if it is visible and still expanded.
				if (messageText.getText().length() > 0)
				{
					sendMessageTask = new SendMessageTask();
					sendMessageTask.execute();
					if (replyLayout.getVisibility() == View.VISIBLE
							&& status == 0)
					{
						replyMessage
								.getDrawable()
								.setColorFilter(
										getResources()
												.getColor(R.color.white),
										android.graphics.PorterDuff.Mode.MULTIPLY);
						replyTxt.setTextColor(getResources().getColor(
								R.color.white));
						CustomSlideAnimation slideAnimation = new CustomSlideAnimation(
								replyLayout, 1000, CustomSlideAnimation.COLLAPSE);
						// Saved so the expand branch in onClick can restore the same height.
						height = slideAnimation.getHeight();
						replyLayout.startAnimation(slideAnimation);
						status = 1;
					}
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
				}
			}
		});

		// Fetching messages list view
		fetchMessageThread = new FetchMessagesDetailsTask(limit,offset,agTimeStamp);
		fetchMessageThread.execute();
		// Replacing the list after execute is still seen by the task, because its onPostExecute is
		// posted to the main thread and cannot run until this method returns.
		messageArrayAll = new ArrayList<MessagesListModel>();
		adapter = new MessagesDetailListAdapter(getActivity(),
				R.layout.list_item_message_detail, messageArrayAll);
		setListAdapter(adapter);
		replyTxt.setText(R.string.reply_dan);
		return messageDetailFragment;
	}

	private void fetchbundleparams()
	{
		Bundle args = getArguments();
		// Falls back to 1 when the argument is absent.
		newsID = args.getInt("newsID", 1);
		agIntentStringId = args.getInt("sessionID");
		agDashItemName = args.getString("dashItemName");
		// Both lines read the same key; a Bundle keeps one typed value per key, so the other
		// getter returns its default (0 for getLong, null for getString).
		createdparticipantId = args.getLong("createdParitcipantId");
		strcreatedparticipantId = args.getString("createdParitcipantId");
		selectedParticipantId = args.getLong("selectedParticipantId");
		agDashItemId = args.getString("dashItemID");
		TextView header = (TextView) messageDetailFragment
				.findViewById(R.id.message_text);
		// The dash item name must be present in the arguments, and the header shows it
		// upper-cased.
		header.setText(agDashItemName.toUpperCase());
		GlobalHandler.displayLog("Dashid", "" + agIntentStringId);
	}

	/**
	 * Attached only in onPostExecute, so paging by scroll starts after the first fetch has
	 * finished.
	 */
	private AbsListView.OnScrollListener MessagesScrollListener = new AbsListView.OnScrollListener()
	{

		private int currentVisibleItemCount;
		private int currentScrollState;
		private int currentFirstVisibleItem;
		private int currentTotalItemCount;

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			this.currentScrollState = scrollState;
			this.isScrollCompleted();
		}

		// Loads older messages at the bottom, newer ones at the top
		private void isScrollCompleted()
		{
			// Acts only when scrolling stops with rows on screen. Example: first 10, visible 10,
			// total 20 reaches the bottom; first 0, visible 10, total 20 is the top. A list that
			// fits on screen (0, 5, 5) takes the bottom branch.
			if (this.currentVisibleItemCount > 0
					&& this.currentScrollState == SCROLL_STATE_IDLE)
			{
				if (currentFirstVisibleItem + currentVisibleItemCount == currentTotalItemCount)
				{
					GlobalHandler.displayLog("Scroll End "
							+ getListView().getLastVisiblePosition(),
							"Happened at bottom " + currentFirstVisibleItem);
					// The next page starts right after the rows already shown; a null timestamp
					// makes onPostExecute append it.
					offset = messageArrayAll.size();
					fetchMessageThread = new FetchMessagesDetailsTask(limit,offset,null);
					fetchMessageThread.execute();
				}
				else if (currentFirstVisibleItem == 0)
				{
					GlobalHandler.displayLog("Scroll End "
							+ getListView().getLastVisiblePosition(),
							"Happened at top " + currentFirstVisibleItem);
					// Offset 0 with the newest known timestamp asks for newer rows, which
					// onPostExecute puts in front.
					fetchMessageThread = new FetchMessagesDetailsTask(limit,0,agTimeStamp);
					fetchMessageThread.execute();
				}

			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			this.currentFirstVisibleItem = firstVisibleItem;
			this.currentVisibleItemCount = visibleItemCount;
			this.currentTotalItemCount = totalItemCount;
		}

	};

	/**
	 * One fetch of messages. Parsed rows collect in the task's own list, and onPostExecute moves
	 * them through messageArray into the shown list and then clears it.
	 */
	private class FetchMessagesDetailsTask extends
			AsyncTask<Void, Void, Void>
	{
		private int limit, offset;
		private String timestamp;
		/**
		 * Each task parses into its own list on its background thread, so tasks running at once do
		 * not share a parse buffer.
		 */
		private ArrayList<MessagesListModel> fetched = new ArrayList<MessagesListModel>();

		private FetchMessagesDetailsTask(int limit,int offset,String timestamp)
		{
			this.limit = limit;
			this.offset=offset;
			this.timestamp=timestamp;
		}


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String result;
			try
			{
				// All values are joined into the query as they are, so a null timestamp is written
				// as the text "null".
				String myUrl = GlobalHandler._agBaseGeneralUrl
						+ "participant/listMessages?appId="
						+ GlobalHandler._agAppId + "&sid=" + agIntentStringId
						+ "&did=" + agDashItemId + "&pid="
						+ selectedParticipantId + "&createdParticipant="
						+ strcreatedparticipantId + "&limit=" + this.limit + "&offset=" +offset+ "&timestamp=" +timestamp;
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				boolean isUser = pref.getBoolean("IS_USER", false);
				// Users flagged IS_USER in default preferences get userType=default added.
				if (isUser)
				{
					myUrl = myUrl + "&userType=default";
				}
				GlobalHandler.displayLog("Fetch Messages Inbox Url", myUrl);

				HttpPut httpPut = new HttpPut(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);

				HttpResponse rp = hc.execute(httpPut);

				// Any other status leaves fetched empty. onPostExecute still runs, marking rows
				// old and resetting offset.
				if (rp.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(result);
					String success = root.getString("success");
					
					if(root.has("count")){
						// count is updated only when the response carries it.
						count=root.getInt("count");
					}	
					

					// success is read as a string and compared ignoring case, so "true" and "TRUE"
					// both pass.
					if (success.equalsIgnoreCase("true"))
					{
						JSONArray messageListArray = root.getJSONArray("data");
						GlobalHandler.displayLog(getClass().getName(), result);
						JSONObject message;
						for (int i = 0; i < messageListArray.length(); i++)
						{
							message = messageListArray.getJSONObject(i);
							MessagesListModel mlm = new MessagesListModel();
							mlm.agMessageCreatedParticipantID = message
									.getString("createdParticipant");

							if(message.has("name")){
								mlm.agMessagerName=message.getString("name");
							}
							mlm.agMessageID=(message.getInt("id"));
							mlm.agMessagerCreatorType = message
									.getString("createrType");
							mlm.agMessageText = message
									.getString("message_text");
							mlm.agMessageUpdatedTime = message
									.getString("updated");
							// A GMT time divided to whole seconds: "1970-01-01 00:01:40" is 100000
							// ms, stored as 100.
							aDate = fmtUp.parse(message.getString("updated"));
							mlm.agMessageUpdatedDate = aDate.getTime() / 1000;
							mlm.agMessageStatus = message.getString("status");
							fetched.add(mlm);
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including network, JSON or date parsing, stops the loop. Rows
				// parsed before it stay in fetched and are still shown.
				Log.e("DashBoard", "Error loading JSON", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// If the view is gone the result is dropped and the shared lists are left untouched.
			if (getView() == null)
				return;
			messageArray.addAll(fetched);
			getListView().setOnScrollListener(MessagesScrollListener);
			// Runs before merging, so only rows already shown become "old" and the fetched rows
			// keep the server's status.
			markAllOld();
			// Prepending keeps the adapter's list instance: shown [C, B] and fetched [E, D] become
			// [E, D, C, B].
			if(timestamp!=null){
				list = new ArrayList<MessagesListModel>();
				list.addAll(messageArrayAll);
				messageArrayAll.clear();
			
				messageArrayAll.addAll(messageArray);
				
				messageArrayAll.addAll(list);
			}
			else
				messageArrayAll.addAll(messageArray);
			// The first row's seconds value becomes the timestamp for the next top refresh; an
			// empty list keeps the old value.
			if (!messageArrayAll.isEmpty())
				agTimeStamp=String.valueOf(messageArrayAll.get(0).agMessageUpdatedDate);
			
			// Keeps offset equal to the number of shown rows, matching what the bottom-scroll
			// branch sets.
			offset=messageArrayAll.size();
			adapter.notifyDataSetChanged();
			// The buffer is filled and emptied only on the main thread, so rows of other tasks
			// are not mixed in.
			messageArray.clear();
		}
	}

	// Mark all existing messages as old
	private void markAllOld()
	{
		for (int i = 0; i < messageArrayAll.size(); i++)
		{
			// Status is overwritten on every shown row each time a fetch finishes.
			messageArrayAll.get(i).agMessageStatus = "old";
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Clears the shared foreground flag while this fragment is paused.
		DashboardTabActivity.appForeground = false;
		// Pairs with the registration in onResume, so refresh broadcasts are handled only while
		// the fragment is resumed.
		getActivity().unregisterReceiver(receiver);
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DashboardTabActivity.appForeground = true;
		IntentFilter filter = new IntentFilter(
				ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A new receiver is created on every resume and kept so onPause can unregister that same
		// instance.
		receiver = new ResponseReceiver();
		getActivity().registerReceiver(receiver, filter);
	}

	public class ResponseReceiver extends BroadcastReceiver
	{
		/**
		 * Broadcasts with this action in the default category trigger a fetch of newer messages.
		 */
		public static final String ACTION_RESP = "com.sap.tedx.intent.action.MESSAGE_HANDLING";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Same request as a top scroll: offset 0 with the current newest timestamp, prepended
			// on arrival.
			fetchMessageThread = new FetchMessagesDetailsTask(limit,0,agTimeStamp);
			fetchMessageThread.execute();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.reply_message_img:
			// Hides the reply prompt while typing; SendMessageTask shows it again when a send
			// finishes.
			reLayout.setVisibility(View.GONE);
			messageText.requestFocus();
			InputMethodManager img = (InputMethodManager) getActivity()
					.getSystemService(getActivity().INPUT_METHOD_SERVICE);
			img.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);

			// Collapses an expanded panel and tints the button white; otherwise expands it to the
			// saved height with the blue tint, flipping status both ways.
			if (replyLayout.getVisibility() == View.VISIBLE && status == 0)
			{

				replyMessage
						.getDrawable()
						.setColorFilter(getResources().getColor(R.color.white),
								android.graphics.PorterDuff.Mode.MULTIPLY);
				CustomSlideAnimation slideAnimation = new CustomSlideAnimation(
						replyLayout, 1000, CustomSlideAnimation.COLLAPSE);
				height = slideAnimation.getHeight();
				replyLayout.startAnimation(slideAnimation);
				status = 1;
				replyTxt.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				replyMessage
						.getDrawable()
						.setColorFilter(
								getResources().getColor(R.color.blue_bg1),
								android.graphics.PorterDuff.Mode.MULTIPLY);
				replyTxt.setTextColor(getResources()
						.getColor(R.color.blue_bg1));
				CustomSlideAnimation slideAnimation = new CustomSlideAnimation(
						replyLayout, 1000, CustomSlideAnimation.EXPAND);
				slideAnimation.setHeight(height);
				replyLayout.startAnimation(slideAnimation);
				status = 0;
			}
			break;
		}
	}

	private class SendMessageTask extends
			AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			String result;
			boolean status;
			try
			{
				// The text is URL-encoded as UTF-8 and sent to the conversation's created
				// participant with a fixed subject.
				String myUrl = GlobalHandler._agBaseGeneralUrl
						+ "participant/sendMessage?appId="
						+ GlobalHandler._agAppId + "&sid=" + agIntentStringId
						+ "&did=" + agDashItemId + "&pid="
						+ selectedParticipantId + "&toParticipantId="
						+ strcreatedparticipantId + "&text="
						+ URLEncoder.encode(messageText.getText().toString(), "utf-8")
						+ "&subject=test";
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				boolean isUser = pref.getBoolean("IS_USER", false);
				if (isUser)
				{
					myUrl = myUrl + "&userType=default";
				}
				GlobalHandler.displayLog("Sending message Url", myUrl);

				HttpPut httpPut = new HttpPut(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);

				HttpResponse rp = hc.execute(httpPut);

				// A non-200 reply, a success value other than "true", or any exception all give
				// false.
				if (rp.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(result);
					String success = root.getString("success");
					if (success.equalsIgnoreCase("true"))
					{
						GlobalHandler.displayLog("Status", "Saved");
						status = true;
					}
					else
						status = false;
				}
				else
					status = false;
			}
			catch (Exception e)
			{
				Log.e("DashBoard", "Error loading JSON", e);
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				Toast.makeText(getActivity(), "Beskeden er sendt",
						Toast.LENGTH_SHORT).show();
				// Takes the timestamp from the current top row so the follow-up fetch asks only
				// for rows newer than it, which should include the sent message.
				if (!messageArrayAll.isEmpty())
					agTimeStamp=String.valueOf(messageArrayAll.get(0).agMessageUpdatedDate);
				fetchMessageThread = new FetchMessagesDetailsTask(limit,0,agTimeStamp);
			    fetchMessageThread.execute();
				
				// The text is cleared only after a successful send, so a failed message stays in
				// the editor.
				messageText.setText("");
			}
			else
			{
				Toast.makeText(getActivity(), "Sending message failed",
						Toast.LENGTH_SHORT).show();
			}
			// Shown again whether the send succeeded or failed.
			reLayout.setVisibility(View.VISIBLE);
		}
	}
}
