package com.cyvaren.klapp.app.global;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;

/**
 * A small popup that shows one text just below the view it is shown for. A tap outside it or
 * Back closes it; the dismiss listener of PopupWindow then runs.
 */
public class ChromeHelpPopup extends PopupWindow {

	public ChromeHelpPopup(Context context, String text) {
		// The last argument makes the popup focusable, which is what lets Back close it.
		super(LayoutInflater.from(context).inflate(R.layout.status_popup_view, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		((TextView) getContentView().findViewById(R.id.status_text)).setText(text);
		// A background is what lets an outside touch dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void show(View anchor) {
		// Placed under the anchor and aligned with its left edge.
		showAsDropDown(anchor);
	}
}
