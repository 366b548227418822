/*
 * Binds ContentModel items to list rows that show a thumbnail, the content type and the title,
 * with backgrounds alternating between two drawables. Thumbnails come through an ImageLoader sized
 * from 90 by 70 dp. Two helpers format a timestamp as relative time and load a saved list image
 * with a fallback drawable.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.memory.ImageLoader;
import com.cyvaren.klapp.app.model.ContentModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ContentListAdapter extends ArrayAdapter<ContentModel> {

	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	/**
	 * getContext() works in a field initializer because the ArrayAdapter constructor has already
	 * stored the context by the time these run.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;
	/**
	 * Converts 90 by 70 dp to pixels with rounding; at density 2.0 this gives 180 by 140.
	 */
	int x_Width = (int) (90 * xDpi + 0.5f);
	int x_Height = (int) (70 * yDpi + 0.5f);
	private ArrayList<ContentModel> contentArray;
	Context mCont;
	public ImageLoader imageLoader;

	public ContentListAdapter(Context context, int textViewResourceId,
			ArrayList<ContentModel> items) {
		super(context, textViewResourceId, items);
		contentArray = items;
		mCont = context;
		imageLoader = new ImageLoader(context.getApplicationContext(), x_Width,
				x_Height);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final int[] colors = new int[] { R.drawable.generic_list_background1,
				R.drawable.generic_list_background2 };
		// Even positions use the first background and odd positions the second.
		int colorPos = position % colors.length;
		ViewHolder holder;

		// A new row is inflated and its views cached in a ViewHolder tag. A recycled row reuses
		// the holder it already has.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_contents, null);
			holder = new ViewHolder();
			holder.icon1 = (ImageView) view.findViewById(R.id.contentlist_icon);
			holder.text1 = (TextView) view.findViewById(R.id.contentlist_titletext);
			holder.text2 = (TextView) view.findViewById(R.id.contentlist_text);
			view.setTag(holder);

		} else
			holder = (ViewHolder) view.getTag();
		// Reads from the list passed to the constructor, which is the same list the ArrayAdapter
		// was given.
		ContentModel content = contentArray.get(position);
		
		imageLoader.DisplayImage(content.agContentListImageUrl, holder.icon1);

		holder.text1.setText(content.agContentType);
		holder.text2.setText(content.agContentTitle);
		holder.text2.setMaxLines(2);
		view.setBackgroundResource(colors[colorPos]);
		return view;
	}

	static class ViewHolder {
		ImageView icon1;
		TextView text1;
		TextView text2;
	}

	/**
	 * Picks the largest unit the difference has reached and truncates. For example, 5400000 ms is
	 * less than a day, so 5400000/3600000 = 1 gives "1 hour ago". Differences under one second,
	 * including future timestamps, give "now".
	 */
	public String getRelativeTime(long timestampMillis) {
		String relativeTime = "";
		Calendar caltest = new GregorianCalendar();

		long currentTimeStamp = caltest.getTimeInMillis();

		long timeDiff = currentTimeStamp - timestampMillis;

		if (timeDiff < 1000L) {
			relativeTime = "now";
		} else if (timeDiff < 60000L) {
			int t = (int) (timeDiff / 1000L);

			if (t == 1)
				relativeTime = String.valueOf(t) + " second ago";
			else
				relativeTime = String.valueOf(t) + " seconds ago";
		} else if (timeDiff < 3600000L) {
			int t = (int) (timeDiff / 60000L);

			if (t == 1)
				relativeTime = String.valueOf(t) + " minute ago";
			else
				relativeTime = String.valueOf(t) + " minutes ago";
		} else if (timeDiff < 86400000L) {
			int t = (int) (timeDiff / 3600000L);

			if (t == 1)
				relativeTime = String.valueOf(t) + " hour ago";
			else
				relativeTime = String.valueOf(t) + " hours ago";
		} else {
			int t = (int) (timeDiff / 86400000L);

			if (t == 1)
				relativeTime = String.valueOf(t) + " day ago";
			else
				relativeTime = String.valueOf(t) + " days ago";
		}
		return relativeTime;
	}

	/**
	 * Loads the list image that ContentDBAdapter.saveImage stored for this ID. If decoding returns
	 * null, it returns the no_image_list drawable scaled to x_Width by x_Height.
	 */
	public Bitmap getBitmap(long bitmapUrl) {
		GlobalHandler.displayMemoryUsage("In side content list image creaion");
		System.gc();
		String bt = String.valueOf(bitmapUrl);

		String imageInSD = "/sdcard/Agenda/contents/" + bt + "list_image.png";

		Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
		if (bitmap == null) {
			Bitmap defaultitmap = BitmapFactory.decodeResource(
					mCont.getResources(), R.drawable.no_image_list);
			Bitmap defaultImage = Bitmap.createScaledBitmap(defaultitmap,
					x_Width, x_Height, true);
			bitmap = defaultImage;
		}
		return bitmap;
	}
}
