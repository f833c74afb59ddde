/*
 * Settings screen with two switches for auto-login and for remembering the password. Each switch
 * starts from the shb_config preferences, defaulting to true when unset. On every change it writes
 * the new value to the AppInfo from DataManager and, with commit, to the preferences under its own
 * key.
 */
package com.brarolia.shb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.base.ui.view.SwitchButton;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppInfo;
import com.brarolia.wecare.indonesia.R;

public class QuickLoginActivity extends MspBaseActivity implements View.OnClickListener{

	private AppInfo appInfo;
	private SharedPreferences config;
	private SwitchButton switchAutoLogin;
	private SwitchButton switchRemberPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = getSharedPreferences("shb_config", MODE_PRIVATE);
		setContentView(R.layout.activity_quickly_login);
		initAppInfo();
		initViews();
	}
	
	private void initAppInfo(){
		appInfo = DataManager.getInstance().getAppInfo();
		// When DataManager has none, a fresh AppInfo is used so the listeners never dereference
		// null; it is not handed back to DataManager here.
		if(appInfo == null){
			appInfo = new AppInfo();
		}
	}
	
	private void initViews(){
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.navbar_title_text)).setText(R.string.text_quickly_login);
		
		switchAutoLogin = (SwitchButton) findViewById(R.id.switch_auto_login);
		switchRemberPwd = (SwitchButton) findViewById(R.id.switch_rember_pwd);
		// The switches are set before the listeners are attached, so these initial values are not
		// written back.
		switchAutoLogin.setChecked(config.getBoolean("QUIT_AUTOLOGIN", true));
		switchRemberPwd.setChecked(config.getBoolean("QUIT_REMEMBERPASS", true));
		switchAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				appInfo.setQuicklyLogin(isChecked);
				SharedPreferences.Editor edit = config.edit();
				edit.putBoolean("QUIT_AUTOLOGIN", isChecked);
				// commit writes synchronously and returns a success flag, which is ignored here.
				edit.commit();
			}
		});
		switchRemberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				appInfo.setRememberPassword(isChecked);
				SharedPreferences.Editor edit = config.edit();
				edit.putBoolean("QUIT_REMEMBERPASS", isChecked);
				edit.commit();
			}
		});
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
