/*
 * Stand-in for Google Analytics' first Android tracker (libGoogleAnalytics.jar), which no registry
 * here serves. It records nothing: only the members that SplashScreen calls are here.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Both calls do nothing here, while the library's tracker starts a session and stores page
	 * views for dispatch.
	 */
	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}
}
