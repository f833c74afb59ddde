/*
 * Collects a phone number, with an optional country code, and asks the server to send a
 * verification SMS as the first step of registration. onCreate builds the message handler before
 * the views, because the register button's callback posts to that handler. A click on the enabled
 * register button validates the digits, prefixes the country code and calls getPasscode. The
 * listener turns the outcome into a message code that getPasscodeHandler handles; on success it
 * forwards the number, country code and country name to RegisterDetailActivity. The country picker
 * and the service terms page are opened from onClick.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class RegisterActivity extends MspBaseActivity implements View.OnClickListener {

    /**
     * Logs failures of the passcode request; the "SHBLog" name is shared with
     * RegisterDetailActivity.
     */
    private static Logger logger = LoggerFactory.getLogger("SHBLog");

    /**
     * Number field, read when validating and again when the success message is handled; limited to
     * 11 characters when country support is off.
     */
    private TextView textInputTelNumber;

    /**
     * Agreement checkbox; its click listener makes the register button's enabled state follow its
     * checked state.
     */
    private CheckBox checkboxReadClause;

    private Button buttonRegister;

    /**
     * Row that opens CountryCodeActivity; it is hidden and gets no click listener when country
     * support is off.
     */
    private View layoutCountry;

    /**
     * Holds the country code with its leading "+"; its text is concatenated in front of the
     * number, so an empty field adds nothing.
     */
    private EditText textCountryCode;

    /**
     * Country name shown beside the code; it is only forwarded to the next screen and never sent
     * to the server.
     */
    private TextView textCountryName;

    // 获取手机验证码
    private Handler getPasscodeHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Handlers must exist before initViews wires the register button, whose request callback
        // posts to getPasscodeHandler.
        initHandlers();
        initViews();
    }

    /**
     * 初始化Handler
     */
    private void initHandlers() {
        getPasscodeHandler = new MspBaseHandler<RegisterActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                // The progress dialog is shown before every request, so every outcome closes it
                // first, including unknown codes.
                dismissProgressDialog();
                RegisterActivity activity = getContext();
                // Codes are set by the request callback: 0 success, -100 rejected by the server,
                // -101 no response object, -102 the call threw.
                switch (msg.what) {
                    // 短信发送成功
                    case 0:
                        showToast(R.string.msg_send_sms_success);
                        Intent intent = new Intent(activity,RegisterDetailActivity.class);
                        // The extras are read from the views when the message is handled, not when
                        // the request was sent, so they reflect the fields at that moment.
                        intent.putExtra("TEL_NUMBER",textInputTelNumber.getText().toString());
                        intent.putExtra("COUNTRY_CODE",textCountryCode.getText().toString());
                        intent.putExtra("COUNTRY_NAME",textCountryName.getText().toString());
                        activity.startActivity(intent);
                        break;
                    // 短信发送失败
                    case -100:
                        // arg1 carries the response status code and arg2 the result code, packed
                        // in that order by obtainMessage in the listener.
                        showToast(ResultMsgParser.parseGetPasscodeResult(msg.arg1, msg.arg2));
                        break;
                    // 网络异常
                    case -101:
                        // 请求异常
                    case -102:
                        // -101 falls through into -102, so a missing response and a thrown call
                        // show the same network message.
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
     * 初始化界面组件
     */
    private void initViews() {
        textInputTelNumber = (TextView) findViewById(R.id.system_register_telnumber_edittext);
        checkboxReadClause = (CheckBox) findViewById(R.id.system_register_readclause_checkbox);
        buttonRegister = (Button) findViewById(R.id.system_register_registerbutton);

        findViewById(R.id.navbar_back_btn).setOnClickListener(this);

        layoutCountry = findViewById(R.id.layout_country_code);
        textCountryName = (TextView) findViewById(R.id.text_country_name);
        textCountryCode = (EditText) findViewById(R.id.editview_countrycode);

        if (!isCountryEnabled()) {
            // With country support off, the number is capped at 11 characters and the code field
            // is emptied and hidden, so the concatenated number is the raw digits alone.
            textInputTelNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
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
                    // Puts "+" back whenever the field is cleared, so deleting everything leaves
                    // "+"; the append fires the watcher again, but the length is then 1, so the
                    // recursion stops.
                    if (null != s && s.length() == 0)
                        s.append("+");
                }
            });
        }

        // 服务条例可点
        TextView seriviceView = (TextView) findViewById(R.id.text_service);
        // Colours characters 6 up to 12 (end exclusive) of the service text blue; the text must be
        // at least 12 characters long or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(seriviceView.getText().toString());
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        seriviceView.setText(builder);
        // The whole text view is clickable, not only the coloured span; onClick opens
        // ServiceTermsActivity.
        seriviceView.setOnClickListener(this);

        ((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_register);

        // Sets up the progress dialog that the register button shows and the handler dismisses.
        initProgressDialog(R.string.text_sending);

        // 初始化阅读条款控件
        initReadClauseView();

        // 初始化注册按钮
        initButtonRegisterView();
    }

    private boolean isCountryEnabled() {
        // Reads the same app-config flag as RegisterDetailActivity, so both screens show or hide
        // the country row together.
        return DataManager.getInstance().getAppConfig().isCountryEnabled();
    }

    /**
     * 初始化阅读条款控件
     */
    private void initReadClauseView() {
        checkboxReadClause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabled only while the checkbox is ticked; the state is recomputed after every
                // click.
                if (checkboxReadClause.isChecked()) {
                    buttonRegister.setEnabled(true);
                } else {
                    buttonRegister.setEnabled(false);
                }
            }
        });
    }

    /**
     * 初始化注册按钮
     */
    private void initButtonRegisterView() {
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid input validateDatas has already shown a toast and focused the field,
                // so nothing is sent.
                if (validateDatas()) {
                    showProgressDialog();
                    // The device language code, such as "en", is passed along with the number.
                    String lang = Locale.getDefault().getLanguage();
                    String counCode = textCountryCode.getText().toString();
                    String telNumber = textInputTelNumber.getText().toString();
                    // With code "+62" and number "81234", the server receives "+6281234"; with
                    // country support off, the code is "" and the number is sent unchanged.
                    telNumber = counCode + telNumber;

                    LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();

                    try {
                        // The listener only posts message codes, so the toast and the navigation
                        // run in the handler's handleMessage rather than inside the callback.
                        SHBClientFactory.getClient().getPasscode(loginInfo, lang, telNumber, new MspActionListener() {
                            @Override
                            public void onResult(long seq, MspActionResult resp) {
                                if (null != resp) {
                                    if (0 == resp.getResult()) {
                                        getPasscodeHandler.sendEmptyMessage(0);
                                    } else {
                                        getPasscodeHandler.sendMessage(getPasscodeHandler.obtainMessage(-100, resp.getStatusCode(), resp.getResult()));
                                    }
                                } else {
                                    // A null response is treated as a network failure.
                                    getPasscodeHandler.sendEmptyMessage(-101);
                                }
                            }
                        });
                    } catch (Exception e) {
                        logger.error("Get passcode failed!", e);
                        // A throw while submitting is logged and reported as -102; no listener
                        // result is expected afterwards.
                        getPasscodeHandler.sendEmptyMessage(-102);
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

        String telNumber = textInputTelNumber.getText().toString();
        // Empty input is checked first, because the pattern below also matches the empty string.
        if (StringUtils.isEmpty(telNumber)) {
            Toast.makeText(this, R.string.msg_no_telnumber, Toast.LENGTH_SHORT).show();
            textInputTelNumber.requestFocus();
        } else if (!telNumber.matches("[0-9]*")) {
            Toast.makeText(this, R.string.msg_phone_formatter, Toast.LENGTH_SHORT).show();
            textInputTelNumber.requestFocus();
        } else {
            res = true;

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
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                finish();
                break;
            case R.id.layout_country_code:
                Intent intent = new Intent(this, CountryCodeActivity.class);
                // 3004 is the request code that onActivityResult matches to accept the picked
                // country.
                startActivityForResult(intent, 3004);
                break;
            case R.id.text_service:
                intent = new Intent(this,ServiceTermsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's own RESULT_CODE is accepted, so cancelling or other results leave the
        // fields untouched.
        if (3004 == requestCode && CountryCodeActivity.RESULT_CODE == resultCode) {
            if (null != data) {
                String countryName = data.getStringExtra("RESULT_COUNTRYNAME");
                String countryCode = data.getStringExtra("RESULT_COUNTRYCODE");
                textCountryName.setText(countryName);
                // Adds the "+" that the picker result lacks, so "62" becomes "+62"; the text is
                // non-empty, so the watcher does not add a second one.
                textCountryCode.setText("+" + countryCode);
            }
        }
    }
}
