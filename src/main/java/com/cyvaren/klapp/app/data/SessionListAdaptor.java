/*
 * Binds SessionModel items to list rows. Each row shows the session start date in the session's
 * own time zone, its title, an indicator icon picked from a string code, and a list image. The
 * image comes through an ImageLoaderWithProgressBar sized to a density-scaled 92x70 dp box.
 * getView reuses recycled rows through a ViewHolder stored as the view tag and alternates two
 * backgrounds by position. The date formatters are fields shared by every row, so each call resets
 * their time zone before formatting.
 */
package com.cyvaren.klapp.app.data;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.memory.ImageLoaderWithProgressBar;
import com.cyvaren.klapp.app.model.SessionModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SessionListAdaptor extends ArrayAdapter<SessionModel> {

	DateFormat format1 = new SimpleDateFormat("MMMM ''yy");
	DateFormat format2 = new SimpleDateFormat("dd/MM/yy");
	private ArrayList<SessionModel> agSessionsArray;
	Context mCont;
	/**
	 * Row-sized no-image placeholder; it is set only when getView inflates a new row, and
	 * getBitmap falls back to it.
	 */
	Bitmap scaledImageBit;


	/**
	 * Field initialisers run after the ArrayAdapter constructor has stored the context, so
	 * getContext() is already usable here.
	 */
	DisplayMetrics dm =  this.getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;

	/**
	 * Converts dp to pixels rounded to the nearest pixel: at density 2.0, 92 * 2 + 0.5 = 184.5
	 * truncates to 184, and the height becomes 140.
	 */
	int x_Width = (int) (92 * xDpi + 0.5f);
	int x_Height = (int) (70 * yDpi + 0.5f);

	public ImageLoaderWithProgressBar imageLoader;



	public SessionListAdaptor(Context context, int textViewResourceId, ArrayList<SessionModel> items) {
		super(context, textViewResourceId, items);
		this.agSessionsArray = items;
		this.mCont = context;
		// calculate the 1/8 of the available memory
		int memClass = ((ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE)).getMemoryClass();
		int maxMemory = 1024 * 1024 * memClass;
		int cacheSize = maxMemory / 8;

		// The loader gets the application context and the pixel size that the field initialisers
		// computed before this body ran.
		imageLoader = new ImageLoaderWithProgressBar(context.getApplicationContext(),x_Width,x_Height);  

	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int[] colors = new int[] { R.drawable.generic_list_background1, R.drawable.generic_list_background2 };
		final ViewHolder holder;
		// Only a newly inflated row builds its holder and the scaled placeholder bitmap; a
		// recycled row takes its holder back from the tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_session, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) v.findViewById(R.id.sessionlist_toptext);
			holder.text2 = (TextView) v.findViewById(R.id.sessionlist_bottomtext);
			holder.icon1 = (ImageView) v.findViewById(R.id.sessionlist_icon1);
			holder.icon2 = (ImageView) v.findViewById(R.id.sessionlist_icon2);
			holder.progressBar = (ProgressBar)v.findViewById(R.id.loadingSessionProgressBar);
			v.setTag(holder);
			Bitmap bit = BitmapFactory.decodeResource(mCont.getResources(), R.drawable.no_image_list);
			scaledImageBit = Bitmap.createScaledBitmap(bit, x_Width,x_Height, true);

		} else {
			holder = (ViewHolder) v.getTag();
		}	

		SessionModel o = agSessionsArray.get(position);
		Calendar cal = new GregorianCalendar();
		// Dates are shown in the session's time zone, daylight saving included, through the
		// calendar and the formatters.
		cal.setTimeZone(TimeZone.getTimeZone(o.agSessionTimeZone));
		// The start date is held in seconds; the L suffix keeps the multiplication in long
		// arithmetic.
		long startMillis = (o.agSessionStartDate)*1000L;

		Date d = new Date(startMillis);
		cal.setTimeInMillis(startMillis);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// getDaySuffix indexes from zero, so day 1 uses index 0 ("ST") and day 22 uses index 21
		// ("ND").
		String strDay = String.valueOf(day)+getDaySuffix(day-1);
		// The formatters are shared by all rows, so each row sets its own session zone before
		// formatting.
		format1.setTimeZone(cal.getTimeZone());
		format2.setTimeZone(cal.getTimeZone());
		String dateFormatted1 = format1.format(d);
		String dateFormatted2 = format2.format(d);
		holder.text1.setText(dateFormatted2);
		holder.text2.setText(o.agSessionListTitle);
		holder.text2.setMaxLines(2);
		holder.icon1.setImageResource(getImage(o.agSessionListIndicator));
		imageLoader.DisplayImage(o.agSessionListImage, holder.icon2,holder.progressBar);

		// Even positions get the first background and odd positions the second.
		v.setBackgroundResource(colors[position % colors.length]);
		return v;
	}
	static class ViewHolder {
		TextView text1;
		TextView text2;
		ImageView icon1;
		ImageView icon2;
		ProgressBar progressBar;
	}


	/**
	 * Expects pos in 0..30, the day of month minus one; the table has one entry for each of the 31
	 * possible days.
	 */
	private String getDaySuffix(int pos)
	{
		//ST (for 1st, 21st, 31st)
		//ND (for 2nd, 22nd)
		//RD (for 3rd, 23rd)

		String[] suff = {"ST","ND","RD","TH","TH","TH","TH","TH","TH","TH","TH","TH","TH","TH","TH","TH","TH",
				"TH","TH","TH","ST","ND","RD","TH","TH","TH","TH","TH","TH","TH","ST"};
		return suff[pos];
	}



	/**
	 * Builds the file path from the numeric id. decodeFile returns null when the file can't be
	 * decoded, so the placeholder is used only when decoding throws. The placeholder stays null
	 * until getView has inflated a row.
	 */
	public Bitmap getBitmap(long bitmapUrl) {
		GlobalHandler.displayMemoryUsage("In side session list image creaion");
		System.gc();
		Bitmap bitmap;
		String bt=String.valueOf(bitmapUrl);
		String imageInSD = "/sdcard/Agenda/sessionlist/"+bt+"list_image.png" ;

		try{
			bitmap = BitmapFactory.decodeFile(imageInSD);
		}catch(Exception ex){
			bitmap=scaledImageBit ;
		
		}
		return bitmap;
	}


	/**
	 * Example: a 400x300 image with a 92x70 request is wider than tall, so the result is round(300
	 * / 70) = round(4.29) = 4. An image within both limits gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		return inSampleSize;
	}




	/**
	 * Code "1" maps to the locked icon, "2" to unlocked and anything else to the globe; a null
	 * code throws NullPointerException.
	 */
	public int getImage(String bitmapUrl) {

		if(bitmapUrl.equalsIgnoreCase("1"))
			return R.drawable.locked;
		else if(bitmapUrl.equalsIgnoreCase("2"))
			return R.drawable.unlocked;
		else
			return R.drawable.globe;
	}
}
