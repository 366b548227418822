/*
 * Shows CommentModel entries as tweet rows with name, handle, text, timestamp and a rounded avatar
 * loaded by the shared Universal Image Loader, and lets the user retweet, quote or reply from each
 * row. Click listeners are attached once, when a row is inflated. They read the CommentModel from
 * the button's tag, which getView resets on every bind, so a recycled row acts on the comment it
 * currently shows. Retweets run in an inline AsyncTask, while quotes and replies go through
 * PostCommentTask. All network calls go to the TwitterApp passed to the constructor. Rows whose
 * status flag is set slide their action bar into view on a grey background.
 */
package com.cyvaren.klapp.app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.CustomRelativeLayout;
import com.cyvaren.klapp.app.model.CommentModel;
import com.cyvaren.klapp.app.twitter.TwitterApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Custom adapter for displaying an array of CommentModel objects.
 */
public class TwitterListAdapter extends ArrayAdapter<CommentModel> {

	ImageLoader imageLoader;
	private Handler mHandler;

	/**
	 * Formats every row's timestamp; it is shared across rows and has no time zone set, so the
	 * device's default zone applies.
	 */
	DateFormat format1 = new SimpleDateFormat("HH:mm - dd MMM ''yy");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	public ArrayList<CommentModel> commentsArray;
	Activity mCont;
	DisplayImageOptions options;

	/**
	 * Runs after the superclass constructor has stored the context, so getContext() is valid; at
	 * density 2.0 the 70 dp avatar box becomes 140 px square.
	 */
	DisplayMetrics dm =  this.getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;

	int x_Width = (int) (70 * xDpi + 0.5f);
	int x_Height = (int) (70 * yDpi + 0.5f);

	TwitterApp mTwitter;

	public TwitterListAdapter(Activity context, int textViewResourceId,
			ArrayList<CommentModel> objects, TwitterApp mTwitter) {
		super(context, textViewResourceId, objects);
		this.commentsArray = objects;
		this.mCont = context;
		this.mTwitter  = mTwitter;
		// Initialises the process-wide ImageLoader singleton with the default configuration before
		// any getView call uses it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Every avatar is drawn with corners rounded at radius 50 and shows no_img while loading,
		// for an empty URL and on failure; downloaded images are cached on disc.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(50))
		.showImageOnLoading(R.drawable.no_img)
		.showImageForEmptyUri(R.drawable.no_img)
		.showImageOnFail(R.drawable.no_img)
		.cacheOnDisc(true).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderProgram holder;
		// Listeners are set only on inflation and capture no position, which keeps them correct
		// when the view is recycled for another comment.
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.twitter_row_layout,parent,false);
			holder = new ViewHolderProgram();
			holder.text1 = (TextView) v.findViewById(R.id.comment_username);
			holder.text2 = (TextView) v.findViewById(R.id.comment);
			holder.text3 = (TextView) v.findViewById(R.id.comment_date);
			holder.text4 = (TextView) v.findViewById(R.id.comment_at_name);
			holder.relativeLayout = (CustomRelativeLayout) v.findViewById(R.id.comment_layout);
			holder.icon = (ImageView) v.findViewById(R.id.commentator_image);
			holder.retweet = (ImageView) v.findViewById(R.id.refresh_row);
			holder.replay = (ImageView) v.findViewById(R.id.retweet_row);
			holder.retweetLayout = (RelativeLayout) v.findViewById(R.id.bottom);
			v.setTag(holder);

