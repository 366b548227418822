package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a cast vote, written with gson.toJson.
 */
public class CastVoteModel {

    /**
     * Primitive fields are always written, as 0 when not set. Only pid can be left out.
     */
    @SerializedName("voteId")
    private int voteId;

    /**
     * The device id.
     */
    @SerializedName("value")
    private String value;

    @SerializedName("voteStatus")
    private String voteStatus;

    @SerializedName("answerId")
    private int answerId;

    /**
     * An Integer so that Gson leaves "pid" out when no participant is logged in.
     */
    @SerializedName("pid")
    private Integer pid;

    public void setVoteId(int voteId) {
        this.voteId = voteId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVoteStatus(String voteStatus) {
        this.voteStatus = voteStatus;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    /**
     * Once this is called, "pid" is sent, even when the value is 0.
     */
    public void setPid(int pid) {
        this.pid = pid;
    }
}
