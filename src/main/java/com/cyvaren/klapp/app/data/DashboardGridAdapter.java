/*
 * Binds a list of DashboardModel items to grid cells, each showing an icon, a badge count, the
 * dashboard ID as text and an upper-case title. The constructor converts a 60 by 42 dp icon box to
 * pixels once and passes that size to the ImageLoader. The bitmap helpers scale their images to
 * the same box. getView reuses cells through a ViewHolder kept as the view tag, so every bind must
 * reset each field it uses.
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
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.memory.ImageLoader;
import com.cyvaren.klapp.app.model.DashboardModel;

import java.util.ArrayList;

public class DashboardGridAdapter extends ArrayAdapter<DashboardModel> {
	private Context mContext;
	/**
	 * Same list that is passed to the superclass; getCount, getItem and getView read it directly.
	 */
	private ArrayList<DashboardModel> dashArray;
	
	int x_Width;
	int y_Height;
    
	public ImageLoader imageLoader;
	
	public DashboardGridAdapter(Context c,int redId,ArrayList<DashboardModel> arr) {
		super(c,redId,arr); 
		mContext = c;
		dashArray = arr;
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float scale=dm.density;
		float scale1=dm.density;
		// Adding 0.5 rounds to the nearest pixel. At density 1.5, 60*1.5+0.5 = 90.5 gives 90 px
		// wide and 42*1.5+0.5 = 63.5 gives 63 px high.
		x_Width = (int)(60*scale+0.5f);
		y_Height = (int)(42*scale1+0.5f);
		imageLoader=new ImageLoader(c.getApplicationContext(), x_Width, y_Height);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// With no cell to reuse, a new one is inflated, and its child views are looked up once and
		// cached in the holder tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.grid_item_dashboard, parent, false);
			holder = new ViewHolder();
			holder.icon1 = (ImageView) v.findViewById(R.id.dashgrid_icon);
			holder.text1 = (TextView) v.findViewById(R.id.badgeText);
			holder.text2 = (TextView) v.findViewById(R.id.dashID);
			holder.text3 = (TextView) v.findViewById(R.id.dash_item_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DashboardModel o = dashArray.get(position);
		String dashID=String.valueOf(o.agDashboardId);
		holder.text2.setText(dashID);
		// Item IDs 8 and 9 get bundled bitmaps that are decoded and scaled on every bind; every
		// other item is loaded from agDashboardImage through the ImageLoader.
		if(o.agItemId==8){
			holder.icon1.setBackgroundColor(0);
			holder.icon1.setImageBitmap(getImageHome());
			holder.text1.setText("0");
			holder.text3.setText("OVERSIGT");
		}
		else if(o.agItemId==9){
			holder.icon1.setBackgroundColor(0);
			holder.icon1.setImageBitmap(getImageSettings());
			holder.text1.setText("0");
			holder.text3.setText("INDSTILLINGER");
		}
		else{
			holder.icon1.setBackgroundColor(0);
			imageLoader.DisplayImage(o.agDashboardImage, holder.icon1);
			holder.text1.setText("0");
			holder.text3.setText(o.agDashboardName.toUpperCase());
		}
		holder.text3.setMaxLines(1);
		// Items 8, 9, 10, 11 and 14 never show a badge. For the rest the count text is capped: 12
		// shows "9+", 3 shows "3", and 0 or less hides the badge.
		if(o.getAgItemId()==8 || o.getAgItemId()==9 || o.getAgItemId()==10 || o.getAgItemId()==11 || o.getAgItemId()==14){
			holder.text1.setVisibility(TextView.INVISIBLE);
		}
		else{
			if(o.getAgDashNewCount()>9){
				holder.text1.setVisibility(TextView.VISIBLE);
				holder.text1.setText("9+");
			}
			else if(o.getAgDashNewCount()>0){
				holder.text1.setVisibility(TextView.VISIBLE);
				holder.text1.setText(String.valueOf(o.getAgDashNewCount()));
			}
			else{
				holder.text1.setVisibility(TextView.INVISIBLE);
			}
		}
			
		return v;
	}
	
	static class ViewHolder {
		ImageView icon1;
		TextView text1, text2, text3;
	}
	
	@Override
	public int getCount() {
		return dashArray.size();
	}

	@Override
	public DashboardModel getItem(int position) {
		return dashArray.get(position);
	}
	
	/**
	 * Decodes the full home drawable and scales it to the icon box, making a new bitmap on each
	 * call.
	 */
	public Bitmap getImageHome()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.home);
        Bitmap  scaledImageB   =   Bitmap.createScaledBitmap(bitmap, x_Width, y_Height, true);
        return scaledImageB;
    }
	
	public Bitmap getImageSettings()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.settings);
        Bitmap  scaledImageB   =   Bitmap.createScaledBitmap(bitmap, x_Width, y_Height, true);
        return scaledImageB;
    }
	/**
	 * Reads "<id>icon_image.png" from the dashboard folder and scales it to two thirds of the box
	 * with integer division, so 90 by 63 becomes 60 by 42.
	 */
	public Bitmap getBitmapDashboard(long bitmapUrl){
		System.gc();
    	Bitmap scaledImageB;
    	String bt=String.valueOf(bitmapUrl);
    	try{
    		String imageInSD =  "/sdcard/Agenda/dashboard/"+bt+"icon_image.png";
            Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
            // If decodeFile returns null, createScaledBitmap throws, and control moves to the
            // catch branch.
            scaledImageB   =   Bitmap.createScaledBitmap(bitmap, (x_Width*2)/3, (y_Height*2)/3, true);
    	}catch(Exception e){
    		// missing or unreadable file: fall back to the placeholder image
    		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.no_image_list);
    		scaledImageB   =   Bitmap.createScaledBitmap(bitmap, (x_Width*2)/3, (y_Height*2)/3, true);
    	}
    	return scaledImageB;
    }
	
}
