/*
 * Stand-in for Splunk MINT's crash reporter, which no registry here serves. It records nothing:
 * only the member that SplashScreen calls is here.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

	private Mint() {
	}

	/**
	 * Does nothing here; the real call starts crash reporting.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
