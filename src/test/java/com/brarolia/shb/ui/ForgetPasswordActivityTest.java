/*
 * Tests the reset of a forgotten password from the login screen. A helper opens the reset screen,
 * fills in the country code and phone number and asks for a passcode. One test enters the server's
 * passcode and a new password, then logs in with it. The other steps through the screen's input
 * checks and ends with the server refusing a wrong passcode.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarolia.wecare.indonesia.R;

import org.junit.Test;

/** Resetting a forgotten password with a passcode from the SMS (ForgetPasswordActivity). */
public class ForgetPasswordActivityTest extends ScreenTest {

	/**
	 * Leaves the screen with the number filled in and a passcode already sent, checked by the
	 * toast and by the request button being disabled.
	 */
	private ForgetPasswordActivity forgetScreen(LoginActivity login) throws Exception {
		ForgetPasswordActivity forget = tap(login, R.id.login_findpassword_text, ForgetPasswordActivity.class);
		type(forget, R.id.editview_countrycode, "+62");
		type(forget, R.id.system_forgetpswd_tel, "81234567890");
		assertEquals(app.getString(R.string.msg_send_sms_success), tapForToast(forget, R.id.system_forgetpswd_getsigncode));
		assertFalse(forget.findViewById(R.id.system_forgetpswd_getsigncode).isEnabled());
		return forget;
	}

	@Test
	public void newPasswordWithThePasscodeLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		ForgetPasswordActivity forget = forgetScreen(login);
		// passcodeOf reads the code the stub server issued for TEL, the one the SMS would carry.
		type(forget, R.id.system_forgetpswd_code, server.passcodeOf(TEL));
		type(forget, R.id.system_forgetpswd_resetpassword, "newpass");
		type(forget, R.id.system_forgetpswd_confim_rsetpassword, "newpass");
		assertEquals(app.getString(R.string.msg_modify_success), tapForToast(forget, R.id.navbar_right_btn));
		assertTrue(forget.isFinishing());

		// Logging in with the new password proves the server stored it.
		assertEquals(MainActivity.class, logIn(login, "newpass", MainActivity.class).getClass());
	}

	/** The fields are checked in order, first failure shown; then the server refuses a wrong passcode. */
	@Test
	public void checksInOrderThenAWrongPasscode() throws Exception {
		ForgetPasswordActivity forget = forgetScreen(loginScreen());
		// The number is cleared so the first check fails; each later step fills one field and
		// expects the next message.
		type(forget, R.id.system_forgetpswd_tel, "");
		assertEquals(app.getString(R.string.msg_no_telnumber), tapForToast(forget, R.id.navbar_right_btn));
		type(forget, R.id.system_forgetpswd_tel, "81234567890");
		assertEquals(app.getString(R.string.msg_no_passcode), tapForToast(forget, R.id.navbar_right_btn));
		// Chooses whichever of two codes differs from the issued one, so the code is wrong
		// whatever the server issued.
		String wrong = "000000".equals(server.passcodeOf(TEL)) ? "111111" : "000000";
		type(forget, R.id.system_forgetpswd_code, wrong);
		// The screen itself only checks that a passcode is present; the wrong one passes here and
		// is refused by the server at the last step.
		assertEquals(app.getString(R.string.msg_no_password), tapForToast(forget, R.id.navbar_right_btn));
		type(forget, R.id.system_forgetpswd_resetpassword, "newpass");
		assertEquals(app.getString(R.string.msg_no_confirm_password), tapForToast(forget, R.id.navbar_right_btn));
		type(forget, R.id.system_forgetpswd_confim_rsetpassword, "other");
		assertEquals(app.getString(R.string.msg_unequal_password), tapForToast(forget, R.id.navbar_right_btn));
		type(forget, R.id.system_forgetpswd_confim_rsetpassword, "newpass");
		assertEquals(app.getString(R.string.msg_parseresetpasswordresult_c), tapForToast(forget, R.id.navbar_right_btn));
		// After the refusal the screen stays open.
		assertFalse(forget.isFinishing());
	}
}
