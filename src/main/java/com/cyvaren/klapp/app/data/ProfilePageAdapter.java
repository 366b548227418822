/*
 * Supplies the three pages of a profile pager: profile information, contact information and status
 * message fragments. Each page receives the same map as a serializable argument under the key
 * USER_DATA. FragmentPagerAdapter asks getItem to build a page the first time that position is
 * needed.
 */
package com.cyvaren.klapp.app.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvaren.klapp.app.ContactInformationFragment;
import com.cyvaren.klapp.app.ProfileInformationFragment;
import com.cyvaren.klapp.app.StatusMessageFragment;

import java.util.HashMap;

public class ProfilePageAdapter extends FragmentPagerAdapter {

	/**
	 * Must equal the number of cases in getItem, because any position beyond 2 makes getItem
	 * return null.
	 */
	private static final int TOTAL_PAGES = 3;
	private HashMap map;

	public ProfilePageAdapter(FragmentManager fm, HashMap map) {
		super(fm);
		this.map = map;
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = null;
		switch (pos) {

		case 0:
			fragment = new ProfileInformationFragment();
			Bundle profileBundle = new Bundle();
			profileBundle.putSerializable("USER_DATA", map);
			fragment.setArguments(profileBundle);
			break;
		case 1:
			fragment = new ContactInformationFragment();
			Bundle contactBundle = new Bundle();
			contactBundle.putSerializable("USER_DATA", map);
			fragment.setArguments(contactBundle);
			break;
		case 2:
			fragment = new StatusMessageFragment();
			Bundle statusBundle = new Bundle();
			statusBundle.putSerializable("USER_DATA", map);
			fragment.setArguments(statusBundle);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return TOTAL_PAGES;
	}

}
