package com.cyvaren.klapp.app.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera or the gallery for a profile picture. The camera writes into a new file that
 * this class names, and getFileUri gives that file back when the result arrives, because the
 * camera's result intent does not carry it. The gallery result carries its content Uri itself.
 */
public class CameraUtil {
	/** Request code of the camera result; ImagePickerFragment reads the file from getFileUri. */
	public static final int CAPTURE_IMAGE_REQUEST_CODE = 100;
	/** Request code of the gallery result; ImagePickerFragment reads the Uri from the intent. */
	public static final int PICK_IMAGE_REQUEST_CODE = 300;

	/**
	 * A single instance keeps fileUri across the trip to the camera app, held in memory only.
	 */
	private static CameraUtil instance;
	private Uri fileUri;

	private CameraUtil() {
	}

	public static CameraUtil getInstance() {
		if (instance == null) {
			instance = new CameraUtil();
		}
		return instance;
	}

	public void captureImage(Activity activity) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The millisecond timestamp gives each capture a new file name. Each call replaces
		// fileUri, so only the latest capture can be read back.
		fileUri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		activity.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
	}

	public void pickFromGallery(Activity activity) {
		// Lets the user choose from the images in shared external storage.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
	}

	public Uri getFileUri() {
		return fileUri;
	}
}
