/*
 * Adds the response's details object, parsed into VoteDetailsModel, to ResponseModel's fields. Its
 * getter returns null when details is absent.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

public class VoteQuestionAnswerResponseModel extends ResponseModel {

    @SerializedName("details")
    private VoteDetailsModel voteDetailsModel;

    public VoteDetailsModel getVoteDetailsModel() {
        return voteDetailsModel;
    }

    public void setVoteDetailsModel(VoteDetailsModel voteDetailsModel) {
        this.voteDetailsModel = voteDetailsModel;
    }
}
