/*
 * Binds ProgramModel entries to list_item_programs rows that show the start date and time, the
 * location, the title, a status badge and a thumbnail. The thumbnail loads through the app's own
 * ImageLoader at a 70dp square size. The constructor sets the TimeHandler zone on the formatters
 * once, so a later zone change does not reach an existing adapter. getView either reuses a
 * recycled row's holder or inflates a new row. It then chooses the badge from whether the created
 * and updated dates match and from isNewCount, and it alternates row backgrounds by position.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.memory.ImageLoader;
import com.cyvaren.klapp.app.model.ProgramModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ProgramListAdapter extends ArrayAdapter<ProgramModel> {

    Context mCont;
    public ImageLoader imageLoader;
    private ArrayList<ProgramModel> programsArray;

    DateFormat format1 = new SimpleDateFormat("E' - 'd");
    DateFormat format2 = new SimpleDateFormat("HH:mm");
    DateFormat format3 = new SimpleDateFormat("E' - 'd/M");

    /**
     * Field initialisers run right after super() in the constructor, so getContext() already
     * returns the context here.
     */
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    int dpiClassification = dm.densityDpi;
    float xDpi = dm.density;
    float yDpi = dm.density;

    /**
     * Converts 70dp to pixels with rounding; at density 1.5 this is (int)(105 + 0.5) = 105.
     */
    int x_Width = (int) (70 * xDpi + 0.5f);
    int x_Height = (int) (70 * yDpi + 0.5f);

    public ProgramListAdapter(Context context, int textViewResourceId,
                              ArrayList<ProgramModel> items) {
        super(context, textViewResourceId, items);
        this.programsArray = items;
        this.mCont = context;
        // When TimeHandler has no zone, all three formatters keep the device's default zone.
        if (TimeHandler.getTimeZone() != null) {
            format1.setTimeZone(TimeZone.getTimeZone(TimeHandler
                    .getTimeZone()));
            format2.setTimeZone(TimeZone.getTimeZone(TimeHandler
                    .getTimeZone()));
            format3.setTimeZone(TimeZone.getTimeZone(TimeHandler
                    .getTimeZone()));

        }
        // The loader gets the application context and the 70dp pixel size computed in the fields
        // above.
        imageLoader = new ImageLoader(context.getApplicationContext(), x_Width,
                x_Height);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int[] colors = {R.drawable.generic_list_background1,
                R.drawable.generic_list_background2};
        ViewHolderProgram holder;
        // The entry is read before the recycle check because its isNewCount decides whether a
        // recycled row can be reused.
        ProgramModel o = programsArray.get(position);
        // A recycled row whose badge was hidden also had its layout gravity changed, so it is
        // inflated again to get the layout's own badge visibility and gravity back.
        if (v == null || (!o.isNewCount && ((ViewHolderProgram) v.getTag())
                .eventStatusTextView.getVisibility() == View.GONE)) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_programs, null);
            holder = new ViewHolderProgram();

            holder.text1 = (TextView) v.findViewById(R.id.programlist_text1);
            holder.text12 = (TextView) v.findViewById(R.id.programlist_text12);
            holder.text2 = (TextView) v.findViewById(R.id.programlist_text2);
            holder.text3 = (TextView) v.findViewById(R.id.programlist_text3);
            holder.icon1 = (ImageView) v.findViewById(R.id.programlist_icon1);
            holder.adjustLayout = (LinearLayout) v.findViewById(R.id.adjustLayout);
            holder.eventStatusTextView = (TextView) v.findViewById(R.id.eventStatusTextView);
            v.setTag(holder);
        } else
            holder = (ViewHolderProgram) v.getTag();

        // The model already holds the start time as epoch millis, so no parsing is needed here.
        long startMillis = o.agProgramStartDate;
        final Date date = new Date(startMillis);

        format1.format(date);
        String dateFormatted2 = format2.format(date);
        String dateFormatted3 = format3.format(date);

        // Danish weekday abbreviations
        String dateFinal = dateFormatted3.replace("Mon", "Man")
                .replace("Tue", "Tirs").replace("Wed", "Ons")
                .replace("Thu", "Tors").replace("Fri", "Fre")
                .replace("Sat", "Lør").replace("Sun", "Søn");
        // Removes every period after the weekday replacements, so "Tirs. - 5/3" becomes "Tirs -
        // 5/3".
        if (dateFinal.contains(".")) {
            dateFinal = dateFinal.replace(".", "");
        }

        date.getDate();

        holder.text12.setText(dateFormatted2);
        holder.text1.setText(dateFinal.toUpperCase());
        // The "- " prefix is used only while the badge shows; the hidden-badge branches below
        // rewrite the location without it.
        holder.text2.setText("- " + o.agProgramListLocation);
        holder.text2.setMaxLines(1);
        holder.text3.setText(o.agProgramListTitle);
        holder.text3.setMaxLines(2);

        // When the created and updated dates match, ignoring case, the badge reads "Nyt";
        // otherwise it reads "Opdateret" on the update color. The else-if is the exact negation,
        // so exactly one branch runs, and agProgramCreatedDate must be non-null.
        if (o.agProgramCreatedDate.equalsIgnoreCase(o.agProgramUpdatedCmDate)) {
            // The badge is made visible in no branch; a row whose badge was hidden earlier is
            // inflated again above rather than recycled when the badge must show.
            if (!o.isNewCount) {
                holder.eventStatusTextView.setText("Nyt");
            } else {
                // When isNewCount is set, the badge is removed from layout, the location loses its
                // prefix, and adjustLayout moves its content to the left and centres it
                // vertically.
                holder.eventStatusTextView.setVisibility(View.GONE);
                holder.text2.setText(o.agProgramListLocation);
                holder.adjustLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        } else if (!o.agProgramCreatedDate.equalsIgnoreCase(o.agProgramUpdatedCmDate)) {
            if (!o.isNewCount) {
                // Only the "Opdateret" badge gets an explicit background color here.
                holder.eventStatusTextView.setBackgroundColor(mCont.getResources().getColor(R.color.update_text_color));
                holder.eventStatusTextView.setText("Opdateret");
            } else {
                holder.eventStatusTextView.setVisibility(View.GONE);
                holder.text2.setText(o.agProgramListLocation);
                holder.adjustLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
        // The app's loader fetches the image at the given URL into icon1 at the size given in the
        // constructor.
        imageLoader.DisplayImage(o.agProgramListImageUrl,
                holder.icon1);

        v.setBackgroundResource(colors[position % 2]);
        return v;
    }

    /**
     * Maps a zero-based day index to an ordinal suffix (index 2 gives "RD" for day 3); only
     * indexes 0 to 30 are valid.
     */
    private String getDaySuffix(int pos) {
        String[] suff = {"ST", "ND", "RD", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "ST", "ND", "RD", "TH", "TH", "TH", "TH", "TH", "TH",
                "TH", "ST"};

        return suff[pos];
    }

    /**
     * Builds a path from the numeric id, so 42 gives "/sdcard/Agenda/programs/42list_image.png".
     * BitmapFactory.decodeFile returns null for a file it cannot decode, and the no_image_list
     * drawable is used only when an exception is thrown.
     */
    public Bitmap getBitmapProgram(long bitmapUrl) {

        Bitmap bitmap;
        String bt = String.valueOf(bitmapUrl);
        try {
            String imageInSD = "/sdcard/Agenda/programs/" + bt
                    + "list_image.png";

            bitmap = BitmapFactory.decodeFile(imageInSD);

        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(mCont.
                    getResources(), R.drawable.no_image_list);
        }

        return bitmap;
    }

    /**
     * Holds one row's child views, including the badge and the layout whose gravity the badge
     * branches change.
     */
    static class ViewHolderProgram {
        TextView text1, text2, text3, text12,
                eventStatusTextView;
        LinearLayout adjustLayout;
        ImageView icon1;
    }

}
