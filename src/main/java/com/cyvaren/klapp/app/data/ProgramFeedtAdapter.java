/*
 * Binds a list of program feed entries to list_item_programs rows that show the start weekday and
 * date, the start time, a title and a thumbnail. getView reuses the ViewHolderProgram stored in a
 * recycled row's tag. It turns the entry's date and time strings into epoch millis through
 * getStartDateTime and formats that instant with the shared formatters. Thumbnails load through
 * the Universal Image Loader singleton, which the constructor initialises, and rows alternate
 * between two backgrounds by position.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.model.ProgramFeedModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgramFeedtAdapter extends ArrayAdapter<ProgramFeedModel> {
    Context mCont;

    private ArrayList<ProgramFeedModel> programsArray;

    /**
     * These formatters use the device's default locale and time zone, so the English weekday
     * replacements in getView only change anything when that locale produces abbreviations such as
     * "Mon".
     */
    DateFormat format1 = new SimpleDateFormat("E'  |  'd");
    DateFormat format2 = new SimpleDateFormat("HH:mm");
    /**
     * For 5 March on a Monday in an English locale, this yields "Mon  |  5/3".
     */
    DateFormat format3 = new SimpleDateFormat("E'  |  'd/M");

    ImageLoader imageLoader;
    DisplayImageOptions options;

    public ProgramFeedtAdapter(Context context, int textViewResourceId,
                               ArrayList<ProgramFeedModel> items) {
        super(context, textViewResourceId, items);
        this.programsArray = items;
        this.mCont = context;
        imageLoader = ImageLoader.getInstance();
        // The process-wide loader is initialised from this adapter's context before getView calls
        // displayImage on it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // The no_image_list drawable is shown while an image loads, for an empty URI and when
        // loading fails; cacheOnDisc keeps downloaded images on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_image_list)
                .showImageForEmptyUri(R.drawable.no_image_list)
                .showImageOnFail(R.drawable.no_image_list).cacheOnDisc(true)
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int[] colors = {R.drawable.generic_list_background1,
                R.drawable.generic_list_background2};
        ViewHolderProgram holder;
        // Only a fresh inflate does the findViewById lookups; the holder is stored as the tag so
        // recycled rows skip them.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_programs, null);
            holder = new ViewHolderProgram();

            holder.date = (TextView) v.findViewById(R.id.programlist_text1);
            holder.time = (TextView) v.findViewById(R.id.programlist_text12);
            holder.text2 = (TextView) v.findViewById(R.id.programlist_text2);
            holder.title = (TextView) v.findViewById(R.id.programlist_text3);
            holder.icon1 = (ImageView) v.findViewById(R.id.programlist_icon1);

            v.setTag(holder);
        } else
            holder = (ViewHolderProgram) v.getTag();

        ProgramFeedModel o = programsArray.get(position);
        // If parsing fails, getStartDateTime returns the current time, so the row shows the moment
        // it was bound.
        long startMillis = getStartDateTime(o.startDate, o.startTime);
        final Date date = new Date(startMillis);

        format1.format(date);
        String dateFormatted2 = format2.format(date);
        String dateFormatted3 = format3.format(date);

        // Danish weekday abbreviations
        String dateFinal = dateFormatted3.replace("Mon", "Man")
                .replace("Tue", "Tirs").replace("Wed", "Ons")
                .replace("Thu", "Tors").replace("Fri", "Fre")
                .replace("Sat", "LØR").replace("Sun", "SØN");

        date.getDate();

        holder.time.setText(dateFormatted2);
        // The text is uppercased in the default locale, so "Tirs  |  5/3" is shown as "TIRS  |
        // 5/3".
        holder.date.setText(dateFinal.toUpperCase());
        // Feed rows never show the second text line, and it is hidden again on every bind.
        holder.text2.setVisibility(View.GONE);
        holder.title.setText(o.programTitle);
        holder.title.setMaxLines(2);

        imageLoader.displayImage(o.thumbnailMobileApp, holder.icon1, options);

        // Even positions get background1 and odd positions get background2; for example position 3
        // gives 3 % 2 = 1.
        v.setBackgroundResource(colors[position % 2]);
        return v;
    }

    /**
     * Maps a zero-based day index to an English ordinal suffix: index 0 (day 1) gives "ST", index
     * 21 (day 22) gives "ND". Only indexes 0 to 30 are valid, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getDaySuffix(int pos) {
        String[] suff = {"ST", "ND", "RD", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "ST", "ND", "RD", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "ST"};

        return suff[pos];
    }

    /**
     * Caches one row's child views so binding does not repeat view lookups.
     */
    static class ViewHolderProgram {
        TextView title, text2, time, date;
        ImageView icon1;
    }

    /**
     * Joins the date and time with a single space and parses them in the device's default zone.
     * The 'k' pattern takes hour 1 to 24 and 'm' takes unpadded minutes, so a time of "9:05"
     * parses as 09:05. On a ParseException the stack trace is printed and the Date created on
     * entry (the current time) is returned.
     */
    private Long getStartDateTime(String startDate, String time) {

        Date date = new Date();

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd k:m");

        try {
            date = formatter.parse(startDate + " " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }
}
