package com.brarolia.shb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.brarolia.push.sdk.Params;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.platform.PlatformServer;
import stubs.push.PushServer;

/** What the screens' tests share: the platform server stand-in, the host, taps and typing. */
public abstract class ScreenTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final AppHost host = new AppHost();
	protected PlatformServer server;
	protected PushServer push;

	@Before
	public void startServer() throws Exception {
		server = PlatformServer.start(0, 0, "stubs/reports.txt");
		StartupActivityTest.pointAt(server.getPort());
	}

	@After
	public void stopServer() {
		try {
			SHBClientFactory.stop();
		} catch (RuntimeException e) {
			// A client whose connect failed cannot be stopped.
		}
		server.stop();
		if (push != null) {
			push.stop();
		}
	}

	/** Starts a push server stand-in, for the app's push client to beat to. */
	protected void startPush() throws Exception {
		push = PushServer.start(0);
		app.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE).edit()
				.putString("serverPort", String.valueOf(push.getPort())).commit();
	}

	/** Whether a push to the alias reaches this device. */
	protected boolean pushReaches(String alias) {
		try {
			String appKey = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString(Params.METADATA_PUSH_APP_KEY);
			return push.push(alias, appKey, app.getPackageName(), "test") > 0;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app with the saved account (a watch bound) and waits for the main screen. */
	protected MainActivity main() throws Exception {
		StartupActivityTest.savedAccount(server, true);
		host.launch();
		return (MainActivity) host.until(MainActivity.class);
	}

	/** A registered account with a watch, which this install has not logged in yet. */
	protected LoginActivity loginScreen(AccountInfo... alsoSaved) throws Exception {
		StartupActivityTest.savedAccount(server, true);
		app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit().remove("last_login_account").commit();
		for (AccountInfo account : alsoSaved) {
			new StartupService(app).getAccountDao().insert(account);
		}
		host.launch();
		return (LoginActivity) host.until(LoginActivity.class);
	}

	/** From the main screen's menu to the account screen. */
	protected MyAccountActivity myAccount(MainActivity main) throws Exception {
		SettingActivity settings = tap(main, R.id.menu_btn_setting, SettingActivity.class);
		return tap(settings, R.id.system_setting_myaccount_layout, MyAccountActivity.class);
	}

	/** Taps the view and runs the app until a screen of the given class shows. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tap(Activity screen, int id, Class<T> next) throws Exception {
		screen.findViewById(id).performClick();
		return (T) host.until(next);
	}

	/** Taps the view and runs the app until a toast shows; returns its text. */
	protected String tapForToast(Activity screen, int id) throws Exception {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		host.run(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the app until the screen's loading dialog is gone. */
	protected void loaded() throws Exception {
		host.run(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps a button (AlertDialog.BUTTON_*) of the dialog on screen. */
	protected void dialogButton(int which) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.run(() -> true);
	}
}
