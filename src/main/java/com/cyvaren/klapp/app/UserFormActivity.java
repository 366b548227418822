/*
 * Displays the user_form_view layout as its whole screen, with no further logic.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.os.Bundle;

public class UserFormActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_form_view);
		
	}

}
