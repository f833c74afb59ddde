/*
 * Completes phone registration: it receives the number and country chosen on the previous screen,
 * takes the SMS passcode and a password twice, and submits them with register. Two handlers turn
 * listener outcomes (0, -100, -101, -102) into toasts. registerDetailHandler goes to LoginActivity
 * on success, and passcodeHandler restarts the resend countdown. A 120-second CountDownTimer
 * starts in onCreate and after each successful resend; while it runs, the get-code button stays
 * disabled, and near its end a feedback link appears. Leaving by the back key or the navbar back
 * button always goes through a confirmation dialog built once in initDialog.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.Toast;

import com.herily.dialog.HerilyAlertDialog;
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
import com.brarolia.wecare.indonesia.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterDetailActivity extends MspBaseActivity implements View.OnClickListener {

    private static Logger logger = LoggerFactory.getLogger("SHBLog");

    /**
     * Shows the number forwarded by RegisterActivity; when country support is off it is capped at
     * 11 characters.
     */
    private TextView textTelNumber;

    /**
     * Passcode, password and confirmation fields each get an EnableSaveButtonWatcher, so all three
     * must be filled before save is enabled.
     */
    private TextView textPasscode;

    private TextView textPassword;

    private TextView textConfirmPassword;

    /**
     * The navbar right button, relabelled and used as the submit control.
     */
    private TextView buttonSave;

    /**
     * Resend button, kept disabled while the countdown runs.
     */
    private Button btnGetCode;

    /**
     * The current countdown; onDestroy cancels it so that ticks do not update views after the
     * screen is gone.
     */
    private CountDownTimer timer;

    /**
     * Confirmation builder reused by onBackPressed and the navbar back button; each show() builds
     * a new dialog from it.
     */
    private AlertDialog.Builder bd;

    /**
     * Feedback link, hidden at start and revealed by the countdown when about 5 seconds remain.
     */
    private TextView getFeedback;

    private View layoutCountry;

    private EditText textCountryCode;

    private TextView textCountryName;

    // 注册
    private Handler registerDetailHandler;

    // 获取手机验证码
    private Handler passcodeHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_detail);
        initHandlers();
        initViews();
        initDialog();
        // The countdown starts right away, because RegisterActivity requested a passcode just
        // before opening this screen.
        disablePasscodeButton();
    }

    @Override
    protected void onDestroy() {
        // The timer is set by disablePasscodeButton during onCreate, so the null check only
        // matters if creation failed earlier.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly; only the dialog's positive button
        // calls finish.
        bd.show();
    }

    private void initDialog() {
        bd = new HerilyAlertDialog.Builder(RegisterDetailActivity.this);
        bd.setTitle(R.string.text_dialog_title);
        bd.setMessage(R.string.msg_confirm_exit_thepage);
        bd.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        bd.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The dialog returned by create() is not kept; bd.show() creates its own each time.
        bd.create();
    }

    /**
     * 初始化Handler
     */
    private void initHandlers() {
        registerDetailHandler = new MspBaseHandler<RegisterDetailActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                // Both handlers close the progress dialog first, because the save button shows it
                // before registering.
                dismissProgressDialog();
                // Codes are set by the register callback: 0 success, -100 server rejection with
                // arg1 status code and arg2 result code, -101 null response, -102 the call threw.
                switch (msg.what) {
                    // 注册成功
                    case 0:
                        showToast(R.string.msg_register_success);
                        // After a successful signup the user is sent to LoginActivity to sign in
                        // with the new credentials.
                        goActivity(LoginActivity.class);
                        break;
                    // 注册失败
                    case -100:
                        showToast(ResultMsgParser.parseSignupResult(msg.arg1, msg.arg2));
                        break;
                    // Falls through to -102: a missing response and a thrown call share the
                    // network message.
                    case -101:
                        // 请求异常
                    case -102:
                        showToast(R.string.msg_network_exception);
                        break;
                    // 未知异常
                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };
        passcodeHandler = new MspBaseHandler<RegisterDetailActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                switch (msg.what) {
                    // 短信发送成功
                    case 0:
                        showToast(R.string.msg_send_sms_success);
                        // A successful resend starts a fresh 120-second countdown, which disables
                        // the button again.
                        disablePasscodeButton();
                        break;
                    // 短信发送失败
                    case -100:
                        // arg1 and arg2 hold the status code and result code, packed in that order
                        // by the get-code branch of onClick.
                        showToast(ResultMsgParser.parseGetPasscodeResult(msg.arg1, msg.arg2));
                        break;
                    // 网络异常
                    case -101:
                        // 请求异常
                    case -102:
                        showToast(R.string.msg_network_exception);
                        break;
                    // 未知异常
                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };
    }

    /**
     * 是否开启国家
     * @return
     */
    private boolean isCountryEnabled() {
        // Same config flag as RegisterActivity, so both screens agree on whether the country row
        // appears.
        return DataManager.getInstance().getAppConfig().isCountryEnabled();
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {
        textTelNumber = (TextView) findViewById(R.id.system_register_detail_telnumber_edittext);
        textPasscode = (TextView) findViewById(R.id.system_register_detail_passcode_edittext);
        textPassword = (TextView) findViewById(R.id.system_register_detail_password_edittext);
        textConfirmPassword = (TextView) findViewById(R.id.system_register_detail_confirm_password_edittext);
        getFeedback = (TextView) findViewById(R.id.text_feedback);
        // The feedback link starts hidden and is revealed only by the countdown.
        getFeedback.setVisibility(View.GONE);
        getFeedback.setOnClickListener(this);
        // Reuses the navbar's right button as the submit control and makes it visible with the OK
        // label.
        buttonSave = (TextView) findViewById(R.id.navbar_right_btn);
        buttonSave.setText(R.string.text_ok);
        buttonSave.setVisibility(View.VISIBLE);
        findViewById(R.id.navbar_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_register);
        btnGetCode = (Button) findViewById(R.id.system_forgetpswd_getsigncode);
        btnGetCode.setOnClickListener(this);

        layoutCountry = findViewById(R.id.layout_country_code);
        textCountryName = (TextView) findViewById(R.id.text_country_name);
        textCountryCode = (EditText) findViewById(R.id.editview_countrycode);

        if (!isCountryEnabled()) {
            // With country support off, the number is capped at 11 characters and the code field
            // is emptied and hidden, so concatenation adds nothing.
            textTelNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
            layoutCountry.setVisibility(View.GONE);
            textCountryCode.setText("");
            textCountryCode.setVisibility(View.GONE);
        } else {
            layoutCountry.setOnClickListener(this);


            // 国家代码自动加+
            textCountryCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Refills "+" whenever the code field is emptied; the append fires the watcher
                    // once more, but the length is then 1, so it stops.
                    if (null != s && s.length() == 0)
                        s.append("+");
                }
            });
        }

        // The progress dialog is shown while registering and closed by registerDetailHandler, and
        // by passcodeHandler when a handled message arrives.
        initProgressDialog(R.string.text_logining);

        // 初始化手机号码控件
        initTelNumberView();
        // 初始化验证码控件
        initPasscodeView();
        // 初始化密码控件
        initPasswordView();
        // 初始化重复密码控件
        initConfirmPasswordView();
        // 初始化确认按钮
        initSaveButtonView();
    }

    /**
     * 初始化手机号码、国家代码和国家名称
     */
    private void initTelNumberView() {
        // The extras come from RegisterActivity's success handler; a missing extra gives null,
        // which setText shows as empty.
        String telNumber = getIntent().getStringExtra("TEL_NUMBER");
        String couCode = getIntent().getStringExtra("COUNTRY_CODE");
        String couName = getIntent().getStringExtra("COUNTRY_NAME");
        textTelNumber.setText(telNumber);
        // Runs after the watcher is attached, so the forwarded "+62" is shown as sent; the watcher
        // does not fire on non-empty text.
        textCountryCode.setText(couCode);
        textCountryName.setText(couName);
    }

    /**
     * 初始化验证码
     */
    private void initPasscodeView() {
        textPasscode.addTextChangedListener(new EnableSaveButtonWatcher());
    }

    /**
     * 验证码若2分钟内,无法收到,则可申请重新发送
     * 之间有倒计时
     * 同时,点获取验证码的俩倒计时内,显示意见反馈的按钮
     */
    private void disablePasscodeButton() {
        // Runs 120000 ms with a tick every 1000 ms, so the button label counts down from about 120
        // seconds.
        timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns milliseconds into whole seconds: 119400 ms shows 119.
                btnGetCode.setText(getString(R.string.text_waiting_timer, millisUntilFinished / 1000));
                btnGetCode.setEnabled(false);
                // Matches any tick with 5000 to 5999 ms left, so the underlined feedback link
                // appears about 5 seconds before the resend button returns.
                if (millisUntilFinished / 1000 == 5 ) {
                    getFeedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    getFeedback.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Restores the button's label and re-enables it so another passcode can be
                // requested.
                btnGetCode.setText(R.string.text_getverify_code);
                btnGetCode.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * 初始化密码
     */
    private void initPasswordView() {
        textPassword.addTextChangedListener(new EnableSaveButtonWatcher());
    }

    /**
     * 初始化重复密码
     */
    private void initConfirmPasswordView() {
        textConfirmPassword.addTextChangedListener(new EnableSaveButtonWatcher());
    }

    /**
     * 初始化确定按钮控件
     */
    private void initSaveButtonView() {
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid input validateDatas has already shown the reason, so no request is
                // sent.
                if (validateDatas()) {
                    showProgressDialog();
                    String telNumber = textTelNumber.getText().toString();
                    String counCode = textCountryCode.getText().toString();
                    // With code "+62" and number "81234", the account becomes "+6281234"; with
                    // country support off, the code is "" and the number stays as typed.
                    telNumber = counCode + telNumber;
                    String passcode = textPasscode.getText().toString();
                    String password = textPassword.getText().toString();

                    LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();
                    // The LoginInfo returned by DataManager is modified in place: the full number
                    // serves as both account and contact number, with account type "tel".
                    loginInfo.setAccount(telNumber);
                    loginInfo.setAccountType("tel");
                    // Only the MD5 output of the password goes into LoginInfo; the plain text
                    // stays in the field.
                    loginInfo.setPassword(SecurityUtils.MD5.encrypt(password));
                    loginInfo.setContactTel(telNumber);

                    try {
                        // The listener only posts codes; the toast and the switch to LoginActivity
                        // run in registerDetailHandler.
                        SHBClientFactory.getClient().register(loginInfo, passcode, new MspActionListener() {
                            @Override
                            public void onResult(long seq, MspActionResult resp) {
                                if (null != resp) {
                                    if (0 == resp.getResult()) {
                                        registerDetailHandler.sendEmptyMessage(0);
                                    } else {
                                        registerDetailHandler.sendMessage(registerDetailHandler.obtainMessage(-100, resp.getStatusCode(), resp.getResult()));
                                    }
                                } else {
                                    registerDetailHandler.sendEmptyMessage(-101);
                                }
                            }
                        });
                    } catch (Exception e) {
                        logger.error("Register failed!", e);
                        // A throw while submitting is logged and reported as -102.
                        registerDetailHandler.sendEmptyMessage(-102);
                    }

                }
            }
        });
    }

    /**
     * 验证数据
     */
    private boolean validateDatas() {
        boolean res = false;

        String passcode = textPasscode.getText().toString();
        // Checks run in field order and stop at the first failure, so only one toast appears per
        // attempt.
        if (StringUtils.isEmpty(passcode)) {
            Toast.makeText(this, R.string.msg_no_passcode, Toast.LENGTH_SHORT).show();
        } else {
            String password = textPassword.getText().toString();
            if (StringUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.msg_no_password, Toast.LENGTH_SHORT).show();
            } else {
                String confirmPassword = textConfirmPassword.getText().toString();
                if (StringUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, R.string.msg_no_confirm_password, Toast.LENGTH_SHORT).show();
                } else {
                    // The comparison is exact and case-sensitive: "abc" and "abC" are reported as
                    // unequal.
                    if (!password.equals(confirmPassword)) {
                        Toast.makeText(this, R.string.msg_unequal_password, Toast.LENGTH_SHORT).show();
                    } else {
                        res = true;
                    }
                }
            }
        }
        return res;
    }

    /**
     * 按钮点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Runs for every click before dispatch: the shared LoginInfo is switched to the
        // "anonymousness" account of type "uid", and the full number is built for the branches
        // below.
        LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();
        loginInfo.setAccount("anonymousness");
        loginInfo.setAccountType("uid");
        String lang = Locale.getDefault().getLanguage();
        String telNumber = textTelNumber.getText().toString();
        String counCode = textCountryCode.getText().toString();
        telNumber = counCode + telNumber;
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                // The navbar back button goes through the same confirmation as the back key.
                bd.show();
                break;
            case R.id.layout_country_code:
                Intent intent = new Intent(this, CountryCodeActivity.class);
                // 3004 is the request code that onActivityResult matches to accept the picked
                // country.
                startActivityForResult(intent, 3004);
                break;
            case R.id.system_forgetpswd_getsigncode:
                // The check is on the concatenated string, so with country support on it is rarely
                // empty: the code field keeps at least "+".
                if (StringUtils.isEmpty(telNumber)) {
                    showToast(R.string.msg_no_telnumber);
                } else {
                    try {
                        // Unlike RegisterActivity, no progress dialog is shown here, though
                        // passcodeHandler still calls dismiss.
                        SHBClientFactory.getClient().getPasscode(loginInfo, lang, telNumber, new MspActionListener() {
                            @Override
                            public void onResult(long seq, MspActionResult resp) {
                                if (null != resp) {
                                    if (0 == resp.getResult()) {
                                        passcodeHandler.sendEmptyMessage(0);
                                    } else {
                                        passcodeHandler.sendMessage(passcodeHandler.obtainMessage(-100, resp.getStatusCode(), resp.getResult()));
                                    }
                                } else {
                                    passcodeHandler.sendEmptyMessage(-101);
                                }
                            }
                        });
                    } catch (Exception e) {
                        logger.error("Get passcode failed!", e);
                        passcodeHandler.sendEmptyMessage(-102);
                    }
                }
                break;
            case R.id.text_feedback:
                // The feedback screen gets a preset message and the full number with its country
                // code.
                intent = new Intent(this, SuggestionActivity.class);
                intent.putExtra("content", getString(R.string.text_getfeedbackcontent));
                intent.putExtra("telNumber", telNumber);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result carrying the picker's RESULT_CODE under request 3004 updates the fields;
        // null data is ignored.
        if (3004 == requestCode && CountryCodeActivity.RESULT_CODE == resultCode) {
            if (null != data) {
                String countryName = data.getStringExtra("RESULT_COUNTRYNAME");
                String countryCode = data.getStringExtra("RESULT_COUNTRYCODE");
                textCountryName.setText(countryName);
                // Adds the "+" that the picker returns without, so "62" becomes "+62".
                textCountryCode.setText("+" + countryCode);

            }
        }
    }

    /**
     * 输入框监听，自动使能确定按钮
     */
    private class EnableSaveButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads all three fields, not just the one that changed, so the shared watcher class
            // gives the same answer whichever field fires it.
            String passcode = textPasscode.getText().toString();
            String password = textPassword.getText().toString();
            String confirmPassword = textConfirmPassword.getText().toString();

            // Enables save only when passcode, password and confirmation are all non-empty;
            // whether the passwords match is checked later by validateDatas.
            if (!StringUtils.isEmpty(passcode) && !StringUtils.isEmpty(password) &&
                    !StringUtils.isEmpty(confirmPassword)) {
                buttonSave.setEnabled(true);
            } else {
                buttonSave.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
