package com.cyvaren.klapp.app.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * An ImageLoader that shows a ProgressBar while the image loads and hides it when the image is
 * shown or has failed.
 */
public class ImageLoaderWithProgressBar extends ImageLoader {

	/**
	 * width and height bound the decode as in ImageLoader.
	 */
	public ImageLoaderWithProgressBar(Context context, int width, int height) {
		super(context, width, height);
	}

	public void DisplayImage(String url, ImageView imageView, final ProgressBar progressBar) {
		// A load cancelled because the row was reused leaves the bar alone: the row's new load
		// owns it.
		display(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Runs at the start of every load, including one served from the memory cache,
				// which completes right after.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
