/*
 * Holds process-wide static integers, one badge value and one delete count for each of seven
 * sections: news, program, content, participant, media, feedback and material. Every field and
 * accessor is static, so each caller in the process reads and writes the same shared values
 * without needing an instance. Each value starts at 0 until its setter runs. Each setter
 * overwrites the stored value, with no accumulation, range check or rejection of negative numbers.
 * No method reads or combines one pair with another, so callers decide what each number means and
 * when to reset it.
 */
package com.cyvaren.klapp.app.global;

public class PollingHandler {

	/**
	 * Badge value for the news section, read and written only through setagNewsBadgeText and
	 * getagNewsBadgeText.
	 */
	private static int agNewsBadgeText;

	private static int agProgramBadgeText;
	private static int agContentBadgeText;
	private static int agParticipantBadgeText;

	/**
	 * The four delete counts below are independent of the badge values; setting one leaves its
	 * badge untouched.
	 */
	private static int agNewsDeleteCount;
	private static int agProgramDeleteCount;
	private static int agContentDeleteCount;
	private static int agParticipantDeleteCount;

	private static int agMediaBadgeText;
	private static int agMediaDeleteCount;
	
	private static int agFeedbackBadgeText;
	private static int agFeedbackDeleteCount;
	
	private static int agMaterialBadgeText;
	private static int agMaterialDeleteCount;

	/**
	 * This accessor pair spells the prefix "ag" in lower case, unlike the others, so callers must
	 * use exactly this spelling.
	 */
	public static void setagNewsBadgeText(int badgeText) {
		agNewsBadgeText = badgeText;
	}

	public static int getagNewsBadgeText() {
		return agNewsBadgeText;
	}

	public static int getAgProgramBadgeText() {
		return agProgramBadgeText;
	}

	public static void setAgProgramBadgeText(int agProgramBadgeText) {
		PollingHandler.agProgramBadgeText = agProgramBadgeText;
	}

	public static int getAgContentBadgeText() {
		return agContentBadgeText;
	}

	public static void setAgContentBadgeText(int agContentBadgeText) {
		PollingHandler.agContentBadgeText = agContentBadgeText;
	}

	public static int getAgParticipantBadgeText() {
		return agParticipantBadgeText;
	}

	public static void setAgParticipantBadgeText(int agParticipantBadgeText) {
		PollingHandler.agParticipantBadgeText = agParticipantBadgeText;
	}

	public static int getAgNewsDeleteCount() {
		return agNewsDeleteCount;
	}

	public static void setAgNewsDeleteCount(int agNewsDeleteCount) {
		PollingHandler.agNewsDeleteCount = agNewsDeleteCount;
	}

	public static int getAgProgramDeleteCount() {
		return agProgramDeleteCount;
	}

	public static void setAgProgramDeleteCount(int agProgramDeleteCount) {
		PollingHandler.agProgramDeleteCount = agProgramDeleteCount;
	}

	public static int getAgContentDeleteCount() {
		return agContentDeleteCount;
	}

	public static void setAgContentDeleteCount(int agContentDeleteCount) {
		PollingHandler.agContentDeleteCount = agContentDeleteCount;
	}

	public static int getAgParticipantDeleteCount() {
		return agParticipantDeleteCount;
	}

	public static void setAgParticipantDeleteCount(int agParticipantDeleteCount) {
		PollingHandler.agParticipantDeleteCount = agParticipantDeleteCount;
	}

	public static int getAgMediaBadgeText() {
		return agMediaBadgeText;
	}

	public static void setAgMediaBadgeText(int agMediaBadgeText) {
		PollingHandler.agMediaBadgeText = agMediaBadgeText;
	}

	public static int getAgMaterialBadgeText() {
		return agMaterialBadgeText;
	}
	
	
	/**
	 * Stores the value as given; the getter returns it unchanged until the next call overwrites
	 * it.
	 */
	public static void setAgMaterialBadgeText(int agMaterialBadgeText) {
		PollingHandler.agMaterialBadgeText = agMaterialBadgeText;
	}

	public static int getAgMediaDeleteCount() {
		return agMediaDeleteCount;
	}

	public static void setAgMediaDeleteCount(int agMediaDeleteCount) {
		PollingHandler.agMediaDeleteCount = agMediaDeleteCount;
	}

	public static int getAgMaterialDeleteCount() {
		return agMaterialDeleteCount;
	}

	public static void setAgMaterialDeleteCount(int agMaterialDeleteCount) {
		PollingHandler.agMaterialDeleteCount = agMaterialDeleteCount;
	}

	/**
	 * The feedback pair below behaves the same way as every other pair: a plain static store and
	 * read.
	 */
	public static int getAgFeedbackBadgeText() {
		return agFeedbackBadgeText;
	}
	public static void setAgFeedbackBadgeText(int agFeedbackBadgeText) {
		PollingHandler.agFeedbackBadgeText = agFeedbackBadgeText;
	}
	public static int getAgFeedbackDeleteCount() {
		return agFeedbackDeleteCount;
	}
	public static void setAgFeedbackDeleteCount(int agFeedbackDeleteCount) {
		PollingHandler.agFeedbackDeleteCount = agFeedbackDeleteCount;
	}
	
	
}
