package com.cyvaren.klapp.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyvaren.klapp.app.model.ParticipantModel;

/**
 * The participant detail overlay that ParticipantsListFragment adds to the tab activity's
 * login_frames. The screen itself is ParticipantsDetailFragment's: this class only hands it its
 * arguments under the keys it reads, taken from the list's PARTISIPANT_DETAILS model and ids, and
 * takes the overlay away again.
 */
@SuppressWarnings("deprecation")
public class PartisipantsDetailsNewFragment extends ParticipantsDetailFragment {

	private OnCloseClickListener listener;

	public interface OnCloseClickListener {
		void onCloseClicked();
	}

	public void setOnCloseClickListner(OnCloseClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds ParticipantsDetailFragment's keys to the arguments before its onCreateView reads them.
	 * participantID, sessionID (a String) and favouriteFlag already come under its own names.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs before onCreateView, so the keys added here are in place when the
		// superclass's onCreateView reads them.
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The arguments must hold PARTISIPANT_DETAILS. A missing bundle or model throws
		// NullPointerException on the next lines.
		ParticipantModel model = args.getParcelable("PARTISIPANT_DETAILS");
		args.putString("dashID", args.getString("DASH_ID"));
		args.putString("linkedinID", model.agLinkedinId);
		args.putString("socialType", model.agSocialType);
		args.putString("imageUrl", model.agParticipantDetailImageUrl);
		args.putString("statusText", model.agStatusText);
		args.putString("ActiveStatus", model.agProfileActiveStatus);
		// MY_ID, the viewer's own participant id, is the pid of the favourite and message calls.
		String myId = args.getString("MY_ID");
		// A missing or empty MY_ID leaves selectedParticipantID unset. A non-numeric one throws
		// NumberFormatException.
		if (myId != null && myId.length() > 0) {
			args.putLong("selectedParticipantID", Long.parseLong(myId));
		}
	}

	/**
	 * Shows the list's details of the participant; a LinkedIn profile, where there is one,
	 * replaces them when it is fetched.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Filled after super so the list's values replace whatever the superclass set. A null view
		// skips this.
		if (view != null) {
			ParticipantModel model = getArguments().getParcelable("PARTISIPANT_DETAILS");
			fnameField.setText(model.agParticipantName);
			designation.setText(model.agParticipantJobTitle);
			location.setText(model.agParticipantCompany);
			emailid.setText(model.userMail);
			mobileNum.setText(model.mobileNumber);
			((TextView) view.findViewById(R.id.summary)).setText(model.descriptionOfuser);
		}
		return view;
	}

	/**
	 * Hides the keyboard the message field may have opened, tells the listener and slides the
	 * overlay out.
	 */
	public void removeThisFragment() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Needs sendMessage to be laid out, because its window token is what the keyboard is tied
		// to.
		imm.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
		if (listener != null) {
			// The listener is told before the removal is committed, and commit itself runs later.
			listener.onCloseClicked();
		}
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_right_in_new, R.anim.slide_right_out_new)
				.remove(this)
				.commit();
	}
}
