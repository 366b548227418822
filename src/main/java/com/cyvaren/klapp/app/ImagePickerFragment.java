/*
 * Shows a four-button picker for the image the host is editing: remove it, take a new photo, pick
 * one from the gallery, or close the picker. Camera and gallery requests go through the shared
 * CameraUtil instance with the hosting activity. Results that reach onActivityResult with either
 * CameraUtil request code and RESULT_OK go to the registered ImagesActionListener as a Uri plus
 * its last path segment. The arguments bundle must be set before the view is created, and the
 * listener must be set before any result arrives.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvaren.klapp.app.global.CameraUtil;

public class ImagePickerFragment extends Fragment implements View.OnClickListener {

	private Button mRemoveButton = null;
	private Button mTakeNewPictureButton = null;
	private Button mchooseFromGalleryButton = null;
	private Button mCancelButton = null;
	private View view = null;
	/**
	 * Receiver of remove and success events, set through setOnImageSuccessListener rather than by
	 * the lifecycle.
	 */
	private ImagePickerFragment.ImagesActionListener listener;

	CameraUtil instance = null;

	public interface ImagesActionListener {
		public void onImageRemoved();
		public void onImageSuccess(Uri uri, String fileName,int requestCode);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.photo_picker_layout,
				container, false);
		

		setUI(view);
		return view;
	}

	private void setUI(View view) {
		mRemoveButton = (Button) view.findViewById(R.id.removeButton);
		mTakeNewPictureButton = (Button) view.findViewById(R.id.takeNewPhotoButton);
		mchooseFromGalleryButton = (Button) view.findViewById(R.id.chooseFromLibreryButton);
		mCancelButton = (Button) view.findViewById(R.id.cancelButton);
		
		mRemoveButton.setOnClickListener(this);
		mTakeNewPictureButton.setOnClickListener(this);
		mchooseFromGalleryButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		
		instance = CameraUtil.getInstance();
		
		mRemoveButton.setText("Fjern billede");
		mTakeNewPictureButton.setText("Tag nyt billede");
		mchooseFromGalleryButton.setText("V\u00e6lg fra bibliotek");
		mCancelButton.setText("Annull\u00e9r");
		
		// IMAGE_STATUS is read with getBoolean, so a missing key counts as false and gives the
		// grey remove button; only true gives the red one.
		boolean image_status = getArguments().getBoolean("IMAGE_STATUS");
		if(image_status){
			mRemoveButton.setBackgroundColor(getResources().getColor(R.color.remove_button_red));
		} else {
			mRemoveButton.setBackgroundColor(getResources().getColor(R.color.cancel_button_grey));
		}
	}
	
	public void setOnImageSuccessListener(ImagePickerFragment.ImagesActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Remove only notifies the listener; the picker stays until the host or Cancel takes it
		// away.
		if(v.getId() == mRemoveButton.getId()) {
			if(listener != null) {
				listener.onImageRemoved();
			}
		} else if(v.getId() == mTakeNewPictureButton.getId()) {
			instance.captureImage(getActivity());
		} else if(v.getId() == mchooseFromGalleryButton.getId()) {
			instance.pickFromGallery(getActivity());			
		} else if(v.getId() == mCancelButton.getId()) {
			removeThisFragment();
		}
		
	}
	
	 /**
	  * Commits a removal that plays photo_pick_out as the exit animation; the commit is queued, so
	  * the fragment is still attached right after this returns.
	  */
	 public void removeThisFragment() {
		 getActivity().getSupportFragmentManager()
       .beginTransaction()
       .setCustomAnimations(R.anim.photo_pick_in, R.anim.photo_pick_out)
       .remove(this)
       .commit();
     }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a camera result the intent data is not read; the Uri is the one CameraUtil holds,
		// and its last path segment becomes the file name, so a Uri ending in /pics/img_7.jpg
		// gives img_7.jpg.
		if (requestCode == CameraUtil.CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri fileUri = instance.getFileUri();
			String fileUrlName = fileUri.getLastPathSegment();	
			listener.onImageSuccess(fileUri, fileUrlName, requestCode);
		} else if(requestCode == CameraUtil.PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String fileName = uri.getLastPathSegment();
			listener.onImageSuccess(uri, fileName, requestCode);
		}
		
	}

}
