package com.cyvaren.klapp.app.global;

/**
 * Timeouts, in milliseconds, that every HTTP call passes to HttpConnectionParams.
 */
public class NetworkHandler {

	/**
	 * Time allowed for a connection to be established.
	 */
	private static final int TIMEOUT_CONNECTION = 15000;

	/**
	 * Time allowed between two packets of data once connected (SO_TIMEOUT).
	 */
	private static final int TIMEOUT_SOCKET = 30000;

	/**
	 * 15 s to connect and 30 s between packets, both in milliseconds.
	 */
	public static int getTimeoutConnection() {
		return TIMEOUT_CONNECTION;
	}

	public static int getTimeoutSocketl() {
		return TIMEOUT_SOCKET;
	}
}
