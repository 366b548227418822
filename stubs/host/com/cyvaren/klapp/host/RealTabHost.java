/*
 * Part of the app's host (see Start). Robolectric replaces TabHost with a fake that keeps the tab
 * specs to itself and never starts a tab's activity, so a TabHost run by a LocalActivityManager,
 * as DashboardTabActivity's is, shows no tabs. These two empty shadows take the fake's place
 * (robolectric.properties names them), so that TabHost and TabSpec run their own code, as on a
 * device.
 */
package com.cyvaren.klapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
