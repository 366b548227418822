package com.cyvaren.klapp.app;

import android.support.v4.app.Fragment;

/**
 * Tab activity for "grab the word" (dashboard item type 12): hosts GrabFragment.
 */
public class GrabActivity extends TabContentActivity {

	public GrabActivity() {
		// The layout, the frame inside it, and the tag string, all handed to TabContentActivity.
		super(R.layout.grab_tab_layout, R.id.grab_tab_content, "grab");
	}

	@Override
	protected Fragment createFragment() {
		return new GrabFragment();
	}
}
