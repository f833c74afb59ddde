/*
 * Tests the login screen against the stub server. One test picks Indonesia in the country code
 * picker, logs in and checks the push alias, the banner, the saved hash and the last account.
 * Another walks through the input checks and ends with the server refusing a wrong password. A
 * third fills the form from the saved accounts' drop-down and deletes one entry there.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import java.util.Map;

import org.junit.Test;

/**
 * Logging in: the country code picked from CountryCodeActivity, phone and password; the account
 * saved for the next start, the push alias set (a push then shows as the main screen's banner);
 * the input checks and the server's refusal; the saved accounts' drop-down list.
 */
public class LoginActivityTest extends ScreenTest {

	@Test
	public void logInWithAPickedCountryCodeOpensMain() throws Exception {
		// The push service starts before login so that setting the alias at login can be seen.
		startPush();
		LoginActivity login = loginScreen();
		CountryCodeActivity picker = tap(login, R.id.layout_country_code, CountryCodeActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.country_code_list);
		int i = 0;
		// Linear search of the picker's rows, each a map with a "name" entry; it runs past the end
		// if Indonesia is missing.
		while (!"Indonesia".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
			i++;
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Waits until the picker has closed and the login screen is current again.
		host.until(LoginActivity.class);
		// The picker gives the code without "+"; the login screen puts one "+" before it.
		assertEquals("+62", text(login, R.id.editview_countrycode));
		assertEquals("Indonesia", text(login, R.id.text_country_name));

		type(login, R.id.login_telnumber_edittext, "81234567890");
		type(login, R.id.login_password_edittext, "secret");
		MainActivity main = tap(login, R.id.login_loginbutton, MainActivity.class);
		// Waits until a push to TEL reaches the app; the assertion then reports a timeout.
		host.run(() -> pushReaches(TEL));
		assertTrue(pushReaches(TEL));
		// The push shows on the main screen as the menu's banner.
		host.run(() -> find(main.findViewById(R.id.content_frame), "test") != null);
		assertNotNull(find(main.findViewById(R.id.content_frame), "test"));
		// The account is saved with the password's hash, not the password.
		assertEquals(SecurityUtils.MD5.encrypt("secret"), new StartupService(app).getAccountDao().loadByAccount(TEL).getPassword());
		// The last logged-in account is kept in the shb_config preferences.
		assertEquals(TEL, app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).getString("last_login_account", null));
	}

	@Test
	public void missingFieldsAndAWrongPasswordAreShown() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.login_telnumber_edittext, "");
		assertEquals(app.getString(R.string.msg_no_telnumber), tapForToast(login, R.id.login_loginbutton));
		type(login, R.id.login_telnumber_edittext, "81234567890");
		assertEquals(app.getString(R.string.msg_no_password), tapForToast(login, R.id.login_loginbutton));
		// The country code is set so that only the wrong password remains, leaving the server's
		// refusal as the only failure.
		type(login, R.id.editview_countrycode, "+62");
		type(login, R.id.login_password_edittext, "wrong");
		assertEquals(app.getString(R.string.msg_parsesigninresult_c), tapForToast(login, R.id.login_loginbutton));
		// After the refusal the login screen is still the current screen.
		assertEquals(login, host.current());
	}

	@Test
	public void savedAccountsListFillsInAndDeletes() throws Exception {
		AccountInfo other = new AccountInfo();
		other.setAccount("+8613800000000");
		other.setPassword("other");
		// A second saved account, given to loginScreen next to TEL's.
		LoginActivity login = loginScreen(other);
		AccountDao dao = new StartupService(app).getAccountDao();
		login.findViewById(R.id.login_telnumber_select).performClick();
		// The drop-down is the most recent popup window; its content view is the list of saved
		// accounts.
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// A row's views take the row's position as their id: the account text, then the delete button.
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
		// One pass of the app runs the work the click posted.
		host.run(() -> true);
		assertEquals("+62", text(login, R.id.editview_countrycode));
		assertEquals("81234567890", text(login, R.id.login_telnumber_edittext));
		// The password field gets the saved MD5 hash, not the typed password.
		assertEquals(SecurityUtils.MD5.encrypt("secret"), text(login, R.id.login_password_edittext));

		// Opened again to get the list as it is now.
		login.findViewById(R.id.login_telnumber_select).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		list = (ListView) popup.getContentView();
		((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(2).performClick();
		host.run(() -> true);
		assertEquals(1, dao.loadAll().size());
		assertEquals(TEL, dao.loadAll().get(0).getAccount());
		// The saved hash logs in as it is.
		tap(login, R.id.login_loginbutton, MainActivity.class);
	}
}
