package com.cyvaren.klapp.app.memory;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows list images: each one is downloaded off the main thread, decoded with an inSampleSize
 * that fits the width and height given here, kept in the memory cache and the file cache, and set
 * on the ImageView on the main thread, unless the view was given another URL meanwhile.
 * The work is done by universal-image-loader's shared instance, initialised the way the rest of
 * the app does it (ImageLoaderConfiguration.createDefault), so its file cache is in the app's
 * cache directory.
 */
public class ImageLoader {

	private final com.nostra13.universalimageloader.core.ImageLoader loader;
	/**
	 * null means the view's own size.
	 */
	private final ImageSize size;
	private final DisplayImageOptions options;

	public ImageLoader(Context context, int width, int height) {
		// The inSampleSize is a power of two, so the decoded bitmap can come out somewhat larger
		// than width x height. It is never scaled down to the exact size.
		this(shared(context), new ImageSize(width, height), ImageScaleType.IN_SAMPLE_POWER_OF_2);
	}

	/**
	 * Package-private so subclasses can pass their own loader, a null size for the view's measured
	 * size, or another scale type.
	 */
	ImageLoader(com.nostra13.universalimageloader.core.ImageLoader loader, ImageSize size, ImageScaleType scaleType) {
		this.loader = loader;
		this.size = size;
		// A recycled row is cleared first, so it never shows the previous row's image while
		// loading.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(scaleType)
				.build();
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, null);
	}

	void display(String url, ImageView imageView, ImageLoadingListener listener) {
		// The listener may be null. Rebinding the same ImageView to another URL makes the library
		// drop the earlier load for that view.
		loader.displayImage(url, new ImageViewAware(imageView), options, size, listener, null);
	}

	/**
	 * The app-wide loader; init is skipped when another screen has already initialised it.
	 */
	static com.nostra13.universalimageloader.core.ImageLoader shared(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Whichever caller comes first sets the configuration. The context of later callers is not
		// used.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return loader;
	}
}
