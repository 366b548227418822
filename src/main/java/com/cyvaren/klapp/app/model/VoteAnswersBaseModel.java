package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a vote, as sent under "voteAnswers".
 */
public class VoteAnswersBaseModel {

    /**
     * Sent back as answerId when the vote is cast.
     */
    @SerializedName("id")
    private int id = 0;

    @SerializedName("answer")
    private String answer = "";

    /**
     * Hex digits without a leading '#', as in VoteListModel.
     */
    @SerializedName("color")
    private String color = "c1c5cb";

    @SerializedName("optionLabel")
    private String optionLabel = "!";

    /**
     * The colour the row is drawn in. It is local to the screen, not part of the reply (transient,
     * so Gson skips it); until set it is the answer's own colour.
     */
    private transient String defaultColor;

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public String getColor() {
        return color;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public String getDefaultColor() {
        // Setting null goes back to the answer's own colour.
        return defaultColor != null ? defaultColor : color;
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }
}
