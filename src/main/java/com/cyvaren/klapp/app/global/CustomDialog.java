package com.cyvaren.klapp.app.global;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;

/**
 * A message dialog with a title, a main heading, a subtitle, an optional last check-in line and a
 * positive and a negative button. Its default texts ask whether to check in. A button tap goes to
 * the SetonButtonClickListener with POSITIVE_BUTTON or NEGATIVE_BUTTON; without a listener the tap
 * only closes the dialog. The texts are set after show(), on the views of custome_dialoge.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	/**
	 * These values are passed to the listener as the button argument.
	 */
	public static final int NEGATIVE_BUTTON = 0;
	public static final int POSITIVE_BUTTON = 1;

	public interface SetonButtonClickListener {
		void onButtonClicked(int button, Dialog dialog);
	}

	private final TextView mTitle;
	private final TextView mMainHeading;
	private final TextView mSubtitle;
	private final TextView mLastSeen;
	private final Button mPositiveButton;
	private final Button mNegativeButton;
	private SetonButtonClickListener mListener;

	/**
	 * Every call builds a new dialog, and none is reused.
	 */
	public static CustomDialog getInstance(Context context) {
		return new CustomDialog(context);
	}

	private CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		// The content view must be set before the findViewById calls below.
		setContentView(R.layout.custome_dialoge);
		mTitle = (TextView) findViewById(R.id.title_dialog);
		mMainHeading = (TextView) findViewById(R.id.mainHeadingTextView);
		mSubtitle = (TextView) findViewById(R.id.message_dialog);
		mLastSeen = (TextView) findViewById(R.id.lastTimeTextView);
		mPositiveButton = (Button) findViewById(R.id.yesButton);
		mNegativeButton = (Button) findViewById(R.id.noButton);
		mPositiveButton.setOnClickListener(this);
		mNegativeButton.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets the layout's title view instead of the window title.
		mTitle.setText(title);
	}

	public void setMainHeading(String heading) {
		mMainHeading.setText(heading);
	}

	public void setSubtitle(String subtitle) {
		mSubtitle.setText(subtitle);
	}

	/** Shows the time of the last check-in; an empty value hides the line. */
	public void setLastSeen(String lastSeen) {
		mLastSeen.setText(lastSeen);
		// null hides the line as well.
		mLastSeen.setVisibility(lastSeen == null || lastSeen.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setPositiveButtonText(String text) {
		mPositiveButton.setText(text);
	}

	public void setNegativeButtonVisibility(int visibility) {
		mNegativeButton.setVisibility(visibility);
	}

	public void setonButtonClickListener(SetonButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With a listener set, the dialog stays open, and the listener must dismiss it itself.
		if (mListener == null) {
			dismiss();
			return;
		}
		// Any clicked view other than the positive button counts as NEGATIVE_BUTTON.
		mListener.onButtonClicked(v == mPositiveButton ? POSITIVE_BUTTON : NEGATIVE_BUTTON, this);
	}
}
