/*
 * Adapts a list of SessionModel items to expandable cards. getTitleView fills the header with
 * date, title and image, and getContentView fills the expanded part with fixed labels and an HTML
 * snippet in a WebView. Both methods reuse recycled layouts through ViewHolderProgram tags. Each
 * model's collapseStatus flag drives the two halves in opposite directions: the header's top strip
 * is hidden exactly when the content's bottom strip is shown.
 */
package com.cyvaren.klapp.app.data;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.SessionModel;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventListAdaptor extends ExpandableListItemAdapter<SessionModel> {
    public ArrayList<SessionModel> sessionModelList;
    Activity mCont;
	ImageLoader imageLoader; 
	/**
	 * Holds the release name string, not the numeric API level, so getContentView tests only its
	 * leading character.
	 */
	String SDK_INT = Build.VERSION.RELEASE;
	 DisplayImageOptions options;

    public EventListAdaptor(final Activity context, final ArrayList<SessionModel> items) {
        super(context, R.layout.activity_expandablelistitem_card, R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content, items);
        sessionModelList=items;
        mCont = context;
        // Uses the library's shared singleton, and every adapter built here calls init on it again
        // with the default configuration.
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The no_image_list drawable is shown while loading, for an empty URI and on failure;
        // downloaded images are cached on disk.
        options = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.drawable.no_image_list) // resource or  null
		.showImageForEmptyUri(R.drawable.no_image_list)
		.showImageOnFail(R.drawable.no_image_list)// resource or null
		.cacheOnDisc(true)
    	.build();
    }

    @Override
    public View getTitleView(final int position, final View convertView, final ViewGroup parent) {
    	View v = convertView;
    	EventListAdaptor.ViewHolderProgram holder;
    	if (convertView == null) {
    		LayoutInflater vi = (LayoutInflater)mCont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		v = vi.inflate(R.layout.events_top_layout, parent,false);
    		holder = new EventListAdaptor.ViewHolderProgram();
            holder.text1 = (TextView)v.findViewById(R.id.event_date);                       
            holder.text2 = (TextView)v.findViewById(R.id.event_status);
            holder.text3 = (TextView)v.findViewById(R.id.event_heading);                       
            holder.text4 = (TextView)v.findViewById(R.id.event_sub_heading);
          
            holder.icon = (ImageView)v.findViewById(R.id.event_image);
            holder.top = (LinearLayout)v.findViewById(R.id.more_layout_top);

    		v.setTag(holder);
    	} else {
    		holder = (EventListAdaptor.ViewHolderProgram)v.getTag();
    	}
    	
    	SessionModel model=sessionModelList.get(position);
    	// Start date in seconds since the epoch, formatted by getDateText.
    	long dateText =model.agSessionListStartDate;
    	imageLoader.displayImage(model.agSessionListImage,holder.icon,options);
    	// The status text is cleared on each bind, so a recycled header never keeps an old value.
    	holder.text2.setText("");
    	holder.text3.setText(model.agSessionListTitle);
    	holder.text4.setText(model.agSessionListTitle);
    	holder.text1.setText(getDateText(dateText));
    	// When collapseStatus is true, the top strip is hidden here while getContentView shows the
    	// bottom strip, so the two strips alternate.
    	if(model.collapseStatus){
    		holder.top.setVisibility(LinearLayout.GONE);
    	}
    	else{
    		holder.top.setVisibility(LinearLayout.VISIBLE);
    	}
    	
    	return v;
    }
    
    @Override
    public View getContentView(final int position, final View convertView, final ViewGroup parent) {
    	View v = convertView;
    	EventListAdaptor.ViewHolderProgram holder;
    	
    	if (convertView== null) {
    		LayoutInflater vi = (LayoutInflater)mCont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		v = vi.inflate(R.layout.event_bottom_layout, parent,false);
    		holder = new EventListAdaptor.ViewHolderProgram();
    		holder.desciption = (TextView)v.findViewById(R.id.description_evet);                       
            holder.location = (TextView)v.findViewById(R.id.location_event);
            holder.contact = (TextView)v.findViewById(R.id.contact_event);
            holder.web=(WebView)v.findViewById(R.id.event_web);
            holder.bottom=(LinearLayout)v.findViewById(R.id.more_layout_bottom);
          
           
            v.setTag(holder);
    	} else {
    		holder = (EventListAdaptor.ViewHolderProgram)v.getTag();
    	}
    	
    	SessionModel model=sessionModelList.get(position);
    	
    	holder.desciption.setText("BESKRIVELSE");
		holder.location.setText("LOKATION");
    	holder.contact.setText("KONTAKT");
    	
    	String htmlString="";
    	
    	// Title and location name are HTML-escaped and joined by a line break. String.valueOf
    	// turns a null field into the text "null" instead of throwing.
    	htmlString=TextUtils.htmlEncode(String.valueOf(model.agSessionListTitle)) + "<br>" + TextUtils.htmlEncode(String.valueOf(model.agSessionDashBoardLocationName));

		   // Releases starting with "2" keep the letters æ, ø and å unchanged; every other release
		   // has them replaced by entity names before loading.
		   if(SDK_INT.startsWith("2")){
			   //nothing
		   }
		   else{
			   GlobalHandler.displayLog("SDK Version", SDK_INT+"");
			   htmlString = htmlString.replaceAll("æ", "&aelig");
			   htmlString = htmlString.replaceAll("ø", "&oslash");
			   htmlString = htmlString.replaceAll("å", "&aring");
		   }
	    // The snippet is loaded as UTF-8 HTML with the app base URL as both the base and the
	    // history URL, so relative links resolve against it.
	    holder.web.loadDataWithBaseURL(GlobalHandler._agBaseUrl, htmlString, "text/html", "utf-8", GlobalHandler._agBaseUrl);
    	
    
    	if(model.collapseStatus){
    		holder.bottom.setVisibility(LinearLayout.VISIBLE);
    	}
    	else{
    		holder.bottom.setVisibility(LinearLayout.GONE);
    	}
    return v;
    }
    
    /**
     * One holder class serves both layouts: the title view fills only the header fields, the
     * content view only the lower ones, and the rest stay null.
     */
    static class ViewHolderProgram
    {
    LinearLayout top, bottom;
    TextView text1, text2, text3, text4, desciption, contact, location;
    ImageView icon;
    WebView web;
    }
    /**
     * Multiplies the seconds by 1000 for Date and formats in the default locale and time zone; the
     * doubled quote prints a single apostrophe before the two-digit year.
     */
    private CharSequence getDateText(long dateText) {
		DateFormat format1 = new SimpleDateFormat("HH:mm - dd MMM ''yy");
		Date now = new Date();
		Date commentDate = new Date(dateText * 1000);
		return format1.format(commentDate);
	}
}
