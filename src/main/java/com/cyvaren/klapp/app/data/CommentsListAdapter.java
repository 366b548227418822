package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.CustomRelativeLayout;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.CommentModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentsListAdapter extends ArrayAdapter<CommentModel> {
	
	private ArrayList<CommentModel> commentsArray;
	Context mCont;
	private Handler mHandler;
	DateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	/**
	 * Field initialisers run after the super constructor, so getContext() already returns the
	 * context passed in.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;

	float xDpi = dm.density;
	float yDpi = dm.density;

   	// The logical density of the display. This is a scaling factor for the
   	// Density Independent Pixel unit, where one DIP is one pixel on an
   	// approximately 160 dpi screen (for example a 240x320, 1.5"x2" screen),
   	// providing the baseline of the system's display. Thus on a 160dpi screen
   	// this density value will be 1; on a 120 dpi screen it would be .75; etc.

	int x_Width = (int) (70 * xDpi + 0.5f);
	/**
	 * 70 dp in pixels, rounded to nearest: at density 2.0, 70 × 2.0 + 0.5 = 140.5, which casts to
	 * 140.
	 */
	int x_Height = (int) (70 * yDpi + 0.5f);
	
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public CommentsListAdapter(Context context, int textViewResourceId,
			ArrayList<CommentModel> objects) {
		
		super(context, textViewResourceId, objects);
		// getView reads rows by position from this reference to the list passed in.
		this.commentsArray = objects;
		this.mCont = context;
		// ImageLoader is a process-wide singleton, and init is called with a default configuration
		// each time an adapter is constructed.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Corner radius 50. no_img is shown while loading, for an empty URI and on failure, and
		// downloaded images are cached on disk.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(50))
				.showImageOnLoading(R.drawable.no_img).showImageForEmptyUri(R.drawable.no_img)
				.showImageOnFail(R.drawable.no_img).cacheOnDisc(true).build();
		

	}
	static class ViewHolderProgram {
		TextView text1;
		TextView text2;
		TextView text3;
		CustomRelativeLayout relativeLayout;
		RelativeLayout relativeLayout2;
		ImageView icon;
		View view1;
		View view2;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater;
		View v;
		
		
			// A new row is inflated on every call and convertView is not used. The holder only
			// groups the views looked up for this one call.
			mInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.list_item_comments, parent, false);

		ViewHolderProgram holder = new ViewHolderProgram();
			holder.text1 = (TextView) v.findViewById(R.id.comment_username);
			
			holder.text2 = (TextView) v.findViewById(R.id.comment);
			
			holder.text3 = (TextView) v.findViewById(R.id.comment_date);
		
			holder.relativeLayout = (CustomRelativeLayout) v.findViewById(R.id.comment_layout);
			
			holder.icon = (ImageView) v.findViewById(R.id.commentator_image);

		
		CommentModel obj = commentsArray.get(position);
		long dateText = obj.agCommentDate;
		if(obj.agCommentatorName.equalsIgnoreCase(""))
		{
			holder.text1.setText("Anonymous");
			holder.text1.setTextColor(Color.parseColor("#184476"));
			holder.icon.setImageResource(R.drawable.no_img);



		}
		else{
			holder.text1.setText(obj.agCommentatorName);
			holder.text1.setTextColor(Color.parseColor("#1899c7"));
			GlobalHandler.displayLog("Image url", obj.agLinkedinImageUrl);
			imageLoader.displayImage(obj.agLinkedinImageUrl, holder.icon, options);
		}

		holder.text2.setText(obj.agComment);
		holder.text3.setText(getDateText(dateText));

		return v;
	}

	private CharSequence getDateText(long dateText) {
		Date currentDate = new Date();
		// agCommentDate is in seconds, and Date expects milliseconds, so a value of 90 becomes
		// 90,000 ms.
		Date commentDate = new Date(dateText * 1000);

		if ((commentDate.getYear() == currentDate.getYear())
				&& (commentDate.getMonth() == currentDate.getMonth())
				&& (commentDate.getDate() == currentDate.getDate()))
			return "I dag " + format2.format(commentDate);
		else
			return format1.format(commentDate);
	}

}
