/*
 * Holds one program's feed data as public strings and lets Android pass it between components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and CREATOR, through the Parcel
 * constructor and readFromParcel, reads them back in that order.
 */
package com.cyvaren.klapp.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramFeedModel implements Parcelable {

	public String programId;
	public String signupLink;
	public String signupButtonLink;
	public String shortDescription;
	public String longDescription;
	public String organizationTitle;
	public String address;
	public String zipCode;
	public String city;
	public String region;
	public String startDate;
	public String endDate;
	public String startTime;
	public String endTime;
    public String presenter;
    public String programTitle;
    public String thumbnailMobileApp;
    public String largeImageMobileApp;


	public ProgramFeedModel() {
		
	}
	public ProgramFeedModel(Parcel source) {
		readFromParcel(source);

	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel strings carry no names, so this order must match readFromParcel exactly; it
		// differs from the declaration order (programTitle second, startTime before endDate), so
		// add a new field at the same spot in both methods.
		dest.writeString(programId);
		dest.writeString(programTitle);
		dest.writeString(signupLink);
		dest.writeString(signupButtonLink);
		dest.writeString(shortDescription);
		dest.writeString(longDescription);
		dest.writeString(organizationTitle);
		dest.writeString(address);
		dest.writeString(zipCode);
		dest.writeString(city);
		dest.writeString(region);
		dest.writeString(startDate);
		dest.writeString(startTime);
		dest.writeString(endDate);
		dest.writeString(endTime);
        dest.writeString(presenter);
        dest.writeString(thumbnailMobileApp);
        dest.writeString(largeImageMobileApp);
	}
	
	/**
	 * Fills each field from the parcel's current position, one readString per writeString; a field
	 * written as null reads back as null.
	 */
	public void readFromParcel(Parcel parcel) {
		programId = parcel.readString();
		programTitle = parcel.readString();
		signupLink = parcel.readString();
		signupButtonLink = parcel.readString();
		shortDescription = parcel.readString();
		longDescription = parcel.readString();
		organizationTitle = parcel.readString();
		address = parcel.readString();		
		zipCode = parcel.readString();
		city = parcel.readString();
		region = parcel.readString();
		startDate = parcel.readString();
		startTime = parcel.readString();
		endDate = parcel.readString();
		endTime = parcel.readString();
        presenter = parcel.readString();
        thumbnailMobileApp = parcel.readString();
        largeImageMobileApp = parcel.readString();
	}
	
	
	/**
	 * Android looks up this static field to rebuild instances and arrays when unparcelling.
	 */
	public static final Creator<ProgramFeedModel> CREATOR = new Creator<ProgramFeedModel>() {
		@Override
		public ProgramFeedModel createFromParcel(Parcel source) {
			return new ProgramFeedModel(source);
		}
		@Override
		public ProgramFeedModel[] newArray(int size) {
			return new ProgramFeedModel[size];
		}
	};

}
