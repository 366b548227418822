/*
 * Binds message list items to rows of the list_item_message_detail layout. Each row shows the
 * sender with a relative update time and up to four lines of URL-decoded text, coloured grey for
 * "old" messages and blue otherwise. Row views are reused through a ViewHolderProgram stored in
 * each view's tag. The adapter also builds an ImageLoader at thumbnail size and can load a cached
 * news thumbnail from external storage, falling back to a default picture. The inner AsyncTask
 * either reads a cached file or downloads, scales and saves an image in the background, then sets
 * the result on an ImageView on the UI thread.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.cyvaren.klapp.app.model.MessagesListModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MessagesDetailListAdapter extends ArrayAdapter<MessagesListModel> {

	private ArrayList<MessagesListModel> messageListArray;

	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	DateFormat format2 = new SimpleDateFormat("HH:mm");
	/**
	 * The constructor sets fmtUp to GMT, so stored update times are read as GMT rather than local
	 * time.
	 */
	DateFormat fmtUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Field initialisers run after super(), so getContext() already returns the adapter's context
	 * here. Thumbnails are 70 dp at this density; for example, density 2.0 gives 140 px.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;
	int x_Width=(int)((70.f*xDpi)+.5f);
	int x_Height=(int)((70.f*yDpi)+.5f);



	Context mCont;
	
	public ImageLoader imageLoader; 	

	public MessagesDetailListAdapter(Context context, int textViewResourceId, ArrayList<MessagesListModel> objects) {
		super(context, textViewResourceId, objects);
		messageListArray = objects;
		mCont = context;
		fmtUp.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The loader gets the application context and the same thumbnail size as the local
		// bitmaps.
		imageLoader=new ImageLoader(context.getApplicationContext(),x_Width,x_Height); 
	}

	static class ViewHolderProgram {
		ImageView icon;
		TextView text1;
		TextView text2;
		View lineColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessagesListModel o;
		View v = convertView;

		int[] coloursLight = {R.drawable.generic_list_background1, R.drawable.generic_list_background1};

		ViewHolderProgram holder;

		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its child views are cached in the tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			v = vi.inflate(R.layout.list_item_message_detail, null);
			holder = new ViewHolderProgram();
			holder.text1 = (TextView) v.findViewById(R.id.messager_name);
			holder.text2 = (TextView) v.findViewById(R.id.message_content);
			holder.lineColor=v.findViewById(R.id.image_line);
			v.setTag(holder);
		} else {
			holder = (ViewHolderProgram) v.getTag();
		}
		o = (MessagesListModel) messageListArray.get(position);
		try {	
			// The parsed time in milliseconds is divided by 1000 to give seconds; for example,
			// 1,000,000 ms becomes 1000. If parsing fails, a reused row keeps its previous sender
			// text.
			holder.text1.setText(o.agMessagerName + " - " + TimeHandler.getRelativeTime(fmtUp.parse(o.agMessageUpdatedTime).getTime()/1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Null or empty text shows as blank. Otherwise percent-escapes are decoded and each +
		// becomes a space.
		holder.text2.setText((o.agMessageText!=null && o.agMessageText.length()>0)?URLDecoder.decode(o.agMessageText):"");			
		holder.text2.setMaxLines(4);
		
		// Any status other than "old", in any letter case, gets the unread blue colours. The
		// status must not be null.
		if(o.agMessageStatus.toString().equalsIgnoreCase("old")){
			holder.text1.setTextColor(Color.parseColor("#a5a5a5"));
			holder.text2.setTextColor(Color.parseColor("#505a62"));
			holder.lineColor.setBackgroundColor(Color.parseColor("#a5a5a5"));
		}else{
			holder.text1.setTextColor(Color.parseColor("#3f9bca"));
			holder.text2.setTextColor(Color.parseColor("#1b77a8"));
			holder.lineColor.setBackgroundColor(Color.parseColor("#3f9bca"));
		}		

		return v;

	}

	public Bitmap getBitmapNews(long bitmapUrl) {
		Bitmap bitmap;
		
		System.gc();
		String bt = String.valueOf(bitmapUrl);
		// Reads the list thumbnail from a fixed /sdcard path. If the file is missing or can't be
		// decoded, the no_image_list drawable is scaled to thumbnail size instead.
		String imageInSD = "/sdcard/Agenda/news/"+bt+"list_image.png";
		bitmap=BitmapFactory.decodeFile(imageInSD);
		if(bitmap == null){
			Bitmap defaultitmap = BitmapFactory.decodeResource(mCont.getResources(), R.drawable.no_image_list);
			Bitmap defaultImage = Bitmap.createScaledBitmap(defaultitmap, x_Width, x_Height, true);
			bitmap = defaultImage;
		}
		
		return bitmap;
	}
	
	/**
	 * Loads one image for an ImageView. Fields set in the constructor choose between reading from
	 * cache and downloading, and the result is handed to onPostExecute through scaledImageB.
	 */
	private class imageDownloader extends AsyncTask<Void, Void, Void>{

		String url;
		ImageView imageview;
		int status;
		int _id;
		Bitmap scaledImageB;
		String type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private imageDownloader(String url , ImageView imageview , int status , int _id , String type) {
			this.url = url;
			this.imageview = imageview;
			this.status = status;
			this._id = _id;
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Status 0 only reads the cached list thumbnail. If the file is absent, scaledImageB
			// stays null and the view's image is cleared.
			if(status==0){
				System.gc();
				String bt = String.valueOf(_id);
				String imageInSD = "/sdcard/Agenda/news/"+bt+"list_image.png";
				Bitmap bitmap=BitmapFactory.decodeFile(imageInSD);
				if(bitmap != null){
					scaledImageB = bitmap;
				}
			}else{
				URL myFileUrl =null;          
				try {
					// Spaces are not escaped here, unlike in MessagesDBAdapter.saveImage. A
					// malformed URL ends the task with no image.
					myFileUrl= new URL(url);
				} catch (MalformedURLException e) {
					return null;
				}
				try {
					HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap bmImg = BitmapFactory.decodeStream(is);

					if(bmImg!= null){
						if(type.equalsIgnoreCase("list")){
							scaledImageB = Bitmap.createScaledBitmap(bmImg, x_Width, x_Height, true);
						}else{
							scaledImageB = bmImg;
						}

						String path = Environment.getExternalStorageDirectory().toString();
						new File(path+"/Agenda/news").mkdir();
						// The saved file name is ID + type + "_image.png", the same pattern
						// saveImage uses.
						File filename = new File(path+"/Agenda/news/"+_id+type+"_image.png");
						FileOutputStream out = new FileOutputStream(filename);
						scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
						out.close();
					}
				}catch (IOException e) {
					// A network or file error is only printed. scaledImageB may already be set
					// when writing the file fails, and it is still shown.
					e.printStackTrace();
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
			// Runs on the UI thread and sets whatever bitmap was produced, which may be null.
			imageview.setImageBitmap(scaledImageB);
		}

	}
}
