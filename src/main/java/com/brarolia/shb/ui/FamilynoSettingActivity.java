/*
 * Edits one entry in a family-number list for the selected binding: it adds, updates or deletes
 * that entry. Intent extras supply the entry's number, relation and special number, its index, the
 * whole serialized list and the action; initViewData fills the fields from them and lays out the
 * header by index. Saving validates the fields, rebuilds the list with
 * ResponseParser.encodeSkinShip and sends it through setTermParams. Listener callbacks only post
 * Handler messages, and the handlers do the UI work. When an update changes the relation of index
 * 0, the save is chained: setBabyRelationship, then getBabyRelationship, then saveFamilyNo with
 * the stored result.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.view.FamilyDialog;
import com.brarolia.wecare.indonesia.R;

import java.util.Map;

/**
 * 亲情号码编辑
 */
public class FamilynoSettingActivity extends MspBaseActivity implements View.OnClickListener {
    
    private View imageviewMessage;// 提示
    private ImageView imageviewWatchMain;//大图标
    private TextView mainaccountMess;
    private ImageView selectFamily;//选择家庭关系
    private EditText edittextFamilynum;//家庭手机号
    private EditText edittextSpeticalnum;//家庭特殊号
    private EditText editFamilyrela;
    private Button deleteFimilyNum;
    private LinearLayout skinshipnoLayout;
    /**
     * Holds skinshipnoLayout's own params object, so the setMargins calls in initViewData change
     * that layout's margins directly.
     */
    private RelativeLayout.LayoutParams lp;//子母账号布局
    
    private String spNum;// 家人特殊号
    private String num;// 家人号码
    private String rela;//家人关系
    /**
     * Position of the edited entry in the list. 0 is the main account, whose number is locked; it
     * also picks the entry that encodeSkinShip replaces or removes and the one skipped by the
     * duplicate check.
     */
    private int accountIndex = 0;
    /**
     * "add", "update" or "delete"; this picks the branch in isUnchanged, savaFamilyNum and
     * validateDatas.
     */
    private String action;
    private AlertDialog.Builder bd;
    /**
     * Entries are separated by commas, and each entry is "number:relation:special", as built in
     * the add branch of savaFamilyNum.
     */
    private String allAccountInfo;//亲情号字符串
    /**
     * One instance is shared by the relation field and the family dialog's name field, so both
     * strip separator characters the same way.
     */
    private TextWatcher relationTextWatcher;
    private View layoutCountryCode;
    private TextView textCountryName;
    private EditText textCountryCode;
    
    /**
     * Encoded list kept for the chained update path, because getBabyRelationshipHandler saves it
     * only after the two relationship calls finish.
     */
    private String result;
    private Handler setFamilyNoHandler;
    
    private Handler setBabyRelationshipHandler;
    private Handler getBabyRelationshipHandler;
    
    private FamilyDialog familyDialog;
    
