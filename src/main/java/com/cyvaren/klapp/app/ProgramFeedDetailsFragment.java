/*
 * Shows the details of one program passed in the fragment arguments: a header, an image, the date
 * and time range, the organizer's address, an HTML description in a WebView, and a toggle that
 * adds or removes a matching calendar event. All the work happens in onCreateView. It reads the
 * arguments, fills the views, and queries the calendar provider to set the toggle's starting
 * state. getStartDateTime turns the stored date and time strings into epoch milliseconds, which
 * feed both the displayed text and the calendar intent.
 */
package com.cyvaren.klapp.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.ProgramFeedModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramFeedDetailsFragment extends Fragment implements View.OnClickListener {

    Date aDate;
    View programDetailFragment;
    DateFormat format1 = new SimpleDateFormat("E' | 'd");
    /**
     * Hour without leading zero and two-digit minutes, used for both ends of the time range, so
     * 9:05 and 11:30 give "9:05 - 11:30".
     */
    DateFormat format2 = new SimpleDateFormat("H:mm");
    /**
     * Weekday abbreviation, then a pipe padded by two spaces, then day/month without leading
     * zeros; this is the base of the date line shown to the user.
     */
    DateFormat format3 = new SimpleDateFormat("E'  |  'd/M");
    ImageLoader imageLoader;
    private int defaultID = R.drawable.no_image_detail;
    DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
    DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    DisplayImageOptions options;


    ProgramFeedModel program;
    private String agDashItemID;
    private String agDashItemName;

    private int contentID;
    private String agIntentStringId;

    /**
     * Holds the release string, such as "4.4", not a numeric API level; only its first character
     * is checked before loading the description.
     */
    String SDK_INT = Build.VERSION.RELEASE;

    /**
     * Builds and fills the whole view. It needs the "program" parcelable and a "dashItemName"
     * string in the arguments, because both are dereferenced without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist. The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
        }

        Bundle b = getArguments();
        program = (ProgramFeedModel) b.getParcelable("program");

        contentID = b != null ? b.getInt("contentID") : 1;

        agIntentStringId = b.getString("sessionID");
        agDashItemName = b.getString("dashItemName");


        // The options below use one placeholder for loading, for an empty URI and for a failed
        // load, and they cache downloads on disk.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_image_list)
                .showImageForEmptyUri(R.drawable.no_image_list)
                .showImageOnFail(R.drawable.no_image_list).cacheOnDisc(true)
                .build();

        programDetailFragment = inflater.inflate(
                R.layout.program_feed_details, container, false);


        TextView programHeaderText = (TextView) programDetailFragment
                .findViewById(R.id.program_text);

        programHeaderText
                .setText(agDashItemName.toUpperCase());

        TextView agTransText = (TextView) programDetailFragment
                .findViewById(R.id.prg_transparent_text);

        // Sets the background alpha to 150 of 255, about 59% opaque, so the header image shows
        // through behind the title.
        agTransText.getBackground().setAlpha(150);

        agTransText.setText(program.programTitle);
        agTransText.setMaxLines(2);

        ImageView detailHeaderImg = (ImageView) programDetailFragment
                .findViewById(R.id.prg_detail_header);

        imageLoader.displayImage(program.largeImageMobileApp,
                detailHeaderImg, options);

        // The end time uses the same parser as the start time; if either string fails to parse,
        // that value falls back to the current time.
        final long startMillis = getStartDateTime(program.startDate, program.startTime);
        final long endMillis = getStartDateTime(program.endDate, program.endTime);

        Date date = new Date(startMillis);
        String formattedDate1 = format1.format(date);
        System.out.println(formattedDate1);
        String formattedDate2 = format2.format(date);
        getDaySuffix(date.getDate() - 1).toLowerCase();
        Date date1 = new Date(endMillis);
        String formattedDate3 = format2.format(date1);
        String formattedDate4 = format3.format(date);
        // Swaps English three-letter weekday names for local ones. This only matches when the
        // default locale yields English abbreviations; otherwise the text passes through
        // unchanged. The later toUpperCase turns "Tirs" into "TIRS".
        String formatterDate = formattedDate4.replace("Mon", "Man")
                .replace("Tue", "Tirs").replace("Wed", "Ons")
                .replace("Thu", "Tors").replace("Fri", "Fre")
                .replace("Sat", "LØR").replace("Sun", "SØN");

        TextView agDateText = (TextView) programDetailFragment
                .findViewById(R.id.prg_text_date);

        TextView agTimenDateText = (TextView) programDetailFragment
                .findViewById(R.id.timeTXT);
        TextView agNotifyText = (TextView) programDetailFragment
                .findViewById(R.id.notifyTXT);
        TextView agDescriptionText = (TextView) programDetailFragment
                .findViewById(R.id.descriptionTXT);

        // Produces text such as "TIRS  |  6/5 | 9:05 - 11:30".
        agDateText.setText(formatterDate.toUpperCase() + " | " + formattedDate2
                + " - " + formattedDate3);

        agTimenDateText.setText("TID OG DATO");
        agNotifyText.setText("PÅMIND MIG");
        agDescriptionText.setText("BESKRIVELSE");

        TextView addressMsg = (TextView) programDetailFragment
                .findViewById(R.id.address);
        addressMsg.setText("ADRESSE");

        TextView agOrgTitleText = (TextView) programDetailFragment
                .findViewById(R.id.prg_org_title);
        agOrgTitleText.setText(program.organizationTitle);

        TextView agAddressText = (TextView) programDetailFragment
                .findViewById(R.id.prg_address);
        agAddressText.setText(program.address);

        TextView agZipCityText = (TextView) programDetailFragment
                .findViewById(R.id.prg_zip_city);
        agZipCityText.setText(program.zipCode + " " + program.city);

        final WebView mWebView = (WebView) programDetailFragment
                .findViewById(R.id.program_detail_description);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        String htmlString = program.shortDescription;

        // presenter, signupLink and signupButtonLink must be non-null because length() is called
        // on each. The first two are HTML-escaped before insertion, while signupButtonLink is
        // inserted as markup exactly as stored.
        if (program.presenter.length() > 0) {

            htmlString += "<p> <br><strong> Presenter : " + TextUtils.htmlEncode(program.presenter)
                    + "</strong></p>";

        }

        if (program.signupLink.length() > 0) {

            htmlString += "<p> <br><a href=\"" + TextUtils.htmlEncode(program.signupLink)
                    + "\">SignupLink</a></p>";

        }

        if (program.signupButtonLink.length() > 0) {

            htmlString += "<p>" + program.signupButtonLink + "</p>";

        }

        // A release string beginning with "2" loads the HTML unchanged. Any other version first
        // has æ, ø and å replaced with entity text. In both branches GlobalHandler._agBaseUrl is
        // the base and history URL, so relative links and images resolve against it.
        if(SDK_INT.startsWith("2")){
            mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl, htmlString,
                    "text/html", "utf-8", GlobalHandler._agBaseUrl);
        }
        else {

            GlobalHandler.displayLog("SDK Version", "" + SDK_INT);

            String infoDetails = htmlString;
            infoDetails = infoDetails.replaceAll("æ", "&aelig");
            infoDetails = infoDetails.replaceAll("ø", "&oslash");
            infoDetails = infoDetails.replaceAll("å", "&aring");

            mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl, infoDetails,
                    "text/html", "utf-8", GlobalHandler._agBaseUrl);

        }


        final String header = program.programTitle;

        // Counts the calendar provider's events whose title equals the program title; the count
        // alone decides whether the toggle starts checked. Events are matched only by title, so an
        // unrelated event with the same title also counts.
        String[] calEventCountQuery = new String[]{"count(*) AS count"};

        Cursor countCursor = getActivity().getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                calEventCountQuery, "title=?", new String[]{header}, null);

        countCursor.moveToFirst();

        int count = countCursor.getInt(0);

        final ToggleButton toggleButton = (ToggleButton) programDetailFragment
                .findViewById(R.id.notify_prm_btn);

        if (count > 0) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }

        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // isChecked already reflects the state after the tap. Checking opens the calendar
                // editor prefilled with the program's times and title; the toggle stays checked
                // even if the user then cancels. Unchecking deletes every event with this title.
                boolean on = ((ToggleButton)v).isChecked();
                if (on)
                {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", startMillis);
                    intent.putExtra("allDay", false);
                    intent.putExtra("endTime", endMillis);
                    intent.putExtra("title", header);
                    startActivity(intent);
                }
                else {
                    // Comes here only if toggle is switched off
                    getActivity().getContentResolver().delete(Uri.parse("content://com.android.calendar/events"), "title=?", new String[]{header});

                }
            }
        });

        return programDetailFragment;
    }

    /**
     * Looks up an English ordinal suffix by zero-based day of month, so pos must be 0 to 30. For
     * example, day 22 gives pos 21 and "ND", and day 11 gives pos 10 and "TH".
     */
    private String getDaySuffix(int pos) {
        String[] suff = { "ST", "ND", "RD", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "ST", "ND", "RD", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "ST" };
        return suff[pos];
    }

    /**
     * Empty handler; the only click logic lives in the toggle's own anonymous listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Joins the date and time with a space and parses them as "yyyy-MM-dd k:m". k takes hours 1 to
     * 24 and m takes one- or two-digit minutes, so "9:5" parses as 9:05. On a ParseException the
     * stack trace is printed and the freshly created Date keeps the current time, which is then
     * returned in milliseconds.
     */
    private Long getStartDateTime(String sDate,String sTime) {
        Date date = new Date();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd k:m");
        try {
            date = formatter.parse(sDate+" "+sTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }







}
