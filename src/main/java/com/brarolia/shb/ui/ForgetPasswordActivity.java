/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits that code with a new password typed twice. Clicks go through onClick, which sets the
 * shared LoginInfo to an anonymous uid account and then calls getPasscode or resetPassword. Each
 * of these sends a client request with a listener that reports the outcome to clientHandler as a
 * message code. handleMessage shows toasts, closes the screen or starts the 120-second resend
 * lock. When the app config enables countries, the country-code field's text is put in front of
 * the phone number for both requests.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.wecare.indonesia.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgetPasswordActivity extends MspBaseActivity implements View.OnClickListener {

	/**
	 * Receives codes from both listeners. -100 carries the parsed server message in obj, -101
	 * means a null response and -102 means sending threw; the two positive constants mean success.
	 */
	private Handler clientHandler;

	private EditText editTel;

	private EditText editPswd;

	private EditText editPswdConfim;

	private EditText editCode;

	private Button btnGetCode;

	/**
	 * Set only after a passcode request succeeds; onDestroy cancels it so it stops ticking once
	 * the activity is destroyed.
	 */
	private CountDownTimer timer;

	private View layoutCountry;

	private TextView textCountryName;

	/**
	 * With countries enabled this keeps at least a leading "+" and prefixes the typed number; with
	 * them disabled it is emptied and hidden, so the prefix becomes "".
	 */
	private EditText textCountryCode;

	private static Logger logger = LoggerFactory.getLogger("SHBLog");

	private static final int HANDLE_RESULT_SUCCESS_RESETPASSWORD = 1;

	private static final int HANDLE_RESULT_SUCCESS_GETPASSCODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initHandlers();
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void initHandlers() {
		clientHandler = new MspBaseHandler<ForgetPasswordActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed for every message code, success or failure, before the
				// switch picks the toast.
				dismissProgressDialog();

				switch (msg.what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					showToast((String) msg.obj);
					break;
				case HANDLE_RESULT_SUCCESS_RESETPASSWORD:
					showToast(R.string.msg_modify_success);
					// The activity closes only on a successful reset; any failure keeps the inputs
					// for another try.
					finish();
					break;
				case HANDLE_RESULT_SUCCESS_GETPASSCODE:
					showToast(R.string.msg_send_sms_success);
					// The resend lock starts only after the server accepts the request, so a
					// failed send can be retried at once.
					disablePasscodeButton();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};
	}

	private boolean isCountryEnabled() {
		return DataManager.getInstance().getAppConfig().isCountryEnabled();
	}

	private void initViews() {
		editTel = (EditText) findViewById(R.id.system_forgetpswd_tel);
		editPswd = (EditText) findViewById(R.id.system_forgetpswd_resetpassword);
		editPswd.setTypeface(Typeface.DEFAULT);
		editPswdConfim = (EditText) findViewById(R.id.system_forgetpswd_confim_rsetpassword);
		editPswdConfim.setTypeface(Typeface.DEFAULT);
		editCode = (EditText) findViewById(R.id.system_forgetpswd_code);
		btnGetCode = (Button) findViewById(R.id.system_forgetpswd_getsigncode);
		btnGetCode.setOnClickListener(this);
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		findViewById(R.id.navbar_right_btn).setOnClickListener(this);

		layoutCountry = findViewById(R.id.layout_country_code);
		textCountryName = (TextView) findViewById(R.id.text_country_name);
		textCountryCode = (EditText) findViewById(R.id.editview_countrycode);

		if (!isCountryEnabled()) {
			// Without countries, the number is capped at 11 characters and the prefix field is
			// emptied, so "" + "12345678901" sends just the typed digits.
			editTel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			layoutCountry.setVisibility(View.GONE);
			textCountryCode.setText("");
			textCountryCode.setVisibility(View.GONE);
		} else {
			layoutCountry.setOnClickListener(this);
			textCountryCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Erasing the field completely puts "+" back. The append triggers this watcher
					// again, but the length is then 1, so it doesn't loop.
					if (s != null && s.length() == 0) {
						s.append("+");
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, even back, overwrites the shared LoginInfo before dispatching, so both
		// requests go out under this anonymous uid account.
		LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();
		loginInfo.setAccount("anonymousness");
		loginInfo.setAccountType("uid");

		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;

		case R.id.navbar_right_btn:
			resetPassword(loginInfo);
			break;

		case R.id.layout_country_code:
			Intent intent = new Intent(this, CountryCodeActivity.class);
			// 3004 is the request code that onActivityResult matches when the picker returns.
			startActivityForResult(intent, 3004);
			break;

		case R.id.system_forgetpswd_getsigncode:
			getPasscode(loginInfo);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, other result codes and null data are ignored. A picked code gets a
		// "+" in front, so "62" is shown as "+62".
		if (3004 == requestCode && CountryCodeActivity.RESULT_CODE == resultCode && data != null) {
			String countryName = data.getStringExtra("RESULT_COUNTRYNAME");
			String countryCode = data.getStringExtra("RESULT_COUNTRYCODE");
			textCountryName.setText(countryName);
			textCountryCode.setText("+" + countryCode);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getPasscode(LoginInfo loginInfo) {
		// The device language is sent along with the number in the passcode request.
		String lang = Locale.getDefault().getLanguage();
		String telNumber = editTel.getText().toString();
		String counCode = textCountryCode.getText().toString();

		// The country code field always holds at least "+", so check the bare number
		boolean noTelNumber = StringUtils.isEmpty(telNumber);

		// Joining happens after the emptiness test: "+" and "12345" give "+12345", and a blank
		// number still gives "+" but is stopped below.
		telNumber = counCode + telNumber;

		if (noTelNumber) {
			showToast(R.string.msg_no_telnumber);
		} else {
			try {
				SHBClientFactory.getClient().getPasscode(loginInfo, lang, telNumber,
						new MspActionListener() {
							@Override
							public void onResult(long seq, MspActionResult resp) {
								if (null != resp) {
									// A result of 0 means success. Any other value is turned into
									// text by ResultMsgParser from the status code and result,
									// then shown through code -100.
									if (resp.getResult().intValue() == 0) {
										clientHandler.sendEmptyMessage(HANDLE_RESULT_SUCCESS_GETPASSCODE);
									} else {
										String resultMsg = ResultMsgParser.parseGetPasscodeResult(resp.getStatusCode(), resp.getResult());
										clientHandler.sendMessage(clientHandler.obtainMessage(-100, resultMsg));
									}
								} else {
									clientHandler.sendEmptyMessage(-101);
								}
							}
						});
			} catch (Exception e) {
				logger.error("Get passcode failed!", e);

				clientHandler.sendEmptyMessage(-102);
			}
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword(LoginInfo loginInfo) {
		// validateDatas shows its own toast when a check fails, so nothing is sent and nothing
		// more is shown here.
		if (validateDatas()) {
			String telNumber = editTel.getText().toString();
			String counCode = textCountryCode.getText().toString();

			// The prefix is joined the same way as in getPasscode, after validateDatas has checked
			// only the bare number field.
			telNumber = counCode + telNumber;

			String newPasswd = editPswd.getText().toString();
			String passcode = editCode.getText().toString();

			try {
				SHBClientFactory.getClient().forgetPassword(loginInfo, telNumber, passcode, newPasswd,
						new MspActionListener() {
							@Override
							public void onResult(long seq, MspActionResult resp) {
								if (null != resp) {
									// Same result handling as the passcode request, but the
									// reset-specific parser turns the failure into a message.
									if (resp.getResult().intValue() == 0) {
										clientHandler.sendEmptyMessage(HANDLE_RESULT_SUCCESS_RESETPASSWORD);
									} else {
										String resultMsg = ResultMsgParser.parseResetPasswordResult(resp.getStatusCode(), resp.getResult());
										clientHandler.sendMessage(clientHandler.obtainMessage(-100, resultMsg));
									}
								} else {
									clientHandler.sendEmptyMessage(-101);
								}
							}
						});
			} catch (Exception e) {
				logger.error("Get passcode failed!", e);
				clientHandler.sendEmptyMessage(-102);
			}
		}

	}

	private void disablePasscodeButton() {
		// The countdown runs 120 000 ms with 1 000 ms ticks. millisUntilFinished / 1000 shows whole
		// seconds left, so 119 500 shows as 119.
		timer = new CountDownTimer(120 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division turns the remaining milliseconds into whole seconds for the
				// label. The button stays disabled on every tick until onFinish restores its text
				// and enables it.
				btnGetCode.setText(getString(R.string.text_waiting_timer, millisUntilFinished / 1000));
				btnGetCode.setEnabled(false);
			}

			@Override
			public void onFinish() {
				btnGetCode.setText(R.string.text_getverify_code);
				btnGetCode.setEnabled(true);
			}
		};
		timer.start();
	}

	private boolean validateDatas() {
		// Checks the number, code, password and confirmation in that order, then whether the two
		// passwords match. It stops at the first failure with one toast, e.g. "abc" against "abd"
		// shows the unequal-password message and returns false.
		boolean checkResult = false;

		if (StringUtils.isEmpty(editTel.getText().toString())) {
			showToast(R.string.msg_no_telnumber);
		} else if (StringUtils.isEmpty(editCode.getText().toString())) {
			showToast(R.string.msg_no_passcode);
		} else {
			String pwd = editPswd.getText().toString();
			if (StringUtils.isEmpty(pwd)) {
				showToast(R.string.msg_no_password);
			} else {
				String pwdConfirm = editPswdConfim.getText().toString();
				if (StringUtils.isEmpty(pwdConfirm)) {
					showToast(R.string.msg_no_confirm_password);
				}else if (!pwd.equals(pwdConfirm)) {
					showToast(R.string.msg_unequal_password);
				} else {
					checkResult = true;
				}
			}
		}

		return checkResult;
	}
}
