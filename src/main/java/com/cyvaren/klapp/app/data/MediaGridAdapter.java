/*
 * Shows MediaModel entries as grid cells. Each cell inflates grid_item_media and passes the
 * entry's image URL and ImageView to one shared MediaImageLoader, built in the constructor with a
 * 90x65 dp target size in pixels and the caller's ID. getBitmapProgram separately loads a cached
 * PNG from external storage, scales it to the same size, and falls back to a bundled placeholder.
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
import android.widget.ImageView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.memory.MediaImageLoader;
import com.cyvaren.klapp.app.model.MediaModel;

import java.util.ArrayList;

public class MediaGridAdapter extends ArrayAdapter<MediaModel> {

	private Context mContext;
	Context mCont;
	private ArrayList<MediaModel> medArray;
	int x_Width;
	int y_Height;
	public MediaImageLoader imageLoader;

	static class ViewHolder {
		ImageView imageView;
	}

	public MediaGridAdapter(Context c, int textViewResourceId, ArrayList<MediaModel> items, long _id) {
		super(c, textViewResourceId, items);
		mContext = c;
		this.medArray = items;

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		float xDpi = dm.density;
		float yDpi = dm.density;
		// At density 1.5 the width is 90*1.5+0.5 = 135.5, giving 135 px, and the height 65*1.5+0.5
		// = 98 px.
		x_Width = (int) (90 * xDpi + 0.5f);
		y_Height = (int) (65 * yDpi + 0.5f);

		imageLoader = new MediaImageLoader(c.getApplicationContext(), x_Width, y_Height, _id);      

	}

	// create a new view for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;

		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with false applies the grid's layout parameters without attaching
			// the view, which the grid does itself.
			v = vi.inflate(R.layout.grid_item_media, parent, false);

		}else {
			v = convertView;
		}

		// Looked up on every call, whether the cell is new or recycled.
		ImageView imageView = (ImageView)v.findViewById(R.id.mediagrid_image);

		MediaModel o = medArray.get(position);

		imageLoader.DisplayImage(o.agMediaImageUrl, imageView);

		return v;
	}

	public int getImage(){
		return R.drawable.app_icon;
	}

	public Bitmap getBitmapProgram(int bitmapUrl,int ssID){

		GlobalHandler.displayMemoryUsage("In side media grid image creaion");

		System.gc();

		Bitmap scaledImageB =  null;
		String bt = String.valueOf(bitmapUrl);

		try{
			// Matches the file name saveImage writes: the media ID followed by list_image.png.
			String imageInSD = "/sdcard/Agenda/media/session" + ssID + "/"+bt+"list_image.png" ;

			Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);

			// A missing or undecodable file makes decodeFile return null, so this call throws and
			// the catch block scales the placeholder instead.
			scaledImageB = Bitmap.createScaledBitmap(bitmap, x_Width, y_Height, true);

		}catch (Exception ex) {
			ex.printStackTrace();
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_image_list);
			scaledImageB = Bitmap.createScaledBitmap(bitmap, x_Width, y_Height, true);   
		}
		return scaledImageB;
	}
}
