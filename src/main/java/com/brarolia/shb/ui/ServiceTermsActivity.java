/*
 * Shows the service terms page in a WebView with JavaScript enabled, under a navigation bar whose
 * back button closes the screen. The page address is the app profile's feedback URL with the app
 * config's service-terms path appended. Nothing is loaded when the profile is missing or has no
 * feedback URL. A chrome client keeps a loading dialog up while the page loads.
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

public class ServiceTermsActivity extends MspBaseActivity implements View.OnClickListener {
	private AppProfile appProfile;
	private WebView servicetremsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, which needs the profile to build the page address.
		appProfile=DataManager.getInstance().getAppProfile();
		setContentView(R.layout.activity_serviceterms);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void initView() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_service_trems);
		
		// Sets up the dialog that ProgressChromeClient shows and dismisses.
		initProgressDialog(R.string.text_loading);
		servicetremsView = (WebView) findViewById(R.id.servicetrems_webview);
		servicetremsView.getSettings().setJavaScriptEnabled(true);
		servicetremsView.setWebChromeClient(new ProgressChromeClient());
		if(appProfile!=null&&StringUtils.isNotEmpty(appProfile.getFeedbackUrl())){
		String url=appProfile.getFeedbackUrl()+DataManager.getInstance().getAppConfig().getServicetermsURL(); 
		
		if(StringUtils.isNotEmpty(url)){
			servicetremsView.loadUrl(url);
		}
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
	/**
	 * Shows the loading dialog on every progress callback and dismisses it only when progress
	 * reaches 100, so it stays up until the page finishes loading.
	 */
	private class ProgressChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			showProgressDialog();
			if(newProgress==100){
				dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
