/*
 * Carries the eight text fields of a push-style message, including title, session and item
 * identifiers, category, notes and button text. The fields are set only through the full
 * constructor and then read through getters, since there are no setters. The class implements
 * Serializable, so instances can be written with Java serialization.
 */
package com.cyvaren.klapp.app.model;

import java.io.Serializable;

public class CheckingGcmModel implements Serializable {

	private String message;
	private String contentTitle;
	private String sessionId;
	private String dashboradItemId;
	private String catogeryId;
	private String catogery;
	private String messagePushNotes;
	private String buttonText;

	/**
	 * Leaves all eight fields null, and nothing in the class can set them afterwards.
	 */
	public CheckingGcmModel() {
	}

	/**
	 * Every parameter is a String assigned in order, so swapping two arguments compiles without
	 * error and silently mixes the fields up.
	 */
	public CheckingGcmModel(String message, String contentTitle,
			String sessionId, String dashboradItemId, String catogeryId,
			String catogery, String messagePushNotes, String buttonText) {

		this.message = message;
		this.contentTitle = contentTitle;
		this.sessionId = sessionId;
		this.dashboradItemId = dashboradItemId;
		this.catogeryId = catogeryId;
		this.catogery = catogery;
		this.messagePushNotes = messagePushNotes;
		this.buttonText = buttonText;
	}

	public String getMessage() {
		return message;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getDashboradItemId() {
		return dashboradItemId;
	}

	public String getCatogeryId() {
		return catogeryId;
	}

	public String getCatogery() {
		return catogery;
	}

	public String getMessagePushNotes() {
		return messagePushNotes;
	}

	public String getButtonText() {
		return buttonText;
	}

}
