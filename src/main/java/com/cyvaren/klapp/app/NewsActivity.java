package com.cyvaren.klapp.app;

import android.support.v4.app.Fragment;

/**
 * Tab activity for the news item (dashboard item type 1): hosts NewsListFragment. MessageActivity
 * shares its layout.
 */
public class NewsActivity extends TabContentActivity {

	public NewsActivity() {
		// The layout, the frame inside it, and the tag string, all handed to TabContentActivity.
		super(R.layout.news_tab_layout, R.id.news_tab_content, "newslist");
	}

	@Override
	protected Fragment createFragment() {
		return new NewsListFragment();
	}
}
