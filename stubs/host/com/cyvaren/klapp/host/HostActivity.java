/*
 * Part of the app's host (see Start). On a device, finish() of an activity that runs inside
 * another (a tab's activity under LocalActivityManager) asks the parent to finish it, through
 * finishFromChild, which by default finishes the parent. Robolectric's activity shadow only marks
 * the activity finished; this one (named in robolectric.properties) hands a child's finish to its
 * parent as the platform does; and getCurrentFocus() gives the view that has focus in the
 * activity's window, as on a device (Robolectric's gives only a view that a test set).
 */
package com.cyvaren.klapp.host;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Override
	@Implementation
	protected void finish() {
		if (getParent() != null) {
			getParent().finishFromChild(activity);
		} else {
			super.finish();
		}
	}

	@Override
	@Implementation
	protected View getCurrentFocus() {
		return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
	}
}
