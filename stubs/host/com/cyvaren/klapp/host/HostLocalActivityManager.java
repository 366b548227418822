/*
 * Part of the app's host (see Start). On a device, LocalActivityManager starts a tab's activity
 * inside its parent through the system's ActivityThread, which Robolectric does not have. This
 * shadow (named in robolectric.properties) does the same through Robolectric's activity
 * controller: the child activity gets the parent (so getParent() and finishFromChild work), is
 * taken through its lifecycle as far as the manager's own state, and is paused, resumed or
 * recreated on a tab switch as the platform's manager does in single mode.
 */
package com.cyvaren.klapp.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	private static final int CREATED = 1;
	private static final int STARTED = 2;
	private static final int RESUMED = 3;

	@RealObject
	private LocalActivityManager real;
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
	private final Map<String, Integer> states = new HashMap<>();
	private int state = CREATED;
	private String current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (current != null && !current.equals(id)) {
			moveTo(current, Math.min(state, STARTED));
		}
		ActivityController<? extends Activity> known = activities.get(id);
		if (known != null && (!known.getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			destroy(id);
			known = null;
		}
		if (known == null) {
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				known = Robolectric.buildActivity(type, intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			Shadows.shadowOf(known.get()).setParent(parent);
			ReflectionHelpers.setField(Activity.class, known.get(), "mParent", parent);
			ReflectionHelpers.setField(Activity.class, known.get(), "mEmbeddedID", id);
			activities.put(id, known);
			states.put(id, 0);
		}
		current = id;
		moveTo(id, state);
		return known.get().getWindow();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> known = activities.get(id);
		if (known == null) {
			return null;
		}
		destroy(id);
		return known.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> known = activities.get(id);
		return known == null ? null : known.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : getActivity(current);
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	/**
	 * The saved state is ignored here; the platform's manager restores its activities' states from
	 * it.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
		state = RESUMED;
		if (current != null) {
			moveTo(current, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		state = STARTED;
		if (current != null) {
			moveTo(current, STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		state = CREATED;
		for (String id : activities.keySet()) {
			moveTo(id, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		removeAllActivities();
	}

	@Implementation
	protected void removeAllActivities() {
		for (String id : new ArrayList<>(activities.keySet())) {
			destroy(id);
		}
		current = null;
	}

	/** Takes an activity up or down its lifecycle to the given state. */
	private void moveTo(String id, int target) {
		ActivityController<? extends Activity> c = activities.get(id);
		int at = states.get(id);
		if (at < CREATED && target >= CREATED) {
			c.create();
		}
		if (at < STARTED && target >= STARTED) {
			c.start().postCreate(null);
		}
		if (at < RESUMED && target >= RESUMED) {
			c.resume().postResume();
		}
		if (at >= RESUMED && target < RESUMED) {
			c.pause();
		}
		if (at >= STARTED && target < STARTED) {
			c.stop();
		}
		states.put(id, Math.max(target, Math.min(at, CREATED)));
	}

	private void destroy(String id) {
		moveTo(id, CREATED);
		if (states.get(id) >= CREATED) {
			activities.get(id).destroy();
		}
		activities.remove(id);
		states.remove(id);
		if (id.equals(current)) {
			current = null;
		}
	}
}
