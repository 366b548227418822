/*
 * Puts a CustomeViewPager with a two-page adapter into an activity, lays it out at 400 by 400
 * pixels and sends it the same synthetic left swipe twice. With paging off the pager must stay on
 * page 0; with paging on the same gesture moves it to page 1.
 */
package com.cyvaren.klapp.app.global;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With paging off, a swipe leaves the pager on its page. */
@RunWith(RobolectricTestRunner.class)
public class CustomeViewPagerTest {

	@Test
	public void swipeIsIgnoredWhenPagingIsOff() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomeViewPager pager = new CustomeViewPager(activity);
		// A minimal adapter whose pages are bare Views, each used as its own key object, which
		// isViewFromObject compares by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// ViewPager lays out its pages only while attached to a window.
		activity.setContentView(pager);
		// An explicit measure and layout give the pager a width, without which the drag distance
		// cannot be turned into a page offset.
		pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 400, 400);

		pager.setPagingEnabled(false);
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());

		pager.setPagingEnabled(true);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Swipes from x 350 to x 50 at y 200: a down, ten moves of 30 pixels 10 ms apart, then an up
	 * 110 ms after the down. All events share the down time, so they form one gesture. The
	 * 300-pixel travel is three quarters of the 400-pixel page.
	 */
	private void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 200, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 350 - i * 30, 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 200, 0));
	}
}
