/*
 * Edits the user's profile: name, title, company, description and picture. Initial values come
 * from the "USER_DATA" map in the arguments and fill both the fields and a UserModel that is also
 * stored in DataHolder.userModel. Text changes in the focused field update that model, and onPause
 * republishes it with the image-removed flag. Tapping the picture asks the hosting
 * DashboardTabActivity to open the image picker, whose callbacks either show and upload the chosen
 * file in a background task or reset the picture to a placeholder. A failed upload reloads the
 * model's stored image URL, and image-loader callbacks keep isImageVisible in step with the view.
 */
package com.cyvaren.klapp.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.data.DataHolder;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CameraUtil;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.http.ApiDecoder;
import com.cyvaren.klapp.app.network.Post;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ProfileInformationFragment extends Fragment implements View.OnClickListener,ImagePickerFragment.ImagesActionListener,
View.OnFocusChangeListener,TextWatcher,ImageLoadingListener{

	private ImageView mProfilePickImageView=null;
	ImageLoader  mImageLoader=null;
	DisplayImageOptions imageOptions =null;
	/**
	 * Set by onImageRemoved and cleared by onImageSuccess; it reaches the shared model through
	 * onImageRemoved at once and again in onPause.
	 */
	private boolean isImageRemoved=false;
	private TextView mSetting_text_top=null;
	private TextView mFooterTextview=null;


	private EditText mUsernameEditText=null;
	private EditText mtitleNameEditText=null;
	private EditText mComapnyNameEditText=null;
	private EditText mProfileSummeryEditText=null;
	private LinearLayout mUsernameHoverLayout=null;
	private LinearLayout mtitleHoverLayout=null;
	private LinearLayout mCompanyHoverLayout=null;
	private LinearLayout mProfileSummeryHoverLayout=null;

	/**
	 * True after a picked image or a completed load, and false after removal or a failed or
	 * cancelled load; read through isImageVisible().
	 */
	private boolean isImageVisible;

	public boolean isImageVisible() {
		return isImageVisible;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.profile_infromation_settings_fragment,container,false);
		setImageOptions();
		mImageLoader = ImageLoader.getInstance();
		// The loader and its options are ready before setUI, which may already start displaying
		// the stored picture.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		setUI(view);
		return view;
	}

	@Override
	public void onPause() {
		// Copies the removal flag into the model and republishes it, so readers of
		// DataHolder.userModel see the latest edits once the screen leaves the foreground.
		userModel.setImageRemoved(isImageRemoved);
		DataHolder.userModel=userModel;
		if(mProfileSummeryEditText!=null) {
			setHideSoftKeyboard(mProfileSummeryEditText);
		}

		super.onPause();
	}

	private void setUI(View view) {

		mProfilePickImageView=(ImageView) view.findViewById(R.id.profilePickButtonImageView);
		mUsernameEditText=(EditText)view.findViewById(R.id.usernameProfileEditText);
		mtitleNameEditText=(EditText)view.findViewById(R.id.titleNameEditText);
		mComapnyNameEditText=(EditText)view.findViewById(R.id.LinkdinNameEditText);
		mProfileSummeryEditText=(EditText)view.findViewById(R.id.profileSummeryeditText);

		mUsernameHoverLayout=(LinearLayout) view.findViewById(R.id.usernameHoverLayout);
		mtitleHoverLayout=(LinearLayout) view.findViewById(R.id.titleHoverLayout);
		mCompanyHoverLayout=(LinearLayout) view.findViewById(R.id.companyHoverLayout);
		mProfileSummeryHoverLayout=(LinearLayout) view.findViewById(R.id.profileSummeryHoverLayout);

		mSetting_text_top=(TextView) view.findViewById(R.id.setting_text_top);
		mFooterTextview=(TextView) view.findViewById(R.id.footerTextView);




		mProfilePickImageView.setOnClickListener(this);

		mUsernameEditText.setOnFocusChangeListener(this);
		mtitleNameEditText.setOnFocusChangeListener(this);
		mComapnyNameEditText.setOnFocusChangeListener(this);
		mProfileSummeryEditText.setOnFocusChangeListener(this);

		mUsernameEditText.addTextChangedListener(this);
		mtitleNameEditText.addTextChangedListener(this);
		mComapnyNameEditText.addTextChangedListener(this);
		mProfileSummeryEditText.addTextChangedListener(this);

		HashMap hashMap=null;

		// Arguments must be set; without a "USER_DATA" map the fields stay empty and userModel is
		// never created.
		hashMap=(HashMap) getArguments().getSerializable("USER_DATA");

		setLanguage();

		if(hashMap!=null){
			String username=(String)(hashMap.get("parts_name"));
			String title=(String)(hashMap.get("title"));
			String company=(String)(hashMap.get("parts_company"));
			String description=(String)(hashMap.get("parts_description"));
			String imgURL=(String)(hashMap.get("parts_image"));

			userModel=new UserModel(username, title, company, description, imgURL);
			
			// Passing this as listener routes load results to the ImageLoadingListener callbacks
			// below; a null or empty URL shows the ghostimage placeholder through
			// showImageForEmptyUri.
			mImageLoader.displayImage(imgURL,mProfilePickImageView,imageOptions,this);

			// The same model object is held here and in DataHolder, so later edits through its
			// setters are visible there for as long as DataHolder keeps this reference.
			DataHolder.userModel=userModel;
			mUsernameEditText.setText(username);
			mtitleNameEditText.setText(title);
			mComapnyNameEditText.setText(company);
			mProfileSummeryEditText.setText(description);
		}
	}

	private void setLanguage() {
		mSetting_text_top.setText(R.string.danish_profile_information);
		mFooterTextview.setText(R.string.danish_status_message_settings_new);

		mUsernameEditText.setHint(R.string.danish_your_name_);
		mtitleNameEditText.setHint(R.string.dansih_your_working_title_);
		mComapnyNameEditText.setHint(R.string.danish_the_company_you_work_in_);
		mProfileSummeryEditText.setHint(R.string.danish_short_description_about_you_);
	}

	/**
	 * Shared instance for getInstance, created on the first call and returned unchanged
	 * afterwards, so repeated calls give the same fragment.
	 */
	static ProfileInformationFragment help;
	private UserModel userModel;
	public static Fragment getInstance() {
		if(help==null){
			help=new ProfileInformationFragment();
		}
		return help;
	}

	@Override
	public void onResume() {

		// Closes any visible image picker each time the fragment resumes.
		removeFragments();

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==mProfilePickImageView.getId()){
			Fragment settingFragment = getParentFragment();
			// The parent fragment's activity is expected to sit inside a DashboardTabActivity,
			// which owns the image picker; any other parent type throws ClassCastException.
			DashboardTabActivity activity =(DashboardTabActivity)(settingFragment.getActivity().getParent());
			activity.showImagePicker(this);
		}

	}

	@Override
	public void onImageSuccess(Uri path,String fileName,int requestcode) {
		isImageVisible=true;
		isImageRemoved=false;

		// Request code 100 carries a direct file Uri whose path is used for the upload. Any other
		// code is treated as a content Uri that has to be resolved to a file path through
		// MediaStore before display and upload.
		if(requestcode==CameraUtil.CAPTURE_IMAGE_REQUEST_CODE){			
			mImageLoader.displayImage("file://"+path.getPath(),mProfilePickImageView,imageOptions,this);
			ImageUpload uploadObject=new ImageUpload();
			String patharray[]={path.getPath(),fileName};
			// The upload reads params[0] as the file path and params[1] as the file name. The
			// local file is already shown before the upload result is known.
			uploadObject.execute(patharray);
		}else {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Get the cursor
			Cursor cursor = getActivity().getContentResolver().query(path,filePathColumn, null, null, null);
			// A null cursor, an empty result or a missing DATA column leaves no path to upload.
			String picturePath = null;
			if(cursor!=null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if(cursor.moveToFirst() && columnIndex>=0) {
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			if(picturePath==null) {
				return;
			}
			// Same display and upload as the capture branch, using the resolved MediaStore path in
			// place of the Uri path.
			mImageLoader.displayImage("file://"+picturePath,mProfilePickImageView,imageOptions,this);
			ImageUpload uploadObject=new ImageUpload();
			String patharray[]={picturePath,fileName};
			uploadObject.execute(patharray);
		} 
	}

	/**
	 * Pictures are cached in memory and on disc, rotated by their EXIF data and decoded as
	 * RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888. The view is cleared
	 * first, and ghostimage stands in while loading, on failure and for an empty URI.
	 */
	private void setImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.ghostimage)
		.showImageOnFail(R.drawable.ghostimage)
		.showImageForEmptyUri(R.drawable.ghostimage)
		.build();
	}

	@Override
	public void onImageRemoved() {
		mProfilePickImageView.setImageResource(R.drawable.ghostimage);
		isImageVisible=false;
		isImageRemoved=true;
		// The shared model learns of the removal at once rather than waiting for onPause, and the
		// picker is closed because its choice has been applied.
		userModel.setImageRemoved(isImageRemoved);
		removeFragments();
	}



	/**
	 * Walks the activity's fragments; for each ProfileSettingsFragment it looks up the picker by
	 * the tag "image_picker_fragment" in the DashboardTabActivity's manager and asks it to remove
	 * itself if visible. Any exception, such as a detached fragment or an unexpected activity
	 * type, is ignored and leaves the picker in place.
	 */
	private void removeFragments(){
		List<Fragment> fragment= getActivity().getSupportFragmentManager().getFragments();
		for(Fragment fragmentOne:fragment){
			if(fragmentOne instanceof ProfileSettingsFragment){
				try {
					ProfileSettingsFragment settingsFragment=(ProfileSettingsFragment)fragmentOne;
					DashboardTabActivity activity =(DashboardTabActivity)(settingsFragment.getActivity().getParent());
					Fragment fragmentTwo=activity.getSupportFragmentManager().findFragmentByTag("image_picker_fragment");
					if(fragmentTwo!=null && fragmentTwo.isVisible()){
						ImagePickerFragment imagePickerFragment=(ImagePickerFragment)fragmentTwo;
						imagePickerFragment.removeThisFragment();
					}
				}catch(Exception e) {
				}
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		
	}

	/**
	 * Puts a field back to its normal background and clears its text. The model is not touched
	 * here, but clearing a focused field goes through onTextChanged, which empties the title,
	 * company or description and keeps a name.
	 */
	private void deactivate(View view) {
		if(view.getId()==mUsernameEditText.getId()) {
			mUsernameHoverLayout.setBackground(getResources().getDrawable(R.drawable.name_normal_active));
			mUsernameEditText.setText("");
		}else if(view.getId()==mtitleNameEditText.getId()) {
			mtitleHoverLayout.setBackground(getResources().getDrawable(R.drawable.title_normal));
			mtitleNameEditText.setText("");
		}else if(view.getId()==mComapnyNameEditText.getId()) {
			mCompanyHoverLayout.setBackground(getResources().getDrawable(R.drawable.company_normal));
			mComapnyNameEditText.setText("");
		}else if(view.getId()==mProfileSummeryEditText.getId()) {
			mProfileSummeryHoverLayout.setBackground(getResources().getDrawable(R.drawable.profile_summary_normal));
			mProfileSummeryEditText.setText("");
		}
	}

	/**
	 * Gives the field its active background and refills it from userModel. When that value is
	 * empty, the view's tag is used instead and written back to the model: with an empty title and
	 * tag "Manager", both field and model end up holding "Manager".
	 */
	private void activate(View view) {
		if(view.getId()==mUsernameEditText.getId()) {
			mUsernameHoverLayout.setBackground(getResources().getDrawable(R.drawable.name));
			mUsernameEditText.setText(userModel!=null?userModel.getName():"");
			if(mUsernameEditText.getText().toString().length()==0) {
				mUsernameEditText.setText((String)mUsernameEditText.getTag());
				userModel.setName((String)mUsernameEditText.getTag());
			}
		}else if(view.getId()==mtitleNameEditText.getId()) {
			mtitleHoverLayout.setBackground(getResources().getDrawable(R.drawable.title_active));
			mtitleNameEditText.setText(userModel!=null?userModel.getTitle():"");
			if(mtitleNameEditText.getText().toString().length()==0) {
				mtitleNameEditText.setText((String)mtitleNameEditText.getTag());
				userModel.setTitle((String)mtitleNameEditText.getTag());
			}
		}else if(view.getId()==mComapnyNameEditText.getId()) {
			mCompanyHoverLayout.setBackground(getResources().getDrawable(R.drawable.company_active));
			mComapnyNameEditText.setText(userModel!=null?userModel.getCompany():"");
			if(mComapnyNameEditText.getText().toString().length()==0) {
				mComapnyNameEditText.setText((String)mComapnyNameEditText.getTag());
				userModel.setCompany((String)mComapnyNameEditText.getTag());
			}
		}else if(view.getId()==mProfileSummeryEditText.getId()) {
			mProfileSummeryHoverLayout.setBackground(getResources().getDrawable(R.drawable.profile_summary_active));
			mProfileSummeryEditText.setText(userModel!=null?userModel.getDescription():"");
			if(mProfileSummeryEditText.getText().toString().length()==0) {
				mProfileSummeryEditText.setText((String)mProfileSummeryEditText.getTag());
				userModel.setDescription((String)mProfileSummeryEditText.getTag());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Only the focused field writes back to userModel, so programmatic setText on unfocused
		// fields during setUI does not touch it. Clearing the name to empty leaves the previous
		// name in the model, since a profile without a name is not saved; the other fields are
		// cleared with their text.
		if(mUsernameEditText.isFocused()) {
			if(s.length()!=0){
				userModel.setName(s.toString());
			}
		}else if(mtitleNameEditText.isFocused()) {
			userModel.setTitle(s.toString());
		}else if(mComapnyNameEditText.isFocused()) {
			userModel.setCompany(s.toString());
		}else if(mProfileSummeryEditText.isFocused()) {
			userModel.setDescription(s.toString());
		}

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mProfilePickImageView.setImageResource(R.drawable.ghostimage);
		isImageVisible=false;		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A non-empty URI marks the picture as visible; after any completed load, a still-open
		// picker is closed.
		if((imageUri!=null && imageUri.length()>0) || URLUtil.isHttpUrl(imageUri)){
			isImageVisible=true;
		}									
		removeFragments();
	}



	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		// A cancelled load counts as no picture, like a failed one, but leaves the view showing
		// whatever it had.
		isImageVisible=false;		
	}

	public void restImages() {
		if(userModel.getImageUrl().contains("https")) {
			mImageLoader.displayImage(userModel.getImageUrl(),mProfilePickImageView,imageOptions,this);
		}else {
			mImageLoader.displayImage("http://"+userModel.getImageUrl(),mProfilePickImageView,imageOptions,this);
		}

	}

	/**
	 * Editable profile values shared with other screens through DataHolder.userModel. The
	 * constructor overwrites the "" defaults with its arguments as given, so values absent from
	 * the USER_DATA map arrive as null.
	 */
	static public class UserModel{
		private String name="";
		private String title="";
		private String company="";
		private String description="";
		private boolean isImageRemoved=false;
		private String imageUrl="";

		public UserModel(String name,String title,String company,String description,String url) {
			this.name=name;
			this.title=title;
			this.company=company;
			this.description=description;
			imageUrl=url;
		}
		/**
		 * @return the imageUrl
		 */
		public String getImageUrl() {
			return imageUrl;
		}
		/**
		 * @param imageUrl the imageUrl to set
		 */
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @return the company
		 */
		public String getCompany() {
			return company;
		}
		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * @param company the company to set
		 */
		public void setCompany(String company) {
			this.company = company;
		}
		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}
		/**
		 * @return the isImageRemoved
		 */
		public boolean isImageRemoved() {
			return isImageRemoved;
		}
		/**
		 * @param isImageRemoved the isImageRemoved to set
		 */
		public void setImageRemoved(boolean isImageRemoved) {
			this.isImageRemoved = isImageRemoved;
		}



	}

	private class ImageUpload extends AsyncTask<String, Void, HashMap>{

		/**
		 * Built on the main thread when the task is created, using the activity attached at that
		 * moment.
		 */
		UserDBAdapter adapter=new UserDBAdapter(getActivity());

		/**
		 * Starts as an empty map, so when the request or parsing throws, the empty map is returned
		 * and onPostExecute takes the "Image uploading failed" branch. A null result can only come
		 * from parseImageResponse.
		 */
		HashMap map=new HashMap();
		@Override
		protected HashMap doInBackground(String... params) {
			try {
				adapter.open();
				com.cyvaren.klapp.app.model.UserModel model=adapter.getUserDetails();

				String url = GlobalHandler._settings_url+"method=updateProfile&action="+"user"+
						"&appId="+GlobalHandler._agAppId+"&deleted="+"0"+
						"&sid="+model.sessionId;
				// Sends the file at params[0], named params[1], together with the participant and
				// user ids from the stored record.
				JSONObject x =Post.multipartRequestNew(url, params[0], params[1],model.partisipentId,model.userId);
				map =JsonParser.parseImageResponse(x.toString());

			} catch (Exception e) {
			}
			adapter.close();

			return map;
		}

		@Override
		protected void onPostExecute(HashMap result) {
			
			if(result!=null) {
				ApiDecoder decoder = (ApiDecoder) result.get("API_SUCCESS");
				if(decoder!=null) 
				{
					// On success nothing is shown, and the local preview from onImageSuccess stays
					// as the picture.
					if(!(decoder.getSuccess().equalsIgnoreCase("true"))){
						GlobalHandler.toastShort(getActivity(), "Image upload failed");
						restImages();
					}
					
				}
				else
				{
					GlobalHandler.toastShort(getActivity(), "Image uploading failed");
					restImages();
				}
			}else {
				GlobalHandler.toastShort(getActivity(), getString(R.string.danish_server_not_reachable));
				restImages();
			}
			
			
			
		}
	}

	/**
	 * Needs the fragment attached, since getActivity() supplies the input method service; the
	 * field only provides the window token.
	 */
	private void setHideSoftKeyboard(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}


}
