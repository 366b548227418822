/*
 * Backs a participant list. Each row shows the job title and company in capitals and the name with
 * <br> markers turned into line breaks. A radio button appears only when the from flag is false.
 * The list passed in is the one displayed and is emptied and refilled in place by filtering. A
 * copy taken at construction is the set searched, and both filter() and ItemFilter rebuild the
 * visible list from that copy by a case-insensitive name match. The adapter also initialises the
 * shared image loader and prepares a scaled placeholder bitmap for participants without a cached
 * image file.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.ParticipantModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ParticipantsListAdapter extends ArrayAdapter<ParticipantModel> implements Filterable {

	private ArrayList<ParticipantModel> masterDataItems, filterDataItems;
	private Context context;

	/**
	 * Holds the row views found once at inflation, so recycled rows reuse them without looking
	 * them up again.
	 */
	static class ViewHolder {
		ImageView icon1;
		TextView text1, text2;
		ImageView linflag;
		RadioButton radio;
	}

	ParticipantModel pmodel = new ParticipantModel();

	DateFormat format1 = new SimpleDateFormat("E' | 'd");

	DateFormat format2 = new SimpleDateFormat("H:m");

	Bitmap scaledImageBit;

	/**
	 * Field initialisers run after super(), so getContext() is available here. The placeholder
	 * size is 90 by 70 dp, rounded; at density 2 that is 180 by 140 pixels.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;
	int x_Width = (int) (90 * xDpi + 0.5f);
	int x_Height = (int) (70 * yDpi + 0.5f);
	int selectedPosition = 0;
	private ItemFilter mFilter = new ItemFilter();
	boolean from;

	/**
	 * filterDataItems is a separate copy, so clearing masterDataItems while filtering keeps the
	 * full set. Changes made to the caller's list after construction are not in that copy.
	 */
	public ParticipantsListAdapter(Context context, int textViewResourceId, ArrayList<ParticipantModel> items, boolean from) {
		super(context, textViewResourceId, items);
		this.masterDataItems = items;
		this.filterDataItems = new ArrayList<ParticipantModel>();
		this.filterDataItems.addAll(items);

		this.context = context;
		this.from = from;
		setImageOptions();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/** This Method will set the Option needed for loading multiple Images by using Image Loader **/
	private void setImageOptions() {
		// resetViewBeforeLoading clears a recycled ImageView, so it does not briefly show another
		// row's picture while the new one loads.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.no_img_par).showImageForEmptyUri(R.drawable.no_img_par)
				.showImageOnFail(R.drawable.no_img_par).build();
	}

	/**
	 * The count follows the filtered list, so positions passed to getView and get index the
	 * visible order.
	 */
	@Override
	public int getCount() {
		return masterDataItems.size();
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	public ParticipantModel get(int position) {
		return masterDataItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		int[] colors = { R.drawable.generic_list_background1, R.drawable.generic_list_background2 };

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.list_item_participant_linkedin, null);
			holder = new ViewHolder();

			holder.icon1 = (ImageView) view.findViewById(R.id.participantlist_icon);

			holder.text1 = (TextView) view.findViewById(R.id.participantlist_titletext);
			holder.text2 = (TextView) view.findViewById(R.id.participantlist_descriptiontext);

			holder.radio = (RadioButton) view.findViewById(R.id.participants_radiobutton);

			// Radio visibility is fixed when a row is inflated, which works because from never
			// changes after construction.
			if (from) {

				holder.radio.setVisibility(View.GONE);
			} else {
				holder.radio.setVisibility(View.VISIBLE);
			}

			view.setTag(holder);

			// The placeholder is built on the first inflation, so scaledImageBit stays null until
			// a row has been created.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image_list);
			scaledImageBit = Bitmap.createScaledBitmap(bitmap, x_Width, x_Height, true);

		}

		else {
			holder = (ViewHolder) view.getTag();
		}

		ParticipantModel participant = masterDataItems.get(position);

		// Rows are recycled, so the position tag is reset on every bind for listeners that read it
		// back from the radio button.
		holder.radio.setTag(position);

		// The empty-string prefix turns a null name into the text "null" instead of throwing.
		String nameField = "" + participant.agParticipantName;
		// Alternatives are tried left to right at each position, so "Ana<br> Lee" matches "<br> "
		// and becomes "Ana\r\nLee".
		nameField = nameField.replaceAll("<br> | <br>|<br>| <br> ", "\r\n");
		GlobalHandler.displayLog("Name Field", nameField);

		holder.icon1.setVisibility(View.GONE);

		holder.text1.setText((participant.agParticipantJobTitle + " | " + participant.agParticipantCompany).toUpperCase());
		holder.text1.setMaxLines(1);
		holder.text2.setText(nameField);
		holder.text2.setMaxLines(2);
		holder.radio.setChecked(participant.radioStatus);
		// Checked rows get a grey background; the others alternate between two drawables by even
		// or odd position.
		if (participant.radioStatus) {
			view.setBackgroundResource(R.color.grey_bg1);
		} else {
			view.setBackgroundResource(colors[position % 2]);
		}
		return view;
	}

	/**
	 * Reads the file written by ParticipantDBAdapter.saveImage. It falls back to the placeholder
	 * when decoding returns null or throws, and that placeholder is still null before any row has
	 * been inflated.
	 */
	public Bitmap getBitmapParticipant(long _partID) {
		System.gc();

		Bitmap bitmap;

		String bt = String.valueOf(_partID);

		try {
			String imageInSD = "/sdcard/Agenda/participants/" + bt + "list_image.png";

			bitmap = BitmapFactory.decodeFile(imageInSD);

			if (bitmap == null) {
				bitmap = scaledImageBit;
			}

		} catch (Exception ex) {
			bitmap = scaledImageBit;
		}
		return bitmap;
	}

	/**
	 * Runs on the caller's thread and notifies the list at once. Empty text restores the full
	 * copy; otherwise only names containing the text, compared in lower case in the default
	 * locale, are kept.
	 */
	public void filter(String charText) {

		charText = charText.toLowerCase(Locale.getDefault());
		masterDataItems.clear();
		if (charText.length() == 0) {
			masterDataItems.addAll(filterDataItems);
		} else {
			for (ParticipantModel pm : filterDataItems) {

				String nameField = "" + pm.agParticipantName;
				nameField = nameField.replaceAll("<br> | <br>|<br>| <br> ", "\r\n");

				if (nameField.toLowerCase(Locale.getDefault()).contains(charText)) {
					masterDataItems.add(pm);
				}
			}
		}
		notifyDataSetChanged();
	}

	private class ItemFilter extends Filter {

		/**
		 * Under the Filter contract this runs on a background thread. It reads only the constant
		 * copy and builds a new list, so the visible list is not touched until publishResults.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			final ArrayList<ParticipantModel> nlist = new ArrayList<ParticipantModel>();
			for (ParticipantModel pm : filterDataItems) {
				String nameField = "" + pm.agParticipantName;
				nameField = nameField.replaceAll("<br> | <br>|<br>| <br> ", "\r\n");

				if (nameField.toLowerCase(Locale.getDefault()).contains(filterString)) {
					nlist.add(pm);
				}
			}
			results.values = nlist;
			results.count = nlist.size();
			return results;

		}

		/**
		 * Runs on the UI thread and replaces the contents of the visible list with the matches.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			masterDataItems.clear();
			masterDataItems.addAll((ArrayList<ParticipantModel>) results.values);
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}
	}

	private ImageLoader mImageLoader;
	public ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

}
