package com.cyvaren.klapp.app;

import android.support.v4.app.Fragment;

/**
 * Tab activity for the news feed (dashboard item type 14): hosts NewsFeedFragment.
 */
public class NewsFeedActivity extends TabContentActivity {

	public NewsFeedActivity() {
		// The layout, the frame inside it, and the tag string, all handed to TabContentActivity.
		super(R.layout.news_feed_activity, R.id.news_feed_container, "NewsFeedFragment");
	}

	@Override
	protected Fragment createFragment() {
		return new NewsFeedFragment();
	}
}
