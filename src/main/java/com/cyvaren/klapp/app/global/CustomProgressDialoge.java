package com.cyvaren.klapp.app.global;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;

/**
 * The dialog shown while a vote runs. Its bar counts the vote's length in seconds: the maximum
 * is the length in minutes times 60 and the progress is the seconds already gone, the same
 * counter QuestAnswerFragment keeps (its "now_where"). Once started the progress goes up by one
 * each second on the main thread; when it reaches the maximum the countdown stops and
 * OnProgressFinished is called. Dismissing the dialog stops the countdown too. The positive
 * button reports POSITIVE_BUTTON to the OnButtonClickListener; the close button, hidden until
 * setCloseButtonVisibility, cancels the dialog.
 */
public class CustomProgressDialoge extends Dialog implements View.OnClickListener {
	public static final int POSITIVE_BUTTON = 1;
	/**
	 * One tick is one second, matching the progress being counted in seconds.
	 */
	private static final long TICK_MS = 1000;

	public interface OnButtonClickListener {
		void onButtonClick(int button, Dialog dialog);
	}

	public interface OnProgressFinished {
		void onProgressFinished(Dialog dialog);
	}

	private final TextView mTitle;
	private final TextView mSubtitle;
	private final TextView mCloseButton;
	private final ProgressBar mProgressBar;
	private final LinearLayout mPositiveLayout;
	private final Button mPositiveButton;
	/**
	 * The main looper runs every tick on the UI thread, so views can be updated from it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnButtonClickListener mOnButtonClickListener;
	private OnProgressFinished mOnProgressFinished;
	private int mMax;
	private int mProgress;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Progress goes up before the check, so the countdown ends once it reaches or passes
			// the maximum. For example, a length of 2 gives a maximum of 120, and a start at 100
			// finishes after 20 ticks. A maximum of 0 finishes at the first tick.
			setCurrentProgress(mProgress + 1);
			if (mProgress < mMax) {
				mHandler.postDelayed(this, TICK_MS);
			} else if (mOnProgressFinished != null) {
				// Finishing does not dismiss the dialog; that is left to the listener.
				mOnProgressFinished.onProgressFinished(CustomProgressDialoge.this);
			}
		}
	};

	public static CustomProgressDialoge getInstance(Context context) {
		return new CustomProgressDialoge(context);
	}

	private CustomProgressDialoge(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.progess_custom_dialoge);
		mTitle = (TextView) findViewById(R.id.title_dialog);
		mSubtitle = (TextView) findViewById(R.id.message_dialog);
		mCloseButton = (TextView) findViewById(R.id.close_vote);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_dialog);
		mPositiveLayout = (LinearLayout) findViewById(R.id.positive_layout);
		mPositiveButton = (Button) findViewById(R.id.yesButton);
		mCloseButton.setOnClickListener(this);
		mPositiveButton.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setSubtitle(String subtitle) {
		mSubtitle.setText(subtitle);
	}

	public void setPositiveButtonText(String text) {
		mPositiveButton.setText(text);
	}

	public void setPositiveEnabled(boolean enabled) {
		mPositiveButton.setEnabled(enabled);
	}

	public void setPositiveLayoutVisibility(int visibility) {
		mPositiveLayout.setVisibility(visibility);
	}

	public void setCloseButtonVisibility() {
		mCloseButton.setVisibility(View.VISIBLE);
	}

	/** Puts the title at the start of its line, next to the close button. */
	public void alignTitle() {
		mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/** Smaller texts for the slim vote banner. */
	public void setVoteTextSize() {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	/**
	 * @param minutes the vote's length in whole minutes; null or not a number (no stored vote)
	 *            gives a length of 0, so the countdown ends at its first tick.
	 */
	public void setProgressbarMax(String minutes) {
		int length = 0;
		try {
			length = Integer.parseInt(minutes);
		} catch (NumberFormatException e) {
		}
		// For example, "3" gives 180 seconds.
		mMax = length * 60;
		mProgressBar.setMax(mMax);
	}

	/** @param seconds the seconds of the vote already gone */
	public void setCurrentProgress(int seconds) {
		mProgress = seconds;
		// The bar clamps what it shows to its range, while mProgress keeps the value as given.
		mProgressBar.setProgress(seconds);
	}

	public int getCurrentProgress() {
		return mProgress;
	}

	/** Starts the countdown from the current progress. Starting it again does not double it. */
	public void setProgressbarMove() {
		// Removing any pending tick first keeps at most one in the queue.
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, TICK_MS);
	}

	/** Starts the countdown from the given seconds. */
	public void setProgressbarMoveShort(int seconds) {
		setCurrentProgress(seconds);
		setProgressbarMove();
	}

	public void cancelProgress() {
		mHandler.removeCallbacks(mTick);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}

	public void setOnProgressFinished(OnProgressFinished listener) {
		mOnProgressFinished = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseButton) {
			// cancel() dismisses the dialog, and the dismissal stops the countdown through onStop.
			cancel();
		} else if (mOnButtonClickListener != null) {
			mOnButtonClickListener.onButtonClick(POSITIVE_BUTTON, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs when the dialog is dismissed, so no tick fires after it closes.
		cancelProgress();
	}
}
