/*
 * Shows tweets as expandable cards and lets the user retweet, quote or reply from the expanded
 * part. getTitleView fills the header with author, handle, avatar, text and date, and tints the
 * row by the comment's status flag. getContentView attaches click listeners only when a layout is
 * first inflated, and the listeners read the current CommentModel from each button's tag, which is
 * reset on every bind. Network calls go through the TwitterApp passed in and run in AsyncTasks:
 * PostCommentTask handles quotes and replies, and an inline task handles retweets.
 */
package com.cyvaren.klapp.app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.CustomRelativeLayout;
import com.cyvaren.klapp.app.model.CommentModel;
import com.cyvaren.klapp.app.twitter.TwitterApp;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExpandableListitemAdapter extends
		ExpandableListItemAdapter<CommentModel> {
	public ArrayList<CommentModel> commentsArray;
	Activity mCont;
	ImageLoader imageLoader;
	/**
	 * Account used for the username check and for the retweet, tweet and reply calls.
	 */
	TwitterApp mTwitter;
	DisplayImageOptions options;

	public ExpandableListitemAdapter(final Activity context,
			final ArrayList<CommentModel> items, TwitterApp mTwitter) {
		super(context, R.layout.activity_expandablelistitem_card,
				R.id.activity_expandablelistitem_card_title,
				R.id.activity_expandablelistitem_card_content, items);
		commentsArray = items;
		mCont = context;
		this.mTwitter = mTwitter;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Avatars are drawn with rounded corners of radius 50 and fall back to no_img while
		// loading, for an empty URI or on failure; downloads are cached on disk.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(50))
				.showImageOnLoading(R.drawable.no_img).showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).cacheOnDisc(true)
				.build();
	}

	@Override
	public View getTitleView(final int position, final View convertView,
			final ViewGroup parent) {
		View v = convertView;
		ViewHolderProgram holder;
		// Title rows inflate twitter_top_layout once and cache their child views in the holder
		// tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mCont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.twitter_top_layout, parent, false);
			holder = new ViewHolderProgram();
			holder.text1 = (TextView) v.findViewById(R.id.comment_username);
			holder.text2 = (TextView) v.findViewById(R.id.comment);
			holder.text3 = (TextView) v.findViewById(R.id.comment_date);
			holder.text4 = (TextView) v.findViewById(R.id.comment_at_name);
			holder.icon = (ImageView) v.findViewById(R.id.commentator_image);

			v.setTag(holder);
		} else {
			holder = (ViewHolderProgram) v.getTag();
		}

		CommentModel comment = commentsArray.get(position);
		long dateText = comment.agCommentDate;
		// The try catches failures while filling name, handle, avatar and background, such as a
		// null agCommentatorName, and the comment text and date below are still set.
		try {
			// An empty name shows "Anonymous" with no handle, the default avatar and the status
			// background.
			if (comment.agCommentatorName.equalsIgnoreCase("")) {
				holder.text1.setText("Anonymous");
				holder.text4.setText("");
				holder.icon.setImageResource(R.drawable.no_img);
				if (comment.status) {
					v.setBackgroundResource(R.color.grey_bg1);
				} else {
					v.setBackgroundResource(R.color.white);
				}
			} else {
				holder.text1.setText(comment.agCommentatorName);
				holder.text4.setText("@" + comment.twitterHandle);
				imageLoader.displayImage(comment.twitterImageUrl, holder.icon,
						options);
				// The status flag sets grey_bg1 or white on every bind, so a recycled row never
				// keeps the previous row's colour.
				if (comment.status) {
					v.setBackgroundResource(R.color.grey_bg1);
				} else {
					v.setBackgroundResource(R.color.white);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.text2.setText(comment.agComment);
		holder.text3.setText(getDateText(dateText));

		return v;
	}

	@Override
	public View getContentView(final int position, final View convertView,
			final ViewGroup parent) {
		View v = convertView;
		ViewHolderProgram holder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mCont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.expand_view, parent, false);
			holder = new ViewHolderProgram();
			holder.retweet = (ImageView) v.findViewById(R.id.refresh_row);
			holder.replay = (ImageView) v.findViewById(R.id.retweet_row);
			v.setTag(holder);

			// Registered once per inflated layout. The listener takes its row from the view tag,
			// so a recycled layout acts on whichever comment was bound to it last.
			holder.retweet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imgV = (ImageView) v;
					final CommentModel mo = (CommentModel) imgV.getTag();
					Log.e("test", mo.agCommentatorName + "retweet");
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							mCont);
					// users cannot retweet their own tweets
					if (mTwitter.getUsername().equals(mo.agCommentatorName)) {
						// The check compares display names, so this dialog appears whenever the
						// signed-in username equals agCommentatorName.
						alertDialogBuilder.setTitle("Invalid Operation").setCancelable(true);
						alertDialogBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										return;
									}
								});
						alertDialogBuilder.create().show();
					}

					else {
						// Not cancelable, so the user must pick Retweet, Quote or Cancel.
						alertDialogBuilder
								.setTitle("Retweet")
								.setMessage("Retweet this to your followers?")
								.setCancelable(false);
						alertDialogBuilder.setPositiveButton("Retweet",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();										
										// Runs the retweet off the UI thread and shows the result
										// on it.
										new AsyncTask<Void, Void, Boolean>() {
											@Override
											protected Boolean doInBackground(Void... params) {
												// Retweets by the ID in agCommentID; the Boolean
												// result chooses the toast in onPostExecute.
												return mTwitter.retweet(mo.agCommentID);
											}

											@Override
											protected void onPostExecute(Boolean result) {
												if(result)
												{
													Toast.makeText(mCont, "Successfully retweeted", Toast.LENGTH_SHORT).show();
												}
												else
												{
													Toast.makeText(mCont, "An Error occured", Toast.LENGTH_SHORT).show();
												}
											}
										}.execute();
										
									}
								});
						alertDialogBuilder.setNeutralButton("Quote",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Quote opens a second dialog, pre-filled with the
										// original text, whose field is limited to 140 characters.
										final EditText quoteText = new EditText(
												mCont);

										AlertDialog.Builder quoteDialogBuilder = new AlertDialog.Builder(
												mCont);
										quoteDialogBuilder.setTitle("Quote");
										quoteText.setText(mo.agComment);
										InputFilter[] filters = new InputFilter[1];
										filters[0] = new InputFilter.LengthFilter(
												140);
										quoteText.setFilters(filters);
										quoteDialogBuilder.setView(quoteText);
										quoteDialogBuilder
												.setPositiveButton(
														"Tweet",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.cancel();
																String quote = quoteText
																		.getText()
																		.toString();
																// An empty quote is not sent and shows the error
																// toast. Otherwise the text is posted as a new
																// tweet, because false makes PostCommentTask call
																// tweet and ignore the ID.
																if (!quote
																		.equalsIgnoreCase("")) {
																	new PostCommentTask(
																			quote,
																			mo.agCommentID,
																			false)
																			.execute();
																}
																else
																{
																	Toast.makeText(mCont, "An Error occured", Toast.LENGTH_SHORT).show();
																}
															}
														})
												.setNegativeButton(
														"Cancel",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.cancel();
															}
														});
										quoteDialogBuilder.show();

									}
								});
						alertDialogBuilder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();

					}

				}
			});

			holder.replay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					 ImageView imgV = (ImageView) v;
					 final CommentModel mo = (CommentModel) imgV.getTag();
					 Log.e("test", mo.agCommentatorName + "replay");
					// Reply pre-fills "@" plus the author's handle and puts the cursor at the end,
					// so typed text follows the mention.
					final EditText quoteText = new EditText(mCont);
					 AlertDialog.Builder quoteDialogBuilder = new
					 AlertDialog.Builder(mCont);
					 quoteDialogBuilder.setTitle("Reply");
					 quoteText.setText("@" + mo.twitterHandle);
					 quoteText.setSelection(quoteText.getText().length());
					 InputFilter[] filters = new InputFilter[1];
					 filters[0] = new InputFilter.LengthFilter(140);
					 quoteText.setFilters(filters);
					 quoteDialogBuilder.setView(quoteText);
					 
					 quoteDialogBuilder
					 .setPositiveButton("Tweet", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							String quote = quoteText.getText().toString();
							// true makes PostCommentTask send a reply linked to agCommentID; an
							// empty field sends nothing and shows the error toast.
							if (!quote.equalsIgnoreCase("")) {
								new PostCommentTask(quote, mo.agCommentID,
										true).execute();
							}
							else
							{
								Toast.makeText(mCont, "An Error occured", Toast.LENGTH_SHORT).show();
							}

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					 quoteDialogBuilder.show();
					 
				}
			});
		} else {
			holder = (ViewHolderProgram) v.getTag();
		}

		CommentModel comment = commentsArray.get(position);
		// Both buttons carry the current comment, so listeners bound at inflation act on the right
		// row after recycling.
		holder.retweet.setTag(comment);
		holder.replay.setTag(comment);

		return v;
	}

	/**
	 * Shared holder: the title view uses text1 to text4 and icon, and the content view uses
	 * retweet and replay.
	 */
	static class ViewHolderProgram {
		RelativeLayout relativeLayout2, retweetLayout;
		CustomRelativeLayout relativeLayout;
		TextView text1, text2, text3, text4;
		ImageView icon, retweet, replay;
		View view1, view2;
	}

	/**
	 * Treats agCommentDate as seconds, scaling by 1000 for Date, and formats hour, minute, day,
	 * short month and an apostrophe-prefixed two-digit year in the default locale and time zone.
	 */
	private CharSequence getDateText(long dateText) {
		DateFormat format1 = new SimpleDateFormat("HH:mm - dd MMM ''yy");
		Date now = new Date();
		Date commentDate = new Date(dateText * 1000);
		return format1.format(commentDate);
	}


	/**
	 * Posts a quote or a reply in the background. The progress dialog appears as soon as the task
	 * is constructed, before execute is called, and is dismissed in onPostExecute.
	 */
	private class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
		boolean replayStatus;
		Long commentId;
		String message;
		private ProgressDialog progressDialog;

		/**
		 * status true selects a reply to id; false selects a plain tweet of the message.
		 */
		public PostCommentTask(String message, Long id, boolean status) {
			this.message = message;
			commentId = id;
			replayStatus = status;
			progressDialog = ProgressDialog.show(mCont, "",
					"Posting your tweet. Please wait...", true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception thrown by TwitterApp is turned into false, so a failed post still
			// reaches onPostExecute, which closes the dialog.
			Boolean b;
			try {
				if (replayStatus)
					b = mTwitter.replayTweet(message, commentId);
				else
					b = mTwitter.tweet(message);
			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a failure is shown to the user.
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(mCont, "An Error occured", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
