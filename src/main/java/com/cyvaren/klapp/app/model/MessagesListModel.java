/*
 * Plain holder of one message's sender, text, status and times, with only public fields; the
 * update time exists both as a long date and as a String.
 */
package com.cyvaren.klapp.app.model;

public class MessagesListModel {

    public int agSessionID;
    public int agParticipantID;
    public int agMessageID;
    public String agMessagerImageUrl;
    public String agMessagerCreatorType;
    public String agMessageText;
    public String agMessageStatus;
    public String agMessageCreatedParticipantID;
    public long agMessageUpdatedDate;
    public int agCreatorType;
    public String agMessagerName;

    public long agMessageDate;
    public String agMessageUpdatedTime;

    public String agMessageTotalToView;


}
