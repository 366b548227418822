/*
 * Adds the overview object, parsed by Gson into OverviewModel, to ResponseModel's fields. It stays
 * null when overview is absent.
 */
package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

public class VoteResultOverviewResponseModel extends ResponseModel {
    @SerializedName("overview")
    private OverviewModel overviewModel;

    public OverviewModel getOverviewModel() {
        return overviewModel;
    }

    public void setOverviewModel(OverviewModel overviewModel) {
        this.overviewModel = overviewModel;
    }
}
