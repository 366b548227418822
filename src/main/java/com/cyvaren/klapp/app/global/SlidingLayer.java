package com.cyvaren.klapp.app.global;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cyvaren.klapp.app.R;

/**
 * A layer that slides in from the left or right edge of its parent (attribute stickTo). Closed, it
 * is moved off that edge except for offsetWidth pixels; open, it lies in place. A tap on the
 * layer itself (not on a child that takes the tap) opens it when openOnTapEnabled and closes it
 * when closeOnTapEnabled. shadowDrawable is drawn shadowWidth wide along the layer's inner edge.
 */
public class SlidingLayer extends FrameLayout {
	public static final int STICK_TO_RIGHT = 0;
	public static final int STICK_TO_LEFT = 1;

	private final Drawable mShadowDrawable;
	private final int mShadowWidth;
	private final boolean mCloseOnTapEnabled;
	private final boolean mOpenOnTapEnabled;
	private final int mOffsetWidth;
	private final int mStickTo;
	private boolean mOpened;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayer);
		mShadowDrawable = a.getDrawable(R.styleable.SlidingLayer_shadowDrawable);
		mShadowWidth = a.getDimensionPixelSize(R.styleable.SlidingLayer_shadowWidth, 0);
		mCloseOnTapEnabled = a.getBoolean(R.styleable.SlidingLayer_closeOnTapEnabled, true);
		mOpenOnTapEnabled = a.getBoolean(R.styleable.SlidingLayer_openOnTapEnabled, true);
		mOffsetWidth = a.getDimensionPixelOffset(R.styleable.SlidingLayer_offsetWidth, 0);
		mStickTo = a.getInt(R.styleable.SlidingLayer_stickTo, STICK_TO_RIGHT);
		a.recycle();
	}

	private void openLayer() {
		mOpened = true;
		animate().translationX(0);
	}

	private void closeLayer() {
		mOpened = false;
		animate().translationX(closedTranslation());
	}

	private float closedTranslation() {
		// Width 300 and offsetWidth 40: closed, the layer moves 260 px right, or -260 px when
		// stuck to the left, leaving 40 px showing.
		int hidden = getWidth() - mOffsetWidth;
		return mStickTo == STICK_TO_LEFT ? -hidden : hidden;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The width is 0 before layout, so the closed offset is set here once the real width is
		// known; without this a closed layer would sit fully in view.
		setTranslationX(mOpened ? 0 : closedTranslation());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Whether a tap counts depends on the state it would change: closing when open, opening
		// when closed.
		boolean tappable = mOpened ? mCloseOnTapEnabled : mOpenOnTapEnabled;
		if (!tappable) {
			return super.onTouchEvent(event);
		}
		// Toggles when the finger lifts; returning true for ACTION_DOWN keeps the rest of the
		// gesture coming here.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (mOpened) {
				closeLayer();
			} else {
				openLayer();
			}
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The inner edge is the right side for a layer stuck to the left and the left side
			// otherwise.
			int left = mStickTo == STICK_TO_LEFT ? getWidth() - mShadowWidth : 0;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
		// The shadow is drawn first so the children paint over it.
		super.dispatchDraw(canvas);
	}
}
