/*
 * Standalone screen that hosts a MybabyFragment in its activity_mybaby container, with a back
 * button and a title taken from the "mybabyname" extra.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.ui.fragment.MybabyFragment;
import com.brarolia.wecare.indonesia.R;

public class MybabyActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private Fragment mybabyFragment;
	AlertDialog adl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = getSupportFragmentManager();
		setContentView(R.layout.activity_mybaby);
		initView();

	}

	private void initView() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		mybabyFragment = new MybabyFragment();
		// replace, not add, so on recreation a new fragment takes the place of the restored one in
		// the container instead of sitting on top of it.
		fragmentManager.beginTransaction()
				.replace(R.id.activity_mybaby, mybabyFragment).commit();

		// When the extra is missing this is null and the title shows no text.
		String mybabyname = getIntent().getStringExtra("mybabyname");

		TextView titleText = (TextView) findViewById(R.id.navbar_title_text);
		titleText.setText(mybabyname);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		}
	}

}
