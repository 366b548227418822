package com.cyvaren.klapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.cyvaren.klapp.app.data.MessagesDBAdapter;
import com.cyvaren.klapp.app.data.MessagesListAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.MessagesListModel;
import com.cyvaren.klapp.app.model.UserModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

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

/**
 * The message inbox: the user's messages from participant/listMessages, one row per sender with
 * the newest message and the number of unread ones. A row opens the conversation in
 * MessageDetailFragment. The list is fetched again on every resume, so it is current after
 * returning from a conversation, and on the MESSAGE_HANDLING broadcast.
 */
public class MessageListFragment extends ListFragment
{
	View messageListFragment;
	int agIntentStringId;
	/**
	 * The id of the container the conversation replaces this fragment in.
	 */
	int contentID;
	String agDashItemName, agDashItemId;
	/**
	 * The user's own participant id, sent as pid here and handed to the conversation as
	 * selectedParticipantId.
	 */
	long myParticipantId;
	ArrayList<MessagesListModel> messageArrayAll = new ArrayList<MessagesListModel>();
	MessagesListAdapter adapter;
	FetchMessagesTask fetchMessagesTask;
	ProgressBar progBar;
	ResponseReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// With no container the fragment is not being placed in a layout, so no view is built.
		if (container == null)
			return null;
		messageListFragment = inflater.inflate(R.layout.messageinbox_view,
				container, false);
		progBar = (ProgressBar) messageListFragment
				.findViewById(R.id.messagesinbox_list_progbar);
		progBar.setVisibility(View.VISIBLE);

		Bundle args = getArguments();
		agIntentStringId = args.getInt("sessionID");
		contentID = args.getInt("contentID");
		agDashItemId = args.getString("dashItemID");
		agDashItemName = args.getString("dashItemName");

		TextView header = (TextView) messageListFragment
				.findViewById(R.id.message_text);
		// dashItemName must be present in the arguments.
		header.setText(agDashItemName.toUpperCase());

		// Computed once per view. Every fetch and every row click use this value.
		myParticipantId = getParticipantID();

