/*
 * Tests the settings and About screens, the update offer and the web pages against the platform
 * server. Each web page is checked through the WebView shadow's last loaded URL, built from the
 * server's HTTP port and the app's settings. The test for the server address edit starts a second
 * server and stops the first one, so that the app's restart can reach only the new address.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.platform.PlatformServer;

/**
 * Settings (SettingActivity) and About (AboutActivity: version, operator, developer, download QR
 * code, the update offered when the server publishes a newer version, the hidden server-address
 * edit); the web pages the app opens, each at the URL built from the app profile and settings.
 */
public class SettingActivityTest extends ScreenTest {

	private static String url(Activity screen, int webView) {
		// Robolectric's WebView loads nothing; its shadow records the URL the screen asked for.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void settingsAndAboutShowTheAccountAndTheApp() throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		SettingActivity settings = tap(main, R.id.menu_btn_setting, SettingActivity.class);
		assertEquals(TEL, text(settings, R.id.system_setting_account));
		// The offline-map row is visible under the app's default map type.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.system_setting_offlineMap_layout).getVisibility());
		AboutActivity about = tap(settings, R.id.system_setting_about_layout, AboutActivity.class);
		assertEquals("1.0", text(about, R.id.system_about_appVersion_text));
		assertEquals("Watch platform stand-in", text(about, R.id.system_about_operator_text));
		assertEquals("Watch app developer stand-in", text(about, R.id.system_about_developer_text));
		assertEquals(View.INVISIBLE, about.findViewById(R.id.system_about_new).getVisibility());
		// The download QR code only needs to be present; its content is not checked.
		assertNotNull(((ImageView) about.findViewById(R.id.system_about_appdown_qrcode)).getDrawable());

		// With Google maps the settings have no offline maps.
		DataManager.getInstance().getAppConfig().setMapType("Google");
		// A newly opened settings screen is checked, so the row is laid out after the map type has
		// changed.
		settings = tap(main, R.id.menu_btn_setting, SettingActivity.class);
		assertEquals(View.GONE, settings.findViewById(R.id.system_setting_offlineMap_layout).getVisibility());
	}

	@Test
	public void newerVersionIsOfferedAtTheStartAndInAbout() throws Exception {
		// The version is published before the launch, so the update check at startup already sees
		// it.
		server.publishVersion(2);
		savedAccount(WATCH);
		host.launch();
		host.run(() -> AppHost.dialogMessage() != null);
		assertEquals(app.getString(R.string.msg_app_update), AppHost.dialogMessage().toString());
		// Declining the offer lets the start continue to the main screen.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		MainActivity main = (MainActivity) host.until(MainActivity.class);

		SettingActivity settings = tap(main, R.id.menu_btn_setting, SettingActivity.class);
		AboutActivity about = tap(settings, R.id.system_setting_about_layout, AboutActivity.class);
		assertEquals(View.VISIBLE, about.findViewById(R.id.system_about_new).getVisibility());
		about.findViewById(R.id.system_about_appVersion_layout).performClick();
		// The version row in About offers the update again, with the same message.
		assertEquals(app.getString(R.string.msg_app_update), AppHost.dialogMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, host.outside().getAction());
		// Accepting opens the download page on the server's HTTP port with ACTION_VIEW, outside
		// the app.
		assertEquals("http://localhost:" + server.getHttpPort() + "/download/", host.outside().getDataString());
	}

	@Test
	public void hiddenServerAddressEditStartsAgainOnTheNewServer() throws Exception {
		SettingActivity settings = tap(start(MainActivity.class, WATCH), R.id.menu_btn_setting, SettingActivity.class);
		AboutActivity about = tap(settings, R.id.system_setting_about_layout, AboutActivity.class);
		// Five taps on the developer row open the hidden address edit.
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.system_about_developer_layout).performClick();
		}
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText address = (EditText) edit.findViewById(R.id.input_text);
		// The edit is prefilled as host:port, taken from the saved settings.
		assertEquals("localhost:" + server.getPort(), address.getText().toString());
		address.setText("localhost");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// An address with no port is refused with an error toast.
		assertEquals(app.getString(R.string.msg_domainorport_error), ShadowToast.getTextOfLatestToast());

		// Only the new server runs now: the start that follows reaches it.
		PlatformServer old = server;
		server = PlatformServer.start(0, 0, "stubs/reports.txt");
		// The old server is stopped only after the new one is running, so the reconnect can reach
		// the new port alone.
		old.stop();
		address.setText("localhost:" + server.getPort());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The accepted address is saved into the same preferences that pointAt writes.
		assertEquals(server.getPort(), app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).getInt("remote_port", 0));
		// Changing the address starts the app again, and it lands on the login screen.
		assertEquals(LoginActivity.class, host.until(LoginActivity.class).getClass());
	}

	@Test
	public void webPagesLoadTheirUrls() throws Exception {
		String proxy = "http://localhost:" + server.getHttpPort();
		// loginScreen is used, so the help and register links on the login screen are reachable
		// before logging in.
		LoginActivity login = loginScreen();
		UserHelpActivity help = tap(login, R.id.user_help, UserHelpActivity.class);
		assertEquals(proxy + "/MPS/view/userguide/appUserGuide.html", url(help, R.id.userhelp_webview));
		help.finish();
		RegisterActivity register = tap(login, R.id.login_register_text, RegisterActivity.class);
		ServiceTermsActivity terms = tap(register, R.id.text_service, ServiceTermsActivity.class);
		assertEquals(proxy + "/MPS/view/serviceterms/serviceTerms.html", url(terms, R.id.servicetrems_webview));
		terms.finish();
		// Finishing the register screen brings the login screen back, ready for logIn.
		register.finish();

		MainActivity main = logIn(login, "secret", MainActivity.class);
		SettingActivity settings = tap(main, R.id.menu_btn_setting, SettingActivity.class);
		SuggestionActivity suggestion = tap(settings, R.id.system_setting_suggestion_layout, SuggestionActivity.class);
		// This feedback URL has only account and domain; the feedback link on the sign-up screen
		// adds a content parameter.
		assertEquals(proxy + "/MPS/view/feedback/feedback.html?account=%2B6281234567890&domain=localhost",
				url(suggestion, R.id.system_suggestion_webview));
		suggestion.finish();
		MyAccountActivity account = tap(settings, R.id.system_setting_myaccount_layout, MyAccountActivity.class);
		VoucherCenterActivity voucher = tap(account, R.id.system_setting_voucher_center, VoucherCenterActivity.class);
		// The voucher centre URL comes from the app's own string resource, not from the server's
		// profile.
		assertEquals(app.getString(R.string.app_conf_vouchercenter_url), url(voucher, R.id.system_suggestion_webview));
		voucher.finish();
		// The voucher centre's address is the app's own: a profile without a feedback URL still opens it.
		DataManager.getInstance().getAppProfile().setFeedbackUrl(null);
		voucher = tap(account, R.id.system_setting_voucher_center, VoucherCenterActivity.class);
		assertEquals(app.getString(R.string.app_conf_vouchercenter_url), url(voucher, R.id.system_suggestion_webview));
	}
}
