/*
 * Runs the login screen: it restores accounts saved in a local database, prefills the last-used
 * account, and sends the login request through the shared client. Client callbacks never touch
 * views directly; they post numbered messages to three handlers, which show toasts or go to the
 * next step. A successful login stores the login info in DataManager and then starts two requests
 * at once, user info and the binding list. The user-info reply saves the account, its stored
 * password and head image for the next visit. The binding reply picks a selected binding and opens
 * either the main screen or the first-binding screen.
 */
package com.brarolia.shb.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolia.push.sdk.service.PushManager;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.base.ui.view.ClearEditText;
import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBUser;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.adaptor.LoginAccountListAdapter;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.dao.DaoMaster;
import com.brarolia.shb.ui.dao.DaoSession;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends MspBaseActivity implements OnClickListener {

    /**
     * Message codes that clientHandler treats as success; the negative codes -100, -101 and -102
     * mark server, empty-response and thrown-exception failures in all handlers here.
     */
    private static final int HANDLE_RESULT_SUCCESS_LOGIN = 1;
    private static final int HANDLE_RESULT_SUCCESS_GETBINDING = 2;
    /**
     * Sent as arg1 with message 0 to loadUserHandler; that handler reads only obj for this
     * message.
     */
    public static final int LOAD_USER = 100;
    
    private static Logger logger = LoggerFactory.getLogger("SHBLog");
    
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private AccountDao accountDao;
    /**
     * Filled once from accountDao in initAccountAndPswdView and handed to the account list
     * adapter; deleting an account removes it from both the database and this list.
     */
    private List<AccountInfo> accountList;
    
    private EditText textCountryCode;
    private RelativeLayout backgroundLayout;
    private ClearEditText textTelNumber;
    private TextView textPassword;
    private Button buttonLogin;
    private TextView textRegister;
    private TextView textFindPassword;
    private TextView userHelp;
    
    // 账号选择框布局
    private LinearLayout layoutAccount;
    private ImageButton imgbtnAccountSelect;
    private RoundedImageView imgHeadIcon;
    /**
     * Non-null only while a popup built by showAccountList exists; dismissAccountListWindow sets
     * it back to null, which lets the next selector click build a new one.
     */
    private PopupWindow ppwdAccountlist;
    // The saved account's password hash while the password field shows it, else null
    private String savedPswd;
    private ListView listviewAccount;
    
    // the country info layout
    private View layoutCountry;
    private TextView textCountryName;
    
    private LoginAccountListAdapter accountListAdapter;

    /**
     * Holds "last_selected_baby", the term id that isBindBaby tries to reselect after login.
     */
    private SharedPreferences selectBaby;
    /**
     * Holds "last_login_account", "last_login_account_headimage" and "remote_domain".
     */
    private SharedPreferences config;

    private Handler accountListHandler;
    private Handler loadUserHandler;
    private Handler clientHandler;
    
    /**
     * Country code table that setInputTexts uses to split a saved "+code..." account back into
     * code and local number.
     */
    private Map<String, String> countryMap;

    /**
     * The init order matters: views are set up last because initAccountAndPswdView reads
     * accountDao and config from initDB, and setInputTexts reads countryMap from initMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        initDB();
        initMap();
        initHandlers();
        initViews();
    }
    
    /**
     * Read from the app config on every call, so each check reflects the current config.
     */
    private boolean isCountryEnabled(){
		return DataManager.getInstance().getAppConfig().isCountryEnabled();
	}

    private void initMap(){
    	countryMap = CommTools.getCountryMap();
    }
    
    private void initDB(){
        // Opens the shared "common-db" database for writing and gets the AccountDao from a session
        // on it.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "common-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        accountDao = daoSession.getAccountDao();
        
        config = getSharedPreferences("shb_config", Context.MODE_PRIVATE);
        selectBaby = getSharedPreferences("selected_baby", Context.MODE_PRIVATE);
    }
    
    private void initHandlers(){
        // Every result dismisses the progress dialog first. -101 and -102 show the network
        // message, and -100 shows the server text passed in obj. Login success starts the
        // user-info and binding requests together, and their replies arrive on different handlers.
        clientHandler = new MspBaseHandler<LoginActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                switch (msg.what) {
                case -102:
                case -101:
                    showToast(R.string.msg_network_exception);
                    break;
                case -100:
                    showToast((String)msg.obj); 
                    break;
                case HANDLE_RESULT_SUCCESS_LOGIN:
                    loadUserInfo();
                    getMyBindingList();
                    break;
                case HANDLE_RESULT_SUCCESS_GETBINDING:
                    // isBindBaby also sets the selected binding in DataManager, so MainActivity
                    // starts with one chosen.
                    if(isBindBaby()){
                        goActivity(MainActivity.class);
                    }else{
                        showToast(R.string.msg_binding_nodata);
                        
                        // With no bindings, the user is sent to bind a device, with FIRST_BINDING
                        // set to true.
                        Intent intent = new Intent(LoginActivity.this, BindingActivity.class);  
                        intent.putExtra("FIRST_BINDING", true);  
                        startActivity(intent);   
                    }
                    break;
                default:
                    showToast(R.string.msg_unknown_exception);
                    break;
                }
            }
        };
        
        // Receives messages from the account list adapter: what 0 picks an account and fills the
        // fields, what 1 deletes one. Both close the popup afterwards.
        accountListHandler = new MspBaseHandler<LoginActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0: {
                    AccountInfo selectedAccountInfo = (AccountInfo) msg.obj;
                    LoginActivity.this.setInputTexts(selectedAccountInfo);
                    LoginActivity.this.dismissAccountListWindow();
                    break;
                }
                case 1: {
                    AccountInfo deletedAccountInfo = (AccountInfo) msg.obj;
                    accountDao.delete(deletedAccountInfo);
                    accountList.remove(deletedAccountInfo);
                    // With no saved accounts left, the head image falls back to the default
                    // picture.
                    if(accountList.isEmpty()){
                        imgHeadIcon.setImageResource(R.drawable.image_default_head);
                    }
                    accountListAdapter.notifyDataSetChanged();
                    LoginActivity.this.dismissAccountListWindow();
                    break;
                }
                default:
                    break;
                }
            }
        };
        
        // On -100, arg1 and arg2 carry the status code and result that loadUserInfo put there, and
        // ResultMsgParser turns them into text. On success the head image URL is routed through
        // the HTTP proxy before the account is saved.
        loadUserHandler = new MspBaseHandler<LoginActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -102:
                case -101:
                    showToast(R.string.msg_network_exception);
                    break;
                case -100:
                    showToast(ResultMsgParser.parseGetUserInfoResult(msg.arg1, msg.arg2));
                    break;
                case 0:
                	SHBUser user = (SHBUser) msg.obj;
                	String url = user != null ? user.getHeadImageUrl() : null;
                	
                	//设置网络图片的URL，进行代理转发
                    if(user != null && !TextUtils.isEmpty(url)){
                    	url = DataManager.getInstance().getAppProfile().getHttpProxy() + url;
                    }
                    
                    saveAccountAndPswdInCache(url);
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
     * Requires DataManager to already hold the login info from doLogin. Each outcome becomes one
     * message: 0 with the parsed user, -100 with status code and result, -101 for a null response,
     * and -102 if the call itself throws.
     */
    private void loadUserInfo() {
        try {
            SHBClientFactory.getClient().getUserInfo(DataManager.getInstance().getLoginInfo(), new MspActionListener() {
                @Override
                public void onResult(long sequenceId, MspActionResult resp) {
                    if (resp != null) {
                        if (resp.getResult().intValue() == 0) {
                            SHBUser user = ResponseParser.parseUserInfo(resp.getParameters());
                            loadUserHandler.sendMessage(loadUserHandler.obtainMessage(0, LOAD_USER, -1, user));
                        } else {
                            loadUserHandler.sendMessage(loadUserHandler.obtainMessage(
                                    -100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
                        }
                    } else {
                        loadUserHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            loadUserHandler.sendEmptyMessage(-102);
        }
    }

    private void initViews(){
        backgroundLayout = (RelativeLayout)findViewById(R.id.login_layout);
        backgroundLayout.setOnClickListener(this);
        
        textTelNumber = (ClearEditText)findViewById(R.id.login_telnumber_edittext);
        
        imgHeadIcon = (RoundedImageView)findViewById(R.id.login_head_image);
        
        textTelNumber.setOnClickListener(this);
        initTextTelNumberView();
        
        textPassword = (TextView)findViewById(R.id.login_password_edittext);
        textPassword.setTypeface(Typeface.DEFAULT);
        // Any change to the password text clears savedPswd, so doLogin hashes the typed text
        // instead of reusing the stored value.
        textPassword.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                savedPswd = null;
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        
        buttonLogin = (Button)findViewById(R.id.login_loginbutton);
        buttonLogin.setOnClickListener(this);
        
        textRegister = (TextView)findViewById(R.id.login_register_text);
        textRegister.setOnClickListener(this);
        
        textFindPassword = (TextView)findViewById(R.id.login_findpassword_text);
        textFindPassword.setOnClickListener(this);
        
        userHelp = (TextView) findViewById(R.id.user_help);
		userHelp.setOnClickListener(this);
		
		// The help link is hidden when the user guide is turned off in the app config.
		if(!DataManager.getInstance().getAppConfig().isUserguildEnabled()){
			userHelp.setVisibility(View.GONE);
		}
        
        layoutAccount = (LinearLayout) findViewById(R.id.login_telnumber_layout);
        imgbtnAccountSelect = (ImageButton)findViewById(R.id.login_telnumber_select);
        imgbtnAccountSelect.setOnClickListener(this);
        // Clearing the number with the clear control also resets the head image to the default.
        textTelNumber.setOnClearTextListener(new ClearEditText.ClearTextListener() {
            @Override
            public void afterClearText() {
                imgHeadIcon.setImageResource(R.drawable.image_default_head);
            }
        });
        
        layoutCountry = findViewById(R.id.layout_country_code);
        textCountryCode = (EditText)findViewById(R.id.editview_countrycode);
        textCountryName = (TextView)findViewById(R.id.text_country_name);
		// Without country support the number is capped at 11 characters and the country code is
		// emptied and hidden, so doLogin and saveAccountAndPswdInCache prefix nothing to the
		// number.
		if(!isCountryEnabled()){
			textTelNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
			layoutCountry.setVisibility(View.GONE);
			
			textCountryCode.setText("");
			textCountryCode.setVisibility(View.GONE);
		}else{
			layoutCountry.setOnClickListener(this);
			textCountryCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps at least "+" in the code field: emptying it appends "+", and the
					// repeated callback then sees length 1 and stops.
					if(s != null && s.length() == 0){
						s.append("+");
					}
				}
			});
		}
        
        // Runs after the country views are set up because setInputTexts may write the country name
        // and code.
        initAccountAndPswdView();
        
        initProgressDialog(R.string.text_logining);
    }
    
    /**
     * A null or empty URL leaves the current image as it is. A URL that names the bundled default
     * image uses the local drawable instead of loading it through ImageLoader.
     */
    private void showHeadIcon(String url){
        if(!TextUtils.isEmpty(url)){
            if(url.contains("image_default_head.png")){
                imgHeadIcon.setImageResource(R.drawable.image_default_head);
            }else{
                ImageLoader.getInstance().displayImage(url, imgHeadIcon, SHBApplication.getInstance().getOptionsImage());
            }
        }
    }
    
    private void initTextTelNumberView(){
        // Editing the number closes the account popup and empties the password. That also clears
        // savedPswd through the password watcher, so a stored password never goes with a different
        // number.
        textTelNumber.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                dismissAccountListWindow();
                textPassword.setText("");
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Fills the fields from a saved account, or clears them for null. The number is set before the
     * password, so the number watcher's password clear happens first and the saved password
     * survives.
     */
    private void setInputTexts(AccountInfo accountInfo){
        if(accountInfo != null){
            String [] arrs = null;
            
            String account = accountInfo.getAccount();
            
            // Only accounts starting with "+" are split. arrs[0] is used as the code digits and
            // arrs[1] as the country name, and null means no code in countryMap matched.
            if(account.startsWith("+"))
            	arrs = CommTools.getCountryNameForCode(account, 4, countryMap);
            	
            if(arrs == null){
                // With no match the whole stored account goes into the number field, and the
                // country shows the default name and code.
                textTelNumber.setText(account);
                
                if(isCountryEnabled()){
	                textCountryName.setText(R.string.text_china);
	                textCountryCode.setText(R.string.text_defalut_code);
                }
            }else{
            	if(isCountryEnabled()){
	                textCountryName.setText(arrs[1]);
	                textCountryCode.setText("+" + arrs[0]);
            	}
            	
                // Removes the leading "+code" through a regex. For example, if arrs[0] were "62",
                // "+62812345" would leave "812345".
                account = account.replaceFirst("\\+"+arrs[0], "");
                
                textTelNumber.setText(account);
            }
            
            textPassword.setText(accountInfo.getPassword());
            // Assigned after setText because setText fires the password watcher, which nulls
            // savedPswd; doing it the other way round would lose the stored value.
            savedPswd = accountInfo.getPassword();
            showHeadIcon(accountInfo.getHeadImageUrl());
        }else{
            textTelNumber.setText("");
            textPassword.setText("");
            showHeadIcon(null);
        }

    }
    
    /**
     * Prefills only the account whose text equals the saved last login account. If none equals it,
     * or none was saved, the fields stay empty, but the selector still shows whenever any account
     * exists.
     */
    private void initAccountAndPswdView(){
        accountList = accountDao.loadAll();
        if(!accountList.isEmpty()){
            for (AccountInfo accountInfo : accountList) {
                String lastLoginAccount = getLastLoginAccount();
                if(accountInfo != null && accountInfo.getAccount() != null && accountInfo.getAccount().equals(lastLoginAccount)){
                    setInputTexts(accountInfo);
                    break;
                }
            }
            imgbtnAccountSelect.setVisibility(View.VISIBLE);
        }else{
            imgbtnAccountSelect.setVisibility(View.GONE);
        }
    }
    
    //展开账号列表
    private void showAccountList(){
        if (ppwdAccountlist == null) {
            if (accountListAdapter == null) {
                listviewAccount = new ListView(this);
                accountListAdapter = new LoginAccountListAdapter(this, accountListHandler, accountList);
                listviewAccount.setAdapter(accountListAdapter);
                if (accountList.size() > 3) {
                    ppwdAccountlist = new PopupWindow(listviewAccount, layoutAccount.getWidth(),
                            CommTools.dip2px(this, 150));
                } else {
                    ppwdAccountlist = new PopupWindow(listviewAccount, layoutAccount.getWidth(),
                            LayoutParams.WRAP_CONTENT);
                }
            } else {
                accountListAdapter.setList(accountList);
                accountListAdapter.notifyDataSetChanged();
                if (accountList.size() > 3) {
                    ppwdAccountlist = new PopupWindow(listviewAccount, layoutAccount.getWidth(),
                    		CommTools.dip2px(this, 150));
                } else {
                    ppwdAccountlist = new PopupWindow(listviewAccount, layoutAccount.getWidth(),
                            LayoutParams.WRAP_CONTENT);
                }
            }
            // Sets how the popup works with the soft keyboard, and gives it a gray background
            // before it drops down under the account row.
            ppwdAccountlist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            ppwdAccountlist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ppwdAccountlist.setBackgroundDrawable(getResources().getDrawable(R.color.background_gray));
            ppwdAccountlist.showAsDropDown(layoutAccount);
        } else {
            dismissAccountListWindow();
        }
    }
    
    /**
     * Nulls the field only after dismissing a showing popup, so the next showAccountList call
     * builds a fresh window.
     */
    private void dismissAccountListWindow(){
        if (ppwdAccountlist != null && ppwdAccountlist.isShowing()) {
            ppwdAccountlist.dismiss();
            ppwdAccountlist = null;
        }
    }
    
    /**
     * The account sent is the country code text followed by the number, e.g. "+62" and "812345"
     * give "+62812345"; with countries off the code is empty. The password is savedPswd when a
     * saved account is still unedited, otherwise the MD5 of the typed text.
     */
    private void doLogin(){
        if(validateDatas()){
            showProgressDialog();
            
            String lang = Locale.getDefault().getLanguage();
            
            String telNumber = textTelNumber.getText().toString();
            String counCode = textCountryCode.getText().toString();
            
            telNumber = counCode + telNumber;
            String password = textPassword.getText().toString();

            final LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccount(telNumber);
            loginInfo.setAccountType("tel");
            loginInfo.setPassword(savedPswd != null ? savedPswd : SecurityUtils.MD5.encrypt(password));
            
            try {
                SHBClientFactory.getClient().login(loginInfo, lang,new MspActionListener() {
                    @Override
                    public void onResult(long sequenceId, MspActionResult resp) {
                        if(resp != null){
                            if(resp.getResult().intValue() == 0){
                                ResponseParser.parseLoginInfo(loginInfo, resp);
                                // Stored before posting success because loadUserInfo and
                                // getMyBindingList read the login info from DataManager.
                                DataManager.getInstance().setLoginInfo(loginInfo);
                                clientHandler.sendEmptyMessage(HANDLE_RESULT_SUCCESS_LOGIN);
                            }else{
                                // The server's status code and result become a message string that
                                // clientHandler shows as -100.
                                String resultMsg = ResultMsgParser.parseSigninResult(resp.getStatusCode(), resp.getResult());
                                clientHandler.sendMessage(clientHandler.obtainMessage(-100, resultMsg));
                            }
                        }else{
                            clientHandler.sendEmptyMessage(-101);
                        }
                    }
                });
            } catch (Exception e) { 
                // A thrown call is logged and reported as -102, which clears the progress dialog
                // and shows the network message.
                logger.error("Login failed!", e);
                clientHandler.sendEmptyMessage(-102);
            }
        }
    }
    
    /**
     * Needs the login info stored by doLogin. The parsed list goes into DataManager before message
     * 2 is posted, because isBindBaby reads it from there.
     */
    private void getMyBindingList(){
        try {
            SHBClientFactory.getClient().getMyBindingList(DataManager.getInstance().getLoginInfo(), new MspActionListener() {
                @Override
                public void onResult(long sequenceId, MspActionResult resp) {
                    if(resp != null){
                        if(resp.getResult().intValue() == 0){
                            DataManager.getInstance().setBindingList(ResponseParser.parseBindingList(resp.getParameters()));
                            clientHandler.sendEmptyMessage(HANDLE_RESULT_SUCCESS_GETBINDING);
                        }else{
                            String resultMsg = ResultMsgParser.parseGetMyBindingListResult(resp.getStatusCode(), resp.getResult());
                            clientHandler.sendMessage(clientHandler.obtainMessage(-100, resultMsg));
                        }
                    }else{
                        clientHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Get MyBindingList failed!", e);
            clientHandler.sendEmptyMessage(-102);
        }
    }
    
    /**
     * Returns false only for a null or empty binding list. Otherwise it selects the binding whose
     * term id equals the saved "last_selected_baby", defaulting to the first one's id. If nothing
     * matches, e.g. saved "T2" against bindings T1 and T3, it saves T1, selects it and returns
     * true.
     */
    private boolean isBindBaby(){
        boolean result = false;
        List<SHBBinding> bindingList = DataManager.getInstance().getBindingList();
        if(bindingList != null && !bindingList.isEmpty()){
            String termId = selectBaby.getString("last_selected_baby", bindingList.get(0).getTermId());
            
            for (SHBBinding binging : bindingList) {
                if(termId.equals(binging.getTermId())){
                    DataManager.getInstance().setSelectedBinding(binging);
                    result = true;
                    break;
                }
            }
            if(!result){
                SharedPreferences.Editor editor = selectBaby.edit();
                editor.putString("last_selected_baby", bindingList.get(0).getTermId());  
                editor.commit();
                
                DataManager.getInstance().setSelectedBinding(bindingList.get(0));
                result = true;
            }
            return result;
        }else{
            return result;
        }
    }
    
    /**
     * Builds the account from the current code and number text, but stores the password from
     * DataManager's login info, which is the value doLogin sent. Saves nothing unless both the
     * account text and the password text are non-empty.
     */
    private void saveAccountAndPswdInCache(String url){
        String strAccount = textTelNumber.getText().toString();
        String counCode = textCountryCode.getText().toString();
        
        strAccount = counCode + strAccount;
        String strPswd = textPassword.getText().toString();
        if(!StringUtils.isEmpty(strAccount) && !StringUtils.isEmpty(strPswd)){
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccount(strAccount);
            accountInfo.setPassword(DataManager.getInstance().getLoginInfo().getPassword());
            if(!TextUtils.isEmpty(url)){
                accountInfo.setHeadImageUrl(url);
            }
            // Reuses the id of a saved entry with the same account text, so logging in again
            // updates that row instead of adding a duplicate.
            if(accountList != null){
                for (AccountInfo item : accountList) {
                    if(item != null && item.getAccount().equals(accountInfo.getAccount())){
                        accountInfo.setId(item.getId());
                        break;
                    }
                }
            }
            if(accountInfo.getId() != null){
                accountDao.update(accountInfo);
            }else{
                accountDao.insert(accountInfo);
            }
            
            // Records this account as the last login so the next launch prefills it, together with
            // its head image, which may be null.
            SharedPreferences.Editor editor = config.edit();
            editor.putString("last_login_account", accountInfo.getAccount());
            editor.putString("last_login_account_headimage", accountInfo.getHeadImageUrl());
            editor.commit();
            
            // Registers the account as the push alias; the domain is null when "remote_domain" was
            // never saved.
            String domain = config.getString("remote_domain", null);
            PushManager.setAlias(this, accountInfo.getAccount(), domain);
        }
    }
    
    /**
     * Checks only for empty fields and focuses the first empty one; the number is checked without
     * its country code.
     */
    private boolean validateDatas(){
        String telNumber = textTelNumber.getText().toString();
        if(StringUtils.isEmpty(telNumber)){
            Toast.makeText(this, R.string.msg_no_telnumber, Toast.LENGTH_SHORT).show();
            textTelNumber.requestFocus();
            return false;
        }
        String password = textPassword.getText().toString();
        if(StringUtils.isEmpty(password)){
            Toast.makeText(this, R.string.msg_no_password, Toast.LENGTH_SHORT).show();
            textPassword.requestFocus();
            return false;
        }
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying this activity ends the whole app process, not just the screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Taps on the background or the number field close any open account popup.
        case R.id.login_layout:
            dismissAccountListWindow();
            break;
        case R.id.login_telnumber_edittext:
            dismissAccountListWindow();
            break;
        case R.id.login_telnumber_select:
            showAccountList();
            break;
        case R.id.login_loginbutton:
            doLogin();
            break;
        case R.id.user_help:
            Intent help = new Intent(this, UserHelpActivity.class);
            startActivity(help);
			break;
        case R.id.login_register_text:
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            break;
        case R.id.login_findpassword_text:
            Intent findpwdintent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(findpwdintent);
            break;
        case R.id.layout_country_code:
        	Intent intentcountry = new Intent(this, CountryCodeActivity.class);
        	// The request code 3004 is what onActivityResult checks for the country result.
        	startActivityForResult(intentcountry, 3004);
            break;
        default:
            break;
        }
    }
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the country picker's request code and its RESULT_CODE with data present. It
		// shows the returned name and prefixes the code with "+".
		if (3004 == requestCode
				&& CountryCodeActivity.RESULT_CODE == resultCode) {
			if (data != null) {
				String countryName = data.getStringExtra("RESULT_COUNTRYNAME");
				String countryCode = data.getStringExtra("RESULT_COUNTRYCODE");
				textCountryName.setText(countryName);
				textCountryCode.setText("+" + countryCode);
			}
		}
	}

    /**
     * Null when no login was ever saved, so initAccountAndPswdView then matches no account.
     */
    private String getLastLoginAccount(){
        return config.getString("last_login_account", null);
    }
}
