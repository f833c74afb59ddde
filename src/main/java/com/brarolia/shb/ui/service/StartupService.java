/*
 * Runs app startup and the account requests against a remote client. startup resolves the server
 * address from saved preferences or, failing that, from the app config, which it then saves. It
 * then creates and starts the client and requests the app profile, and the reply reaches
 * startupHandler, which offers an update or calls onStarted or onStartFail. login and
 * refreshBindingList post their outcomes to loginHandler, which calls the listener on success and
 * otherwise shows a toast and opens LoginActivity. Listeners are plain fields: one that is still
 * null when its message is handled is skipped.
 */
package com.brarolia.shb.ui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.push.sdk.service.PushManager;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.shb.base.exception.SHBException;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.view.LoadingDialog;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.LoginActivity;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.dao.DaoMaster;
import com.brarolia.shb.ui.dao.DaoSession;
import com.brarolia.wecare.indonesia.R;

import java.util.List;
import java.util.Locale;

public class StartupService {
	/**
	 * Success codes handled by loginHandler. The failure codes posted to either handler are
	 * negative: -100 means the server answered with an error, -101 means the reply was null, and
	 * -102 means sending the request threw.
	 */
	public static final int HANDLE_RESULT_SUCCESS_LOGIN = 1;
	public static final int HANDLE_RESULT_SUCCESS_GETBINDING = 2;

	private Context context;
	private SharedPreferences config;
	/**
	 * Holds "last_selected_baby", the terminal id that isBindBaby reads and rewrites.
	 */
	private SharedPreferences selectBaby;
	private AccountDao accountDao;
	private Handler startupHandler;
	private Handler loginHandler;

	private OnStartupListener startupListener;
	private OnLoginListener loginListener;
	private OnRefreshBindingListener bindingListener;
	private LoadingDialog loadingDialog;

	public interface OnStartupListener {
		public void onStarted();

		public void onStartFail();
	}

	public interface OnLoginListener {
		public void onLogin();
	}

	public interface OnRefreshBindingListener {
		public void onRefresh();
	}

	/**
	 * Builds both handlers and the loading dialog at once, so showProgressDialog works from the
	 * first startup call.
	 */
	public StartupService(Context context) {
		this.context = context;
		config = context.getSharedPreferences("shb_config",
				Context.MODE_PRIVATE);
		selectBaby = context.getSharedPreferences(
				"selected_baby", Context.MODE_PRIVATE);
		initStartupHandler();
		initProgressDialog();
	}

	public String getLastLoginAccount() {
		return config.getString(
				"last_login_account", null);
	}

	/**
	 * Reads the same key as getRemoteAddress, but returns a fixed fallback instead of null.
	 */
	public String getDomain() {
		return config.getString("remote_domain",
				"remote.example");
	}

