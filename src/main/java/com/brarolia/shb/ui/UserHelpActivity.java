/*
 * Shows the user guide in a JavaScript-enabled WebView, loaded from the app profile's HTTP proxy
 * base plus a fixed guide path. A progress dialog prepared in initView is shown on each load
 * progress callback and dismissed when progress reaches 100; back finishes the activity.
 */
package com.brarolia.shb.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.wecare.indonesia.R;

public class UserHelpActivity extends MspBaseActivity implements View.OnClickListener {

	private AppProfile appProfile;
	private WebView userhelpWebview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once before the layout; if it is null or its proxy value is empty, the WebView
		// stays blank.
		appProfile = DataManager.getInstance().getAppProfile();
		
		setContentView(R.layout.activity_userhelp);
		
		initView();
	}
	
	/**
	 * Initialize view.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView (){
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_user_helptxt);
		
		
		initProgressDialog(R.string.text_loading);
		
		userhelpWebview = (WebView) findViewById(R.id.userhelp_webview);
		userhelpWebview.getSettings().setJavaScriptEnabled(true);
		userhelpWebview.setWebChromeClient(new ProgressChromeClient());
		
		if (appProfile != null && StringUtils.isNotEmpty(appProfile.getHttpProxy())) {
			StringBuilder sb = new StringBuilder(appProfile.getHttpProxy());
			// Example: a proxy base P gives P/MPS/view/userguide/appUserGuide.html, so a base that
			// ends in a slash yields a double slash.
			sb.append("/MPS/view/userguide/appUserGuide.html");
			
			String url = sb.toString();
			userhelpWebview.loadUrl(url);
		}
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
	
	private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Called on every update, including 100 just before dismissal, and it depends on
            // initProgressDialog having run first.
            showProgressDialog();
            if (progress == 100) {
            	dismissProgressDialog();
            }
            super.onProgressChanged(view, progress);
        }
    }
}
