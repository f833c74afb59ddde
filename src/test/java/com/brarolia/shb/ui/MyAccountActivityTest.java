/*
 * Tests the account screen and what it opens against the stub server. Logout by the confirm dialog
 * or by a triple Back on the main screen must end the server session, which nextCallStatus checks
 * as a 401. The password change must clear the saved password and then log in with the new one.
 * Its checks run in order until the server refuses a wrong old password. Turning auto-login off
 * must make the next start stop on the login screen with the saved account filled in.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

/**
 * The account screen (MyAccountActivity) and what it opens: log out (also by a double Back on the
 * main screen), change the password, the quick-login switches and their effect on the next start.
 */
public class MyAccountActivityTest extends ScreenTest {

	/** The status code the server gives the app's next call with the login it holds. */
	private static int nextCallStatus() throws Exception {
		// Asks the server with the login the app last held; 401 means the session was ended.
		return ask((client, login, l) -> client.getUserInfo(login, l)).getStatusCode();
	}

	@Test
	public void logOutAfterConfirmingOpensLogin() throws Exception {
		startPush();
		MyAccountActivity account = myAccount(start(MainActivity.class, WATCH));
		host.run(() -> pushReaches(TEL));
		assertTrue(pushReaches(TEL));
		account.findViewById(R.id.menu_btn_quit).performClick();
		// The message of the dialog now showing must be the logout confirmation.
		assertEquals(app.getString(R.string.msg_confirm_logout), AppHost.dialogMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, host.until(LoginActivity.class).getClass());
		// After logout the push alias is gone, so pushes to TEL no longer reach the app.
		host.run(() -> !pushReaches(TEL));
		assertFalse(pushReaches(TEL));
		assertEquals(401, nextCallStatus());
	}

	@Test
	public void doubleBackOnMainLogsOutAndGoesHome() throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only opens the sliding menu.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// Clearing the toasts makes the next check see only the second press's toast.
		ShadowToast.reset();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.msg_pressagain_quitapp), ShadowToast.getTextOfLatestToast());
		// The second Back only warns; the third leaves.
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// host.outside holds the intent that left the app, which must be the home screen's.
		host.run(() -> host.outside() != null);
		assertTrue(host.outside().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
		assertEquals(401, nextCallStatus());
	}

	@Test
	public void changedPasswordLogsInAgain() throws Exception {
		MyAccountActivity account = myAccount(start(MainActivity.class, WATCH));
		ChangePasswordActivity change = tap(account, R.id.system_setting_changePassword_layout, ChangePasswordActivity.class);
		type(change, R.id.system_changepwd_oldpwd, "secret");
		type(change, R.id.system_changepwd_newpwd, "newpass");
		type(change, R.id.system_changepwd_confim_newpwd, "newpass");
		LoginActivity login = tap(change, R.id.navbar_right_btn, LoginActivity.class);
		assertEquals(app.getString(R.string.msg_modify_success), ShadowToast.getTextOfLatestToast());
		// After a change the saved password is empty, so the next login needs the password typed.
		assertEquals("", new StartupService(app).getAccountDao().loadByAccount(TEL).getPassword());

		// The phone number is still filled in from the saved account.
		assertEquals("81234567890", text(login, R.id.login_telnumber_edittext));
		type(login, R.id.login_password_edittext, "newpass");
		assertEquals(MainActivity.class, tap(login, R.id.login_loginbutton, MainActivity.class).getClass());
	}

	@Test
	public void changePasswordChecksThenAWrongOldPassword() throws Exception {
		MyAccountActivity account = myAccount(start(MainActivity.class, WATCH));
		ChangePasswordActivity change = tap(account, R.id.system_setting_changePassword_layout, ChangePasswordActivity.class);
		// Each press shows the first check that fails; each step fills one more field.
		assertEquals(app.getString(R.string.msg_old_pwd), tapForToast(change, R.id.navbar_right_btn));
		// The wrong old password passes the screen's checks and is refused only by the server at
		// the last press.
		type(change, R.id.system_changepwd_oldpwd, "wrong");
		assertEquals(app.getString(R.string.msg_new_pwd), tapForToast(change, R.id.navbar_right_btn));
		type(change, R.id.system_changepwd_newpwd, "newpass");
		assertEquals(app.getString(R.string.msg_confirm_new_pwd), tapForToast(change, R.id.navbar_right_btn));
		type(change, R.id.system_changepwd_confim_newpwd, "other");
		assertEquals(app.getString(R.string.msg_unequal_password), tapForToast(change, R.id.navbar_right_btn));
		type(change, R.id.system_changepwd_confim_newpwd, "newpass");
		assertEquals(app.getString(R.string.msg_parseresetpasswordresult_c), tapForToast(change, R.id.navbar_right_btn));
		assertFalse(change.isFinishing());
	}

	@Test
	public void autoLoginOffOpensLoginFilledInAtTheNextStart() throws Exception {
		MyAccountActivity account = myAccount(start(MainActivity.class, WATCH));
		QuickLoginActivity quick = tap(account, R.id.system_setting_quicklyLogin_layout, QuickLoginActivity.class);
		quick.findViewById(R.id.switch_auto_login).performClick();
		// The switch writes QUIT_AUTOLOGIN as false; the read defaults to true, so a missing key
		// fails the assertion.
		assertFalse(app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).getBoolean("QUIT_AUTOLOGIN", true));

		// A fresh start; the startup screen is left for the login screen, not main.
		host.launch();
		host.run(() -> !(host.current() instanceof StartupActivity));
		LoginActivity login = (LoginActivity) host.current();
		assertEquals("81234567890", text(login, R.id.login_telnumber_edittext));
		// The saved MD5 hash is filled in as the password.
		assertEquals(SecurityUtils.MD5.encrypt("secret"), text(login, R.id.login_password_edittext));
	}
}
