/*
 * Settings menu: it shows the logged-in account name and opens the account, offline map,
 * suggestion and about screens from its rows. Its back button closes it. The offline map row is
 * offered only when the app config does not use Google Maps.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.wecare.indonesia.R;

public class SettingActivity extends MspBaseActivity implements View.OnClickListener {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		TextView titleView=(TextView) findViewById(R.id.navbar_title_text); 
		TextView accout=(TextView) findViewById(R.id.system_setting_account);
		
		// The account text is also clickable and opens the same screen as the my-account row.
		accout.setText(DataManager.getInstance().getLoginInfo().getAccount());
		accout.setOnClickListener(this);
		titleView.setText(R.string.text_setting);
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		findViewById(R.id.system_setting_myaccount_layout).setOnClickListener(this);
		findViewById(R.id.system_setting_suggestion_layout).setOnClickListener(this);
		findViewById(R.id.system_setting_about_layout).setOnClickListener(this);
		// With Google Maps, the offline map row and its divider line are hidden, and no listener
		// is set on the row.
		if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
			findViewById(R.id.system_setting_offlineMap_layout).setVisibility(View.GONE);
			findViewById(R.id.system_setting_offlineMap_grayline).setVisibility(View.GONE);
		} else {
		  findViewById(R.id.system_setting_offlineMap_layout).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Assigned only by the cases that open a screen; the back button and unknown views leave
		// it null.
		Intent intent=null;
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.system_setting_myaccount_layout:
		case R.id.system_setting_account:
			intent=new Intent(this, MyAccountActivity.class);
			startActivity(intent);
			 
			break;
		case R.id.system_setting_offlineMap_layout:
			intent=new Intent(this, OfflineMapActivity.class);
			startActivity(intent);
			break;
		case R.id.system_setting_suggestion_layout:
			intent=new Intent(this, SuggestionActivity.class);
			startActivity(intent); 
			break;
		case R.id.system_setting_about_layout:
			intent=new Intent(this, AboutActivity.class);
			startActivity(intent); 
			break;
		default:
			break;
		}

	}
}
