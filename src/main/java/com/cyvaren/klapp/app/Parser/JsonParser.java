/*
 * Converts server JSON text into result objects for the app, and builds the JSON request bodies
 * sent back to the server; it is a set of static methods that hold no state. The
 * Response-returning parsers let org.json exceptions reach the caller and report a server-side
 * failure through setSuccess(false) plus the server message. The HashMap and ArrayMap parsers
 * catch every exception themselves and return whatever entries were added before the failure, with
 * an ApiDecoder stored under "API_SUCCESS" first. The builders read either their arguments or the
 * static models in DataHolder, so those models must be filled before the builders run.
 */
package com.cyvaren.klapp.app.Parser;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.cyvaren.klapp.app.ContactInformationFragment;
import com.cyvaren.klapp.app.ProfileInformationFragment;
import com.cyvaren.klapp.app.data.DataHolder;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.http.ApiDecoder;
import com.cyvaren.klapp.app.model.Experience;
import com.cyvaren.klapp.app.model.LinkedinModel;
import com.cyvaren.klapp.app.model.ProfileDetailsModel;
import com.cyvaren.klapp.app.model.Qualification;
import com.cyvaren.klapp.app.network.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.jar.JarException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parse and build methods; nothing in it is cached, so the same input
 * always gives the same output apart from the logging side effects.
 */
public class JsonParser {


