/*
 * Draws a round badge from settings gathered by the nested Builder. buildRound copies those
 * settings into final fields, and the constructor sets up the three paints once. Each draw takes
 * the size from the current bounds: it fills the circle, strokes the ring only when its thickness
 * is positive, centres the text and lays any tick drawable over the whole badge. The intrinsic
 * width and height are simply the builder's values.
 */
package com.cyvaren.klapp.app.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A round badge: a circle filled with one colour, an optional ring in the text colour, and a text
 * centred on it. When ticked, a given drawable is drawn over the whole badge. Made through
 * builder(context).beginConfig()...endConfig().buildRound(text, color).
 */
public class TextDrawable extends Drawable {
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String mText;
	private final int mWidth;
	private final int mHeight;
	private final int mFontSize;
	private final int mBorderThickness;
	private final Drawable mTick;

	private TextDrawable(Builder builder, String text, int color) {
		mText = text;
		mWidth = builder.width;
		mHeight = builder.height;
		mFontSize = builder.fontSize;
		mBorderThickness = builder.borderThickness;
		mFillPaint.setColor(color);
		mBorderPaint.setColor(builder.textColor);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
		mTextPaint.setColor(builder.textColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// The tick resource is resolved only when ticked is true, so tickRes is ignored otherwise.
		mTick = builder.ticked ? builder.context.getResources().getDrawable(builder.tickRes) : null;
	}

	public static Builder builder(Context context) {
		return new Builder(context);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		// The shorter side sets the radius, so the circle fits bounds that are not square; bounds
		// of 80 by 60 give a radius of 30.
		float radius = Math.min(r.width(), r.height()) / 2f;
		canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, mFillPaint);
		if (mBorderThickness > 0) {
			// A stroke is centred on its path, so insetting by half the thickness keeps the ring
			// inside the fill; radius 30 with thickness 4 strokes at 28 and covers 26 to 30.
			canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius - mBorderThickness / 2f, mBorderPaint);
		}
		// Without a font size the text takes half the badge.
		mTextPaint.setTextSize(mFontSize < 0 ? Math.min(r.width(), r.height()) / 2 : mFontSize);
		// Ascent is negative and descent positive, so subtracting half their sum centres the
		// glyphs; ascent -30 and descent 8 put the baseline 11 below the centre.
		float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
		if (mTick != null) {
			mTick.setBounds(r);
			mTick.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// Stays -1 unless width was set, which Drawable reads as having no intrinsic width.
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mFillPaint.setAlpha(alpha);
		mBorderPaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mFillPaint.setColorFilter(cf);
		mBorderPaint.setColorFilter(cf);
		mTextPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the corners outside the circle are never painted.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Collects the settings. beginConfig and endConfig only mark the part of the chain that sets
	 * them.
	 */
	public static class Builder {
		private final Context context;
		/**
		 * The -1 defaults mean no intrinsic size, and for fontSize a size taken from the bounds.
		 */
		private int width = -1;
		private int height = -1;
		/**
		 * Opaque white, used for both the text and the ring.
		 */
		private int textColor = 0xffffffff;
		/**
		 * Zero means no ring is drawn.
		 */
		private int borderThickness;
		private boolean bold;
		private int fontSize = -1;
		private int tickRes;
		private boolean ticked;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder beginConfig() {
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder textColor(int color) {
			this.textColor = color;
			return this;
		}

		public Builder withBorder(int thickness) {
			this.borderThickness = thickness;
			return this;
		}

		public Builder bold() {
			this.bold = true;
			return this;
		}

		public Builder fontSize(int size) {
			this.fontSize = size;
			return this;
		}

		/** Draws drawableRes over the badge when ticked is true. */
		public Builder setTicked(int drawableRes, boolean ticked) {
			this.tickRes = drawableRes;
			this.ticked = ticked;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		public TextDrawable buildRound(String text, int color) {
			return new TextDrawable(this, text, color);
		}
	}
}