    /** 国家信息 **/
    private Map<String, String> countryMap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initMap must run before initView, because initViewData reads
        // countryMap. initView must run before initFamilyDialog, which attaches
        // relationTextWatcher and writes into editFamilyrela.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_familyno);
        initMap();
        initView();
        initFamilyDialog();
        initHandlers();
        initDialog();
    }
    
    private void initMap() {
        countryMap = CommTools.getCountryMap();
    }
    
    private void initDialog(){
        // Discard-changes confirmation. OK returns result code 1036 with the launching intent and
        // closes; Cancel only dismisses.
        bd = new HerilyAlertDialog.Builder(this);
        bd.setTitle(R.string.text_dialog_title);
        bd.setMessage(R.string.msg_confirm_edit);
        bd.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(1036, getIntent());
                    FamilynoSettingActivity.this.finish();
                }
        });
        bd.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.create();
    }
    
    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.navbar_title_text);
        titleTv.setText(R.string.text_settingfamilynum);
        
        imageviewMessage = findViewById(R.id.imageview_message);
        imageviewWatchMain = (ImageView) findViewById(R.id.imageview_watch_main);
        mainaccountMess = (TextView) findViewById(R.id.mainaccountnummess_id);
        
        findViewById(R.id.navbar_back_btn).setOnClickListener(this);
        selectFamily = (ImageView) findViewById(R.id.select_family_reation);
        selectFamily.setOnClickListener(this);
        // The right navbar button is the save action; its click goes to savaFamilyNum.
        ImageButton ibtn = (ImageButton) findViewById(R.id.navbar_right_imgbtn);
        ibtn.setBackgroundResource(R.drawable.icon_complete);
        ibtn.setOnClickListener(this);
        ibtn.setVisibility(View.VISIBLE);
        
        skinshipnoLayout = (LinearLayout) findViewById(R.id.skinshipno_layout);
        lp = (RelativeLayout.LayoutParams) skinshipnoLayout.getLayoutParams();
        
        deleteFimilyNum = (Button) findViewById(R.id.delete_fimily_num);
        deleteFimilyNum.setOnClickListener(this);
        
        relationTextWatcher = new RelationTextWatcherImpl();
        
        editFamilyrela = (EditText) findViewById(R.id.edittext_family_reation);
        editFamilyrela.addTextChangedListener(relationTextWatcher);
        edittextFamilynum = (EditText) findViewById(R.id.edittext_family_num);
        TextWatcher textWatcher = new NumTextWatcherImpl();
        edittextFamilynum.addTextChangedListener(textWatcher);
        edittextSpeticalnum = (EditText) findViewById(R.id.edittext_spetical_num);
        edittextSpeticalnum.addTextChangedListener(textWatcher);
        
        layoutCountryCode = findViewById(R.id.layout_country_code);
        textCountryName = (TextView) findViewById(R.id.text_country_name);
        textCountryCode = (EditText) findViewById(R.id.editview_countrycode);
        // With country codes off, the code field is emptied and hidden. The "counCode + phoneNum"
        // concatenation in savaFamilyNum then adds nothing to the number.
        if (!isCountryEnabled()) {
            layoutCountryCode.setVisibility(View.GONE);
            textCountryCode.setText("");
            textCountryCode.setVisibility(View.GONE);
        } else {
            layoutCountryCode.setOnClickListener(this);
            textCountryCode.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the code field from going fully empty: clearing it puts back "+". The
                    // append fires this watcher again with length 1, so it does not loop.
                    if (s != null && s.length() == 0) {
                        s.append("+");
                    }
                }
            });
        }

        initViewData();
    }

    private boolean isCountryEnabled() {
        // 仅在国家码打开时显示
        return DataManager.getInstance().getAppConfig().isCountryEnabled();
    }
    
    private void initViewData() {
        // 得到数据
        Intent intent = this.getIntent();
        // ACCOUNT_INDEX defaults to 0 when it is missing, which puts the screen in the locked
        // main-account layout.
        spNum = intent.getStringExtra("ACCOUNT_SPNUM");
        num = intent.getStringExtra("ACCOUNT_NUM");
        rela = intent.getStringExtra("ACCOUNT_RELATION");
        accountIndex = intent.getIntExtra("ACCOUNT_INDEX", 0);
        allAccountInfo = intent.getStringExtra("ACCOUNT_ALLINFO");
        // An empty list instead of null lets endsWith, contains and split run without extra
        // checks.
        if (allAccountInfo == null) {
            allAccountInfo = "";
        }
        action = intent.getStringExtra("ACCOUNT_ACTION");
        
        if ("add".equals(action)){
            deleteFimilyNum.setVisibility(View.GONE);
        }
        
        if ("update".equals(action)) {
            editFamilyrela.setText(rela);
            String[] arrs = null;
            // Only numbers with a leading "+" are looked up in countryMap. On a match, arrs[0] is
            // used as the code digits and arrs[1] as the country name.
            if (num.startsWith("+")){
                arrs = CommTools.getCountryNameForCode(num, 4, countryMap);
            }
            // No country match: the full number is shown as is, and with country codes on the
            // default country name and code are filled in.
            if (arrs == null){
                edittextFamilynum.setText(num);
                if (isCountryEnabled()) {
                    textCountryName.setText(R.string.text_china);
                    textCountryCode.setText(R.string.text_defalut_code);
                }
            } else {
                if (isCountryEnabled()) {
                    textCountryName.setText(arrs[1]);
                    textCountryCode.setText("+" + arrs[0]);
                    // Removes the "+code" prefix so the field shows only the local part. For
                    // example, "+62812" with code "62" becomes "812". num is reassigned, so
                    // isUnchanged compares against the text actually shown. With country codes
                    // off, the full number stays in the field.
                    num = num.replaceFirst("\\+" + arrs[0], "");
                }
                edittextFamilynum.setText(num);
            }
            edittextSpeticalnum.setText(spNum);
            //主账号手机号不可更改
            if (accountIndex == 0){
                edittextFamilynum.setEnabled(false);
                textCountryCode.setEnabled(false);
                layoutCountryCode.setClickable(false);
                edittextFamilynum.setTextColor(getResources().getColor(R.color.text_gray));
                deleteFimilyNum.setVisibility(View.GONE);
            }
        }
        //更新子母账号布局 imageviewWatchMain
        int twentyDP = CommTools.dip2px(this, 20);
        if (accountIndex == 0){
            imageviewMessage.setVisibility(View.VISIBLE);
            mainaccountMess.setVisibility(View.VISIBLE);
            lp.setMargins(twentyDP, CommTools.dip2px(this, 10), twentyDP, 0);
            imageviewWatchMain.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_main));
        } else if (1 == accountIndex){
            imageviewMessage.setVisibility(View.VISIBLE);
            imageviewWatchMain.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_nomral));
            mainaccountMess.setVisibility(View.GONE);
            lp.setMargins(twentyDP, CommTools.dip2px(this, 30), twentyDP, 0);
        }else {
            imageviewMessage.setVisibility(View.GONE);
            mainaccountMess.setVisibility(View.GONE);
            lp.setMargins(twentyDP, CommTools.dip2px(this, 30), twentyDP, 0);
        }
    }
    
    private void initFamilyDialog() {
        familyDialog = new FamilyDialog(this);
        // OK copies the dialog's text into the relation field; both buttons close the dialog.
        familyDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editFamilyrela != null) {
                    String textValue = familyDialog.getFamilyNameText().getText().toString();
                    editFamilyrela.setText(textValue);
                }
                familyDialog.dismiss();
            }
        });
        familyDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                familyDialog.dismiss();
            }
        });
        familyDialog.create();
        // The same watcher as the relation field strips a trailing ':' or ',' typed into the
        // dialog.
        familyDialog.getFamilyNameText().addTextChangedListener(relationTextWatcher);
    }
    
    private void initHandlers() {
        // All three handlers share one code scheme. 0 means success; -100 means the server
        // rejected the call, with the status code in arg1 and the result code in arg2; -101 means
        // a null response; -102 means an exception while sending. Only this handler dismisses the
        // progress dialog, because only saveFamilyNo shows one.
        setFamilyNoHandler = new MspBaseHandler<FamilynoSettingActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        showToast(R.string.msg_set_success);
                        // Result code 1034 with the launching intent tells the caller that the
                        // list was saved.
                        setResult(1034, getIntent());
                        finish();
                        break;
                    case -101:
                    case -102:
                        showToast(R.string.msg_network_exception);
                        break;
                    case -100:
                        showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
                        break;
                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
                dismissProgressDialog();
            }
        };
        
        // First step of the chained update. On success it reads the relationship back before
        // saving. On failure it shows a toast and stops, so the family list is not sent.
        setBabyRelationshipHandler = new MspBaseHandler<FamilynoSettingActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        getBabyRelationship();
                        break;
                    case -101:
                    case -102:
                        showToast(R.string.msg_network_exception);
                        break;
                    case -100:
                        showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
                        break;
                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };
        
        // On success it stores the returned name on the selected binding, then sends the encoded
        // list kept in result. Any other code ends the chain with a toast.
        getBabyRelationshipHandler = new MspBaseHandler<FamilynoSettingActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        String dbShipName = (String) msg.obj;
                        DataManager.getInstance().getSelectedBinding().setRealation(dbShipName);
                        saveFamilyNo(FamilynoSettingActivity.this.result);
                        break;
                    case -101:
                    case -102:
                        showToast(R.string.msg_network_exception);
                        break;
                    case -100:
                        // Falls back to a generic message when the parser has no text for this
                        // status and result pair.
                        String msgInfo = ResultMsgParser.parseResultForServer("GetBabyRelationship", msg.arg1, msg.arg2);
                        if (TextUtils.isEmpty(msgInfo)) {
                            msgInfo = getString(R.string.msg_unknowerror);
                        }
                        showToast(msgInfo);
                        break;
                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
                
            }
        };

    }
    
    /**
     * Returns true when nothing has changed. In add mode that means all three fields are blank
     * after trimming. In update mode each field must equal its intent value exactly.
     */
    private boolean isUnchanged() {
        // For a null or unknown action neither branch runs, so the method reports no change and
        // back closes without asking.
        boolean unchanged = true;
        String relation = editFamilyrela.getText().toString();
        String phoneNum = edittextFamilynum.getText().toString();
        String spicalNum = edittextSpeticalnum.getText().toString();
        
        if ("add".equals(action)) {
            if (!TextUtils.isEmpty(relation.trim()) || !TextUtils.isEmpty(phoneNum.trim())
                    || !TextUtils.isEmpty(spicalNum.trim())) {
                unchanged = false;
            } else {
                unchanged = true;
            }
        } else if ("update".equals(action)) {
            // Compares exact text, with no trimming. In update mode a single added space counts as
            // a change. num is the shortened form set in initViewData when a country prefix was
            // stripped.
            if (!relation.equals(rela) || !phoneNum.equals(num) || !spicalNum.equals(spNum)) {
                unchanged = false;
            } else {
                unchanged = true;
            }
        }

        return unchanged;
    }
    
    @Override
    public void onBackPressed() {
        // Unsaved edits open the discard confirmation; otherwise the screen closes with no result
        // set.
        if (!isUnchanged()){
            bd.show();
        } else{
            finish();
        }
    }
    
    /**
     * Builds the encoded list for the current action and hands it to saveFamilyNo. For an update
     * of index 0 with a new relation, it hands it to setBabyRelationship first.
     */
    private void savaFamilyNum() {
        if ("add".equals(action)) {
            // 添加
            if (validateDatas()) {
                String relation = editFamilyrela.getText().toString();
                String phoneNum = edittextFamilynum.getText().toString();
                String counCode = textCountryCode.getText().toString();
                // The stored number is the code field's text followed by the digits, for example
                // "+62" and "812" give "+62812".
                phoneNum = counCode + phoneNum;
                String spicalNum = edittextSpeticalnum.getText().toString();
                
                // 得到序列化的字符串
                StringBuilder sb = new StringBuilder();
                // A comma is added unless the list already ends with one. Trace: "+62811:Mom:1"
                // plus number "+62812", relation "Dad" and an empty special number gives
                // "+62811:Mom:1,+62812:Dad:". An empty list gives ",+62812:Dad:".
                if (!allAccountInfo.endsWith(",")) {
                    sb.append(",");
                }
                sb.append(phoneNum);
                sb.append(":");
                sb.append(relation);
                sb.append(":");
                sb.append(spicalNum);
                allAccountInfo += sb.toString();
                
                // 将所有数据编码
                String result = ResponseParser.encodeSkinShip(allAccountInfo, -1, action, null);
                saveFamilyNo(result);
            }
        } else if ("update".equals(action)) {
            // 更新
            if (validateDatas()) {
                String relation = editFamilyrela.getText().toString();
                String phoneNum = edittextFamilynum.getText().toString();
                String counCode = textCountryCode.getText().toString();
                phoneNum = counCode + phoneNum;
                String spicalNum = edittextSpeticalnum.getText().toString();
                // Rejects a number that appears in any other entry. The match is by substring over
                // the whole entry text and uses the full number with its code. Position i is
                // compared with accountIndex so that the edited entry itself is skipped.
                String[] tempStrArr = allAccountInfo.split("\\,");
                for (int i = 0; i < tempStrArr.length; i++) {
                    if (tempStrArr[i].contains(phoneNum) && accountIndex != i) {
                        showToast(getString(R.string.msg_phone_exist, phoneNum));
                        return;
                    }
                }
                
                // 将所有数据编码
                result = ResponseParser.encodeSkinShip(allAccountInfo, accountIndex, action, phoneNum + ":" + relation + ":"
                                + spicalNum);
                // 主号码关系变更时，先设置宝贝关系再保存
                if (accountIndex == 0 && !relation.trim().equals( rela.trim() ) ) {
                    setBabyRelationship(relation.trim());
                } else {
                    saveFamilyNo(result);
                }
            }
        } else if ("delete".equals(action)) {
            // 删除
            // 将所有数据编码
            String result = ResponseParser.encodeSkinShip(allAccountInfo, accountIndex, action, null);
            // The delete sends num as the removed number. With country codes on, num is the number
            // without its "+code" prefix, as reassigned in initViewData.
            saveFamilyNo(result, num);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The navbar back button behaves the same as the system back key.
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                if (!isUnchanged()) {
                    bd.show();
                } else {
                    finish();
                }
                break;
                
            case R.id.layout_country_code:
                // Request code 3004 is matched in onActivityResult.
                Intent intent = new Intent(this, CountryCodeActivity.class);
                startActivityForResult(intent, 3004);
                break;
                
            case R.id.select_family_reation:
                // Preloads the dialog with the current relation, or clears it, so it does not show
                // text left from an earlier opening.
                if (TextUtils.isEmpty(editFamilyrela.getText())) {
                    familyDialog.getFamilyNameText().setText("");
                } else {
                    familyDialog.getFamilyNameText().setText(editFamilyrela.getText());
                }
                familyDialog.show();
                break;
            case R.id.delete_fimily_num:
                // Builds a new delete confirmation on every click. OK switches to delete and saves
                // right away.
                AlertDialog.Builder had = new HerilyAlertDialog.Builder(this);
                had.setTitle(R.string.text_dialog_title);
                had.setMessage(R.string.text_sure_delete_fimily_num);
                had.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // action stays "delete" from here on. A later save repeats the delete, and
                        // isUnchanged has no branch for it, so it returns true.
                        action = "delete";
                        savaFamilyNum();
                    }
                });
                had.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                had.create();
                had.show();
                break;
            case R.id.navbar_right_imgbtn:
                savaFamilyNum();
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and CountryCodeActivity.RESULT_CODE must match; the returned code
        // is shown with a "+" prefix.
        if (3004 == requestCode && CountryCodeActivity.RESULT_CODE == resultCode) {
            if (data != null){
                String countryName = data.getStringExtra("RESULT_COUNTRYNAME");
                String countryCode = data.getStringExtra("RESULT_COUNTRYCODE");
                textCountryName.setText(countryName);
                textCountryCode.setText("+" + countryCode);
            }
        }
    }
    
    private void setBabyRelationship(String relation) {
        // Sends the main account's new relation for the selected binding's terminal. The listener
        // only posts messages, and a thrown exception becomes code -102.
        try {
            SHBClientFactory.getClient().setBabyRelationship(DataManager.getInstance().getLoginInfo(),
                    DataManager.getInstance().getSelectedBinding().getTermId(), relation, new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    setBabyRelationshipHandler.sendMessage(setBabyRelationshipHandler.obtainMessage(0));
                                } else {
                                    setBabyRelationshipHandler.sendMessage(setBabyRelationshipHandler.obtainMessage(
                                            -100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
                                }
                            } else {
                                setBabyRelationshipHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e){
            setBabyRelationshipHandler.sendEmptyMessage(-102);
        }
    }
    
    private void getBabyRelationship() {
        try {
            SHBClientFactory.getClient().getBabyRelationship(DataManager.getInstance().getLoginInfo(),
                    DataManager.getInstance().getSelectedBinding().getTermId(), new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    // On success the "RelationshipName" parameter travels to the
                                    // handler as msg.obj.
                                    MspCollection outParam = resp.getParameters();
                                    String rshipNameFromDB = outParam.getString("RelationshipName");
                                    getBabyRelationshipHandler.sendMessage(getBabyRelationshipHandler.obtainMessage(0, rshipNameFromDB));
                                } else {
                                    getBabyRelationshipHandler.sendMessage(getBabyRelationshipHandler.obtainMessage(
                                            -100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
                                }
                            } else {
                                getBabyRelationshipHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e){
            getBabyRelationshipHandler.sendEmptyMessage(-102);
        }
    }
    
    /**
     * 保存亲情号码
     * 
     * @param familyNo 亲情号码字符串
     */
    private void saveFamilyNo(String familyNo) {
        // Add and update remove no number, so deleteNum is empty.
        saveFamilyNo(familyNo, "");
    }
    
    /***
     * 保存亲情号码
     * 
     * @param familyNo 亲情号码字符串
     * @param deleteNum 删除的家长号码
     */
    private void saveFamilyNo(String familyNo, String deleteNum) {
        // A missing binding stops the save with a toast, before any progress dialog appears.
        // Otherwise the progress dialog stays open until setFamilyNoHandler handles the outcome.
        SHBBinding binding = DataManager.getInstance().getSelectedBinding();
        if (binding == null) {
            showToast(R.string.msg_params_invalid);
        } else {
            showProgressDialog();// 显示请求提示
            try {
                SHBClientFactory.getClient().setTermParams(DataManager.getInstance().getLoginInfo(), binding.getTermId(), deleteNum,
                        familyNo, new MspActionListener() {
                            @Override
                            public void onResult(long seq, MspActionResult resp) {
                                if (resp != null){
                                    if (resp.getResult().intValue() == 0) {
                                        setFamilyNoHandler.sendEmptyMessage(0);
                                    } else {
                                        setFamilyNoHandler.sendMessage(setFamilyNoHandler.obtainMessage(
                                                -100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
                                    }
                                } else {
                                    setFamilyNoHandler.sendEmptyMessage(-101);
                                }
                            }
                        });
            } catch (Exception e){
                setFamilyNoHandler.sendEmptyMessage(-102);
            }
        }
    }
    
    //校验数据
    private boolean validateDatas(){
        // Checks run in order, and the first failure shows its toast and focuses its field. The
        // relation is checked untrimmed and the number after trimming. The country code is not
        // part of the digit check.
        boolean validate = false;
        
        String relation = editFamilyrela.getText().toString();
        String phoneNum = edittextFamilynum.getText().toString();
        phoneNum = phoneNum.trim();
        
        if (StringUtils.isEmpty(relation)) {
            showToast(R.string.msg_select_relation);
            editFamilyrela.requestFocus();
        }
        else if (StringUtils.isEmpty(phoneNum)) {
            showToast(R.string.msg_input_phone);
            edittextFamilynum.requestFocus();
        }
        else if (!phoneNum.matches("[0-9]*")) {
            showToast(R.string.msg_phone_formatter);
            edittextFamilynum.requestFocus();
        }
        else if ("add".equals(action) && !TextUtils.isEmpty(allAccountInfo) 
                    && allAccountInfo.contains(phoneNum)){
            showToast(getString(R.string.msg_phone_exist, phoneNum));
            edittextFamilynum.requestFocus();
        } else {
            validate = true;
        }

        return validate;
        
    }
    
    /**
     * ':' and ',' separate the parts of the serialized list, so a trailing one is removed as it is
     * typed. Only the last character is checked, so a separator earlier in the text stays.
     */
    private class RelationTextWatcherImpl implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The delete fires the watcher again, so a run of trailing separators is removed one
            // per pass until the text ends in another character.
            if (s != null && s.length() > 0 && s.toString().matches(".*(:|,)$")){
                int lastChar = s.length() - 1;
                s.delete(lastChar, lastChar + 1);
            }
        }
    }
    
    /**
     * Shared by the family number and special number fields. It keeps only text made entirely of
     * digits by removing characters from the end.
     */
    private class NumTextWatcherImpl implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Each delete fires the watcher again until the text matches. Trace: pasting "8a1"
            // gives "8a" and then "8", because the last character is removed each pass.
            if (s != null && s.length() > 0 && !s.toString().matches("[0-9]*")){
                int lastChar = s.length() - 1;
                s.delete(lastChar, lastChar + 1);
            }
        }
    }
    
}
