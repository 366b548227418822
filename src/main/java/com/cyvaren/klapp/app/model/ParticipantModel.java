/*
 * Holds a participant profile, declares the SQLite tables for it, and lets Android pass it between
 * components as a Parcelable. PARTICIPANTS_TABLE links a participant ID to a session and an item,
 * and the detail table keeps one row per ID with name, job, company, images, social data, status,
 * email, mobile and description. writeToParcel and readFromParcel move the same eighteen values in
 * the same order, so a parcel written by one is read back field by field by the other; radioStatus
 * is in neither the parcel nor the tables.
 */
package com.cyvaren.klapp.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParticipantModel implements Parcelable {
    public int agParticipantID;
    public int agSessionID;
    public int agItemID;
    public String agParticipantName;
    public String agParticipantJobTitle;
    public String agParticipantCompany;
    public String agParticipantListImageUrl;
    public String agParticipantDetailImageUrl;
    public long agParticipantUpdatedDate;
    public String agLinkedinProfileImageUrl;
    public String agSocialType;
    public String agMediaType;
    public String agLinkedinId;
    public String agStatusText;
    public String agProfileActiveStatus;
    /**
     * Starts false and is set false again by the full constructor; since it is neither parceled
     * nor stored, an unparceled copy always has false.
     */
    public boolean radioStatus=false;

    public static final String PARTICIPANT_TABLE_NAME = "PARTICIPANTS_TABLE";
    public static final String PARTICIPANT_DETAIL_TABLE_NAME = "PARTICIPANTD_DETAIL_TABLE";

    public static final String _SID = "SESSION_ID";
    public static final String _PTID = "ID";
    public static final String _IID = "ITEM_ID";

    public static final String _NAME_PT = "NAME";
    public static final String _JOBTITLE_PT = "JOB_TITLE";
    public static final String _COMPANY_PT = "COMPANY";
    public static final String _IMAGEURL_PT = "LIST_IMAGE_URL";
    public static final String _DETAILIMAGEURL_PT = "DETAIL_IMAGE_URL";
    public static final String _UPDATEDTIME_PT = "UPDATED_TIME";
    public static final String _SOCIALTYPE_PT = "SOCIAL_TYPE";
    public static final String _MEDIATYPE_PT = "MEDIA_TYPE";
    public static final String _STATUS_TEXT = "STATUS_TEXT";
    public static final String _ACTIVE_STATUS = "ACTIVE_STATUS";
    public static final String _LINKEDIN_ID = "LINKEDIN_ID";
    public static final String _EMAIL="EMAIL";
    /**
     * Unlike the other column names, _MOBILE and _DESCRIPTION are not final;
     * PARTICIPANT_DETAIL_TABLE_CREATE is built from their values at class initialization, so
     * reassigning them later changes neither that statement nor any table already created.
     */
    public static String _MOBILE="MOBILE";
    public static String _DESCRIPTION="DESCRIPTION";
    /**
     * No key on the link table, so one participant may be linked to many session and item pairs,
     * duplicates included.
     */
    public static final String PARTICIPANT_TABLE_CREATE = "CREATE TABLE " + PARTICIPANT_TABLE_NAME
            + " (" + _PTID + " INTEGER , "
            + _SID + " INTEGER , "
            + _IID + " INTEGER"
            + ");";
    /**
     * ID is the primary key, one row per participant; UPDATED_TIME is TEXT, so the long update
     * date is stored as text. agLinkedinProfileImageUrl and radioStatus have no column here.
     */
    public static final String PARTICIPANT_DETAIL_TABLE_CREATE ="CREATE TABLE " + PARTICIPANT_DETAIL_TABLE_NAME
            + " ("+ _PTID + " INTEGER PRIMARY KEY, "
            + _NAME_PT + " TEXT, "
            + _JOBTITLE_PT + " TEXT, "
            + _COMPANY_PT + " TEXT, "
            + _IMAGEURL_PT + " TEXT, "
            + _DETAILIMAGEURL_PT + " TEXT, "
            + _UPDATEDTIME_PT + " TEXT, "
            + _SOCIALTYPE_PT + " TEXT, "
            + _MEDIATYPE_PT + " TEXT, "
            + _STATUS_TEXT + " TEXT, "
            + _ACTIVE_STATUS + " TEXT, "
            + _LINKEDIN_ID + " TEXT,"
            +_EMAIL + " TEXT,"
            + _MOBILE + " TEXT,"
            + _DESCRIPTION + " TEXT"
            +");";


    /**
     * Start as empty strings rather than null, so a participant built by either non-parcel
     * constructor writes "" for them; after unparceling they hold whatever was written, null
     * included.
     */
    public String userMail= "";
    public String mobileNumber= "";
    public String descriptionOfuser= "";

    public ParticipantModel() {

    }

    /**
     * agLinkedinId, agLinkedinProfileImageUrl and agStatusText are adjacent String parameters, so
     * swapped arguments still compile. Fields not set here keep their defaults: 0 for session and
     * item, null for active status, and an empty string for email, mobile and description.
     */
    public ParticipantModel(int agParticipantID, String agParticipantName, String agJobTitle, String agParticipantCompany, String agContactImageUrl, String agContactDetailImageUrl, long agUpdatedTime, String agSocialType, String agMediaType, String agLinkedinId, String agLinkedinProfileImageUrl, String agStatusText) {
        this.agParticipantID = agParticipantID;
        this.agParticipantName = agParticipantName;
        this.agParticipantJobTitle = agJobTitle;
        this.agParticipantCompany = agParticipantCompany;
        this.agParticipantListImageUrl = agContactImageUrl;
        this.agParticipantDetailImageUrl=agContactDetailImageUrl;
        this.agParticipantUpdatedDate = agUpdatedTime;
        this.agLinkedinProfileImageUrl = agLinkedinProfileImageUrl;
        this.agSocialType=agSocialType;
        this.agMediaType = agMediaType;
        this.agLinkedinId = agLinkedinId;
        this.agStatusText= agStatusText;
        this.radioStatus = false;
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a parcel and newArray to size
     * arrays of them; newArray returns an array of nulls.
     */
    public static final Creator<ParticipantModel> CREATOR = new Creator<ParticipantModel>() {
        @Override
        public ParticipantModel createFromParcel(Parcel parcel) {
            return new ParticipantModel(parcel);
        }

        @Override
        public ParticipantModel[] newArray(int size) {
            return new ParticipantModel[size];
        }
    };

    /**
     * Field initializers run first, then readFromParcel overwrites the eighteen parceled fields
     * from the parcel's current read position.
     */
    public ParticipantModel(Parcel source)
    {
        readFromParcel(source);
    }

    public int getAgParticipantID() {
        return agParticipantID;
    }

    public void setAgParticipantID(int agParticipantID) {
        this.agParticipantID = agParticipantID;
    }

    public int getAgSessionID() {
        return agSessionID;
    }

    public void setAgSessionID(int agSessionID) {
        this.agSessionID = agSessionID;
    }

    public int getAgItemID() {
        return agItemID;
    }

    public void setAgItemID(int agItemID) {
        this.agItemID = agItemID;
    }

    public String getAgParticipantJobTitle() {
        return agParticipantJobTitle;
    }

    public void setAgParticipantJobTitle(String agParticipantJobTitle) {
        this.agParticipantJobTitle = agParticipantJobTitle;
    }

    public String getAgParticipantCompany() {
        return agParticipantCompany;
    }

    public void setAgParticipantCompany(String agParticipantCompany) {
        this.agParticipantCompany = agParticipantCompany;
    }

    public String getAgParticipantListImageUrl() {
        return agParticipantListImageUrl;
    }

    public void setAgParticipantListImageUrl(String agParticipantListImageUrl) {
        this.agParticipantListImageUrl = agParticipantListImageUrl;
    }

    public String getAgParticipantDetailImageUrl() {
        return agParticipantDetailImageUrl;
    }

    public void setAgParticipantDetailImageUrl(String agParticipantDetailImageUrl) {
        this.agParticipantDetailImageUrl = agParticipantDetailImageUrl;
    }

    public long getAgParticipantUpdatedDate() {
        return agParticipantUpdatedDate;
    }

    public void setAgParticipantUpdatedDate(long agParticipantUpdatedDate) {
        this.agParticipantUpdatedDate = agParticipantUpdatedDate;
    }

    public String getAgParticipantName() {
        return agParticipantName;
    }

    public void setAgParticipantName(String agParticipantName) {
        this.agParticipantName = agParticipantName;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: three ints, five strings, a long, then nine strings. Any
        // added or moved field must change readFromParcel the same way, or every value after it is
        // read into the wrong field.
        dest.writeInt(agParticipantID);
        dest.writeInt(agSessionID);
        dest.writeInt(agItemID);
        dest.writeString(agParticipantName);
        dest.writeString(agParticipantJobTitle);
        dest.writeString(agParticipantCompany);
        dest.writeString(agParticipantListImageUrl);
        dest.writeString(agParticipantDetailImageUrl);
        dest.writeLong(agParticipantUpdatedDate);
        dest.writeString(agSocialType);
        dest.writeString(agMediaType);
        dest.writeString(agLinkedinId);
        dest.writeString(agStatusText);
        dest.writeString(agLinkedinProfileImageUrl);
        dest.writeString(userMail);
        dest.writeString(mobileNumber);
        dest.writeString(descriptionOfuser);
        dest.writeString(agProfileActiveStatus);

    }
    public void readFromParcel(Parcel parcel)
    {

        // Mirrors writeToParcel step by step; the long in ninth position must be read with
        // readLong, because parcel values carry no field names and are read purely by position.
        agParticipantID = parcel.readInt();
        agSessionID = parcel.readInt();
        agItemID = parcel.readInt();
        agParticipantName = parcel.readString();
        agParticipantJobTitle = parcel.readString();
        agParticipantCompany = parcel.readString();
        agParticipantListImageUrl = parcel.readString();
        agParticipantDetailImageUrl = parcel.readString();
        agParticipantUpdatedDate = parcel.readLong();
        agSocialType = parcel.readString();
        agMediaType = parcel.readString();
        agLinkedinId = parcel.readString();
        agStatusText = parcel.readString();
        agLinkedinProfileImageUrl = parcel.readString();
        userMail = parcel.readString();
        mobileNumber = parcel.readString();
        descriptionOfuser = parcel.readString();
        agProfileActiveStatus = parcel.readString();

    }
}
