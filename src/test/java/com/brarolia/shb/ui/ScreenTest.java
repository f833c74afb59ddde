package com.brarolia.shb.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.brarolia.push.sdk.Params;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.SHBClient;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.platform.PlatformServer;
import stubs.push.PushServer;

/**
 * What the screens' tests share: the platform server stand-in, the saved account of
 * StartupActivityTest, the app's host, and the user's hands (taps, typing, dialog buttons, toasts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/** The second watch of the reports file. */
	public static final String WATCH2 = "+6281300000002";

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

	/** Saves the account (with WATCH bound and then the other watches given), starts the app and runs it to screen. */
	protected <T extends Activity> T start(Class<T> screen, boolean bindWatch, String... moreWatches) throws Exception {
		StartupActivityTest.savedAccount(server, bindWatch);
		if (moreWatches.length > 0) {
			bind(StartupActivityTest.TEL, false, moreWatches);
		}
		host.launch();
		return screen.cast(host.until(screen));
	}

	/** Binds the watches to the account tel (password "secret"), registering it first if asked. */
	protected void bind(String tel, boolean register, String... watches) throws Exception {
		SHBClient client = SHBClientFactory.createMspClient("localhost:" + server.getPort(), app);
		SHBClientFactory.start();
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(tel);
		loginInfo.setAccountType("tel");
		loginInfo.setPassword(SecurityUtils.MD5.encrypt("secret"));
		if (register) {
			CompletableFuture<Object> sent = new CompletableFuture<Object>();
			client.getPasscode(null, "en", tel, (seq, result) -> sent.complete(result));
			sent.get(10, TimeUnit.SECONDS);
			CompletableFuture<Object> signup = new CompletableFuture<Object>();
			client.register(loginInfo, server.passcodeOf(tel), (seq, result) -> signup.complete(result));
			signup.get(10, TimeUnit.SECONDS);
		}
		CompletableFuture<MspActionResult> signin = new CompletableFuture<MspActionResult>();
		client.login(loginInfo, "en", (seq, result) -> signin.complete(result));
		ResponseParser.parseLoginInfo(loginInfo, signin.get(10, TimeUnit.SECONDS));
		for (String watch : watches) {
			SHBBinding binding = new SHBBinding();
			binding.setTermId(watch);
			binding.setPhone(watch);
			CompletableFuture<Object> bound = new CompletableFuture<Object>();
			client.binding(loginInfo, binding, (seq, result) -> bound.complete(result));
			bound.get(10, TimeUnit.SECONDS);
		}
		SHBClientFactory.stop();
	}

	/** Clicks the view of the screen on top, then runs the app until done. */
	protected void click(int id, java.util.function.BooleanSupplier done) throws Exception {
		host.current().findViewById(id).performClick();
		host.run(done);
	}

	/** Runs the app until a toast with the text has shown (at most 20 s), and asserts that it did. */
	protected void assertToast(String text) throws Exception {
		host.run(() -> ShadowToast.showedToast(text));
		assertTrue(text, ShadowToast.showedToast(text));
	}

	/** Clicks a button (DialogInterface.BUTTON_*) of the dialog on screen. */
	protected static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** What the server answers now to a call of the app's logged-in client (its parameters). */
	protected static MspCollection ask(Call call) throws Exception {
		CompletableFuture<MspActionResult> answer = new CompletableFuture<MspActionResult>();
		call.run(SHBClientFactory.getClient(), DataManager.getInstance().getLoginInfo(), (seq, result) -> answer.complete(result));
		return answer.get(10, TimeUnit.SECONDS).getParameters();
	}

	protected interface Call {
		void run(SHBClient client, LoginInfo loginInfo, MspActionListener listener) throws Exception;
	}
}
