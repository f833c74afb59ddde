/*
 * Drives the register flow through the real screens against the platform server run by ScreenTest:
 * registerScreen reaches RegisterActivity from a fresh install's login screen, and signUpScreen
 * requests a passcode for TEL and lands on RegisterDetailActivity. The tests read the passcode
 * straight from the server with passcodeOf. They move the main looper's clock with idleFor to
 * check the resend countdown, the feedback link and the resend itself. The last test feeds invalid
 * input and then a passcode that never matches the server's.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brarolia.wecare.indonesia.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

/**
 * Registering from the login screen: the passcode request (RegisterActivity), then the sign-up
 * with the passcode of the SMS (RegisterDetailActivity) and its resend countdown.
 */
public class RegisterActivityTest extends ScreenTest {

	/** From a fresh install's login screen to the passcode request. */
	private RegisterActivity registerScreen() throws Exception {
		host.launch();
		// host.until returns the login screen, because with no saved account the launch stops
		// there; the register link then opens the passcode request.
		return tap(host.until(LoginActivity.class), R.id.login_register_text, RegisterActivity.class);
	}

	/** On to the sign-up screen, the passcode sent to TEL. */
	private RegisterDetailActivity signUpScreen(RegisterActivity register) throws Exception {
		// Country code and local number are typed into separate fields; "+62" followed by
		// "81234567890" is exactly TEL, so the server stores the passcode under TEL.
		type(register, R.id.editview_countrycode, "+62");
		type(register, R.id.system_register_telnumber_edittext, "81234567890");
		RegisterDetailActivity detail = tap(register, R.id.system_register_registerbutton, RegisterDetailActivity.class);
		// tap only waits for the detail screen's class, so the success toast has already shown by
		// the time it returns.
		assertEquals(app.getString(R.string.msg_send_sms_success), ShadowToast.getTextOfLatestToast());
		return detail;
	}

	@Test
	public void signUpWithThePasscodeThenLogIn() throws Exception {
		RegisterDetailActivity detail = signUpScreen(registerScreen());
		// The sign-up screen fills the number field with the local part only, without the country
		// code.
		assertEquals("81234567890", text(detail, R.id.system_register_detail_telnumber_edittext));
		// passcodeOf reads the passcode the server generated for TEL, so this sign-up always
		// carries the right one.
		type(detail, R.id.system_register_detail_passcode_edittext, server.passcodeOf(TEL));
		type(detail, R.id.system_register_detail_password_edittext, "secret");
		type(detail, R.id.system_register_detail_confirm_password_edittext, "secret");
		// The navigation bar's right button submits the sign-up; when it succeeds the app returns
		// to LoginActivity.
		LoginActivity login = tap(detail, R.id.navbar_right_btn, LoginActivity.class);
		assertEquals(app.getString(R.string.msg_register_success), ShadowToast.getTextOfLatestToast());

		// The server now knows the account: it logs in, and has no watch yet.
		assertEquals(BindingActivity.class, logIn(login, "secret", BindingActivity.class).getClass());
	}

	@Test
	public void resendWaitsTwoMinutesAndOffersFeedbackAtTheEnd() throws Exception {
		RegisterDetailActivity detail = signUpScreen(registerScreen());
		// The first passcode is kept so the test can show later that the resend produced a new
		// one.
		String first = server.passcodeOf(TEL);
		View resend = detail.findViewById(R.id.system_forgetpswd_getsigncode);
		View feedback = detail.findViewById(R.id.text_feedback);
		// idleFor moves the main looper's clock 100 s ahead and runs every timer that falls due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertFalse(resend.isEnabled());
		// After 100 s the button is still disabled and shows the waiting text formatted with 19.
		assertEquals(app.getString(R.string.text_waiting_timer, 19L), text(detail, R.id.system_forgetpswd_getsigncode));
		assertEquals(View.GONE, feedback.getVisibility());

		// At 115 s in total the feedback link has appeared, while resend is still disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.VISIBLE, feedback.getVisibility());
		SuggestionActivity suggestion = tap(detail, R.id.text_feedback, SuggestionActivity.class);
		assertEquals(TEL, suggestion.getIntent().getStringExtra("telNumber"));
		// The account parameter is TEL URL-encoded ("+" becomes %2B), and the content parameter,
		// with its spaces as %20, is added only on this path; the settings feedback URL has no
		// content parameter.
		assertEquals("http://localhost:" + server.getHttpPort() + "/MPS/view/feedback/feedback.html?account=%2B6281234567890&domain=localhost"
				+ "&content=No%20passcode%20received", shadowOf((WebView) suggestion.findViewById(R.id.system_suggestion_webview)).getLastLoadedUrl());
		// Finishing the feedback page makes the sign-up screen current again before the clock
		// moves on.
		suggestion.finish();

		// At 120 s in total the countdown has ended and resend is enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(resend.isEnabled());
		assertEquals(app.getString(R.string.msg_send_sms_success), tapForToast(detail, R.id.system_forgetpswd_getsigncode));
		assertNotEquals(first, server.passcodeOf(TEL));
		// The resend starts the countdown again, so the button is disabled at once.
		assertFalse(resend.isEnabled());
	}

	@Test
	public void inputErrorsAndAWrongPasscodeAreShown() throws Exception {
		RegisterActivity register = registerScreen();
		// The first click clears the terms checkbox, which disables the register button; the
		// second click ticks it again.
		register.findViewById(R.id.system_register_readclause_checkbox).performClick();
		assertFalse(register.findViewById(R.id.system_register_registerbutton).isEnabled());
		register.findViewById(R.id.system_register_readclause_checkbox).performClick();
		// With the box ticked and no number typed, the empty-number message is shown.
		assertEquals(app.getString(R.string.msg_no_telnumber), tapForToast(register, R.id.system_register_registerbutton));
		type(register, R.id.system_register_telnumber_edittext, "812-345");
		// A number such as "812-345" gets the format message rather than the empty-number one.
		assertEquals(app.getString(R.string.msg_phone_formatter), tapForToast(register, R.id.system_register_registerbutton));

		RegisterDetailActivity detail = signUpScreen(register);
		// This always picks a passcode the server did not send: if the server's is "000000" the
		// test types "111111", otherwise "000000".
		type(detail, R.id.system_register_detail_passcode_edittext, "000000".equals(server.passcodeOf(TEL)) ? "111111" : "000000");
		type(detail, R.id.system_register_detail_password_edittext, "secret");
		type(detail, R.id.system_register_detail_confirm_password_edittext, "other");
		// Both the passwords and the passcode are wrong here, and the password mismatch is
		// reported first.
		assertEquals(app.getString(R.string.msg_unequal_password), tapForToast(detail, R.id.navbar_right_btn));
		type(detail, R.id.system_register_detail_confirm_password_edittext, "secret");
		// With equal passwords the request reaches the server, and the wrong passcode brings back
		// this result message.
		assertEquals(app.getString(R.string.msg_parsesignupresult_b), tapForToast(detail, R.id.navbar_right_btn));

		detail.onBackPressed();
		// Back on the sign-up screen does not leave at once; it asks for confirmation in a dialog.
		assertEquals(app.getString(R.string.msg_confirm_exit_thepage), AppHost.dialogMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Confirming the dialog finishes the sign-up screen.
		assertTrue(detail.isFinishing());
	}
}
