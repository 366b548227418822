package com.cyvaren.klapp.app.global;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view shut or open by changing its layout height. Type COLLAPSE takes the view's
 * height when the animation is made (getHeight) and shrinks it to 0. Type EXPAND grows the view
 * from 0 to the height given with setHeight, normally the one a collapse recorded.
 */
public class CustomSlideAnimation extends Animation {
	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	private final View mView;
	private final int mType;
	private int mHeight;

	public CustomSlideAnimation(View view, int duration, int type) {
		mView = view;
		mType = type;
		// Read once here, so a COLLAPSE must be made after the view is laid out; before layout the
		// height is 0 and nothing moves.
		mHeight = view.getHeight();
		setDuration(duration);
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At interpolatedTime 0.25 with mHeight 200, COLLAPSE sets the height to 150 and EXPAND
		// sets it to 50.
		float share = mType == COLLAPSE ? 1 - interpolatedTime : interpolatedTime;
		mView.getLayoutParams().height = (int) (mHeight * share);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
