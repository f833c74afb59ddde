/*
 * Lets a signed-in user change their password. The save button validates the three fields, then
 * sends the old password as an MD5 hash, along with the new one, to the SHB client. The client's
 * callback reports the outcome to changePwdHandler as a message code. The handler closes the
 * progress dialog and either toasts an error or, on success, updates the cached login info, blanks
 * the stored password and returns to the login screen. initHandlers runs before the views exist,
 * so the callback always finds changePwdHandler set.
 */
package com.brarolia.shb.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User change operate logic
 */
public class ChangePasswordActivity extends MspBaseActivity implements
		View.OnClickListener {
	private static Logger logger = LoggerFactory.getLogger("SHBLog");

	private StartupService startupService;

	private EditText txtOldPwd;
	private EditText txtNewPwd;
	private EditText txtNewPwdComfirm; // Verify Password
	private TextView btnSave;

	private Handler changePwdHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initHandlers();
		initViews();
		startupService = new StartupService(ChangePasswordActivity.this);
	}

	private void initHandlers() {
		changePwdHandler = new MspBaseHandler<ChangePasswordActivity>(this) {

			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch (msg.what) {
				/* server unusual */
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				/* tell customer setting password fail */
				case -100:
					showToast(ResultMsgParser.parseResetPasswordResult(msg.arg1,
							msg.arg2));
					break;
				/* password setting success */
				case 0:
					showToast(R.string.msg_modify_success);
					// The shared login info now carries the MD5 of the new password, matching what
					// the server accepted.
					LoginInfo loginInfo = DataManager.getInstance()
							.getLoginInfo();
					loginInfo.setPassword(SecurityUtils.MD5
							.encrypt(txtNewPwd.getText().toString()));
					// Clears the saved password in this account's stored row before returning to
					// login.
					resetAccountInfoInDB();
					goActivity(LoginActivity.class);
					finish();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
				}
			}
		};
	}

	private void initViews() {
		txtOldPwd = (EditText) findViewById(R.id.system_changepwd_oldpwd);
		txtOldPwd.setTypeface(Typeface.DEFAULT);

		txtNewPwd = (EditText) findViewById(R.id.system_changepwd_newpwd);
		txtNewPwd.setTypeface(Typeface.DEFAULT);

		txtNewPwdComfirm = (EditText) findViewById(R.id.system_changepwd_confim_newpwd);
		txtNewPwdComfirm.setTypeface(Typeface.DEFAULT);

		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text))
				.setText(R.string.text_change_password);

		btnSave = (TextView) findViewById(R.id.navbar_right_btn);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(R.string.text_save);

		initSaveButtonView();
	}

	private void initSaveButtonView() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent and no progress dialog shows unless validateDatas passes; on
				// failure it toasts its own reason.
				if (validateDatas()) {
					showProgressDialog();
					final String oldPwd = txtOldPwd.getText().toString();
					final String newPwd = txtNewPwd.getText().toString();
					// Prevent the original login info is modified
					LoginInfo loginInfo = DataManager.getInstance()
							.getLoginInfo().clone();
					// password encryption
					loginInfo.setPassword(SecurityUtils.MD5.encrypt(oldPwd));

					// The new password goes to changeMyPassword as typed; only the old one, inside
					// the cloned login info, is hashed.
					try {
						SHBClientFactory.getClient().changeMyPassword(
								loginInfo, newPwd, new MspActionListener() {
									@Override
									public void onResult(long seq,
											MspActionResult resp) {
										// Only result 0 counts as success; any non-zero result is
										// forwarded with its status code for ResultMsgParser to
										// turn into text.
										if(resp != null ) {
											/* Verify the password is correct */
											if (resp.getResult().intValue() == 0) {
												changePwdHandler.sendEmptyMessage(0);
											} else {
											    /*If there is error of password, Direct custom display the error message */
												changePwdHandler.sendMessage(changePwdHandler.obtainMessage(
																-100,
																resp.getStatusCode()
																		.intValue(),
																resp.getResult()
																		.intValue()));
											}
										} else {
											changePwdHandler.sendEmptyMessage(-101);
										}
									}
								});
					} catch (Exception e) { // either error services
						logger.error("Change password failed!", e);
						changePwdHandler.sendEmptyMessage(-102);
					}
				}
			}
		});
	}

	/* Delete the old password value */
	private void resetAccountInfoInDB() {
		// startupService is created in onCreate, so it exists by the time a success message
		// arrives. When no stored row matches the account, nothing is changed.
		LoginInfo loginInfo = DataManager.getInstance()
				.getLoginInfo();
		AccountDao dao = startupService.getAccountDao();
		AccountInfo accountInfo = dao
				.loadByAccount(loginInfo.getAccount());
		if (accountInfo != null) {
			accountInfo.setPassword("");
			dao.update(accountInfo);
		}
	}

	/**
	 * Checks the old, new and confirm fields for emptiness in that order, then checks that new
	 * equals confirm; the first failing check shows its toast and returns false. Example: new
	 * 'abc1' with confirm 'abc2' passes the empty checks and fails the equality check.
	 */
	private boolean validateDatas() {
		if (StringUtils.isEmpty(txtOldPwd.getText().toString())) {
			showToast(R.string.msg_old_pwd);
			return false;
		}

		String newPwd = txtNewPwd.getText().toString();
		if (StringUtils.isEmpty(newPwd)) {
			showToast(R.string.msg_new_pwd);
			return false;
		}

		String newPwdConfirm = txtNewPwdComfirm.getText().toString();

		if (StringUtils.isEmpty(newPwdConfirm)) {
			showToast(R.string.msg_confirm_new_pwd);
			return false;
		}

		if (!newPwd.equals(newPwdConfirm)) {
			showToast(R.string.msg_unequal_password);
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		}
	}
}
