/*
 * A parsed response that adds a vote list to whatever ResponseModel carries. Gson fills the list
 * from the JSON key "voteList", and the accessors hand the same list reference in and out.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListVotesResponseModel extends ResponseModel {
    /**
     * Gson binds this field by the key "voteList", not by the field name, so the field can be
     * renamed without changing parsing. If the key is absent, the field stays null.
     */
    @SerializedName("voteList")
    private ArrayList<VoteListModel> voteListModelArrayList;

    public ArrayList<VoteListModel> getVoteListModelArrayList() {
        return this.voteListModelArrayList;
    }

    public void setVoteListModelArrayList(ArrayList<VoteListModel> voteListModelArrayList) {
        this.voteListModelArrayList = voteListModelArrayList;
    }
}
