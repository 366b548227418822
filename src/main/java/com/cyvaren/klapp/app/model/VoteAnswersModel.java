/*
 * Extends the base vote-answer model with two Gson-mapped fields, answerStatus and percent. These
 * keep their initial values, an empty string and 0, when the JSON leaves them out.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

public class VoteAnswersModel extends VoteAnswersBaseModel {

    @SerializedName("answerStatus")
    private String answerStatus = "";

    @SerializedName("percent")
    private int percent = 0;

    public String getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(String answerStatus) {
        this.answerStatus = answerStatus;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
