/*
 * Holds one entry of the vote list, mapped by Gson key by key. Each field keeps its initial value
 * when its key is missing from the JSON.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

public class VoteListModel {

    @SerializedName("voteId")
    private int voteId = 0;

    @SerializedName("voteTitle")
    private String voteTitle = "";

    @SerializedName("voteQuestion")
    private String voteQuestion = "";

    @SerializedName("voteStatus")
    private String voteStatus = "";

    @SerializedName("answerId")
    private String answerId = "";

    /**
     * The JSON key color maps to the field answerColor. Renaming the Java field leaves the mapping
     * intact, but editing the annotation changes which key is read. The initial string is kept
     * when the key is absent.
     */
    @SerializedName("color")
    private String answerColor = "c1c5cb";

    /**
     * When optionLabel is absent from the JSON, the label stays "!".
     */
    @SerializedName("optionLabel")
    private String optionLabel = "!";

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerColor() {
        return answerColor;
    }

    public void setAnswerColor(String answerColor) {
        this.answerColor = answerColor;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public void setOptionLabel(String optionLabel) {
        this.optionLabel = optionLabel;
    }

    public int getVoteId() {
        return voteId;
    }

    public void setVoteId(int voteId) {
        this.voteId = voteId;
    }

    public String getVoteTitle() {
        return voteTitle;
    }

    public void setVoteTitle(String voteTitle) {
        this.voteTitle = voteTitle;
    }

    public String getVoteQuestion() {
        return voteQuestion;
    }

    public void setVoteQuestion(String voteQuestion) {
        this.voteQuestion = voteQuestion;
    }

    public String getVoteStatus() {
        return voteStatus;
    }

    public void setVoteStatus(String voteStatus) {
        this.voteStatus = voteStatus;
    }
}