    /**
     * Collects the "id" of every entry in the top-level "values" array, in array order, so
     * {"values":[{"id":"a"},{"id":"b"}]} gives ["a","b"]. When "values" is absent, the response is
     * treated as an error and the top-level "message" is required; if "message" is also missing,
     * the JSONException reaches the caller.
     */
    public static Response<ArrayList<String>> parseConnectionList(String serverresponse) throws JarException, IOException, JSONException {
        Response<ArrayList<String>> connectionIds = new Response<>();

        JSONObject jsonObject = new JSONObject(serverresponse);
        // The presence of "values" alone decides between success and failure; an empty array still
        // counts as success and gives an empty list.
        if (jsonObject.has("values")) {
            JSONArray jsonArray = jsonObject.getJSONArray("values");
            ArrayList<String> responseIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjId = jsonArray.getJSONObject(i);
                responseIds.add(jsonObjId.getString("id"));
                // Reads "id" a second time only for logging; an entry without "id" has already
                // thrown on the line above.
                Log.i("connections", jsonObjId.getString("id"));

            }
            connectionIds.setResult(responseIds);
        } else {
            connectionIds.setSuccess(false);
            connectionIds.setServerMessage(jsonObject.getString("message"));
        }
        return connectionIds;
    }



    /**
     * Flattens a profile into a single string map. The presence of "firstName" marks success.
     * "lastName", "headline" and "numConnections" are read without has() checks, so a profile
     * missing any of them throws JSONException to the caller instead of returning a partial map.
     */
    public static Response<HashMap<String, String>> parseIndividualProfileDetailsList(String serverresponse) throws JarException, IOException, JSONException {

            Response<HashMap<String, String>> profileDetails = new Response<>();

            JSONObject jsonObject = new JSONObject(serverresponse);
            if (jsonObject.has("firstName")) {

                HashMap<String, String> responseIds = new HashMap<>();
                responseIds.put("fName", jsonObject.getString("firstName"));
                responseIds.put("lName",jsonObject.getString("lastName"));
                // Email is optional, so the "emailid" key is absent from the map, not empty, when
                // the server leaves it out.
                if(jsonObject.has("emailAddress")) {
                responseIds.put("emailid", jsonObject.getString("emailAddress"));

                }
                responseIds.put("headline", jsonObject.getString("headline"));
                responseIds.put("connections", jsonObject.getString("numConnections"));
                if(jsonObject.has("location")) {
                        // The location must be an object with a "name"; a location without "name"
                        // throws.
                        responseIds.put("location", jsonObject.getJSONObject("location").getString("name"));

                }

                // Once "positions" is present, both "_total" and "values" are required.
                if (jsonObject.has("positions")) {
                    JSONObject jsonPositionObj = jsonObject.getJSONObject("positions");
                    responseIds.put("totalpositions",jsonPositionObj.getString("_total"));
                    JSONArray jsonPositionArray = jsonPositionObj.getJSONArray("values");
                    // Every position writes to the same keys, so each iteration overwrites the
                    // previous one and the map ends up holding the last position's fields. A key
                    // that only an earlier position had stays in the map; for example, "industry"
                    // from the first company survives if the last company has none.
                    for (int i = 0; i < jsonPositionArray.length(); i++) {
                        JSONObject jsonpositionObject = jsonPositionArray.getJSONObject(i);
                        if(jsonpositionObject.has("summary")) {
                            responseIds.put("summary", jsonpositionObject.getString("summary"));
                        }

                        if(jsonpositionObject.has("title")) {
                        responseIds.put("title", jsonpositionObject.getString("title"));
                        }

                        if (jsonpositionObject.has("company")) {
                            JSONObject jsonCompanyObj = jsonpositionObject.getJSONObject("company");

                            if (jsonCompanyObj.has("industry")) {
                            responseIds.put("industry", jsonCompanyObj.getString("industry"));
                            }
                            // A company object must carry "name" even though "industry" is
                            // optional.
                            responseIds.put("name", jsonCompanyObj.getString("name"));
                            GlobalHandler.displayLog("company details","" + jsonCompanyObj.getString("name"));

                        }
                            if (jsonpositionObject.has("startDate")) {
                                JSONObject jsonCompanyObj = jsonpositionObject.getJSONObject("startDate");
                                    // Both month and year must be present; a date with only a year
                                    // adds neither "smonth" nor "syear".
                                    if (jsonCompanyObj.has("month")&&jsonCompanyObj.has("year")) {
                                        responseIds.put("smonth", jsonCompanyObj.getString("month"));
                                        responseIds.put("syear", jsonCompanyObj.getString("year"));
                                        GlobalHandler.displayLog("company detaisl",jsonCompanyObj.getString("month")+jsonCompanyObj.getString("year"));
                                  }
                            }
                        // getString coerces the JSON boolean, so "current" holds the text "true"
                        // or "false".
                        if(jsonpositionObject.has("isCurrent"))
                        {
                            responseIds.put("current",jsonpositionObject.getString("isCurrent"));
                        }
                            if (jsonpositionObject.has("endDate")) {
                                JSONObject jsonCompanyObj = jsonpositionObject.getJSONObject("endDate");
                                    if (jsonCompanyObj.has("month")&&jsonCompanyObj.has("year")) {
                                        responseIds.put("emonth", jsonCompanyObj.getString("month"));
                                        responseIds.put("eyear", jsonCompanyObj.getString("year"));
                                        GlobalHandler.displayLog("company detaisl",jsonCompanyObj.getString("month")+jsonCompanyObj.getString("year"));
                                  }
                            }
                    }


                }
                // Created outside the skills branch, but it is only turned into a value when
                // "skills" exists; otherwise neither "skills" nor "skillname" is set.
                StringBuilder skillBuilder = new StringBuilder();

                if (jsonObject.has("skills")) {
                    JSONObject jsonPositionObj = jsonObject.getJSONObject("skills");
                    responseIds.put("totalskills",jsonPositionObj.getString("_total"));
                    JSONArray jsonPositionArray = jsonPositionObj.getJSONArray("values");
                    for (int i = 0; i < jsonPositionArray.length(); i++) {
                        JSONObject jsonpositionObject = jsonPositionArray.getJSONObject(i);
                        if(jsonpositionObject.has("skill")) {
                            JSONObject jsonCompanyObj = jsonpositionObject.getJSONObject("skill");
                            // Only a nested "skill" field inside the skill object fills "skills",
                            // and later entries overwrite it, while every skill's required "name"
                            // goes into the builder.
                            if(jsonCompanyObj.has("skill")) {
                            responseIds.put("skills", jsonCompanyObj.getString("skill"));
                            } skillBuilder.append(jsonCompanyObj.getString("name") + ", ");
                        }
                    }
                    // Each name is followed by ", ", so skills "Java" and "SQL" give "Java, SQL, "
                    // with a trailing separator; callers that display this must trim it
                    // themselves.
                    String skills = skillBuilder.toString();
                    responseIds.put("skillname",skills);
                    GlobalHandler.displayLog("skills","" + skills);
                                }

                profileDetails.setResult(responseIds);
            } else {
                profileDetails.setSuccess(false);
                profileDetails.setServerMessage(jsonObject.getString("message"));
            }

            return profileDetails;
        }

    /**
     * Builds a typed ProfileDetailsModel from the same kind of profile JSON. Only "firstName" is
     * required; other scalar fields fall back to "" when absent. Positions and educations become
     * lists with one element per array entry, in order, instead of being overwritten as in the
     * map-based parser.
     */
    public static Response<ProfileDetailsModel> parseIndividualProfileDetailsList2(String serverresponse) throws JarException, IOException, JSONException {

        Response<ProfileDetailsModel> profileDetails = new Response<>();

        JSONObject jsonObject = new JSONObject(serverresponse);
        if (jsonObject.has("firstName")) {

            ProfileDetailsModel responseIds = new ProfileDetailsModel();
            responseIds.fName = jsonObject.getString("firstName");
            responseIds.lName = jsonObject.has("lastName")?jsonObject.getString("lastName"):"";
            responseIds.emailid = jsonObject.has("emailAddress") ? jsonObject.getString("emailAddress") : "";
            responseIds.headline = jsonObject.has("headline")?jsonObject.getString("headline"):"";
            responseIds.profileSummary = jsonObject.has("summary")?jsonObject.getString("summary"):"";
            responseIds.connections = jsonObject.has("numConnections")?jsonObject.getString("numConnections"):"";

            // Only the first phone entry is used; a "phoneNumbers" object with no "values" or an
            // empty array leaves mobile untouched.
            if (jsonObject.has("phoneNumbers")) {
                JSONArray jsonPositionArray;
                JSONObject jsonPhone = jsonObject.getJSONObject("phoneNumbers");
                if (jsonPhone.has("values")) {
                    jsonPositionArray = jsonPhone.getJSONArray("values");
                } else {
                    jsonPositionArray = new JSONArray();
                }
                // Guarding on the length avoids getJSONObject(0) throwing on an empty array.
                if (jsonPositionArray.length() > 0) {
                    JSONObject jsonpositionObject = jsonPositionArray.getJSONObject(0);
                    responseIds.mobile = jsonpositionObject.has("phoneNumber") ? jsonpositionObject.getString("phoneNumber") : "";
                }

            }

                if (jsonObject.has("location")) {
                  JSONObject jsonLocationObj = jsonObject.getJSONObject("location");
                    responseIds.location = jsonLocationObj.has("name")?jsonLocationObj.getString("name"):"";
                }

            if (jsonObject.has("positions")) {
                JSONArray jsonPositionArray;
                JSONObject jsonPositionObj = jsonObject.getJSONObject("positions");
                if (jsonPositionObj.has("values")) {
                    jsonPositionArray = jsonPositionObj.getJSONArray("values");
                } else {
                    jsonPositionArray = new JSONArray();
                }
                ArrayList<Experience> experiences = new ArrayList<>();
                // One Experience per position. Company, start and end are set only when their
                // objects exist, so an Experience may keep its default for those fields.
                for (int i = 0; i < jsonPositionArray.length(); i++) {
                    JSONObject jsonpositionObject = jsonPositionArray.getJSONObject(i);
                    Experience exp = new Experience();
                    exp.summary = jsonpositionObject.has("summary") ? jsonpositionObject.getString("summary") : "";
                    exp.title = jsonpositionObject.has("title") ? jsonpositionObject.getString("title") : "";
                    // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other
                    // value throws JSONException to the caller.
                    exp.isCurrent = jsonpositionObject.has("isCurrent") ? jsonpositionObject.getBoolean("isCurrent") : false;
                    if (jsonpositionObject.has("company")) {
                      JSONObject  jsonCompanyObj = jsonpositionObject.getJSONObject("company");
                        exp.company = jsonCompanyObj.has("name") ? jsonCompanyObj.getString("name") : "";
                    }
                    if (jsonpositionObject.has("startDate")) {
                      JSONObject  jsonStart = jsonpositionObject.getJSONObject("startDate");
                        // Only the year is kept for positions and educations; months are dropped,
                        // so a start of {"month":3,"year":2015} becomes "2015".
                        exp.startDate = jsonStart.has("year") ? jsonStart.getString("year") : "";
                    }
                    if (jsonpositionObject.has("endDate")) {
                    JSONObject    jsonend = jsonpositionObject.getJSONObject("endDate");
                        exp.endDate = jsonend.has("year") ? jsonend.getString("year") : "";
                    }
                    experiences.add(exp);
            }
                // The experiences field is assigned only when "positions" exists; otherwise it is
                // left as the model created it.
                responseIds.experiences = experiences;
        }
            if (jsonObject.has("educations")) {
                JSONArray jsonPositionArray;
                JSONObject jsonPositionObj = jsonObject.getJSONObject("educations");
                if (jsonPositionObj.has("values")) {
                    jsonPositionArray = jsonPositionObj.getJSONArray("values");
                } else {
                    jsonPositionArray = new JSONArray();
                }
                ArrayList<Qualification> qualifications = new ArrayList<>();
                // Same pattern as positions: each education entry becomes one Qualification with
                // "" for missing text fields.
                for (int i = 0; i < jsonPositionArray.length(); i++) {
                    JSONObject jsonpositionObject = jsonPositionArray.getJSONObject(i);
                    Qualification qltn = new Qualification();
                    qltn.degree = jsonpositionObject.has("degree") ? jsonpositionObject.getString("degree") : "";
                    qltn.fieldOfStudy = jsonpositionObject.has("fieldOfStudy") ? jsonpositionObject.getString("fieldOfStudy") : "";
                    qltn.schoolName = jsonpositionObject.has("schoolName") ? jsonpositionObject.getString("schoolName") : "";
                    if (jsonpositionObject.has("startDate")) {
                        JSONObject jsonStart = jsonpositionObject.getJSONObject("startDate");
                        qltn.startDate = jsonStart.has("year") ? jsonStart.getString("year") : "";
                    }
                    if (jsonpositionObject.has("endDate")) {
                        JSONObject jsonEnd = jsonpositionObject.getJSONObject("endDate");
                        qltn.endDate = jsonEnd.has("year") ? jsonEnd.getString("year") : "";
                    }
                    qualifications.add(qltn);
                }
                responseIds.qualifications = qualifications;
                }
            // Unlike experiences and qualifications, the skills list is always assigned, and it is
            // empty when the profile has no skills.
            ArrayList<String> skillist = new ArrayList<>();
            if (jsonObject.has("skills")) {
                JSONObject jsonPositionObj = jsonObject.getJSONObject("skills");
                // Here "values" is required once "skills" exists, and each nested "skill" object
                // must have "name", or JSONException is thrown.
                JSONArray jsonPositionArray = jsonPositionObj.getJSONArray("values");

                for (int i = 0; i < jsonPositionArray.length(); i++) {
                    JSONObject jsonpositionObject = jsonPositionArray.getJSONObject(i);
                    if (jsonpositionObject.has("skill")) {
                        JSONObject jsonCompanyObj = jsonpositionObject.getJSONObject("skill");
                        skillist.add(jsonCompanyObj.getString("name"));

                    }
                }
            }
            responseIds.skills = skillist;

            profileDetails.setResult(responseIds);
        } else {
            profileDetails.setSuccess(false);
            // With no "firstName" the body is taken as an error and "message" becomes required.
            profileDetails.setServerMessage(jsonObject.getString("message"));
        }

        return profileDetails;
    }

    /**
     * Parse News Feed url from JSon response
     */
        public static Response<HashMap<String, String>> parseNewsFeedUrls (String serverresponse) throws JarException, IOException, JSONException {

            // The map is created before the success check but is attached to the response only on
            // the success path.
            Response<HashMap<String, String>> feedsResponse = new Response<>();
            HashMap<String, String> feeds = new HashMap<>();
            JSONObject jsonObject = new JSONObject(serverresponse);
            // "success" must be present and boolean-like; a missing key throws instead of taking
            // the failure branch.
            if(jsonObject.getBoolean("success")) {
                JSONObject data = jsonObject.getJSONObject("data");
                // Both "feed_url" and "heading_text" are required inside "data"; the keys match
                // those in parseProgramFeedUrls except for their News prefix.
                feeds.put("NewsFeedUrl", data.getString("feed_url"));
                feeds.put("NewsFeedHeading", data.getString("heading_text"));
                feedsResponse.setResult(feeds);
            }else {
                feedsResponse.setSuccess(false);
                feedsResponse.setServerMessage(jsonObject.getString("message"));
            }
            return feedsResponse;
        }

    /**
     * Parse Program Feed url from JSon response
     */
    public static Response<HashMap<String, String>> parseProgramFeedUrls (String serverresponse) throws JarException, IOException, JSONException {

        Response<HashMap<String, String>> feedsResponse = new Response<>();
        HashMap<String, String> feeds = new HashMap<>();
        JSONObject jsonObject = new JSONObject(serverresponse);
        // Identical in structure to parseNewsFeedUrls; only the map key prefix differs, so callers
        // can tell the two feeds apart in merged maps.
        if(jsonObject.getBoolean("success")) {
            JSONObject data = jsonObject.getJSONObject("data");
            feeds.put("ProgramFeedUrl", data.getString("feed_url"));
            feeds.put("ProgramFeedHeading", data.getString("heading_text"));
            feedsResponse.setResult(feeds);
        }else {
            feedsResponse.setSuccess(false);
            feedsResponse.setServerMessage(jsonObject.getString("message"));
        }
        return feedsResponse;
    }


    /**
     * Reads a login response into a raw map. "API_SUCCESS" is always added first, so callers can
     * check it even when later parsing fails. On success, user fields come from a nested
     * "Participant" object when one exists, otherwise from "data" itself, and the two shapes
     * produce different key sets. Any exception is swallowed, so a missing field just cuts the map
     * short.
     */
    public static HashMap parseLoginResponse(Context context, String postJson) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(postJson);
            ApiDecoder apiDecoder = new ApiDecoder();
            // A missing "success" becomes the string "error", which fails the case-insensitive
            // "true" test below, so no further fields are read.
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);
            if (apiDecoder.getSuccess().equalsIgnoreCase("true")) {

                // "partner" and its "id" and "file_location" are required; if absent, parsing
                // stops here with only "API_SUCCESS" in the map.
                JSONObject partnerObject = jsonObject.getJSONObject("partner");
                hashMap.put("partner_id", partnerObject.getString("id"));
                hashMap.put("partner_file_location", partnerObject.getString("file_location"));

                JSONObject data = jsonObject.getJSONObject("data");

                JSONObject participantObject = null;
                if (data.has("Participant")) {
                    participantObject = data.getJSONObject("Participant");
                }


                    hashMap.put("data_id", data.getString("userId"));
                // Stores the user id through GlobalHandler using the context, so a successful
                // login has this side effect beyond the returned map.
                GlobalHandler.putUserId(context, data.has("userId") ? data.getString("userId") : "");

                if (participantObject != null) {
                    // Participant shape: the mobile key is "mobile_no", "parts_id" is added, and
                    // the description still comes from "data", not from the participant.
                    hashMap.put("data_name", participantObject.getString("name"));
                    hashMap.put("data_email", participantObject.getString("email"));
                    hashMap.put("data_image", participantObject.getString("image"));
                    hashMap.put("data_company", participantObject.getString("company"));
                    hashMap.put("data_title", participantObject.getString("title"));
                    hashMap.put("data_mobileNo", participantObject.getString("mobile_no"));
                    hashMap.put("parts_id", participantObject.getString("id"));
                    hashMap.put("data_description", data.getString("description"));
                } else {
                    // Flat shape: the mobile key is "mobileNo", "data_username" is added and there
                    // is no "parts_id", so callers must handle both key sets.
                    hashMap.put("data_name", data.getString("name"));


                    hashMap.put("data_username", data.getString("username"));

                    hashMap.put("data_email", data.getString("email"));
                    hashMap.put("data_image", data.getString("image"));
                    hashMap.put("data_company", data.getString("company"));
                    hashMap.put("data_title", data.getString("title"));
                    hashMap.put("data_mobileNo", data.getString("mobileNo"));

                    hashMap.put("data_description", data.getString("description"));


                }
            }


        } catch (Exception e) {
        }
        return hashMap;
    }

    /**
     * Returns "API_SUCCESS" and the server "message", with "" when no message is sent. The context
     * parameter is not read.
     */
    public static HashMap parseForgotPassword(Context context, String response) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(response);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);

            hashMap.put("message", jsonObject.has("message")?jsonObject.getString("message"):"");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return hashMap;
    }
    /**
     * Both "partner" and "data" objects are required, but each field inside them falls back to "".
     * A missing object stops parsing and leaves only the entries added so far.
     */
    public static HashMap parseAboutDetails(String response) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(response);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);

            JSONObject partnerDetails = jsonObject.getJSONObject("partner");
            hashMap.put("partnerId", partnerDetails.has("id")?partnerDetails.getString("id"):"");
            hashMap.put("partnerName", partnerDetails.has("name")?partnerDetails.getString("name"):"");
            hashMap.put("file_location", partnerDetails.has("file_location")?partnerDetails.getString("file_location"):"");

            JSONObject dataObject = jsonObject.getJSONObject("data");
            hashMap.put("dataId", dataObject.has("id")?dataObject.getString("id"):"");
            hashMap.put("html_content", dataObject.has("html_content")?dataObject.getString("html_content"):"");
        } catch (Exception e) {

        }
        return hashMap;
    }

    /**
     * Every field is read with getString and no has() checks, so the first missing key ends
     * parsing. Entries are added in order, and the map may stop anywhere, for example after the
     * partner fields but before any "parts_" keys.
     */
    public static HashMap parseUserDetails(String response) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(response);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);

            JSONObject partnerDetails = jsonObject.getJSONObject("partner");
            hashMap.put("partner_id", partnerDetails.getString("id"));
            hashMap.put("partner_name", partnerDetails.getString("name"));
            hashMap.put("partner_file_location", partnerDetails.getString("file_location"));

            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            JSONObject partsJsonObject = dataJsonObject.getJSONObject("Participant");
            hashMap.put("parts_id", partsJsonObject.getString("id"));
            hashMap.put("parts_name", partsJsonObject.getString("name"));
            hashMap.put("parts_company", partsJsonObject.getString("company"));
            hashMap.put("parts_image", partsJsonObject.getString("image"));
            hashMap.put("isSocialType", partsJsonObject.getString("isSocialType"));
            hashMap.put("mediaType", partsJsonObject.getString("mediaType"));
            hashMap.put("mediaTypeId", partsJsonObject.getString("mediaTypeId"));
            hashMap.put("parts_status", partsJsonObject.getString("statusText"));
            hashMap.put("title", partsJsonObject.getString("title"));
            hashMap.put("created", partsJsonObject.getString("created"));
            hashMap.put("updated", partsJsonObject.getString("updated"));
            hashMap.put("contentId", partsJsonObject.getString("contentId"));
            hashMap.put("parts_email", partsJsonObject.getString("email"));
            hashMap.put("parts_mobile", partsJsonObject.getString("mobile_no"));
            hashMap.put("parts_public_profile", partsJsonObject.getString("profile_url"));
            hashMap.put("parts_description", partsJsonObject.getString("description"));
            // "version" is read from "data", not from the participant, and it is the last entry,
            // so its presence means every earlier key was found.
            hashMap.put("version",dataJsonObject.getString("version"));
        } catch (Exception e) {

        }
        return hashMap;
    }


    /**
     * Builds the profile-update body from the static DataHolder models plus the given ids. The
     * models must be set before the call; if one is null, the exception is swallowed and the JSON
     * built up to that point is returned.
     */
    public static  String createJson(String userId,String partisipentId,String userType){
        JSONObject jsonObject=new JSONObject();
        try{
            ProfileInformationFragment.UserModel obj=DataHolder.userModel;
            jsonObject.put("firstName",obj.getName());

            jsonObject.put("title",obj.getTitle());
            jsonObject.put("company",obj.getCompany());
            jsonObject.put("description",obj.getDescription());
            // "image" is sent as "" only when the image was removed; otherwise the key is left out
            // entirely.
            if(obj.isImageRemoved()) {
                jsonObject.put("image","");
            }
            ContactInformationFragment.UserContactModel userContactModel=DataHolder.userContactModel;
                jsonObject.put("pid", partisipentId);
                    jsonObject.put("mediaType", userType);
                    jsonObject.put("id",userId);
                    // "email" is written here and again below with the same value, so the later
                    // put simply replaces it.
                    jsonObject.put("email",userContactModel.getEmail());

            jsonObject.put("mobileNumber",userContactModel.getMobileNumber());
            jsonObject.put("publicProfileUrl",userContactModel.getPublicProfile());
            jsonObject.put("email",userContactModel.getEmail());

            //set status
            jsonObject.put("statusText",DataHolder.userStatusModel.getStatus());

        }catch (Exception e){

        }
        return jsonObject.toString();
    }
    /**
     * Only the success flag is extracted; any message or data in the response is ignored.
     */
    public static HashMap parseUpdateProfile(String postJson) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(postJson);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);

        } catch (Exception e) {
        }
        return hashMap;
    }
    /**
     * Maps the arguments onto server field names; "oldPassword" is camel-cased while "newpassword"
     * and "confirmpassword" are lower-case, and these must match what the server expects.
     */
    public static String createPasswordJson(String oldPass,String newPass,String conf_pass,String user_id,String part_id){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("oldPassword",oldPass);

            jsonObject.put("newpassword",newPass);
            jsonObject.put("confirmpassword",conf_pass);
            jsonObject.put("pid",part_id);
            jsonObject.put("id",user_id);

        }catch (Exception e){
        }
        return jsonObject.toString();
    }
    /**
     * "message" is required; when it is missing, the returned map holds only "API_SUCCESS".
     */
    public static HashMap parsePasswordData(String postJson) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(postJson);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);
            hashMap.put("message", jsonObject.getString("message"));

        } catch (Exception e) {

        }
        return hashMap;
    }
    /**
     * Like parseForgotPassword without the context, with "message" falling back to "".
     */
    public static HashMap parseImageResponse(String resp){
        HashMap hashMap = new HashMap();
        try{

            JSONObject jsonObject = new JSONObject(resp);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);
            hashMap.put("message", jsonObject.has("message")?jsonObject.getString("message"):"");
        }catch (Exception e){

        }
        return hashMap;
    }
     /**
      * Builds a link-profile body from the model. The int session and dashboard ids are sent as
      * strings, for example 12 becomes "12", and "mediaType" is fixed to "LinkedIn". Unlike the
      * other builders, it returns the JSONObject itself.
      */
     public  static JSONObject createLinkProfileJson(LinkedinModel linkedinModel,int session,int dashid ){
        JSONObject jsonObject=new JSONObject();
         try{
             jsonObject.put("firstName",linkedinModel.agLinkedinFirstName);
             jsonObject.put("lastName",linkedinModel.agLinkedinLastName);
             jsonObject.put("title",linkedinModel.agLinkedinTitle);
             jsonObject.put("email",linkedinModel.agLinkedinEmail);
             jsonObject.put("company",linkedinModel.companyName);
             jsonObject.put("image",linkedinModel.agLinkedinPictureurl);
             jsonObject.put("mediaType","LinkedIn");
             jsonObject.put("mediaTypeId",linkedinModel.agLinkedinId);
             jsonObject.put("sessionId",session+"");
             jsonObject.put("participantId",linkedinModel.agLinkedinParticipantID);
             jsonObject.put("dashboardItemId",dashid+"");
             jsonObject.put("value","");
             jsonObject.put("deviceType","A");
             // The positions array always holds exactly one entry taken from the model's single
             // company, role and date.
             JSONArray positions = new JSONArray();
                 JSONObject pos = new JSONObject();
                 pos.put("company", linkedinModel.companyName);
                 pos.put("role", linkedinModel.role);
                 // The period joins month and year with a hyphen, so month 3 and year 2015 give
                 // "3-2015".
                 pos.put("period", linkedinModel.month + "-" + linkedinModel.year);
                 pos.put("isCurrent", linkedinModel.isCurrent);
                 positions.put(pos);
             jsonObject.put("positions",positions);
             jsonObject.put("statusText",linkedinModel.agLinkedinStatusText);


         }catch (Exception e){

         }
     return  jsonObject;
     }

    /**
     * Extracts the id at data.Participant.participant into "paid". If any level is missing, the
     * map holds only "API_SUCCESS".
     */
    public  static HashMap parseLinkDetails(String postJson) {
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(postJson);
            ApiDecoder apiDecoder = new ApiDecoder();
            apiDecoder.setSuccess(jsonObject.has("success") ? jsonObject.getString("success") : "error");
            hashMap.put("API_SUCCESS", apiDecoder);
            String pid=jsonObject.getJSONObject("data").getJSONObject("Participant").getString("participant");
            hashMap.put("paid", pid);
        } catch (Exception e) {

        }
        return hashMap;
    }

    /**
     * Returns an ArrayMap of strings. A missing "success" becomes "" here instead of "error", and
     * no ApiDecoder is stored. "partner" is required; if it is absent, the map stays empty because
     * every put comes after all the reads.
     */
    public  static ArrayMap parseCheckinDetails (String  results_json) {
         ArrayMap data = new ArrayMap();
        try {

            JSONObject jsonObject = new JSONObject(results_json);

            String success = jsonObject.has("success") ? jsonObject.getString("success") : "";
            JSONObject parnerObject = jsonObject.getJSONObject("partner");
            String partner_id = parnerObject.has("id") ? parnerObject.getString("id") : "";
            String partner_name = parnerObject.has("name") ? parnerObject.getString("name") : "";
            String partner_file_location = parnerObject.has("file_location") ? parnerObject.getString("file_location") : "";

            // The top-level "last_checked_in" value is stored under the shorter key
            // "last_checked".
            String last_checked_in = jsonObject.has("last_checked_in") ? jsonObject.getString("last_checked_in") : "";

            data.put("success", success);
            data.put("partner_id", partner_id);
            data.put("partner_name", partner_name);
            data.put("partner_file_location", partner_file_location);
            data.put("last_checked", last_checked_in);
        }catch (Exception e){

        }
        return  data;
    }


    /**
     * Returns the "web_url" of the first entry's WebContent. It gives null when "success" is
     * missing or false, and "" when any exception occurs, so callers must handle both results.
     */
    public static String parseWebViewDetails(String map){
        String web_url=null;
        try {
            JSONObject jsonObject = new JSONObject(map);
            // has() is checked first, so a missing "success" gives null instead of an exception.
            if(jsonObject.has("success")&&jsonObject.getBoolean("success")) {
                JSONArray ja = null;
                if (jsonObject.has("data")) {
                    ja = jsonObject.getJSONArray("data");
                }

                // With no "data" key, ja is still null here; the resulting exception is caught and
                // the method returns "". An empty array also throws and gives "".
                JSONObject jo = ja.getJSONObject(0);
                if(jo!=null){
                    JSONObject objwebcontent =  jo.getJSONObject("WebContent");
                    web_url=objwebcontent.getString("web_url");
                }
            }
        }catch (Exception e){
            // Every parse failure collapses to the empty string, which is distinct from the null
            // returned on an unsuccessful response.
            web_url="";
        }
        return  web_url;

    }


}
