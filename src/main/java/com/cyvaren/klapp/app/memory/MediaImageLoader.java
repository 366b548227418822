package com.cyvaren.klapp.app.memory;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.HashMap;

/**
 * An ImageLoader for a session's media: the downloaded file is kept in the session's media
 * folder, /sdcard/<parent folder>/Media/Session<id>/<hash code of the URL>.png, where
 * MediaDBAdapter deletes it and MediaGridFragment opens it, and is loaded from there next time.
 */
public class MediaImageLoader extends ImageLoader {

	/**
	 * One universal-image-loader instance per session folder, because the file cache folder is
	 * part of a loader's configuration. They share the app-wide memory cache.
	 */
	private static final HashMap<Long, com.nostra13.universalimageloader.core.ImageLoader> SESSION_LOADERS = new HashMap<Long, com.nostra13.universalimageloader.core.ImageLoader>();

	/**
	 * Every MediaImageLoader with the same sessionId shares one library instance and one file
	 * folder.
	 */
	public MediaImageLoader(Context context, int width, int height, long sessionId) {
		super(sessionLoader(context, sessionId), new ImageSize(width, height), ImageScaleType.IN_SAMPLE_POWER_OF_2);
	}

	/**
	 * Spaces become %20 before the URL is hashed into the file name, as MediaGridFragment does
	 * when it opens the file.
	 */
	@Override
	public void DisplayImage(String url, ImageView imageView) {
		// For example, "a b.png" is stored under the hash of "a%20b.png", so the file name matches
		// the one MediaGridFragment looks for.
		super.DisplayImage(url != null ? url.replace(" ", "%20") : null, imageView);
	}

	static File sessionFolder(long sessionId) {
		// The folder is fixed when a session's loader is built, so a later change of
		// _agParentFolderName does not move that session's files.
		return new File(Environment.getExternalStorageDirectory(), GlobalHandler._agParentFolderName + "/Media/Session" + sessionId);
	}

	/**
	 * Synchronized so that two screens opening the same session at once build only one loader.
	 * Entries are never removed, so each loader lasts as long as the process.
	 */
	private static synchronized com.nostra13.universalimageloader.core.ImageLoader sessionLoader(Context context, long sessionId) {
		com.nostra13.universalimageloader.core.ImageLoader loader = SESSION_LOADERS.get(sessionId);
		if (loader == null) {
			loader = new SessionLoader();
			loader.init(new ImageLoaderConfiguration.Builder(context)
					.memoryCache(shared(context).getMemoryCache())
					.diskCache(new UnlimitedDiskCache(sessionFolder(sessionId), null, new FileNameGenerator() {
						@Override
						public String generate(String imageUri) {
							// hashCode can be negative, giving names like "-12345.png". This
							// scheme must stay the same as the one MediaGridFragment uses to open
							// the file.
							return String.valueOf(imageUri.hashCode()) + ".png";
						}
					}))
					.build());
			SESSION_LOADERS.put(sessionId, loader);
		}
		return loader;
	}

	/**
	 * The library's constructor is protected; this opens it for a loader of one's own.
	 */
	private static class SessionLoader extends com.nostra13.universalimageloader.core.ImageLoader {
	}
}
