/*
 * Startup screen that checks the network, runs StartupService's startup, and then either logs in
 * again with the last account or opens the login screen. Auto-login needs both QUIT_AUTOLOGIN and
 * QUIT_REMEMBERPASS (each true by default) and a stored password for the last account. Listeners
 * chain the steps: login triggers refreshBindingList, which then opens MainActivity or
 * BindingActivity.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.utils.AppUtil;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

/**
 * APP启动画面
 */
public class StartupActivity extends MspBaseActivity {
	private SharedPreferences config;
	
	private StartupService startupService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = getSharedPreferences("shb_config", MODE_PRIVATE);
		setContentView(R.layout.activity_startup);
		startupService = new StartupService(this);
		//初始化APP
		startup();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the service's progress dialog whenever the screen is paused, so it is not left
		// showing over the next activity.
		startupService.dismissProgressDialog();
	}

	private void startup() {
		// 检查网路，若没有网络，弹出Dialog提示
		if (!AppUtil.checkNetWork(this)) {
			// Without a network only the dialog is shown; startup is never attempted.
			AppUtil.showNetworkDialog(this);
		} else {
			// The listener is set before startup() is called so the service has a target for its
			// result.
			startupService.setStartupListener(new StartupService.OnStartupListener() {
				@Override
				public void onStarted() {
					DataManager.getInstance().setAppStarted(true);
					quickLogin();
				}

				@Override
				public void onStartFail() {
					startupService.showExitDialog();
				}
			});
			try {
				startupService.startup();
			} catch (Exception e) {
				// A startup exception is printed and shown as the start failure.
				e.printStackTrace();
				startupService.showExitDialog();
			}
		}
	}

	/**
	 * 快速登入
	 */
	private void quickLogin() {
		boolean isautoLogin = config.getBoolean("QUIT_AUTOLOGIN", true);
		boolean isRemberPwd = config.getBoolean("QUIT_REMEMBERPASS", true);
		if (isautoLogin && isRemberPwd) {
			String lastLoginAccount = startupService.getLastLoginAccount();
			if(lastLoginAccount == null){
				goActivity(LoginActivity.class);
				finish();
				return;
			}
			AccountDao dao = startupService.getAccountDao();
			AccountInfo accountInfo = dao.loadByAccount(lastLoginAccount);
			// If the account row is missing or has an empty password, automatic login is not
			// possible, so the manual login screen opens.
			if(accountInfo == null || StringUtils.isEmpty(accountInfo.getPassword())){
				goActivity(LoginActivity.class);
				finish();
				return;
			}
			// Both listeners are registered before login() so each step in the chain can call the
			// next.
			startupService.setLoginListener(new StartupService.OnLoginListener() {
				@Override
				public void onLogin() {
					// 读取绑定列表
					startupService.refreshBindingList();
				}
			});
			startupService.setRefreshBindingListener(new StartupService.OnRefreshBindingListener() {
				@Override
				public void onRefresh() {
					if(startupService.isBindBaby()){
						goActivity(MainActivity.class);
						finish();
					}else{
						showToast(R.string.msg_binding_nodata);
						Intent intent = new Intent(StartupActivity.this, BindingActivity.class);
						// Marks the binding screen as opened from startup with no binding yet.
						intent.putExtra("FIRST_BINDING", true);
						startActivity(intent);
						finish();
					}
				}
			});
			//登入账号
			startupService.login(accountInfo.getAccount(), accountInfo.getPassword());
		} else {
			goActivity(LoginActivity.class);
			finish();
		}
	}
}
