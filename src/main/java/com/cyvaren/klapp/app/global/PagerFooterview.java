/*
 * Draws a row of small circles on a white background, one per page, filling the circle at the
 * current position and outlining the others. Update stores the new position and invalidates the
 * view so that onDraw repaints. onSizeChanged centres the row by moving its start left by half its
 * span.
 */
package com.cyvaren.klapp.app.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class PagerFooterview extends View {
	private int numOfViews;
	RectF rect;
	Paint paint = new Paint();
	float mid;
	private int pos;

	public PagerFooterview(Context context, int numOfPublication, int width) {
		super(context);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		numOfViews = numOfPublication;
		// Until onSizeChanged runs, the row starts at the exact centre rather than being centred
		// around it.
		mid = width / 2;
		rect = new RectF(mid, 10, mid + 13, 23);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRGB(255, 255, 255);
		for (int i = 0; i < numOfViews; i++) {
			if (pos == i) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
			}
			// Each circle is 13 px wide on an 18 px pitch. For example, with 5 views and a width
			// of 400, mid is 200 - 45 = 155, so circle 2 spans 191 to 204.
			rect.set(mid + (i * 18), 10, mid + (i * 18) + 13, 23);
			canvas.drawOval(rect, paint);
			// Resetting to STROKE after each circle means only the circle at pos is drawn filled.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
		}
		super.onDraw(canvas);
	}

	public void Update(int position) {
		pos = position;
		invalidate();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		mid = w / 2;
		// Nine is half the 18 px pitch, so this shift moves the row's start left by half its span.
		mid = mid - (numOfViews * 9);
	}
}
