package com.brarolia.shb.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.SHBClient;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;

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

/**
 * Set-up shared by the screens' tests: the platform server stand-in, the saved account of
 * StartupActivityTest, the app's host, and the user's hands (clicks, dialog buttons, toasts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/** The second watch of the reports file. */
	public static final String WATCH2 = "+6281300000002";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final AppHost host = new AppHost();
	protected PlatformServer server;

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

	/** Returns the next activity the app asked for that this app does not hold (the dialer, the camera). */
	protected Intent nextOutsideIntent() {
		return shadowOf(app).getNextStartedActivity();
	}
}
