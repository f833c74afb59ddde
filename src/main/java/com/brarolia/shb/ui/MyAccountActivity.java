/*
 * Account settings menu: rows open the set-account, change-password, quick-login and
 * voucher-center screens, and a quit button asks for confirmation before logging out. The voucher
 * row and its divider are hidden when the app config has accounts disabled. Logout sends a server
 * logout and ignores its result. It then removes this account's push alias, using the domain
 * stored in the "shb_config" preferences, opens LoginActivity with CLEAR_TOP and finishes.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.push.sdk.service.PushManager;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.wecare.indonesia.R;

public class MyAccountActivity extends MspBaseActivity implements
    View.OnClickListener {
  private LinearLayout rlayoutSetAccount;
  private LinearLayout rlayoutQuicklyLogin;
  private LinearLayout rlayoutChangePassword;
  private Button quitBtn;
  private View voucherCenter;
  /**
   * Divider under the voucher row, hidden together with it.
   */
  private View voucherCenterLine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_myaccount);
    initViews();
  }

  private void initViews() {
    rlayoutSetAccount = (LinearLayout) findViewById(R.id.system_setting_setAccount_layout);
    rlayoutQuicklyLogin = (LinearLayout) findViewById(R.id.system_setting_quicklyLogin_layout);
    rlayoutChangePassword = (LinearLayout) findViewById(R.id.system_setting_changePassword_layout);
    quitBtn = (Button) findViewById(R.id.menu_btn_quit);
    quitBtn.setOnClickListener(this);
    rlayoutSetAccount.setOnClickListener(this);
    rlayoutQuicklyLogin.setOnClickListener(this);
    rlayoutChangePassword.setOnClickListener(this);
    
    voucherCenter = findViewById(R.id.system_setting_voucher_center);
    voucherCenterLine = findViewById(R.id.system_setting_voucher_center_line);
    voucherCenter.setOnClickListener(this);
    // GONE takes both views out of the layout, so the voucher row cannot be tapped even though its
    // listener is set.
    if (!isAccountEnabled()) {
      voucherCenter.setVisibility(View.GONE);
      voucherCenterLine.setVisibility(View.GONE);
    }
    
    //init  topbar view
    findViewById(R.id.navbar_back_btn).setOnClickListener(this);
    ((TextView)findViewById(R.id.navbar_title_text)).setText(R.string.text_myaccount);
    
  }
  
  /**
   * Reads the flag from app config on each call, so it reflects the config as it is when the views
   * are built.
   */
  private boolean isAccountEnabled() {
    return DataManager.getInstance().getAppConfig().isAccountEnabled();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.navbar_back_btn:
      finish();
      break;
    case R.id.system_setting_setAccount_layout:
      goActivity(SetAccountActivity.class);
      break;
    case R.id.system_setting_changePassword_layout:
      goActivity(ChangePasswordActivity.class);
      break;
    case R.id.system_setting_quicklyLogin_layout:
      goActivity(QuickLoginActivity.class);
      break;
    case R.id.system_setting_voucher_center:
      Intent intent = new Intent(this, VoucherCenterActivity.class);
      startActivity(intent);
      break;
    case R.id.menu_btn_quit:
      // The builder is a HerilyAlertDialog.Builder held through the AlertDialog.Builder type.
      AlertDialog.Builder bd = new HerilyAlertDialog.Builder(this);
      bd.setTitle(R.string.text_dialog_title);
      bd.setMessage(R.string.msg_confirm_logout);
      bd.setPositiveButton(R.string.text_ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The dialog is dismissed before logout, which finishes this activity.
              dialog.dismiss();

              logout();
            }
          });
      bd.setNegativeButton(R.string.text_cancel,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
      bd.create();
      bd.show();
      break;

    }
  }

  private void logout() {
    // A failing logout call is swallowed, so the local cleanup and the move to the login screen
    // still happen.
    try {
      SHBClientFactory.getClient().logout(
          DataManager.getInstance().getLoginInfo(),
          new MspActionListener() {

            @Override
            public void onResult(long seq, MspActionResult resp) {

            }
          });
    } catch (Exception e) {

    }

    // The domain is null when "remote_domain" was never stored, and it is passed on as null.
    String domain = getSharedPreferences("shb_config", MODE_PRIVATE).getString(
        "remote_domain", null);
    // This runs outside the try, so login info must be non-null here or logout throws before
    // reaching the login screen.
    PushManager.deleteAlias(this,
        DataManager.getInstance().getLoginInfo().getAccount(), domain);

    Intent intent = new Intent(this, LoginActivity.class);
    // CLEAR_TOP removes the activities above LoginActivity if it is already in the task, instead
    // of stacking a new copy on top of them.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
