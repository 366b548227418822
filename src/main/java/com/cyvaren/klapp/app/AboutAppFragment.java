/*
 * Shows an about screen: it inflates the layout, sets the heading from a string resource, and then
 * renders HTML from the fragment arguments in a WebView.
 */
package com.cyvaren.klapp.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;

public class AboutAppFragment extends Fragment {

	private WebView mWebview = null;
	private TextView mAboutAppTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View view = inflater.inflate(R.layout.about_app_fragment, container, false);
		setUI(view);
		return view;
	}
	
	private void setUI(View view) {
		mWebview = (WebView) view.findViewById(R.id.aboutWebView);
		
		// The heading is set before the arguments are read, so it appears even when no content
		// arrives.
		mAboutAppTextView = (TextView) view.findViewById(R.id.settings_text);
		setLanguage();
		
		// Without arguments the WebView stays empty. With them, "ABOUT_APP" must hold a map whose
		// "html_content" entry is a String.
		Bundle bundle = getArguments();
		if (bundle != null) {
			HashMap aboutApp = (HashMap)bundle.getSerializable("ABOUT_APP");
			showWebView(aboutApp);
		}
	}
	
	private void setLanguage() {
		mAboutAppTextView.setText(getString(R.string.om_agendapp));
	}
	
	private void showWebView(HashMap aboutApp) {
		String htmlString = (String) aboutApp.get("html_content");
		
		mWebview.getSettings().setJavaScriptEnabled(true);
		
		mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    mWebview.setScrollbarFadingEnabled(true);
	    
	    // The HTML is loaded straight from the string as UTF-8 text rather than fetched from a
	    // URL.
	    mWebview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
	}


}