			holder.retweet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView imgV = (ImageView) v;
					final CommentModel mo = (CommentModel) imgV.getTag();
					Log.e("test", mo.agCommentatorName+"retweet");
					final AlertDialog.Builder alertDialogBuilder;
					alertDialogBuilder = new AlertDialog.Builder(mCont);
					// A user trying to retweet their own comment gets an "Invalid Operation"
					// dialog with only OK. The match is made by comparing the TwitterApp username
					// with the commentator name.
					if(mTwitter.getUsername().equals(mo.agCommentatorName)){
						alertDialogBuilder.setTitle("Invalid Operation")
						.setCancelable(true);
						alertDialogBuilder
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						  });
					}
					else{
					alertDialogBuilder.setTitle("Retweet")
					.setMessage("Retweet this to your followers?")
					.setCancelable(false);

					
					// The retweet call runs on a background thread, and its Boolean result picks
					// the success or error toast back on the UI thread.
					alertDialogBuilder.setPositiveButton("Retweet",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							// Runs the retweet off the UI thread and shows the result on it.
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									return mTwitter.retweet(mo.agCommentID);
								}

								@Override
								protected void onPostExecute(Boolean result) {
									if(result)
										Toast.makeText(mCont,"Successfully retweeted",Toast.LENGTH_SHORT).show();
									else 
										Toast.makeText(mCont,"An Error occured",Toast.LENGTH_SHORT).show();
								}
							}.execute();

						}
					});

					alertDialogBuilder.setNeutralButton("Quote", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The quote editor starts with the original comment text and caps
							// input at 140 characters through a LengthFilter.
							final EditText quoteText = new EditText(mCont);
							final AlertDialog.Builder  quoteDialogBuilder = new AlertDialog.Builder(mCont);

							quoteDialogBuilder.setTitle("Quote");

							quoteText.setText(mo.agComment);
							InputFilter[] filters = new InputFilter[1]; 
							filters[0] = new InputFilter.LengthFilter(140); 
							quoteText.setFilters(filters); 

							quoteDialogBuilder.setView(quoteText);
							quoteDialogBuilder
							.setPositiveButton("Tweet", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									String quote = quoteText.getText().toString();
									// Only an empty string is rejected; whitespace-only text is
									// still posted. The false flag makes PostCommentTask send a
									// plain tweet rather than a reply.
									if(!quote.equalsIgnoreCase("")){
										PostCommentTask mPostCommentTask = new PostCommentTask(quote, mo.agCommentID, false);
										mPostCommentTask.execute();
									}
									else{
										Toast.makeText(mCont,"An Error occured",Toast.LENGTH_SHORT).show();


									}
								}})
								.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								}).show();


						}
					});

					alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});

				

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

				}

			});

			holder.replay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView imgV = (ImageView) v;
					final CommentModel mo = (CommentModel) imgV.getTag();
					Log.e("test", mo.agCommentatorName+"replay");

					final EditText quoteText = new EditText(mCont);
					final AlertDialog.Builder  quoteDialogBuilder = new AlertDialog.Builder(mCont);

					quoteDialogBuilder.setTitle("Reply");

					// Prefills the reply with "@" and the handle and moves the cursor to the end,
					// so the user types after it.
					quoteText.setText("@"+mo.twitterHandle);
					quoteText.setSelection(quoteText.getText().length());
					InputFilter[] filters = new InputFilter[1]; 
					filters[0] = new InputFilter.LengthFilter(140); 
					quoteText.setFilters(filters); 
					quoteDialogBuilder.setView(quoteText);
					quoteDialogBuilder
					.setPositiveButton("Tweet", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							String quote = quoteText.getText().toString();
							if(!quote.equalsIgnoreCase("")){
								// The true flag sends the text through replayTweet together with
								// this comment's id.
								PostCommentTask mPostCommentTask = new PostCommentTask(quote, mo.agCommentID, true);
								mPostCommentTask.execute();								
							}
							else{
								Toast.makeText(mCont,"An Error occured",Toast.LENGTH_SHORT).show();
							}

						}})
						.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();

							}
						}).show();
				}
			});



		}

		else{
			holder = (ViewHolderProgram) v.getTag();
		}	

		CommentModel c = commentsArray.get(position);

		long dateText = c.agCommentDate;
		// Rebinds both action buttons to this row's comment so their listeners, set once at
		// inflation, act on it.
		holder.retweet.setTag(c);
		holder.replay.setTag(c);
		// Any exception while filling the name, avatar or action bar is printed, and the comment
		// text and date below are still set.
		try {
			if (c.agCommentatorName.equalsIgnoreCase("")) {
				holder.text1.setText("Anonymous");
				holder.icon.setImageResource(R.drawable.no_img);
			} else {
				holder.text1.setText(c.agCommentatorName);
				holder.text4.setText("@"+c.twitterHandle);

				imageLoader.displayImage(c.twitterImageUrl,holder.icon, options);
				// The slide-down animation reveals the action bar, which is made visible as the
				// animation starts; it runs again each time such a row is bound.
				if(c.status){
				       Animation slidedown = AnimationUtils.loadAnimation(mCont, R.anim.slide_down_afsal);
					   final ViewHolderProgram program=holder;
					   slidedown.setAnimationListener(new Animation.AnimationListener() {
			              @Override
			               public void onAnimationStart(Animation animation) {
			                         program.retweetLayout.setVisibility(View.VISIBLE);
			                        
			                }
			                @Override
			                public void onAnimationRepeat(Animation animation) { }
			                @Override
			                public void onAnimationEnd(Animation animation) { }
			        });

				       holder.retweetLayout.startAnimation(slidedown);
				       
					   v.setBackgroundResource(R.color.grey_bg1);
				}
				else{
					// A recycled row that was expanded for another comment is collapsed here and
					// its background reset to white.
					holder.retweetLayout.setVisibility(View.GONE);
					v.setBackgroundResource(R.color.white);						
				}
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.text2.setText(c.agComment);
		holder.text3.setText(getDateText(dateText));

		return v;
	}


	/**
	 * Converts the seconds timestamp to milliseconds and formats it with the "HH:mm - dd MMM 'yy"
	 * pattern of format1.
	 */
	private CharSequence getDateText(long dateText) {
		Date todayDate = new Date();
		Date d = new Date(dateText * 1000);

		return format1.format(d);
	}


	/**
	 * Posts a tweet or a reply off the UI thread and dismisses the progress dialog when it
	 * finishes; a failure is shown to the user.
	 */
	private class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
		String message;
		Long commentId;
		/**
		 * When true, doInBackground posts a reply to commentId; when false, it posts message as a
		 * plain tweet.
		 */
		boolean replayStatus;

		private ProgressDialog progressDialog;

		public PostCommentTask(String message,Long id, boolean status){
			this.message = message;
			this.commentId = id;
			this.replayStatus = status;
			// The progress dialog appears as soon as the task is constructed, so construction must
			// happen on the UI thread; onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(mCont, "","Posting your tweet. Please wait...", true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts as false, so an exception thrown by either TwitterApp call is logged and then
			// reported as a failed post.
			Boolean messageSent = false;
			try {
				if(replayStatus)
					messageSent = mTwitter.replayTweet(message, commentId);
				else
					messageSent = mTwitter.tweet(message);
			} catch (final Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);   			
			}
			return messageSent;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);		
			progressDialog.dismiss();
			if(!result)
				Toast.makeText(mCont,"An Error occured",Toast.LENGTH_SHORT).show();

		}
	}

	static class ViewHolderProgram {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		ImageView icon;
		CustomRelativeLayout relativeLayout;
		View view1;
		View view2;
		RelativeLayout relativeLayout2;
		RelativeLayout retweetLayout;
		ImageView retweet;
		ImageView replay;


	}

	/**
	 * Scales by the physical horizontal dpi over the 160 dpi baseline: with xdpi 320, 10 dp gives
	 * round(10 * 2.0) = 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = mCont.getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return px;

	}
}
