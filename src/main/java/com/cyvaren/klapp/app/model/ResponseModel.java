package com.cyvaren.klapp.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The common part of every vote reply: the "success" flag, kept as text. Gson also turns a JSON
 * boolean into "true"/"false". A reply without the key leaves the empty default, so callers can
 * call length() and equalsIgnoreCase("true") without a null check.
 */
public class ResponseModel {

    /**
     * Protected so that subclasses can read and set the flag directly.
     */
    @SerializedName("success")
    protected String success = "";

    public String getSuccess() {
        return success;
    }
}
