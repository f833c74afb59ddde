/*
 * Lets the signed-in user view and edit their profile: name, email, QQ, address and head image. On
 * creation it fetches the user from the server client and fills the fields. Saving checks the
 * email, sends a new user built from the form, and closes the screen on success. Each server call
 * reports to a handler by message code: 0 is success; -100 is a non-zero server result, with the
 * status code in arg1 and the result in arg2; -101 is a null response; -102 is an exception thrown
 * while making the call. A head image uploaded through PhotoDialog triggers a reload that
 * refreshes only the image. The address can be picked on a map screen.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.model.SHBUser;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.dao.DaoMaster;
import com.brarolia.shb.ui.dao.DaoSession;
import com.brarolia.shb.ui.view.PhotoDialog;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetAccountActivity extends MspBaseActivity implements View.OnClickListener {

	private static Logger logger = LoggerFactory.getLogger("SHBLog");
	/**
	 * LOAD_USER and UPLOAD_IMAGE are request types passed in arg1 of a load message. CHOOSE_MAP is
	 * the request code for the map screen.
	 */
	public static final int LOAD_USER = 100;
	public static final int UPLOAD_IMAGE = 101;
	public static final int CHOOSE_MAP = 102;

	private Handler loadUserHandler;
	private Handler modifyUserHandler;
	private Handler uploadImageHandler;

	private EditText editEmail;
	private EditText editQQ;
	private EditText editName;
	private TextView btSave;

	private RoundedImageView imageAccount;

	private PhotoDialog headDialog;

	private EditText tvAddress;

	private Button btMapSelect;
	
	private AccountDao accountDao;
	
	/**
	 * Opens the writable "common-db" database on first use and caches the account DAO, so later
	 * calls reuse the same session.
	 */
	public AccountDao getAccountDao() {
		if (accountDao == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "common-db",
					null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			accountDao = daoSession.getAccountDao();
		}
		return accountDao;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_account);
		// Handlers must exist before initViews, because initImageAccount hands uploadImageHandler
		// to the photo dialog.
		initHandlers();
		initViews();
		loadUserInfo(LOAD_USER);
	}

	@Override
	protected void onStop() {
		if (headDialog != null) {
			headDialog.dismiss();
		}
		super.onStop();
	}

	private void initViews() {
		imageAccount = (RoundedImageView) findViewById(R.id.image_account);
		editEmail = (EditText) findViewById(R.id.system_setting_setaccount_email);
		editQQ = (EditText) findViewById(R.id.system_setting_setaccount_qq);
		editName = (EditText) findViewById(R.id.system_setting_setaccount_name);
		tvAddress = (EditText) findViewById(R.id.tv_system_setting_setaccount_name);
		btMapSelect = (Button) findViewById(R.id.btn_system_setting_mapselsect);
		btSave = (TextView) findViewById(R.id.navbar_right_btn);
		btSave.setText(R.string.text_save);
		btSave.setVisibility(android.view.View.VISIBLE);
		btMapSelect.setOnClickListener(this);
		btSave.setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_account);
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);

		initImageAccount();
	}

	private void initImageAccount() {
		// The dialog is bound to imageAccount and posts its upload results to uploadImageHandler.
		headDialog = new PhotoDialog(this,uploadImageHandler);
		headDialog.setImageView(imageAccount);
        headDialog.create();
		imageAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Built on each click from the HTTP proxy, the upload path and the current account
				// ID.
				String hostUrl = DataManager.getInstance().getAppProfile().getHttpProxy() + DataManager.getInstance().getAppProfile().getUploadUserIconUrl()+ DataManager.getInstance().getLoginInfo().getAccountId();
				headDialog.setHostUrl(hostUrl);
				headDialog.show();
			}
		});
	}

	private void initHandlers() {
		// Code 0 with arg1 equal to UPLOAD_IMAGE refreshes only the image, so unsaved edits in the
		// text fields are kept. Any other arg1 fills every field.
		loadUserHandler = new MspBaseHandler<SetAccountActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					SHBUser user = (SHBUser) msg.obj;
					if (msg.arg1 ==  UPLOAD_IMAGE) {
					   refreshUserImage(user);
					} else {
					   initUserInfo(user);
					}
					break;
				case -100:
					showToast(ResultMsgParser.parseGetUserInfoResult(msg.arg1, msg.arg2));
					break;
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				// Runs after every code, so the dialog opened by loadUserInfo is always closed.
				dismissProgressDialog();
			}
		};

		modifyUserHandler = new MspBaseHandler<SetAccountActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToast(R.string.msg_modify_success);
					// The screen closes only after a successful save; on failure the user stays on
					// it and can retry.
					finish();
					break;
				case -100:
					showToast(ResultMsgParser.parseModifyUserInfoResult(msg.arg1, msg.arg2));
					break;
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				dismissProgressDialog();
			}
		};

		// Receives upload results from PhotoDialog. On success it reloads the user with
		// UPLOAD_IMAGE so the new image is shown. It has no -101 case, so that code falls through
		// to the unknown-error toast.
		uploadImageHandler = new MspBaseHandler<SetAccountActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToast(R.string.msg_upload_success);
					loadUserInfo(UPLOAD_IMAGE);// refresh user image
					break;
				case -100:
					showToast(ResultMsgParser.parseUploadImageResult(msg.arg1));
					break;
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				dismissProgressDialog();
			}
		};
	}

	/**
	 * The type is LOAD_USER or UPLOAD_IMAGE. It travels in arg1 of the success message so the
	 * handler knows how much of the screen to refresh. Every outcome is posted to loadUserHandler,
	 * which updates the views and closes the dialog.
	 */
	private void loadUserInfo(final int type) {
		showProgressDialog();
		try {
			SHBClientFactory.getClient().getUserInfo(DataManager.getInstance().getLoginInfo(), new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if (resp != null) {
						if (resp.getResult().intValue() == 0) {
							SHBUser user = ResponseParser.parseUserInfo(resp.getParameters());
							// arg2 is not read for a success message and is set to -1.
							loadUserHandler.sendMessage(loadUserHandler.obtainMessage(0, type, -1, user));
						} else {
							loadUserHandler.sendMessage(loadUserHandler.obtainMessage(-100, resp.getStatusCode().intValue(),
									resp.getResult().intValue()));
						}
					} else {
						loadUserHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			logger.error("Get user info failed!", e);
			// Covers an exception thrown while starting the request. A null response inside the
			// listener is reported as -101 instead.
			loadUserHandler.sendEmptyMessage(-102);
		}
	}

	private void initUserInfo(SHBUser user) {
		editName.setText(user.getName());
		editEmail.setText(user.getMail());
		editQQ.setText(user.getQq());
		tvAddress.setText(user.getAddress());
		refreshUserImage(user);
	}

	/**
	 * A null user or an empty image URL leaves the displayed image unchanged.
	 */
	private void refreshUserImage(SHBUser user) {
		if (null != user) {
			String url = user.getHeadImageUrl();
			if (!TextUtils.isEmpty(url)) {
				// 替换加速的URL
				url = DataManager.getInstance().getAppProfile().getHttpProxy() + url;

				// Writes the full, proxied image URL into the local account row for the login
				// account, so the cached row matches the image being displayed.
				AccountInfo accoutinfo = getAccountDao().loadByAccount(DataManager.getInstance().getLoginInfo().getAccount());
				accoutinfo.setHeadImageUrl(url);
				getAccountDao().update(accoutinfo);

				ImageLoader.getInstance().displayImage(url, imageAccount, SHBApplication.getInstance().getOptionsImage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.btn_system_setting_mapselsect:
			chooseMap();
			break;
		case R.id.navbar_right_btn:
			if (validateDatas()) {
				modifyUserInfo();
			}
			break;
		default:
			break;
		}

	}

	private void modifyUserInfo() {
		showProgressDialog();
		// A new SHBUser holds only the form values and is sent along with the login info.
		SHBUser user = new SHBUser();
		user.setName(editName.getText().toString());
		user.setMail(editEmail.getText().toString());
		user.setQq(editQQ.getText().toString());
		// Gender is always sent as 0, because the form has no gender field.
		user.setGender(0);
		user.setAddress(tvAddress.getText().toString());

		try {
			SHBClientFactory.getClient().modifyUserInfo(DataManager.getInstance().getLoginInfo(), user,
					new MspActionListener() {
						@Override
						public void onResult(long seq, MspActionResult resp) {
							if (resp != null) {
								if (resp.getResult().intValue() == 0) {
									modifyUserHandler.sendEmptyMessage(0);
								} else {
									modifyUserHandler.sendMessage(modifyUserHandler.obtainMessage(-100,
											resp.getStatusCode().intValue(), resp.getResult().intValue()));
								}
							} else {
								modifyUserHandler.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e) {
			logger.error("Modify user info failed!", e);
			modifyUserHandler.sendEmptyMessage(-102);
		}
	}

	private boolean validateDatas() {
		boolean res = false;
		String email = editEmail.getText().toString();
		if (StringUtils.isNotEmpty(email)
				&& !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
			Toast.makeText(this, R.string.msg_mail_invalid, Toast.LENGTH_SHORT).show();
			editEmail.requestFocus();
		} else {
			res = true;
		}
		return res;
	}

	private void chooseMap() {
		Intent intent = new Intent(this, ChooseMapActivity.class);
		this.startActivityForResult(intent, CHOOSE_MAP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a map result with result code 1006 and non-null data fills the address, and an
		// empty address name leaves the field as it was. Every other result, including a map
		// result with a different code, is handed to the photo dialog.
		if (data != null && CHOOSE_MAP == requestCode && resultCode == 1006) {
			String address = data.getStringExtra("ADDRESS_NAME");
			if (!TextUtils.isEmpty(address)) {
				tvAddress.setText(address);
			}
		} else {
			headDialog.onActivityResult(requestCode, resultCode, data);
		}
	}
}
