/*
 * Builds the detail screen for one stored content item, which it reads from ContentDBAdapter by
 * the infoID argument. It shows the upper-cased dashboard item name as header, loads the item's
 * detail image with Universal Image Loader, sets the title and type text, and renders the HTML
 * body in a WebView against GlobalHandler's base URL. The whole view is built once in
 * onCreateView; nothing is refreshed later.
 */
package com.cyvaren.klapp.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.ContentDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.memory.ExactImageLoader;
import com.cyvaren.klapp.app.model.ContentModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class InfoDetailFragment extends Fragment{
	
	private int infoID;
	private String agIntentStringId;
	private String agDashItemName;
	ContentDBAdapter agContentsDbAdapter;
	View infoDetailFragment;
	private int defaultID = R.drawable.no_image_detail;
	String SDK_INT = Build.VERSION.RELEASE;
	int SDK_STD=5;
	
	ImageLoader imageLoader;
	DisplayImageOptions options;
	ExactImageLoader exactImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null container means the fragment has no place in the layout, so no view is built and
		// the database is not read.
		if (container == null) {
			return null;
		}
		exactImage = new ExactImageLoader(getActivity());
		Bundle b = getArguments();
		// A missing infoID falls back to item 1; dashItemName must be present, since it is
		// upper-cased below.
		infoID = b.getInt("infoID",1);
		agIntentStringId = b.getString("sessionID");
		agDashItemName = b.getString("dashItemName");

		infoDetailFragment = inflater.inflate(R.layout.info_detail_view, container, false);

		agContentsDbAdapter = new ContentDBAdapter(getActivity());

		ContentModel cm = agContentsDbAdapter.getContentDetail(infoID);

		Button cancelButton = new Button(getActivity());		
		cancelButton.setOnClickListener(null);
		
		TextView infoHeaderText = (TextView) infoDetailFragment
				.findViewById(R.id.info_text);
		infoHeaderText.setText(agDashItemName.toUpperCase());

		TextView agTransText = (TextView) infoDetailFragment
				.findViewById(R.id.info_transparent_text);
		// Alpha 150 of 255 keeps the title strip's background partly see-through over the header
		// image.
		agTransText.getBackground().setAlpha(150);
		
		ImageView detailHeader = (ImageView) infoDetailFragment.findViewById(R.id.detail_header);
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// An empty URL and a failed load both show the same placeholder as defaultID, and fetched
		// images are cached on disk.
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.no_image_detail)
        .showImageOnFail(R.drawable.no_image_detail)
        .cacheOnDisc(true)
        .build();
		imageLoader.displayImage(cm.agContentDetalImageUrl, detailHeader, options);

		agTransText.setText(cm.getAgContentTitle());
		agTransText.setMaxLines(4);				
		
		TextView newsDescHeaderText = (TextView) infoDetailFragment
				.findViewById(R.id.info_description_head);
		newsDescHeaderText.setText(cm.getAgContentType());
		newsDescHeaderText.setMaxLines(1);
		
		WebView mWebView = (WebView) infoDetailFragment.findViewById(R.id.webview_content);
		// JavaScript is enabled so that scripts in the stored body can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// RELEASE is a version string such as "2.3.3", so this branch covers any release whose
		// string begins with 2, and the body is passed unchanged.
		if(SDK_INT.startsWith("2")) {
			 mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl, cm.getAgContentBody(), "text/html", "utf-8", GlobalHandler._agBaseUrl);
		} else {
		GlobalHandler.displayLog("SDK Version",SDK_INT+SDK_STD);
			// Newer WebViews need the Danish letters as HTML entities
			String infoDetails = cm.getAgContentBody().replaceAll("æ", "&aelig")
				 .replaceAll("ø", "&oslash").replaceAll("å", "&aring");
			 mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl, infoDetails, "text/html", "utf-8", GlobalHandler._agBaseUrl);
		 GlobalHandler.displayLog("Info Detailsssssssss=====", cm.getAgContentBody());
		}
		
		return infoDetailFragment;


	}

}
