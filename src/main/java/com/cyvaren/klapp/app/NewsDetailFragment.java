package com.cyvaren.klapp.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.NewsDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.NewsModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * One news item read from the local database: the detail image with the title over it, the
 * relative time the list showed, and the HTML body in a WebView. Back returns to the list through
 * the back stack the list added this fragment to.
 */
public class NewsDetailFragment extends Fragment{
	
	private int newsID;
	private String agIntentStringId;
	private String agDashItemName;
	private String agRelativeTime;
	NewsDBAdapter agNewsDbAdapter;
	View newsDetailFragment;
	/**
	 * This holds the release string (for example "4.4.2"), not the numeric API level.
	 */
	String SDK_INT = Build.VERSION.RELEASE;
	
	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment is not shown, so nothing is inflated or loaded.
		if (container == null) {
			return null;
		}
		Bundle b = getArguments();
		// Without a newsID, item 1 is shown.
		newsID = b.getInt("newsID",1);
		// NewsListFragment passes the session id as a String here.
		agIntentStringId = b.getString("sessionID");
		agDashItemName = b.getString("dashItemName");
		agRelativeTime = b.getString("relativeTime");

		newsDetailFragment = inflater.inflate(R.layout.news_detail_view, container, false);

		agNewsDbAdapter = new NewsDBAdapter(getActivity());

		// getNewsDetail opens and closes the database itself.
		NewsModel news = agNewsDbAdapter.getNewsDetail(newsID);

		TextView newsHeaderText = (TextView) newsDetailFragment
				.findViewById(R.id.topnews_text);
		// dashItemName must be present in the arguments.
		newsHeaderText.setText(agDashItemName.toUpperCase());

		TextView agTransText = (TextView) newsDetailFragment
				.findViewById(R.id.news_transparent_text);
		// 150 of 255 leaves the title background about 59% opaque over the image.
		agTransText.getBackground().setAlpha(150);
		
		ImageView detailHeader = (ImageView) newsDetailFragment.findViewById(R.id.news_detail_header);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so every detail screen shares one loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.no_image_detail)
        .showImageOnFail(R.drawable.no_image_detail)
        .cacheOnDisc(true)
        .build();
		// An empty or failed image URL shows the no_image_detail drawable in its place.
		imageLoader.displayImage(news.agNewsDetailImageUrl, detailHeader, options);

		agTransText.setText(news.agNewsTitle);
		// The title is limited to four lines over the image.
		agTransText.setMaxLines(4);
		
		// The same relative time text the list row showed.
		TextView newsDescHeaderText = (TextView) newsDetailFragment
				.findViewById(R.id.news_description_head);
		newsDescHeaderText.setText(agRelativeTime);
		newsDescHeaderText.setMaxLines(1);
		
		WebView mWebView = (WebView) newsDetailFragment.findViewById(R.id.news_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// As in InfoDetailFragment: releases starting with "2" take the body as it is, every other
		// release gets the Danish letters as HTML entities.
		if(SDK_INT.startsWith("2")) {
			 mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl, news.agNewsDesciption, "text/html", "utf-8", GlobalHandler._agBaseUrl);
		} else {
			// Only lower-case æ, ø and å are replaced. For example, "blåbær" becomes
			// "bl&aringb&aeligr".
			String newsDetails = news.agNewsDesciption.replaceAll("æ", "&aelig")
				 .replaceAll("ø", "&oslash").replaceAll("å", "&aring");
			 mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl, newsDetails, "text/html", "utf-8", GlobalHandler._agBaseUrl);
		}
		
		return newsDetailFragment;

	}

}
