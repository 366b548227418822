/*
 * Keeps app state in one private SharedPreferences file named by AGENDA_PREF: the last-seen text,
 * a voting model stored as Gson JSON, a voting-in-progress flag, an answer-fragment status string
 * read back as a JSONObject, and a dashboard id stored as a string. Each public setter goes
 * through a private typed writer that commits the change. Each getter reads with a default of
 * empty string or false, and callers treat that default as "never set".
 */
package com.cyvaren.klapp.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvaren.klapp.app.model.VotingGcmModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaPreferences
{
    private static final String AGENDA_PREF = "AGENDA_CORE";
    private static final String LAST_SEEN = "LAST_SEEN";
    /**
     * NOTE: This method is used to get the shared preferences.
     *
     * @param pPrefaName shared preference name
     * @return {@link android.content.SharedPreferences}
     */
    private static SharedPreferences getSharedPreferences(
            final Context pContext, final String pPrefaName)
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        return pContext.getSharedPreferences(pPrefaName, Context.MODE_PRIVATE);
    }

    /**
     * NOTE: This method is used to create or modify the specific value in
     * SharedPreferences.
     *
     * @param pKey   key of the field
     * @param pValue data to store
     */
    private static void setStringSharedPrefernces(
            final Context pContext, String pKey, String pValue)
    {
        SharedPreferences pref = getSharedPreferences(pContext, AGENDA_PREF);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(pKey, pValue);
        // commit writes the change before returning, so a read right after sees the new value. Its
        // boolean result is ignored.
        edit.commit();
    }

    private static void setBooleanSharedPrefernces(
            final Context pContext, String pKey, boolean pValue)
    {
        SharedPreferences pref = getSharedPreferences(pContext, AGENDA_PREF);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(pKey, pValue);
        edit.commit();
    }

    private static String getStringSharedPreferences(Context pContext, String pKey)
    {
        SharedPreferences pref = getSharedPreferences(pContext, AGENDA_PREF);
        // A missing key gives "". getVotingObject, getAnswerFragmentStatus and getDashId each rely
        // on this default.
        String value = pref.getString(pKey, "");
        return value;
    }
    private static boolean getBooleanSharedPreferences(Context pContext, String pKey)
    {
        SharedPreferences pref = getSharedPreferences(pContext, AGENDA_PREF);
        // A missing key gives false, so isVoteProgressing reports false until setVotingStatus has
        // been called.
        boolean value = pref.getBoolean(pKey, false);
        return value;
    }

    public static void setLastSeenValue(final Context pContext, String pPrefValue)
    {
        setStringSharedPrefernces(pContext, LAST_SEEN,pPrefValue);
    }

    public static String getLastSeen(Context pContext)
    {
        return getStringSharedPreferences(pContext, LAST_SEEN);
    }

    /**
     * Takes a count of seconds as text. For example, "60" becomes 60000 ms and formats as
     * "01-01-1970 at 00:01" in a UTC default zone. Text that is not a number, or null, makes
     * parseLong throw NumberFormatException, so "" is returned.
     */
    public static String getDateFromMillie(String timeStamp)
    {
        String time  ="";
        try
        {
            long millisecond = Long.parseLong(timeStamp);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeZone(tz);

            calendar.setTimeInMillis(millisecond * 1000);
            // Pattern uses HH, the 24-hour clock, so 09:30 and 21:30 format
            // differently.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy 'at' HH:mm");
            time = dateFormat.format(calendar.getTime());
            Log.d("TIME_STAMP",timeStamp);
        }
        catch (NumberFormatException e)
        {
        }

        return time;
    }


    public static void setVotingModuleObject(Context pContext, VotingGcmModel pObject)
    {
        // The whole model is serialized to JSON and stored under VOTINGOBJECT. Each call replaces
        // the earlier one.
        Gson gson = new Gson();
        String votingObject = gson.toJson(pObject);

        setStringSharedPrefernces(pContext,"VOTINGOBJECT",votingObject);
    }
    public static void removePreference(Context context,String prefKey)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context, AGENDA_PREF);
        // The key must match one of the literal keys used in this class, such as "VOTINGOBJECT",
        // or nothing is removed.
        sharedPreferences.edit().remove(prefKey).commit();
        Log.d("TEST","TEST");
    }

    public static VotingGcmModel getVotingObject(Context pContext)
    {
        Gson gson = new Gson();
        VotingGcmModel votingGcmModel = null;
        String votingObject = getStringSharedPreferences(pContext,"VOTINGOBJECT");
        // An empty string means nothing was saved or it was removed, so null is returned. Callers
        // must handle that null.
        if(votingObject.length() > 0)
        {
            votingGcmModel = gson.fromJson(votingObject, VotingGcmModel.class);
        }

        return votingGcmModel;
    }

    public static void setVotingStatus(Context pContext, boolean pStatus)
    {
        setBooleanSharedPrefernces(pContext,"VOTING_STATUS",pStatus);
    }
    public static boolean isVoteProgressing(Context pContext)
    {
        return getBooleanSharedPreferences(pContext,"VOTING_STATUS");
    }

    public static void setAnswerFragmentStatus(Context pContext, String pStatus)
    {
        setStringSharedPrefernces(pContext,"ANSWER_FRAGMENT_STATUS",pStatus);
    }
    public static JSONObject getAnswerFragmentStatus(Context pContext)
    {
        String strObject = getStringSharedPreferences(pContext,"ANSWER_FRAGMENT_STATUS");
        JSONObject jsonObject = null;
        try
        {
            // When the key was never set, new JSONObject("") throws JSONException, so this method
            // returns null.
            jsonObject = new JSONObject(strObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return jsonObject;
    }

    public static void saveDashItem(Context pContext,int pDashItem)
    {
        // The int is stored as text, so 7 becomes "7".
        setStringSharedPrefernces(pContext,"DASH_ID", pDashItem+"");
    }
    public static int getDashId(Context pContext) throws Exception
    {
        // Before saveDashItem has run, parseInt("") throws NumberFormatException, which the throws
        // clause passes to the caller.
        return Integer.parseInt(getStringSharedPreferences(pContext, "DASH_ID"));
    }
}
