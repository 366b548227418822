/*
 * Holds one voting notification's values as twelve strings, all filled in through the full
 * constructor and read back through getters. After construction only voteStartTime can be changed.
 * Implementing Serializable lets an instance be written out whole by standard Java serialization.
 */
package com.cyvaren.klapp.app.model;

import java.io.Serializable;

public class VotingGcmModel implements Serializable{

	private String message;
	private String contentTitle;
	private String sessionId;
	private String dashboradItemId;
	private String catogeryId;
	private String catogery;
	private String messagePushNotes;
	private String buttonText;
	private String votingId;
	private String length;
	private String votingStatus;
	private String voteStartTime;

	
	/**
	 * Leaves every field null. Since voteStartTime is the only field with a setter, an instance
	 * built this way keeps null for the other eleven values.
	 */
	public VotingGcmModel(){
		
	}
	/**
	 * Arguments are stored in the same order as the fields are declared. Every parameter is a
	 * String, so two swapped arguments still compile and land in the wrong fields.
	 */
	public VotingGcmModel(String message,String contentTitle,String sessionId,String dashboradItemId,String catogeryId,String catogery,String messagePushNotes,String buttonText,
			String votingId,String length,String votingStatus,String voteStartTime){
		this.message =message;
		this.contentTitle = contentTitle;
		this.sessionId =sessionId;
		this.dashboradItemId = dashboradItemId;
		this.catogeryId = catogeryId;
		this.catogery = catogery;
		this.messagePushNotes = messagePushNotes;
		this.buttonText = buttonText;
		this.votingId = votingId;
		this.length = length;
		this.votingStatus = votingStatus;
		this.voteStartTime = voteStartTime;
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
	public String getVotingId() {
		return votingId;
	}
	public String getLength() {
		return length;
	}
	public String getVotingStatus() {
		return votingStatus;
	}
	public String getVoteStartTime() {
		return voteStartTime;
	}
	/**
	 * The only mutator, so voteStartTime is the one value that can be corrected after the model is
	 * built.
	 */
	public void setVoteStartTime(String voteStartTime) {
		this.voteStartTime = voteStartTime;
	}
	
	
}