		// The adapter wraps this list, so fetches change it in place.
		adapter = new MessagesListAdapter(getActivity(),
				R.layout.list_item_messages, messageArrayAll);
		setListAdapter(adapter);
		return messageListFragment;
	}

	/**
	 * A registered user (IS_USER) has the participant id of the stored user, anyone else the
	 * LinkedIn participant id of this session, as ParticipantsListFragment decides MY_ID.
	 */
	private long getParticipantID()
	{
		boolean isUser = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean("IS_USER", false);
		if (isUser)
		{
			UserDBAdapter userAdapter = new UserDBAdapter(getActivity());
			userAdapter.open();
			UserModel userDetails = userAdapter.getUserDetails();
			userAdapter.close();
			// A registered user whose stored participant id is null or empty counts as participant
			// 0.
			if (userDetails.partisipentId != null
					&& userDetails.partisipentId.length() > 0)
			{
				// A non-numeric stored participant id throws here.
				return Long.parseLong(userDetails.partisipentId);
			}
			return 0;
		}
		return GlobalHandler.getParticipantID(getActivity(), agIntentStringId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A fetch starts on every resume, so the inbox is refreshed after returning from a
		// conversation.
		fetchMessagesTask = new FetchMessagesTask();
		fetchMessagesTask.execute();
		IntentFilter filter = new IntentFilter(
				MessageDetailFragment.ResponseReceiver.ACTION_RESP);
		// The category does not filter out intents that carry none, such as the push broadcast.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// Registered here and unregistered in onPause, so every registration is paired. The list
		// only refreshes by broadcast while resumed.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(receiver);
		if (fetchMessagesTask != null)
		{
			// A cancelled task never reaches onPostExecute, so the shown list stays as it was.
			fetchMessagesTask.cancel(true);
		}
	}

	/**
	 * A new message fetches the inbox again while the fragment is resumed.
	 */
	public class ResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each broadcast starts a new task. Only the task started last is kept, so onPause
			// cancels only that one.
			fetchMessagesTask = new FetchMessagesTask();
			fetchMessagesTask.execute();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// position indexes messageArrayAll, the list the adapter wraps.
		MessagesListModel message = messageArrayAll.get(position);

		Bundle bundle = new Bundle();
		// The message id travels under the "newsID" key.
		bundle.putInt("newsID", message.agMessageID);
		bundle.putInt("sessionID", agIntentStringId);
		bundle.putString("dashItemName", agDashItemName);
		bundle.putString("dashItemID", agDashItemId);
		// A String, because the conversation sends it as createdParticipant and toParticipantId
		// through its string reading; its getLong of the same key then gives 0, which it does not
		// use.
		bundle.putString("createdParitcipantId",
				message.agMessageCreatedParticipantID);
		bundle.putLong("selectedParticipantId", myParticipantId);

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
				R.anim.slide_bottom_out, R.anim.slide_bottom_in,
				R.anim.slide_bottom_out);
		MessageDetailFragment detailFragment = new MessageDetailFragment();
		detailFragment.setArguments(bundle);
		// Back returns to the inbox.
		fragmentTransaction.replace(contentID, detailFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Fetches the user's messages. The server lists them newest first; they are grouped by
	 * createdParticipant, keeping the first (newest) of each sender as its row, with the number of
	 * the sender's messages whose status is not "old" as the unread count.
	 */
	private class FetchMessagesTask extends
			AsyncTask<Void, Void, ArrayList<MessagesListModel>>
	{

		@Override
		protected ArrayList<MessagesListModel> doInBackground(Void... params)
		{
			try
			{
				String myUrl = GlobalHandler._agBaseGeneralUrl
						+ "participant/listMessages?appId="
						+ GlobalHandler._agAppId + "&sid=" + agIntentStringId
						+ "&did=" + agDashItemId + "&pid=" + myParticipantId;
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				boolean isUser = pref.getBoolean("IS_USER", false);
				if (isUser)
				{
					// userType=default is added only for registered users. LinkedIn members send
					// no userType.
					myUrl = myUrl + "&userType=default";
				}
				GlobalHandler.displayLog("Fetch Messages Inbox Url", myUrl);

				// The list is requested with PUT. The parameters are in the query string and there
				// is no body.
				HttpPut httpPut = new HttpPut(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);

				HttpResponse rp = hc.execute(httpPut);

				if (rp.getStatusLine().getStatusCode() == 200)
				{
					String result = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(result);
					// success is read as a string, so both "true" and a JSON true pass, in any
					// case.
					String success = root.getString("success");
					if (success.equalsIgnoreCase("true"))
					{
						// Insertion order keeps senders in the order of their newest message. For
						// example, A(new), B(new), A(old) gives rows A then B, each with unread
						// count 1.
						LinkedHashMap<String, MessagesListModel> senders = new LinkedHashMap<String, MessagesListModel>();
						LinkedHashMap<String, Integer> unread = new LinkedHashMap<String, Integer>();
						JSONArray messageListArray = root.getJSONArray("data");
						for (int i = 0; i < messageListArray.length(); i++)
						{
							JSONObject message = messageListArray.getJSONObject(i);
							String creator = message.getString("createdParticipant");
							if (!senders.containsKey(creator))
							{
								MessagesListModel mlm = new MessagesListModel();
								mlm.agMessageCreatedParticipantID = creator;
								// name is optional, so a row without it has no sender name set.
								if (message.has("name"))
								{
									mlm.agMessagerName = message.getString("name");
								}
								mlm.agMessageID = message.getInt("id");
								mlm.agMessagerCreatorType = message
										.getString("createrType");
								mlm.agMessageText = message
										.getString("message_text");
								mlm.agMessageUpdatedTime = message
										.getString("updated");
								mlm.agMessageStatus = message.getString("status");
								senders.put(creator, mlm);
								unread.put(creator, 0);
							}
							// Every message of a sender counts, including the one kept as the row.
							// Any status other than "old" (ignoring case) is unread.
							if (!message.getString("status").equalsIgnoreCase("old"))
							{
								unread.put(creator, unread.get(creator) + 1);
							}
						}
						ArrayList<MessagesListModel> messages = new ArrayList<MessagesListModel>();
						for (String creator : senders.keySet())
						{
							MessagesListModel mlm = senders.get(creator);
							mlm.agMessageTotalToView = String.valueOf(unread.get(creator));
							messages.add(mlm);
						}

						// The inbox has been read, so the dashboard's new-message count of this
						// item goes back to 0.
						MessagesDBAdapter agMessagesDbAdapter = new MessagesDBAdapter(getActivity());
						agMessagesDbAdapter.open();
						// agDashItemId must be numeric. Otherwise parseInt throws, the counter is
						// left as it was, and the fetch counts as failed.
						agMessagesDbAdapter.setNewItemCount(agIntentStringId,
								Integer.parseInt(agDashItemId));
						agMessagesDbAdapter.close();
						return messages;
					}
				}
			}
			catch (Exception e)
			{
				Log.e("DashBoard", "Error loading JSON", e);
			}
			// null means a non-200 answer, a success value other than "true", or any exception.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MessagesListModel> result)
		{
			super.onPostExecute(result);
			// Hidden whether or not the fetch succeeded.
			progBar.setVisibility(View.INVISIBLE);
			// A failed fetch keeps what is shown.
			if (result != null)
			{
				messageArrayAll.clear();
				messageArrayAll.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
