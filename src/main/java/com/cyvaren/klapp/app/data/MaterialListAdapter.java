/*
 * Binds a list of MaterialModel entries to list rows. Each row shows the title, the file size in
 * KB with the last-updated date and time in the session time zone, an icon picked from the
 * file-type text, and one of two alternating backgrounds. getView reuses recycled rows through a
 * holder kept in the view tag, and it calls getListIcon to map the type string to a drawable.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.model.MaterialModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MaterialListAdapter extends ArrayAdapter<MaterialModel> {
	Context mCont;
	private ArrayList<MaterialModel> materialArray;
	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	/**
	 * The only format applied in getView, giving text such as "05/03/21 14:30"; its time zone is
	 * reset before every use.
	 */
	DateFormat fmtListTiltle = new SimpleDateFormat("dd/MM/yy HH:mm");
	/**
	 * Field initializers run after the super constructor has stored the context, so getContext()
	 * already works here.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;
	/**
	 * Converts 70 dp to pixels, rounding to nearest: at density 2.0, 70*2+0.5 = 140.5, truncated
	 * to 140.
	 */
	int x_Width = (int) (70 * xDpi + 0.5f);
	int x_Height = (int) (70 * yDpi + 0.5f);

	/**
	 * Caches the row's subviews so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolderProgram {
		TextView text1;
		ImageView icon;
		TextView text2;

	}
	public MaterialListAdapter(Context context, int textViewResourceId,
			ArrayList<MaterialModel> items) {
		super(context, textViewResourceId, items);
		this.materialArray = items;
		this.mCont = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final int colors [] = {R.drawable.generic_list_background1, R.drawable.generic_list_background2};

		ViewHolderProgram holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_material, null);

			holder = new ViewHolderProgram();

			holder.text1 = (TextView) v.findViewById(R.id.materiallist_titletext);
			holder.text2 = (TextView) v.findViewById(R.id.materiallist_toptext);

			holder.icon	= (ImageView) v.findViewById(R.id.materiallist_icon);

			v.setTag(holder);
		} else {
			holder = (ViewHolderProgram) v.getTag();
		}

		MaterialModel o = materialArray.get(position);

		// Integer division truncates: 1500 bytes shows as 1 KB and anything under 1024 bytes shows
		// as 0 KB.
		int fileSize = o.agMaterialFileSize/1024;

		// The stored time is in seconds; the long literal keeps the multiplication in long
		// arithmetic.
		long updatedMillis = o.agMaterialUpdatedTime * 1000L;
		Date date = new Date(updatedMillis);

		// Set on each call so the shown time follows whatever zone TimeHandler reports at that
		// moment.
		fmtListTiltle.setTimeZone(TimeZone.getTimeZone(TimeHandler.getTimeZone()));
		String dateFormatted1 = fmtListTiltle.format(date);

		GlobalHandler.displayLog("Session Time Zone",TimeHandler.getTimeZone());

		holder.text1.setText(o.agMaterialTitle);
		holder.text1.setMaxLines(2);

		holder.text2.setText(String.valueOf(fileSize) + " KB" + " | " + dateFormatted1);

		holder.icon.setImageResource(getListIcon(o.agMaterialFileType));

		// Even positions get the first background and odd positions the second.
		v.setBackgroundResource(colors[position % 2]);
		return v;
	}

	/**
	 * Case-insensitive substring match tested in order pdf, ppt, doc, xls, so "docx" gets the doc
	 * icon and "xlsx" the xls icon; anything else gets the unknown icon.
	 */
	public int getListIcon(String bitmapUrl){
		System.gc();

		String bt = bitmapUrl;
		int imgSrc = R.drawable.unknown_icon;

		if (bt.toLowerCase().contains("pdf")) {
			imgSrc = R.drawable.icon_pdf;
		}
		else if (bt.toLowerCase().contains("ppt")) {
			imgSrc = R.drawable.icon_ppt;
		}
		else if (bt.toLowerCase().contains("doc")) {
			imgSrc = R.drawable.icon_doc;
		}
		else if (bt.toLowerCase().contains("xls")) {
			imgSrc = R.drawable.icon_xls;
		}
		else{
			imgSrc = R.drawable.unknown_icon;
		}
		return imgSrc;
	}
}
