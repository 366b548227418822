package com.cyvaren.klapp.app.memory;

import com.cyvaren.klapp.app.model.SessionModel;

/**
 * Static fields only; nothing here is tied to a screen's lifetime.
 */
public class Utils {

	/**
	 * The session last opened from the event list; signing out locks it again.
	 */
	public static SessionModel MODEL;
}