	/**
	 * Opens "common-db" and builds the DAO on the first call only; later calls return the cached
	 * instance.
	 */
	public AccountDao getAccountDao() {
		if (accountDao == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context, "common-db", null);

			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			accountDao = daoSession.getAccountDao();
		}
		return accountDao;
	}

	private void initStartupHandler() {
		// startup
		startupHandler = new MspBaseHandler<Context>(context) {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 means the profile was parsed and stored. Every other code ends in
				// onStartFail, including -100, whose arg1 and arg2 carry the status code and the
				// result.
				switch (msg.what) {
				case 0:
					checkAppVersion(DataManager.getInstance().getAppProfile());
					break;
				default:
					if (startupListener != null) {
						startupListener.onStartFail();
					}
					break;
				}
			}
		};

		// login
		loginHandler = new MspBaseHandler<Context>(context) {
			@Override
			public void handleMessage(Message msg) {
				// All three failure branches end by opening LoginActivity, so the user is sent
				// back to sign in after any failed login or binding request.
				switch (msg.what) {
				case HANDLE_RESULT_SUCCESS_LOGIN:
					if (loginListener != null) {
						loginListener.onLogin();
					}
					break;
				case HANDLE_RESULT_SUCCESS_GETBINDING:
					if (bindingListener != null) {
						bindingListener.onRefresh();
					}
					break;
				// request could not be sent / no response
				case -102:
				case -101:
					Toast.makeText(StartupService.this.context,
							R.string.msg_network_exception, Toast.LENGTH_SHORT)
							.show();
					StartupService.this.context.startActivity(new Intent(
							StartupService.this.context, LoginActivity.class));
					break;
				// server returned an error message
				case -100:
					// For -100, obj is the text built by ResultMsgParser in login or
					// refreshBindingList.
					Toast.makeText(StartupService.this.context, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					StartupService.this.context.startActivity(new Intent(
							StartupService.this.context, LoginActivity.class));
					break;
				default:
					Toast.makeText(StartupService.this.context,
							R.string.msg_unknown_exception, Toast.LENGTH_SHORT)
							.show();
					StartupService.this.context.startActivity(new Intent(
							StartupService.this.context, LoginActivity.class));
					break;
				}
			}
		};
	}

	/**
	 * The loading dialog is dismissed before this one is shown. Restart calls startup again, and
	 * if that throws, the dialog is shown once more; Exit kills the current process.
	 */
	public void showExitDialog() {
		this.dismissProgressDialog();
		AlertDialog.Builder builder = new HerilyAlertDialog.Builder(context);
		builder.setTitle(R.string.text_dialog_title);
		builder.setMessage(R.string.msg_startup_fail);
		builder.setPositiveButton(R.string.text_restart, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					startup();
				} catch (Exception e) {
					e.printStackTrace();
					showExitDialog();
				}
			}
		});
		builder.setNegativeButton(R.string.text_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The client has to be created and started before loadAppProfile calls getClient. If the
	 * address is empty, nothing is requested and the loading dialog stays shown. An SHBException
	 * from getRemoteAddressFromServer propagates to the caller.
	 */
	public void startup() throws Exception {
		showProgressDialog();
		String remoteAddress = getRemoteAddress();
		if (StringUtils.isNotEmpty(remoteAddress)) {
			SHBClientFactory.createMspClient(remoteAddress,
					context);
			SHBClientFactory.start();
			loadAppProfile();
		}
	}

	public void stop() {
		SHBClientFactory.stop();
	}

	/**
	 * A saved domain wins over the app config. A saved port of 0 (or none) becomes 5080, so the
	 * domain "a.example" with no port gives "a.example:5080".
	 */
	private String getRemoteAddress() throws Exception {
		String remoteDomain = config.getString(
				"remote_domain", null);
		int remotePort = config.getInt(
				"remote_port", 0);
		String remoteAddress = null;
		if (StringUtils.isNotEmpty(remoteDomain)) {
			if (remotePort == 0) {
				remotePort = 5080;
			}
			remoteAddress = remoteDomain + ":" + remotePort;
		} else {
			remoteAddress = getRemoteAddressFromServer();
		}
		return remoteAddress;
	}

	/**
	 * Saving the domain and port means the next startup takes the preference path in
	 * getRemoteAddress. An empty config domain throws instead of producing an address such as
	 * ":0".
	 */
	private String getRemoteAddressFromServer() throws Exception {
		String remoteDomain = DataManager.getInstance().getAppConfig()
				.getRemoteDomain();
		int remotePort = DataManager.getInstance().getAppConfig()
				.getRemotePort();

		if (!StringUtils.isNotEmpty(remoteDomain)) {
			throw new SHBException("Remote address canont be initialized!");
		}

		SharedPreferences.Editor editor = config.edit();
		editor.putString("remote_domain",
				remoteDomain);
		editor.putInt("remote_port", remotePort);
		editor.commit();
		return remoteDomain + ":" + remotePort;
	}

	/**
	 * The reply is turned into a startupHandler code: result 0 stores the parsed profile in
	 * DataManager before posting 0, so checkAppVersion can read it back. A non-zero result posts
	 * -100, a null reply posts -101, and an exception while sending posts -102.
	 */
	private void loadAppProfile() {
		String lang = Locale.getDefault().getLanguage();
		try {
			SHBClientFactory.getClient().getAppProfile(
					DataManager.getInstance().getLoginInfo(), lang,
					new MspActionListener() {
						@Override
						public void onResult(long seq, final MspActionResult resp) {
							if (null != resp) {
								if (resp.getResult().intValue() == 0) {
									AppProfile appProfile = ResponseParser.parseAppProfile(resp.getParameters());
									DataManager.getInstance().setAppProfile(appProfile);
									startupHandler.sendEmptyMessage(0);
								} else {
									startupHandler.sendMessage(startupHandler.obtainMessage(-100,
											resp.getStatusCode().intValue(), resp.getResult().intValue()));
								}
							} else {
								startupHandler.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			startupHandler.sendEmptyMessage(-102);
		}
	}

	/**
	 * With a null profile nothing happens, and neither listener method is called. An update is
	 * offered only when the installed versionCode is lower, for example 12 against newVersionId
	 * 13. Choosing Later continues with onStarted; choosing Update only opens the download, and
	 * onStarted is not called.
	 */
	private void checkAppVersion(final AppProfile appProfile) {
		if (appProfile != null) {
			int versionCode = DataManager.getInstance().getAppConfig()
					.getVersionCode();
			if (versionCode < appProfile.getNewVersionId()) {
				AlertDialog.Builder bd = new HerilyAlertDialog.Builder(context);
				bd.setTitle(R.string.text_app_update);
				bd.setMessage(R.string.msg_app_update);
				bd.setPositiveButton(R.string.text_update_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								updateApp(appProfile);
							}
						});
				bd.setNegativeButton(R.string.text_update_later,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								if (startupListener != null) {
									startupListener.onStarted();
								}
							}
						});
				bd.show();
			} else {
				if (startupListener != null) {
					startupListener.onStarted();
				}
			}
		}
	}

	private void updateApp(AppProfile appProfile) {
		if (appProfile != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The two parts are joined as they are, with no separator added between them.
			Uri contentUrl = Uri.parse(appProfile.getHttpProxy()
					+ appProfile.getDownloadUrl());
			intent.setData(contentUrl);
			context.startActivity(intent);
		}
	}

	/**
	 * The account type is always "tel". On success, loginInfo is filled from the reply and stored
	 * in DataManager before the success message is posted, so onLogin finds it. The push alias is
	 * then set with the account and the saved remote domain.
	 */
	public void login(String account, String password) {
		String lang = Locale.getDefault().getLanguage();
		final LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(account);
		loginInfo.setAccountType("tel");
		// The saved account keeps the password's MD5, as sent to the server
		loginInfo.setPassword(password);
		try {
			SHBClientFactory.getClient().login(loginInfo, lang,
					new MspActionListener() {
						public void onResult(long seq, final MspActionResult resp) {
							if (null != resp) {
								if (resp.getResult().intValue() == 0) {
									ResponseParser.parseLoginInfo(loginInfo, resp);
									DataManager.getInstance().setLoginInfo(loginInfo);
									loginHandler.sendEmptyMessage(HANDLE_RESULT_SUCCESS_LOGIN);
									String domain = config.getString(
											"remote_domain", null);
									PushManager.setAlias(
											StartupService.this.context, 
											loginInfo.getAccount(), domain);
								} else {
									String resultMsg = ResultMsgParser.parseSigninResult(
											resp.getStatusCode(), resp.getResult());
									loginHandler.sendMessage(loginHandler.obtainMessage(
											-100, resultMsg));
								} 
							} else {
								loginHandler.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e1) {
			loginHandler.sendEmptyMessage(-102);
		}
	}

	/**
	 * Sends the login info stored by a successful login. Outcomes reach loginHandler with the same
	 * codes as login, and a success stores the parsed list before onRefresh runs.
	 */
	public void refreshBindingList() {
		try {
			SHBClientFactory.getClient().getMyBindingList(
					DataManager.getInstance().getLoginInfo(),
					new MspActionListener() {
						@Override
						public void onResult(long seq, final MspActionResult resp) {
							if (null != resp) {
								if (resp.getResult().intValue() == 0) {
									DataManager.getInstance().setBindingList(ResponseParser.parseBindingList(resp.getParameters()));
									loginHandler
											.sendEmptyMessage(HANDLE_RESULT_SUCCESS_GETBINDING);
								} else {
									String resultMsg = ResultMsgParser.parseGetMyBindingListResult(resp.getStatusCode(), resp.getResult());
									loginHandler
											.sendMessage(loginHandler.obtainMessage(
													-100, resultMsg));
								}
							} else {
								loginHandler
										.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e1) {
			loginHandler.sendEmptyMessage(-102);
		}
	}

	/**
	 * Returns false only when the binding list is null or empty. Otherwise it selects the entry
	 * whose terminal id matches the saved one, with the first entry's id used when nothing is
	 * saved. If the saved id is no longer in the list, the first entry is saved and selected
	 * instead. Example: with a saved "T9" and entries "T1" and "T2", "T1" becomes the selection.
	 * Both paths return true.
	 */
	public boolean isBindBaby() {
		boolean result = false;
		List<SHBBinding> bindingList = DataManager.getInstance()
				.getBindingList();
		if (bindingList == null || bindingList.isEmpty()) {
			return result;
		} else {
			String termId = selectBaby.getString(
					"last_selected_baby", bindingList.get(0).getTermId());
			for (SHBBinding binging : bindingList) {
				if (termId.equals(binging.getTermId())) {
					DataManager.getInstance().setSelectedBinding(binging);
					result = true;
					break;
				}
			}
			if (!result) {
				SharedPreferences.Editor editor = selectBaby.edit();
				editor.putString(
						"last_selected_baby", bindingList
								.get(0).getTermId());
				editor.commit();
				DataManager.getInstance().setSelectedBinding(bindingList.get(0));
			}
			return true;
		}

	}

	/**
	 * Each setter replaces the previous listener; null turns its callbacks off.
	 */
	public void setStartupListener(OnStartupListener listener) {
		this.startupListener = listener;
	}

	public void setLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setRefreshBindingListener(
			OnRefreshBindingListener bindingListener) {
		this.bindingListener = bindingListener;
	}

	/**
	 * Replaces any existing dialog without dismissing it.
	 */
	public void initProgressDialog() {
		loadingDialog = new LoadingDialog(context);
	}

	public void showProgressDialog() {
		// The isShowing check keeps repeated calls from showing the dialog twice.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
