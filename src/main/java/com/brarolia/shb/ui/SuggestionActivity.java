/*
 * Feedback screen that loads a web form in a WebView with JavaScript enabled. The URL joins the
 * profile's feedback base, the app config's feedback path, the account and the domain. An optional
 * "content" extra is added as a parameter. Nothing is loaded when the profile, its feedback URL or
 * the login info is missing. A progress dialog follows page loading.
 */
package com.brarolia.shb.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

/**
 * 系统反馈界面
 */
public class SuggestionActivity extends MspBaseActivity implements View.OnClickListener {
	private WebView wvSuggestion;

	private LoginInfo loginInfo;

	private AppProfile appProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		appProfile = DataManager.getInstance().getAppProfile();
		loginInfo = DataManager.getInstance().getLoginInfo();
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void initViews() {
		initProgressDialog(R.string.text_loading);
		wvSuggestion = (WebView) findViewById(R.id.system_suggestion_webview);
		//设置WebView属性,能够执行Javascript脚本
		wvSuggestion.getSettings().setJavaScriptEnabled(true);
		wvSuggestion.setWebChromeClient(new ProgressChromeClient());
		Intent intent = getIntent();
		String message = intent.getStringExtra("content");
		if ((appProfile != null) && StringUtils.isNotEmpty(appProfile.getFeedbackUrl()) && (loginInfo != null)) {
			// The config path is appended directly after the profile's base URL, with no separator
			// added.
			String partURL = DataManager.getInstance().getAppConfig().getFeedBackURL();
			String url;
			if (StringUtils.isEmpty(message)) {
				// A literal "+" would be read as a space in a query string, so it is written as
				// %2B; "+123" becomes "%2B123".
				String account = loginInfo.getAccount().replaceAll("\\+", "%2B");
				url = appProfile.getFeedbackUrl() + partURL + "?account=" + account + "&domain=" + getDomain();
			} else {
				// A non-empty "content" extra requires a "telNumber" extra. getStringExtra returns
				// null when it is absent, and replaceAll would then throw. The content is
				// percent-encoded, so it arrives whole as one parameter.
				String telNumber = intent.getStringExtra("telNumber").replaceAll("\\+", "%2B");
				url = appProfile.getFeedbackUrl() + partURL + "?account=" + telNumber + "&domain=" + getDomain() + "&content=" + Uri.encode(message);
			}
			wvSuggestion.loadUrl(url);
		}
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_suggestion);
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

	/**
	 * Only tracks page progress.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Shown on every progress event and dismissed only when progress reaches 100.
			showProgressDialog();
			if (newProgress == 100) {
				dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	//获取域名
	public String getDomain() {
		// The preference is read on each call, so a changed remote_domain is seen on the next URL
		// built.
		SharedPreferences config = getSharedPreferences("shb_config", MODE_PRIVATE);		
		// Falls back to "remote.example" when no domain has been stored.
		return config.getString("remote_domain", "remote.example");
	}
}
