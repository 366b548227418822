/*
 * Adds the voteList array to ResponseModel's shared fields. The list stays null when the JSON has
 * no voteList key.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VoteListBaseModel extends ResponseModel {
    @SerializedName("voteList")
    private ArrayList<VoteListModel> listModels;

    public ArrayList<VoteListModel> getListModels() {
        return listModels;
    }

    public void setListModels(ArrayList<VoteListModel> listModels) {
        this.listModels = listModels;
    }
}
