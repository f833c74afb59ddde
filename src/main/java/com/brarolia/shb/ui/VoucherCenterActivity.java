/*
 * Shows the voucher center page in a JavaScript-enabled WebView, taking its address from the app
 * config rather than from the profile. If the configured URL is empty, nothing loads and the view
 * stays blank. A progress dialog follows load progress and closes at 100; back finishes the
 * activity. getDomain reads the remote domain from the shb_config preferences, the file the track
 * screen uses for its line/point mode.
 */
package com.brarolia.shb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.wecare.indonesia.R;

public class VoucherCenterActivity extends MspBaseActivity implements View.OnClickListener {

	private AppProfile appProfile;
	private LoginInfo loginInfo;
	private WebView wvSuggestion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_voucher_center);
		
		appProfile = DataManager.getInstance().getAppProfile();
		// Both values are read once at creation, so a later change in DataManager does not reload
		// the page.
		loginInfo = DataManager.getInstance().getLoginInfo();
		
		initViews();
	}
	
	/**
	 * Initialize views.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		initProgressDialog(R.string.text_loading);
		
		wvSuggestion = (WebView) findViewById(R.id.system_suggestion_webview);
		wvSuggestion.getSettings().setJavaScriptEnabled(true);
		wvSuggestion.setWebChromeClient(new ProgressChromeClient());
		
		// The page loads when the profile and login info exist, from the address in the app config.
		if (appProfile != null && loginInfo != null) {
			String url = DataManager.getInstance().getAppConfig().getVoucherCenterURL();

			if (StringUtils.isNotEmpty(url)) {
				wvSuggestion.loadUrl(url);
			}
		}
		
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_voucher_center);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	public String getDomain() {
		SharedPreferences sp = getSharedPreferences("shb_config",
				Activity.MODE_PRIVATE);
		// Returns the stored remote_domain, or the built-in default when none has been saved.
		return sp.getString("remote_domain", "tracker.example");
		
	}
	
	private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Called on every update, including 100 just before dismissal, and it needs the dialog
            // prepared by initProgressDialog in initViews.
            showProgressDialog();
            if (progress == 100) {
            	dismissProgressDialog();
            }
            super.onProgressChanged(view, progress);
        }
    }
}
