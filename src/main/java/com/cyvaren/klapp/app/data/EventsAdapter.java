/*
 * Supplies a view pager with three event fragments, which the constructor creates up front and
 * pairs by index with three tab headings.
 */
package com.cyvaren.klapp.app.data;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvaren.klapp.app.EventsFragment;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends FragmentPagerAdapter 
{
	private List<Fragment> fragments;
	ArrayList<String> headings=new ArrayList<String>();
    public EventsAdapter(FragmentManager fm) {
        super(fm);
        headings=new ArrayList<String>();
        headings.add("ONGOING");
        headings.add("UPCOMMING");
        headings.add("FINISHED");
        this.fragments = new ArrayList<Fragment>();
        // Order must match the headings list: position 0 is the "Ongoing" fragment under the first
        // heading. getCount comes from the fragments list, so both lists need the same length.
        this.fragments.add(new EventsFragment(fm).Create("Ongoing"));
        this.fragments.add(new EventsFragment(fm).Create("Upcoming"));
        this.fragments.add(new EventsFragment(fm).Create("Ended"));
    }
    
    
   

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        return this.headings.get(position);
    }
}
