/*
 * Shows the call screen layout with the default baby head image in its rounded photo view; onClick
 * finishes the screen when given the navigation back button's id.
 */
package com.brarolia.shb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.wecare.indonesia.R;

public class CallActivity extends Activity implements View.OnClickListener {

	private RoundedImageView roundedImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		roundedImageView = (RoundedImageView) findViewById(R.id.babyPhopo);
		roundedImageView.setImageResource(R.drawable.baby_head_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
