package com.cyvaren.klapp.app.global;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText the layouts name for their input fields. It adds nothing to EditText.
 */
public class CustomEditText extends EditText {

	/**
	 * The two-argument constructor is the one layout inflation calls. The others cover code and
	 * styled use.
	 */
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
