/*
 * Holds one education entry's school, degree, field and date strings.
 */
package com.cyvaren.klapp.app.model;

public class Qualification {

	public String schoolName;
	public String degree;
	public String fieldOfStudy;
	public String startDate;
	public String endDate;

}
