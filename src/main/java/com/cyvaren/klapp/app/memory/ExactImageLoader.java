package com.cyvaren.klapp.app.memory;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * An ImageLoader without a fixed size: each image is scaled to the exact size of the view it is
 * shown in.
 */
public class ExactImageLoader extends ImageLoader {

	public ExactImageLoader(Context context) {
		// No target size is passed, so the library measures the ImageView and scales the bitmap to
		// exactly that size.
		super(shared(context), null, ImageScaleType.EXACTLY);
	}
}
