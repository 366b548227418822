/*
 * Shows a dialog with no title and a transparent window background whose content is a single image
 * from progress_rotate that spins continuously around its own centre. All three constructors pass
 * their arguments through to Dialog and then call init, so each way of creating the dialog
 * produces the same spinning content.
 */
package com.cyvaren.klapp.app.global;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cyvaren.klapp.app.R;

public class ProgressRotate extends Dialog {
	ImageView img;

	public ProgressRotate(Context context) {
		super(context);
		init();

	}

	public ProgressRotate(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();

	}

	public ProgressRotate(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {
		// This must come before setContentView, because Android rejects window feature requests
		// made after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.progress_rotate);
		img = (ImageView) findViewById(R.id.progress_img);
		// The pivot is 0.5 of the image's own size on both axes, so the image turns about its
		// centre, one full turn every 500 ms.
		Animation an = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		an.setDuration(500);               // duration in ms
		an.setRepeatCount(-1);                // -1 = infinite repeated
		an.setRepeatMode(Animation.INFINITE);
		an.setFillAfter(false); 
		img.setAnimation(an);
		// The animation starts when the dialog is constructed, not when it is shown.
		an.start();
	}
}
