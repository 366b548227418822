/*
 * Shows a list of FeedbackModel items as rows, reusing row views through a view holder. The
 * constructor works out an icon size from the screen density and builds an ImageLoader with it.
 * getView hands that loader each item's list image URL and the row's icon view. Each row shows the
 * title, a status line and check mark chosen from the choice status and whether the rating is
 * zero, and one of two backgrounds by position.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.memory.ImageLoader;
import com.cyvaren.klapp.app.model.FeedbackModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The Class FeedbackListAdapter.
 */
public class FeedbackListAdapter extends ArrayAdapter<FeedbackModel> {

	/** The feedback array. */
	private ArrayList<FeedbackModel> feedbackArray;
	
	/** The format1. */
	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	
	/** The format2. */
	DateFormat format2 = new SimpleDateFormat("HH:mm");

	/** The dm. */
	DisplayMetrics dm;
	
	/** The dpi classification. */
	int dpiClassification;
	
	/** The x dpi. */
	float xDpi;
	
	/** The y dpi. */
	float yDpi;
	
	/** The x_ height. */
	int x_Height;
	
	/** The x_ width. */
	int x_Width;
	
	/** The m cont. */
	Context mCont;
	
	/** The image loader. */
	public ImageLoader imageLoader;

	/**
	 * Instantiates a new feedback list adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param items the items
	 */
	public FeedbackListAdapter(Context context, int textViewResourceId,
			ArrayList<FeedbackModel> items) {
		super(context, textViewResourceId, items);
		this.feedbackArray = items;
		mCont = context;
		dm = getContext().getResources().getDisplayMetrics();
		dpiClassification = dm.densityDpi;
		xDpi = dm.density;
		yDpi = dm.density;
		// Converts 120 px to dp with truncation, then scales back by density and rounds, giving
		// close to 120 px: at densityDpi 320 (density 2.0), 120/2 = 60, then 60*2+0.5 = 120.5 →
		// 120. The height uses 110 the same way.
		x_Width = (int) (convertPixelsToDp(120, getContext()) * xDpi + 0.5f);
		x_Height = (int) (convertPixelsToDp(110, getContext()) * yDpi + 0.5f);
		GlobalHandler.displayLog("#######", "x_Width="+ x_Width+"\nx_Height="+x_Height+"\nconvertPixelsToDp(120)="+ convertPixelsToDp(120, getContext())+"\nconvertPixelsToDp(110)="+ convertPixelsToDp(110, getContext()));
		imageLoader = new ImageLoader(
				context.getApplicationContext(), x_Width, x_Height);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		int[] colors = { R.drawable.generic_list_background1,
				R.drawable.generic_list_background2 };
		ViewHolderProgram holder;
		// With no view to recycle, inflate a row, find its four child views once and keep them as
		// the tag; a recycled row reads the holder back from its tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_feedback, null);

			holder = new ViewHolderProgram();
			holder.text1 = (TextView) v
					.findViewById(R.id.feedbacklist_titletext);
			holder.text2 = (TextView) v
					.findViewById(R.id.feedbacklist_ratingtext);
			holder.icon1 = (ImageView) v.findViewById(R.id.feedbacklist_icon);
			holder.tick = (CheckedTextView) v.findViewById(R.id.checkList);
			v.setTag(holder);
		} else {
			holder = (ViewHolderProgram) v.getTag();
		}
		
			// Every field below is set on each call, tick state included, because a recycled row
			// still shows the previous item's values.
			FeedbackModel o = feedbackArray.get(position);
			
			GlobalHandler.displayLog("##########", "getAgFeedbackOptionRating"+o.getAgFeedbackOptionRating()+"\ngetAgFeedbackRating"+o.getAgFeedbackRating());

			holder.text1.setText(o.agFeedbackListTitle);
			holder.text1.setMaxLines(2);
			holder.text2.setMaxLines(1);
			// Color.parseColor throws on a null or unknown string; the fallback sets a fixed grey
			// and shows a short toast.
			try {
				holder.text2.setTextColor(Color.parseColor(o.agFeedbackListDescriptionColor));
			} catch (Exception e) {
				holder.text2.setTextColor(Color.parseColor("#5B646C"));
				Toast.makeText(getContext(), "exception ",Toast.LENGTH_SHORT).show();
			}
			
			// In both branches a rating of 0 hides and unchecks the tick and shows a fixed label.
			// A non-zero rating shows the checked tick; status 1 shows the stored description, and
			// any other status shows a fixed label.
			if(o.agFeedbackChoiceStatus==1){
				
				if(o.getAgFeedbackRating()==0){
					holder.tick.setVisibility(View.GONE);
					holder.text2.setText("Ikke besvaret endnu");
					holder.tick.setChecked(false);
				}else{ 
					holder.tick.setVisibility(View.VISIBLE);
					holder.text2.setText(o.agFeedbackListDescription);
					holder.tick.setChecked(true);
				}
			}else{
				
				if(o.getAgFeedbackRating()==0){
					holder.tick.setVisibility(View.GONE);
					holder.tick.setChecked(false);
					holder.text2.setText("Ikke besvaret endnu");
				}else{
					holder.tick.setVisibility(View.VISIBLE);
					holder.tick.setChecked(true);
					holder.text2.setText("Besvaret");
				}
				
				
			}



			imageLoader.DisplayImage(o.agFeedbackListImageUrl, holder.icon1);

		// Set after binding so a recycled row takes the background for its new position, e.g.
		// position 5 → 5 % 2 = 1 → second drawable.
		v.setBackgroundResource(colors[position % 2]);
		return v;

	}// getView
	

	/**
	 * Gets the bitmap.
	 *
	 * @param bitmapUrl the bitmap url
	 * @return the bitmap
	 */
	public Bitmap getBitmap(long bitmapUrl) {
		GlobalHandler.displayMemoryUsage("In side feedback list image creaion");
		System.gc();
		String bt= String.valueOf(bitmapUrl);
		Bitmap bitmap = null;
	    try 
	      {  
	        // The file name is the id followed by list_image.png, e.g. 42 → 42list_image.png; the
	        // no_image_list drawable is used only if decoding throws.
	        String imageInSD = "/sdcard/Agenda/feedback/" + bt+"list_image.png";
	        bitmap= BitmapFactory.decodeFile(imageInSD);    
	    }
	    catch (Exception e)
	    { 
	    	
	    	bitmap = BitmapFactory.decodeResource(mCont.getResources(), R.drawable.no_image_list);
	    } 

		return bitmap;
	}// getBitmap

	/**
	 * Convert pixels to dp.
	 *
	 * @param px the px
	 * @param context the context
	 * @return the int
	 */
	public static int convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi/160 is the density scale, and the result is truncated: 110 px at densityDpi
		// 480 gives 110/3 = 36.67 → 36.
		int dp = (int) (px / (metrics.densityDpi / 160f));
		return dp;
	}// convertPixelsToDp

	/**
	 * The Class ViewHolderProgram.
	 */
	static class ViewHolderProgram {
		
		/** The text1. */
		TextView text1;
		
		/** The text2. */
		TextView text2;
		
		/** The icon1. */
		ImageView icon1;
		
		CheckedTextView tick;
	}// class ViewHolderProgram
	


}
