package com.cyvaren.klapp.app.global;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;

/**
 * A TextView that, when the sizeToFit attribute is set, shrinks its text until one line of it
 * fits the view's width, but not below minTextSize. The size it shrinks from is the size last set
 * on the view. precision is the step, in pixels, at which the search for the size stops.
 */
public class CustomTextView extends TextView {
	private boolean mSizeToFit;
	private float mMinTextSize;
	private float mPrecision;
	private float mMaxTextSize;

	public CustomTextView(Context context) {
		this(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without a minTextSize attribute the floor is 8sp, turned into pixels for this display.
		float defaultMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
		mMinTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSize, defaultMin);
		mPrecision = a.getFloat(R.styleable.AutofitTextView_precision, 0.5f);
		mSizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, false);
		a.recycle();
		// Read after the attributes are applied, so the textSize given in XML is the size the fit
		// starts from.
		mMaxTextSize = getTextSize();
		refitText();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mMaxTextSize = getTextSize();
		refitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the width enters the fit, so a change of height alone is skipped.
		if (w != oldw) {
			refitText();
		}
	}

	/**
	 * Searches between minTextSize and the set size for the largest size at which the text fits.
	 * Does nothing before the view has a width.
	 */
	private void refitText() {
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		if (!mSizeToFit || available <= 0) {
			return;
		}
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float high = mMaxTextSize;
		// min keeps low at or below high even when minTextSize is larger than the set size.
		float low = Math.min(mMinTextSize, high);
		paint.setTextSize(high);
		if (paint.measureText(text) > available) {
			// The text overflows at high; low is the floor. From 20 px to 8 px with precision 0.5
			// the gap goes 12, 6, 3, 1.5, 0.75, 0.375, so five halvings.
			while (high - low > mPrecision) {
				float mid = (high + low) / 2;
				paint.setTextSize(mid);
				if (paint.measureText(text) > available) {
					high = mid;
				} else {
					low = mid;
				}
			}
			// low is the largest size tried that fit, or minTextSize when none did, so the text
			// can still overflow at the floor.
			high = low;
		}
		// super, so the fitted size does not replace the size the text shrinks from.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
	}
}
