package com.cyvaren.klapp.app.http;

import com.cyvaren.klapp.app.model.ResponseModel;

/**
 * The success flag of a reply read by JsonParser, stored under "API_SUCCESS". It is the same
 * field as the Gson-read ResponseModel, set by hand instead.
 */
public class ApiDecoder extends ResponseModel {

	/**
	 * Lets JsonParser fill the field that Gson sets directly.
	 */
	public void setSuccess(String success) {
		this.success = success;
	}
}
