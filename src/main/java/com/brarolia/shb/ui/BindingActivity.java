/*
 * Hosts AddWatchFragment in the activity_bingding container under an add-watch title. Backing out
 * finishes the screen and, unless the launching intent set clickAddButton to true, also opens the
 * login screen; a caller that came from an add button therefore just returns to its own screen.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.ui.fragment.AddWatchFragment;
import com.brarolia.wecare.indonesia.R;

/**
 * binding activity
 */
public class BindingActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager fragmentManager; 	// platform manager fragment
	private Fragment fragment; 					// platform parent fragment
	private TextView titletextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		titletextView = (TextView) findViewById(R.id.navbar_title_text);
		titletextView.setText(R.string.msg_addwatch);
		fragment = new AddWatchFragment();
		fragmentManager = getSupportFragmentManager();
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A missing extra counts as false, so launches without it always lead to login.
		if (!getIntent().getBooleanExtra("clickAddButton", false)) {
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * init view and add fragment
	 */
	private void initView() {
		fragmentManager.beginTransaction().replace(R.id.activity_bingding, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			this.finish();
			break;
		}
	}
}
