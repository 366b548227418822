package com.cyvaren.klapp.app.network;

import android.content.Context;

/**
 * Hands out the web service implementation; the context is kept for the LinkedIn calls.
 */
public class webServiceFactory {

	public static WebServicesInterface getWebService(Context context) {
		// Returns a new instance on every call; nothing is cached.
		return new WebServiceImp(context);
	}
}
