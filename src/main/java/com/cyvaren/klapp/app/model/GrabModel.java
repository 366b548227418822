/*
 * A mutable holder for a set of display texts, their int visibility values, an email address and
 * subject, and timestamps. The constructor fills only the texts, visibilities, email values and
 * update time. Session and item IDs are filled through setters, and agGrabTobImage,
 * agGrabModelType, agGrabHeaderText, agGrabType and agGrabTime only by direct field access.
 */
package com.cyvaren.klapp.app.model;

public class GrabModel {

    public int agGrabID, agSessionID, agItemID;
    public String agGrabHelpText, agGrabInfoText,agGrabSendButtonText,
            agGrabEmailId, agGrabEmailSub;
    /**
     * Stored as int values rather than booleans. Nothing here restricts which ints are allowed.
     */
    public int agGrabHelpTextVisibility, agGrabInfoTextVisibility;
    public long agGrabUpdatedTime;
    public  String agGrabTobImage="";
    public String agGrabModelType;
    public String agGrabHeaderText;
    /**
     * A boxed Boolean that starts as false. If it is later assigned null, any use that unboxes it
     * to boolean throws NullPointerException.
     */
    public Boolean agGrabType = false;
    /**
     * A separate value from agGrabUpdatedTime. It has no accessors and no constructor parameter.
     */
    public long agGrabTime;

    public GrabModel() {

    }

    /**
     * Argument order alternates text and its visibility: help text, help visibility, info text,
     * info visibility, then button text, email ID, email subject and update time. agSessionID and
     * agItemID stay 0.
     */
    public GrabModel(int agGrabID, String agGrabHelpText, int agGrabHelpTextVisibility,
                     String agGrabInfoText, int agGrabInfoTextVisibility,
                     String agGrabSendButtonText, String agGrabEmailId,
                     String agGrabEmailSub, long agGrabUpdatedTime) {
        this.agGrabID = agGrabID;
        this.agGrabHelpText = agGrabHelpText;
        this.agGrabHelpTextVisibility = agGrabHelpTextVisibility;
        this.agGrabInfoText = agGrabInfoText;
        this.agGrabInfoTextVisibility = agGrabInfoTextVisibility;
        this.agGrabSendButtonText = agGrabSendButtonText;
        this.agGrabEmailId = agGrabEmailId;
        this.agGrabEmailSub = agGrabEmailSub;
        this.agGrabUpdatedTime = agGrabUpdatedTime;
    }

    public int getAgGrabID() {
        return agGrabID;
    }

    public void setAgGrabID(int agGrabID) {
        this.agGrabID = agGrabID;
    }

    public int getAgSessionID() {
        return agSessionID;
    }

    public void setAgSessionID(int agSessionID) {
        this.agSessionID = agSessionID;
    }

    public int getAgItemID() {
        return agItemID;
    }

    public void setAgItemID(int agItemID) {
        this.agItemID = agItemID;
    }

    public String getAgGrabHelpText() {
        return agGrabHelpText;
    }

    public void setAgGrabHelpText(String agGrabHelpText) {
        this.agGrabHelpText = agGrabHelpText;
    }

    public int getAgGrabHelpTextVisibility() {
        return agGrabHelpTextVisibility;
    }

    /**
     * Despite its name, this setter writes agGrabHelpTextVisibility. It is the only setter paired
     * with getAgGrabHelpTextVisibility.
     */
    public void setAgContentBody(int agGrabHelpTextVisibility) {
        this.agGrabHelpTextVisibility = agGrabHelpTextVisibility;
    }

    public String getAgGrabInfoText() {
        return agGrabInfoText;
    }

    public void setAgGrabInfoText(String agGrabInfoText) {
        this.agGrabInfoText = agGrabInfoText;
    }

    public int getAgGrabInfoTextVisibility() {
        return agGrabInfoTextVisibility;
    }

    public void setAgGrabInfoTextVisibility(int agGrabInfoTextVisibility) {
        this.agGrabInfoTextVisibility = agGrabInfoTextVisibility;
    }

    public String getAgGrabSendButtonText() {
        return agGrabSendButtonText;
    }

    public void setAgGrabSendButtonText(String agGrabSendButtonText) {
        this.agGrabSendButtonText = agGrabSendButtonText;
    }

    public String getAgGrabEmailId() {
        return agGrabEmailId;
    }

    public void setAgGrabEmailId(String agGrabEmailId) {
        this.agGrabEmailId = agGrabEmailId;
    }

    public String getAgGrabEmailSub() {
        return agGrabEmailSub;
    }

    public void setAgGrabEmailSub(String agGrabEmailSub) {
        this.agGrabEmailSub = agGrabEmailSub;
    }

    public long getAgGrabUpdatedTime() {
        return agGrabUpdatedTime;
    }

    /**
     * Writes agGrabUpdatedTime, the value returned by getAgGrabUpdatedTime. There is no setter
     * spelled to match that getter.
     */
    public void setAgContentUpdatedTime(long agGrabUpdatedTime) {
        this.agGrabUpdatedTime = agGrabUpdatedTime;
    }

}
