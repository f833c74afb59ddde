package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.SHBClient;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppHost;
import stubs.platform.PlatformServer;

/**
 * The start, from the manifest's launcher with SHBApplication: StartupActivity connects, loads the
 * app profile and opens the login screen, or logs the saved account in and opens the main or the
 * binding screen; it shows the start-failure dialog with the server down, the network dialog
 * without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	public static final String TEL = "+6281234567890";
	public static final String WATCH = "+6281300000001";

	private final Application app = RuntimeEnvironment.getApplication();
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start(0, 0, "stubs/reports.txt");
		pointAt(server.getPort());
	}

	@After
	public void tearDown() {
		try {
			SHBClientFactory.stop();
		} catch (RuntimeException e) {
			// A client whose connect failed cannot be stopped; the next test makes a new one.
		}
		server.stop();
	}

	public static void pointAt(int port) {
		RuntimeEnvironment.getApplication().getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit()
				.putString("remote_domain", "localhost").putInt("remote_port", port).commit();
	}

	private static void await(Call call) throws Exception {
		CompletableFuture<Object> done = new CompletableFuture<Object>();
		call.run((seq, result) -> done.complete(result));
		done.get(10, TimeUnit.SECONDS);
	}

	private interface Call {
		void run(MspActionListener listener) throws Exception;
	}

	/** Registers TEL (password "secret") on the server, binding WATCH if asked, and saves it as the app's last login. */
	public static void savedAccount(PlatformServer server, boolean bindWatch) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SHBClient client = SHBClientFactory.createMspClient("localhost:" + server.getPort(), app);
		SHBClientFactory.start();
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(TEL);
		loginInfo.setAccountType("tel");
		loginInfo.setPassword(SecurityUtils.MD5.encrypt("secret"));
		loginInfo.setContactTel(TEL);
		await(l -> client.getPasscode(null, "en", TEL, l));
		await(l -> client.register(loginInfo, server.passcodeOf(TEL), l));
		if (bindWatch) {
			CompletableFuture<Object> signin = new CompletableFuture<Object>();
			client.login(loginInfo, "en", (seq, result) -> signin.complete(result));
			ResponseParser.parseLoginInfo(loginInfo, (com.brarolia.sdk.action.MspActionResult) signin.get(10, TimeUnit.SECONDS));
			SHBBinding binding = new SHBBinding();
			binding.setTermId(WATCH);
			binding.setPhone(WATCH);
			await(l -> client.binding(loginInfo, binding, l));
		}
		SHBClientFactory.stop();
		AccountInfo account = new AccountInfo();
		account.setAccount(TEL);
		account.setPassword("secret");
		new StartupService(app).getAccountDao().insert(account);
		app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit().putString("last_login_account", TEL).commit();
	}

	@Test
	public void freshInstallOpensLogin() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		assertEquals(LoginActivity.class, host.until(LoginActivity.class).getClass());
	}

	@Test
	public void savedAccountWithAWatchOpensMain() throws Exception {
		savedAccount(server, true);
		AppHost host = new AppHost();
		host.launch();
		assertEquals(MainActivity.class, host.until(MainActivity.class).getClass());
	}

	@Test
	public void savedAccountWithoutAWatchOpensBinding() throws Exception {
		savedAccount(server, false);
		AppHost host = new AppHost();
		host.launch();
		assertEquals(BindingActivity.class, host.until(BindingActivity.class).getClass());
	}

	@Test
	public void serverDownShowsTheStartFailureDialog() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			pointAt(closed.getLocalPort());
		}
		AppHost host = new AppHost();
		host.launch();
		host.run(() -> AppHost.dialogMessage() != null);
		assertEquals(StartupActivity.class, host.current().getClass());
		assertEquals(app.getString(R.string.msg_startup_fail), AppHost.dialogMessage().toString());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new AppHost().launch();
		assertEquals(app.getString(R.string.msg_network_exception), AppHost.dialogMessage().toString());
	}
}
