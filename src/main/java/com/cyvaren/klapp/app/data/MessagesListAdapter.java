/*
 * Binds MessagesListModel rows to the list_item_messages layout for a scrolling list, reusing row
 * views through a tag-stored holder. The unread total decides whether the badge shows and which
 * icon appears, and the message text is URL-decoded before display. The constructor sets up the
 * Universal Image Loader singleton with placeholder drawables. The class also holds news thumbnail
 * helpers: getBitmapNews reads a cached PNG from external storage or falls back to a default
 * image, and imageDownloader either reads that cache or downloads, scales and writes it in the
 * background before setting an ImageView on the UI thread.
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
import com.cyvaren.klapp.app.model.MessagesListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessagesListAdapter extends ArrayAdapter<MessagesListModel> {

	/**
	 * The pattern gives the weekday abbreviation, a literal pipe and a two-digit day, for example
	 * "Mon|07".
	 */
	DateFormat format1 = new SimpleDateFormat("E'|'dd");
	DateFormat format2 = new SimpleDateFormat("HH:mm");

	private ArrayList<MessagesListModel> messageListArray;
	Context mCont;
	
	/**
	 * Field initializers run after the ArrayAdapter constructor, so getContext() is already
	 * available here.
	 */
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	int dpiClassification = dm.densityDpi;
	float xDpi = dm.density;
	float yDpi = dm.density;
	/**
	 * Converts 70 dp to pixels with rounding: density 1.5 gives 105.5, truncated to 105, and
	 * density 2.0 gives 140.5, truncated to 140.
	 */
	int x_Width = (int) (70 * xDpi + 0.5f);
	int x_Height = (int) (70 * yDpi + 0.5f);
	
	public MessagesListAdapter(Context context, int textViewResourceId,
			ArrayList<MessagesListModel> objects) {
		super(context, textViewResourceId, objects);
		messageListArray = objects;
		this.mCont = context;
		// ImageLoader is a process-wide singleton, so every adapter instance initializes the same
		// loader with the default configuration.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The user_question drawable covers all three cases: while loading, for an empty URI and
		// on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_question)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.user_question)
				.showImageOnFail(R.drawable.user_question)
				.cacheOnDisc(true).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already carries its holder as a tag, so findViewById runs only when a row
		// is first inflated.
		View v = convertView;
		ViewHolderProgram holder;
		// Both entries are the same drawable, so the position % 2 choice below gives every row the
		// same background.
		int[] colors = { R.drawable.generic_list_background1,
				R.drawable.generic_list_background1 };
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_messages, null);
			holder = new ViewHolderProgram();
			holder.msgIcon = (ImageView) v.findViewById(R.id.message_icon);
			holder.text1 = (TextView) v.findViewById(R.id.message_sender);
			holder.text2 = (TextView) v
					.findViewById(R.id.message_descriptiontext);
			holder.count = (TextView) v.findViewById(R.id.message_count_no);
			// count and badge are looked up from the same id, so they refer to one TextView;
			// hiding the badge also hides the count.
			holder.badge = (TextView) v.findViewById(R.id.message_count_no);
			v.setTag(holder);
		} else {
			holder = (ViewHolderProgram) v.getTag();
		}
		MessagesListModel o = messageListArray.get(position);
		// The total is compared as text with "0". "0" hides the badge and shows the open icon. Any
		// other string, even "00", shows the badge and the notification icon.
		if (o.agMessageTotalToView.toString()
				.equalsIgnoreCase(String.valueOf(0))) {
			holder.badge.setVisibility(View.INVISIBLE);
			holder.count.setText("");
			holder.msgIcon.setImageResource(R.drawable.open_msg_icon);
		} else {
			holder.badge.setVisibility(View.VISIBLE);
			holder.count.setText(o.agMessageTotalToView);
			holder.msgIcon
					.setImageResource(R.drawable.message_notification_bg);
		}

		holder.text1.setText(o.agMessagerName);
		// A null or empty text shows as "". Otherwise percent escapes and plus signs are decoded,
		// so "Hi+there%21" displays as "Hi there!".
		holder.text2
				.setText((o.agMessageText != null && o.agMessageText.length() > 0) ? URLDecoder
						.decode(o.agMessageText) : "");
		holder.text2.setMaxLines(2);
		v.setBackgroundResource(colors[position % 2]);

		return v;

	}

	static class ViewHolderProgram {
		ImageView msgIcon;
		TextView text1;
		TextView text2;
		TextView count;
		TextView badge;
	}
	
	 /**
	  * Reads "<id>list_image.png", the name the downloader writes for type "list". If the file
	  * cannot be decoded, it returns no_image_list scaled to the 70 dp square instead, so the
	  * result is not null.
	  */
	 public Bitmap getBitmapNews(long bitmapUrl){
	    	String bt = String.valueOf(bitmapUrl);
	    	String path = "/sdcard/Agenda/news/"+bt+"list_image.png";
	    	System.gc();
	    	Bitmap bitmap = BitmapFactory.decodeFile(path);
	    	if(bitmap==null)
	    	{
	    		 Bitmap defaultitmap = BitmapFactory.decodeResource(mCont.getResources(), R.drawable.no_image_list);
	    		 Bitmap defaultImage = Bitmap.createScaledBitmap(defaultitmap,x_Width, x_Height, true);
	    		 bitmap = defaultImage;
	    	}
	    		
	    	return bitmap;
	  }
	 
	 // Universal Image Loader instance and display options
		ImageLoader imageLoader;
		DisplayImageOptions options;	 
	 /**
	  * Constructed with a URL, a target view, a status flag, a numeric id and a type. The fields
	  * set in doInBackground are read in onPostExecute on the UI thread. If nothing loads,
	  * scaledImageB stays null and the view is cleared.
	  */
	 private class imageDownloader extends AsyncTask<Void, Void, Void> {
	       String url;
	     ImageView imageview;
	     int status;
	     int _id;
	     String type;
	     Bitmap scaledImageB;
	     private imageDownloader(String url,ImageView imageview,int _staus,int id,String type) {
	       
	         this.url = url;
	         this.imageview = imageview;
	         this.status=_staus;
	         this._id = id;
	         this.type = type;
	     }
	     @Override
	     protected void onPreExecute() {

	         super.onPreExecute();
	     }

	     @Override
	     protected Void doInBackground(Void... params) {
	      
	      // status 0 loads the cached file, anything else downloads and caches the image
	      if(status == 0)
	      {
	    	  System.gc();
	    	  	String bt = String.valueOf(_id);
		    	String path = "/sdcard/Agenda/news/"+bt+"list_image.png";
		    	
		    	Bitmap bitmap = BitmapFactory.decodeFile(path);
		    	
		    	if(bitmap!=null)
		    		scaledImageB = bitmap;
	          
	      }
	      else
	      {
	    	  
	    
	             URL myFileUrl =null;
	             
	             try {
	             myFileUrl= new URL(url);
	             }
	             catch(MalformedURLException ex)
	             {
	            	 // An early return still leads to onPostExecute, which then sets a null
	            	 // bitmap.
	            	 return null;
	             }
	             try{
	             
	             HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
	             conn.setDoInput(true);
	             conn.connect();
	             InputStream is = conn.getInputStream();
	             
	             Bitmap BmImg = BitmapFactory.decodeStream(is);
	          
	             if(BmImg!=null)
		   		  {
		   		  
		   		  // Only "list" images are scaled to the 70 dp square. The type is also part of
		   		  // the file name, so id 42 with "list" is stored as 42list_image.png.
		   		  if(type.equalsIgnoreCase("list")){
		   			  
		   			 scaledImageB = Bitmap.createScaledBitmap(BmImg, x_Width, x_Height, true);
		   			  }
		   			  else{
		   				  
		   				scaledImageB = BmImg; 
		   			  }
		   		  
		   		   String path = Environment.getExternalStorageDirectory().toString();
		   	 	   new File(path +"/Agenda/news").mkdir();
		   	 	   File filename = new File(path +"/Agenda/news/"+_id+type+"_image.png");
		   	 	  FileOutputStream out = new FileOutputStream(filename);
		              
		   	 	  // PNG is lossless, so the quality value 90 has no effect.
		   	 	  scaledImageB.compress(Bitmap.CompressFormat.PNG, 90, out);
		              
		              out.flush();
		              out.close();
		   		  
		   		  }
	             
	             
	             }catch(IOException ex)
	             {
	                 // scaledImageB is assigned before the file write, so a failed write still
	                 // shows the downloaded image.
	                 ex.printStackTrace();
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
	    
	    	 imageview.setImageBitmap(scaledImageB);
	    	 
	     }
	 }
}
