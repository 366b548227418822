package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "overview" object of a vote result: the vote's texts plus each answer with its status and
 * percentage.
 */
public class OverviewModel {

    /**
     * The defaults stay when the reply lacks the key. An explicit JSON null overwrites them with
     * null.
     */
    @SerializedName("voteTitle")
    private String voteTitle = "";

    @SerializedName("voteQuestion")
    private String voteQuestion = "";

    @SerializedName("backgroundImage")
    private String backgroundImage = "";

    /**
     * Null when the response has no "voteAnswers" key.
     */
    @SerializedName("voteAnswers")
    private ArrayList<VoteAnswersModel> voteAnswersModelArrayList;

    public String getVoteTitle() {
        return voteTitle;
    }

    public String getVoteQuestion() {
        return voteQuestion;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * May be null, so callers check before iterating.
     */
    public ArrayList<VoteAnswersModel> getVoteAnswersModelArrayList() {
        return voteAnswersModelArrayList;
    }
}
