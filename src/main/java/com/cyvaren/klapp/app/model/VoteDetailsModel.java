/*
 * Holds the details object of a vote question response, mapped by Gson from the keys named in each
 * @SerializedName. The answers list is declared with the base answer type, so Gson builds
 * VoteAnswersBaseModel objects for it. Fields declared only by a subclass, such as percent, are
 * therefore not filled from this list. The string and int fields start as empty strings or 0, but
 * the list has no initial value. The list getter returns null when the voteAnswers key is absent,
 * and callers must allow for that.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VoteDetailsModel {

    @SerializedName("voteAnswers")
    private ArrayList<VoteAnswersBaseModel> voteAnswersBaseModelArrayList;

    @SerializedName("voteTitle")
    private String voteTitle = "";

    @SerializedName("voteQuestion")
    private String voteQuestion = "";

    @SerializedName("voteLength")
    private int voteLength = 0;

    @SerializedName("voteStartTime")
    private String voteStartTime = "";

    @SerializedName("voteStatus")
    private String voteStatus = "";

    @SerializedName("backgroundImage")
    private String backgroundImage = "";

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

    public int getVoteLength() {
        return voteLength;
    }

    public void setVoteLength(int voteLength) {
        this.voteLength = voteLength;
    }

    public String getVoteStartTime() {
        return voteStartTime;
    }

    public void setVoteStartTime(String voteStartTime) {
        this.voteStartTime = voteStartTime;
    }

    public String getVoteStatus() {
        return voteStatus;
    }

    public void setVoteStatus(String voteStatus) {
        this.voteStatus = voteStatus;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public ArrayList<VoteAnswersBaseModel> getVoteAnswersBaseModelArrayList() {
        return voteAnswersBaseModelArrayList;
    }

    public void setVoteAnswersBaseModelArrayList(ArrayList<VoteAnswersBaseModel> voteAnswersBaseModelArrayList) {
        this.voteAnswersBaseModelArrayList = voteAnswersBaseModelArrayList;
    }
}
