/*
 * Shows the app's version, operator and developer from the cached app profile, plus a badge and an
 * update prompt when the profile advertises a newer version code, and a QR code for the download
 * page. Five quick taps on the developer row open a dialog that edits the server host and port
 * kept in the shb_config preferences. Saving there reruns startup, which opens the login screen on
 * success. onCreate loads config and the startup service before any click, since the dialog and
 * startup() both use them.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.utils.AppUtil;
import com.brarolia.shb.common.utils.QRCodeUtil;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.shb.ui.view.InputTextDialog;
import com.brarolia.wecare.indonesia.R;

public class AboutActivity extends MspBaseActivity implements
		View.OnClickListener {
	private LinearLayout rlayoutAppVersion ;
	private LinearLayout rlayoutOperator ;
	private LinearLayout rlayoutDeveloper ;
	
	private TextView txtAppVersion ;
	private TextView txtDeveloper ;
	private TextView txtOperator ;
	
	private ImageView imgNew ;
	private ImageView imgArrow ;
	
	private ImageView qrCode ;
	private PackageInfo info  = null ;
	
	private AppProfile appProfile ;
	
	/**
	 * Start time of the current tap burst on the developer row; together with count it detects
	 * five taps within three seconds.
	 */
	private long oldTime = 0 ;
	private int count = 0 ;
	SharedPreferences config ;
	private StartupService startupService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// These private preferences are read by getDomainAndPort and written by the server dialog.
		config=getSharedPreferences("shb_config", Context.MODE_PRIVATE); 
		startupService = new StartupService(AboutActivity.this);
		initViews();
	}
	
	/**
	 * return domain and port
	 * @return String domain:port
	 */
	public String getDomainAndPort(){
		String domain = config.getString("remote_domain", "server.example");
		int port = config.getInt("remote_port", 5080);
		return domain+":"+port;
	}
	
	private void initViews() {
		rlayoutAppVersion = (LinearLayout) findViewById(R.id.system_about_appVersion_layout) ;
		rlayoutOperator = (LinearLayout) findViewById(R.id.system_about_operator_layout) ;
		rlayoutDeveloper = (LinearLayout) findViewById(R.id.system_about_developer_layout) ;
		txtAppVersion = (TextView) findViewById(R.id.system_about_appVersion_text) ;
		txtDeveloper = (TextView) findViewById(R.id.system_about_developer_text) ;
		txtOperator = (TextView) findViewById(R.id.system_about_operator_text) ;
		
		imgNew = (ImageView) findViewById(R.id.system_about_new) ;
		imgArrow = (ImageView) findViewById(R.id.system_about_arrow) ;
		
		qrCode = (ImageView) findViewById(R.id.system_about_appdown_qrcode) ;
		
		// Registering a listener makes the row clickable, so initViewDatas must run afterwards for
		// its setClickable(false) to take effect when no update exists.
		rlayoutAppVersion.setOnClickListener(this);
		rlayoutDeveloper.setOnClickListener(this);
		
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_about);
		
		initViewDatas() ;
	}
	
	private void initViewDatas(){ 
		try {
			info  = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Everything below depends on the profile; when it is null the fields keep their layout
		// defaults and no QR code is drawn.
		appProfile = DataManager.getInstance().getAppProfile() ;
		if(appProfile != null){
			txtAppVersion.setText(info.versionName);
			txtOperator.setText(appProfile.getOperateBy());
			// An empty developer name hides the whole developer row, which also removes the tap
			// target for the server dialog.
			if(StringUtils.isNotEmpty(appProfile.getDevelopeBy())){
				txtDeveloper.setText(appProfile.getDevelopeBy());
			} else {
				rlayoutDeveloper.setVisibility(View.GONE);
			}
			// An update is offered only when the installed versionCode is below the profile's new
			// version id; e.g. installed 12 with profile 13 shows the badge and arrow and enables
			// the row.
			if(info.versionCode < appProfile.getNewVersionId()){
				imgNew.setVisibility(View.VISIBLE);
				imgArrow.setVisibility(View.VISIBLE);
				rlayoutAppVersion.setClickable(true);
			} else {
				imgNew.setVisibility(View.INVISIBLE);
				imgArrow.setVisibility(View.INVISIBLE);
				rlayoutAppVersion.setClickable(false);
			}
			String downloadPageUrl = appProfile.getDownloadPageUrl();
			// Without a download page URL the QR image stays empty; a failed encode is only
			// logged.
			if (StringUtils.isNotEmpty(downloadPageUrl)) {
				try {
					qrCode.setImageBitmap(QRCodeUtil.createQRCode(downloadPageUrl, 400));
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.navbar_back_btn :
			this.finish();
			break ;
		
			case R.id.system_about_appVersion_layout :
				AlertDialog.Builder bd = new HerilyAlertDialog.Builder(AboutActivity.this);
				bd.setTitle(R.string.text_app_update);
				bd.setMessage(R.string.msg_app_update);
				bd.setPositiveButton(R.string.text_update_now, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateApp() ;
					}
				});
				bd.setNegativeButton(R.string.text_update_later, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				bd.show();
				
				break ;
			case R.id.system_about_developer_layout : // input
				// A new burst starts when no tap is counted yet or three seconds have passed since
				// its first tap. Example: taps at 0, 0.5, 1, 1.5 and 2 s reach count 5 in under 3
				// s, so the fifth tap opens the dialog; a tap at 3.2 s instead restarts the count
				// at 1.
				if(count == 0 || System.currentTimeMillis() - oldTime >= 3000){
					oldTime = System.currentTimeMillis() ;
					count = 0 ;
				}
				count++ ;
				long currentTime = System.currentTimeMillis() ;
				if((currentTime - oldTime< 3000) && count > 4){ 
					final InputTextDialog scd = new InputTextDialog(AboutActivity.this);
					final EditText viewEditOfDialog = scd.getTextView();
					
					viewEditOfDialog.setText(getDomainAndPort());
					
					scd.setTitle(getString(R.string.text_input, getString(R.string.text_domain)));
					scd.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String doMainAndPort = viewEditOfDialog.getText().toString().trim();
							if(StringUtils.isEmpty(doMainAndPort)){
								showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_domain)));
								return;
							}
							// Input must contain exactly one colon followed by an integer port,
							// e.g. host:8080 gives host and 8080; host alone or host:abc shows the
							// error toast and saves nothing.
							String[] arrs = doMainAndPort.split("\\:");
							if (arrs.length != 2) {
								showToast(getString(R.string.msg_domainorport_error));
								return;
							}
							int port = 0;
							try{
								port = Integer.parseInt(arrs[1]);
							}catch(Exception ex){
								showToast(getString(R.string.msg_domainorport_error));
								return;
							}
							
							SharedPreferences.Editor editor=config.edit();  
							editor.putString("remote_domain", arrs[0]);
							editor.putInt("remote_port", port);
							// commit writes synchronously, so the new server is stored before
							// startup() runs.
							editor.commit();
							
							scd.dismiss();;
							
							//start up method
							startup();
						}
					});
					scd.setNegativeButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							scd.dismiss();
						}
					});
					scd.create();
					scd.show();
					// Reset so the next five-tap burst starts from scratch.
					count = 0 ;
					oldTime = 0 ;
				}
				break ;
		
		}
	}
	
	private void startup(){
		//如果当前没有可用网络
		if(!AppUtil.checkNetWork(this)) {
			AppUtil.showNetworkDialog(this);
		} else {
			// The listener is set before startup() so its result reaches this screen: success
			// opens the login screen, while failure shows the exit dialog, as does an exception
			// thrown by startup() itself.
			startupService.setStartupListener(new StartupService.OnStartupListener(){
				@Override
				public void onStarted() {
					Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				@Override
				public void onStartFail() {
					startupService.showExitDialog();
				}
			});
			try {
				startupService.startup();
			} catch (Exception e) {
				e.printStackTrace();
				startupService.showExitDialog();
			}
		}
	}
	
	private void updateApp() {
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        // The download URL is appended to the profile's HTTP proxy prefix and opened with a VIEW
        // intent, leaving the handling to whatever app claims that URI.
        Uri content_url = Uri.parse(appProfile.getHttpProxy() + appProfile.getDownloadUrl());   
        intent.setData(content_url);  
        startActivity(intent);
	}
}
