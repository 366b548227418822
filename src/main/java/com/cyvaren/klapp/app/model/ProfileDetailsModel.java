/*
 * Groups a profile's text fields with experience, qualification and skill lists, all null until
 * assigned.
 */
package com.cyvaren.klapp.app.model;

import java.util.ArrayList;

public class ProfileDetailsModel {
    public String fName, lName, connections, profileSummary, emailid, mobile, headline, location;
    public ArrayList<Experience> experiences;
    public ArrayList<Qualification> qualifications;
    public ArrayList<String> skills;
}
