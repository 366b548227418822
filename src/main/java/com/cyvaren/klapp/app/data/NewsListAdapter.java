/*
 * Binds NewsModel items to list rows that show a relative update time, a two-line title and a
 * thumbnail, with alternating row backgrounds. Field initialisers turn a 90x70 dp thumbnail size
 * into pixels before the constructor body runs, and that size is passed to the app's ImageLoader
 * and used for scaling. An AsyncTask inner class either downloads an image, optionally scales it
 * and writes it as a PNG to external storage named by id and type, or reads a stored list PNG
 * back; it then sets the result on an ImageView. getBitmapNews reads the same stored file and
 * falls back to a scaled placeholder.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.memory.ImageLoader;
import com.cyvaren.klapp.app.model.NewsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter<NewsModel> {
	
	public ImageLoader imageLoader;
	Context mCont;
	
	private ArrayList<NewsModel> newsArray;
	
	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	
	/**
	 * Field initialisers run after super(...) returns, so getContext() is already available here.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi= dm.density;
	float yDpi = dm.density; 
	 
	/**
	 * Converts dp to pixels with rounding: at density 2.0, 90*2+0.5=180.5 gives 180 and 70*2+0.5
	 * gives 140; at 1.5 the results are 135 and 105.
	 */
	int x_Width = (int)(90 * xDpi + 0.5f);
	int x_Height = (int)(70 * yDpi + 0.5f);
	
	public NewsListAdapter(Context context, int textViewResourceId,
			ArrayList<NewsModel> items) {
		super(context, textViewResourceId, items);
		newsArray = items;
		mCont = context;
		imageLoader = new ImageLoader(context.getApplicationContext(), x_Width, x_Height);
	}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolderProgram holder;
			
			// Even positions get the first drawable and odd positions the second, chosen by
			// position % 2 below.
			int[] colors = {R.drawable.generic_list_background1,R.drawable.generic_list_background2}; 
			
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_news, null);
				
				holder = new ViewHolderProgram();
				
				holder.text1 = (TextView) v.findViewById(R.id.newslist_titletext);
				holder.text2 = (TextView) v.findViewById(R.id.newslist_descriptiontext);
				holder.icon = (ImageView) v.findViewById(R.id.newslist_icon);
				v.setTag(holder);
				
			}else{
				holder = (ViewHolderProgram)v.getTag();
			}
 			final NewsModel u = newsArray.get(position);
 			long updatedDate = u.agNewsUpdatedDate;

			// text1 holds the relative time that TimeHandler derives from the update timestamp;
			// the title goes into text2.
			holder.text1.setText(TimeHandler.getRelativeTime(updatedDate));
			holder.text2.setText(u.agNewsTitle);

 			holder.text2.setMaxLines(2);

			imageLoader.DisplayImage(u.agNewsListImageUrl, holder.icon);
			// The background is set on every bind, so a recycled row takes on the parity of its
			// new position.
			v.setBackgroundResource(colors[position % 2]); 
			return v;
		}
		
	private class imageDownloader extends AsyncTask<Void, Void, Void> {

		Bitmap scaledImageB; 
		String url; 
		ImageView imageview; 
		int status;
		int _id;
		String type; 
		
		private imageDownloader (String url, ImageView imageview, int status, int _id, String type){
			this.url = url; 
			this.imageview = imageview;
			this.status = status;
			this._id = _id;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A nonzero status downloads from url; zero reads back the stored list image for _id.
			if (status != 0) {
				URL myFileUrl = null;
				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					return null;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap bmImg = BitmapFactory.decodeStream(is);
					if (bmImg != null) {
						// Only a type equal to "list" (ignoring case) is scaled to the thumbnail
						// size; any other type is saved at full size.
						if(type.equalsIgnoreCase("list")){
							scaledImageB = Bitmap.createScaledBitmap(bmImg,
									x_Width, x_Height, true);
						}else{
							scaledImageB = bmImg; 
						}
						String path = Environment.getExternalStorageDirectory()
								.toString();
						File dir = new File(path + "/Agenda/news");
						dir.mkdir();
						// The name is _id followed by type, so id 42 with type "list" gives
						// 42list_image.png, which is the name the status-0 branch and
						// getBitmapNews read.
						File filename = new File(path + "/Agenda/news/"
								+ _id + type + "_image.png");
						FileOutputStream out = new FileOutputStream(filename);
						// PNG is lossless, so the quality value of 90 has no effect on the output.
						scaledImageB.compress(Bitmap.CompressFormat.PNG, 90,
								out);
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				System.gc();
				String bt = String.valueOf(_id);
				String imageInSD = "/sdcard/Agenda/news/" + bt + "list_image.png";
				Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
				if(bitmap != null) {
					scaledImageB = bitmap;
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground; the bitmap is null when nothing was
			// decoded.
			imageview.setImageBitmap(scaledImageB);
		}

	}
	
	/**
	 * The value is formatted into a file name ending in list_image.png; if that file is missing or
	 * cannot be decoded, the no_image_list drawable is scaled to x_Width by x_Height and returned
	 * instead.
	 */
	public Bitmap getBitmapNews(long bitmapUrl){
		System.gc();
		String bt = String.valueOf(bitmapUrl);
		String imageInSD = "/sdcard/Agenda/news/" + bt + "list_image.png";
		Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
		if (bitmap == null) {
			Bitmap defaultitmap = BitmapFactory.decodeResource(mCont.getResources(), R.drawable.no_image_list);
			Bitmap defaultImage = Bitmap.createScaledBitmap(defaultitmap, x_Width, x_Height, true);
			bitmap = defaultImage;
		}
		return bitmap;
	}
	
	/**
	 * Caches the row's icon and two text views, so recycled rows skip findViewById.
	 */
	static class ViewHolderProgram {
    	ImageView icon;
    	TextView text1;
    	TextView text2;
    }
}
