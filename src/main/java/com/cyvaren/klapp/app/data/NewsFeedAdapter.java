/*
 * Turns a list of NewsFeedModel items into list-view rows, each with an HTML-rendered title, a
 * formatted timestamp and an icon loaded from a URL. The constructor keeps the backing list,
 * initialises the shared Universal Image Loader singleton and builds one set of display options
 * for all rows. getView reuses row views through a holder stored in each view's tag, then starts
 * an asynchronous icon load with a per-row listener.
 */
package com.cyvaren.klapp.app.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.model.NewsFeedModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class  NewsFeedAdapter extends ArrayAdapter<NewsFeedModel> {

	/**
	 * This is the same list passed to super, so getView reads exactly the items the adapter
	 * counts.
	 */
	public  ArrayList<NewsFeedModel> newsFeeds;
	ImageLoader imageLoader;
	Activity mCont;
	DisplayImageOptions options;
	
	public  NewsFeedAdapter(Activity context, int textViewResourceId,
			ArrayList<NewsFeedModel> objects) {
		super(context, textViewResourceId, objects);
		newsFeeds = objects;
		mCont = context;
		
		imageLoader = ImageLoader.getInstance(); // Get singleton instance
		// init runs on the process-wide singleton each time an adapter is constructed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// One placeholder drawable covers three cases: while loading, when the URL is empty and
		// when loading fails; loaded images are also cached on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_image_list)
		.showImageForEmptyUri(R.drawable.no_image_list)
		.showImageOnFail(R.drawable.no_image_list)
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderProgram holder;
		// A null convertView means there is no recycled row; inflating with the parent gives
		// correct layout params, and passing false lets the list view attach the row itself.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.news_feed_row, parent, false);
			
			holder = new ViewHolderProgram();
			
			holder.feed = ((TextView) v.findViewById(R.id.feed));
			holder.feedDate = (TextView) v.findViewById(R.id.feed_date);
			holder.feedIcon = (ImageView) v.findViewById(R.id.feed_icon);
			v.setTag(holder);

		} else {
			holder = (ViewHolderProgram) v.getTag();
		}
		
		NewsFeedModel model = (NewsFeedModel) newsFeeds.get(position);
		LoaderListener mListener = new LoaderListener(position);
		// The load is asynchronous, so the icon shows the placeholder until the image arrives.
		imageLoader.displayImage(model.feedImageUrl, holder.feedIcon , options, mListener);
	
		// The title is parsed as HTML, so markup in it is rendered instead of shown as tags.
		holder.feed.setText(Html.fromHtml(model.title));
		holder.feedDate.setText(getDateText(model.feedDate));
		return v;
	}
	
	/**
	 * feedDate is read as milliseconds since the epoch and formatted in the default time zone, for
	 * example 0 gives "00:00 - 01/01/1970" in UTC; a new formatter is built on each call.
	 */
	private CharSequence getDateText(long feedDate) {
		DateFormat format1 = new SimpleDateFormat("HH:mm - dd/MM/yyyy");
		Date commentDate = new Date(feedDate);
		return format1.format(commentDate);
	}

	/**
	 * Caches the three child views, so recycled rows skip findViewById.
	 */
	static class ViewHolderProgram {
		TextView feed;
		TextView feedDate;
		ImageView feedIcon;
	}

	/**
	 * Holds the row position it was created for; on completion it only calls the base
	 * implementation.
	 */
	private class LoaderListener extends SimpleImageLoadingListener {
		
		int pos; 
		
		private LoaderListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			
			super.onLoadingComplete(imageUri, view, loadedImage);
			
		};
	}

}
