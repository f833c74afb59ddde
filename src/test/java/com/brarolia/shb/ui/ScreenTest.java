/*
 * Base class for the screen tests, run under Robolectric. Before each test it starts a platform
 * server with a reports file and writes its port into the app's "shb_config" preferences. After
 * each test it stops the app's client, the servers and the geocoder. Tests prepare accounts over
 * the network with a client of their own (asAccount and savedAccount), launch the app through
 * AppHost, and drive it with tap, type and the dialog helpers. Each of those helpers hands control
 * to host.run until a condition holds. `server` and `push` are shared fields that subclasses read,
 * and that they may replace.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.push.sdk.Params;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.SHBClient;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.geocode.GeocodeServer;
import stubs.platform.PlatformServer;
import stubs.push.PushServer;

/**
 * What the screens' tests share: the platform server stand-in (the push server and the geocoding
 * service where a test asks for them), the account TEL saved by the app with its watches, the app's
 * host, and the user's hands (taps, typing, dialog buttons, toasts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/** The test account; its password is "secret". */
	protected static final String TEL = "+6281234567890";
	/** The watches of stubs/reports.txt. */
	protected static final String WATCH = "+6281300000001";
	/**
	 * Second watch number, for tests that bind more than one watch.
	 */
	protected static final String WATCH2 = "+6281300000002";

	/**
	 * The Robolectric application the app code runs in; every preference this class writes goes
	 * into it.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final AppHost host = new AppHost();
	/**
	 * Replaced by startServer and by tests that switch servers; stopServers stops whichever one is
	 * assigned at the end.
	 */
	protected PlatformServer server;
	/**
	 * Stays null unless startPush is called, so stopServers only stops a push server that a test
	 * started.
	 */
	protected PushServer push;
	/**
	 * Non-null only when this run bound the geocoding port itself, so noAddresses never stops a
	 * service that another run started.
	 */
	private HttpServer geocoder;

	@Before
	public void startServer() throws Exception {
		startServer("stubs/reports.txt");
	}

	/** Starts the platform server with the watches' reports file, in place of the one running, and points the app at it. */
	protected void startServer(String reports) throws Exception {
		// Stopping the running server before a new one starts leaves only one server alive,
		// whichever reports file the test asks for.
		if (server != null) {
			server.stop();
		}
		server = PlatformServer.start(0, 0, reports);
		// The app reads these settings when it connects, so the port has to be written before
		// host.launch.
		pointAt(server.getPort());
	}

	/** Sets the server address of the app's settings to this machine's port. */
	protected void pointAt(int port) {
		// commit writes synchronously, so the values are stored before the call returns and before
		// the app is started.
		app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit()
				.putString("remote_domain", "localhost").putInt("remote_port", port).commit();
	}

	@After
	public void stopServers() {
		try {
			// The client is stopped first, while the servers it talks to are still up.
			SHBClientFactory.stop();
		} catch (RuntimeException e) {
			// A client whose connect failed cannot be stopped.
		}
		if (server != null) {
			server.stop();
		}
		if (push != null) {
			push.stop();
		}
		// The geocoder is stopped last, and only when this run started it.
		noAddresses();
	}

	/** Starts a push server stand-in, for the app's push client to beat to. */
	protected void startPush() throws Exception {
		push = PushServer.start(0);
		// The port is stored as a string under "serverPort", which is where the app's push client
		// reads it from.
		app.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE).edit()
				.putString("serverPort", String.valueOf(push.getPort())).commit();
	}

	/** Whether a push to the alias reaches this device. */
	protected boolean pushReaches(String alias) {
		try {
			// The app key comes from the manifest meta-data, so the push goes to the same key the
			// app registered with.
			String appKey = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString(Params.METADATA_PUSH_APP_KEY);
			// The test counts a push as reaching the device when push returns a positive number.
			return push.push(alias, appKey, app.getPackageName(), "test") > 0;
		} catch (Exception e) {
			// Checked exceptions are wrapped so the method can be called from a BooleanSupplier
			// passed to host.run.
			throw new IllegalStateException(e);
		}
	}

	/** Starts the geocoding service on the port of the app's setting, unless one already serves the same places there. */
	protected void startGeocoder() throws Exception {
		try {
			// Binds the fixed default port, because the app is set up to use that port, not a
			// random one.
			geocoder = GeocodeServer.start(GeocodeServer.DEFAULT_PORT, Paths.get(GeocodeServer.DEFAULT_PLACES));
		} catch (BindException e) {
			// Another run already serves them.
		}
	}

	/** Stops the geocoding service: no address comes any more. */
	protected void noAddresses() {
		if (geocoder != null) {
			geocoder.stop(0);
			// Clearing the field lets a later startGeocoder in the same test start a new service.
			geocoder = null;
		}
	}

	/** A call of the platform's client, made with an account's login. */
	protected interface Call {
		/**
		 * Takes the login explicitly, so the same call can run on the app's own client (ask) or on
		 * a separate one (asAccount).
		 */
		void run(SHBClient client, LoginInfo loginInfo, MspActionListener listener) throws Exception;
	}

	/**
	 * Turns one asynchronous client call into a blocking call: the listener completes the future
	 * with the result and ignores the sequence number. get throws TimeoutException when no answer
	 * arrives within 10 s.
	 */
	private static MspActionResult answer(SHBClient client, LoginInfo loginInfo, Call call) throws Exception {
		CompletableFuture<MspActionResult> answer = new CompletableFuture<MspActionResult>();
		call.run(client, loginInfo, (seq, result) -> answer.complete(result));
		return answer.get(10, TimeUnit.SECONDS);
	}

	/** What the server answers now to a call of the app's logged-in client. */
	protected static MspActionResult ask(Call call) throws Exception {
		// Uses the client and login the running app holds, so the call acts as the logged-in user,
		// for example to unbind a watch behind the app's back.
		return answer(SHBClientFactory.getClient(), DataManager.getInstance().getLoginInfo(), call);
	}

	/** Logs tel (password "secret") in with a client of its own, registering it first if asked, and makes the calls. */
	protected void asAccount(String tel, boolean register, Call... calls) throws Exception {
		// A client of its own, created and stopped here, so setting up accounts never goes through
		// the app's login.
		SHBClient client = SHBClientFactory.createMspClient("localhost:" + server.getPort(), app);
		SHBClientFactory.start();
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(tel);
		loginInfo.setAccountType("tel");
		// The password is sent MD5-hashed, the same way savedAccount stores it locally.
		loginInfo.setPassword(SecurityUtils.MD5.encrypt("secret"));
		if (register) {
			// The passcode has to be requested first; register then reads the code the server
			// generated for tel and sends it back.
			answer(client, loginInfo, (c, login, l) -> c.getPasscode(null, "en", tel, l));
			answer(client, loginInfo, (c, login, l) -> c.register(login, server.passcodeOf(tel), l));
		}
		// Parsing the login answer into loginInfo gives the calls that follow the account's
		// session data.
		ResponseParser.parseLoginInfo(loginInfo, answer(client, loginInfo, (c, login, l) -> c.login(login, "en", l)));
		for (Call call : calls) {
			answer(client, loginInfo, call);
		}
		// If any call throws, this line is skipped, and the client is stopped instead by
		// stopServers after the test.
		SHBClientFactory.stop();
	}

	/** Binds the watch to the account. */
	protected static Call binding(String watch) {
		return (client, loginInfo, listener) -> {
			SHBBinding binding = new SHBBinding();
			// The watch number is used both as the terminal id and as its phone number.
			binding.setTermId(watch);
			binding.setPhone(watch);
			client.binding(loginInfo, binding, listener);
		};
	}

	/** Registers TEL with the watches bound, and saves it as the app's last login. */
	protected void savedAccount(String... watches) throws Exception {
		// Each watch becomes one binding call, and the calls run in order after the login.
		Call[] bindings = new Call[watches.length];
		for (int i = 0; i < watches.length; i++) {
			bindings[i] = binding(watches[i]);
		}
		asAccount(TEL, true, bindings);
		AccountInfo account = new AccountInfo();
		account.setAccount(TEL);
		account.setPassword(SecurityUtils.MD5.encrypt("secret"));
		// The account is also stored in the app's local database with the same hashed password, so
		// it counts as a saved account on this install.
		new StartupService(app).getAccountDao().insert(account);
		// loginScreen removes this key and then expects LoginActivity; with the key kept, start
		// reaches screens beyond the login.
		app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit().putString("last_login_account", TEL).commit();
	}

	/** Saves TEL with the watches bound, starts the app and runs it until a screen of the class shows. */
	protected <T extends Activity> T start(Class<T> screen, String... watches) throws Exception {
		savedAccount(watches);
		host.launch();
		// host.until waits for a screen of that class, and the cast gives the caller the concrete
		// type.
		return screen.cast(host.until(screen));
	}

	/** TEL registered with WATCH, which this install has not logged in yet; the other accounts saved too. */
	protected LoginActivity loginScreen(AccountInfo... alsoSaved) throws Exception {
		savedAccount(WATCH);
		// Removing the last-login key after savedAccount keeps the account registered and saved,
		// but the app stops at the login screen.
		app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit().remove("last_login_account").commit();
		for (AccountInfo account : alsoSaved) {
			// Any extra accounts go only into the local database; they are never registered with
			// the server.
			new StartupService(app).getAccountDao().insert(account);
		}
		host.launch();
		return (LoginActivity) host.until(LoginActivity.class);
	}

	/** Logs TEL in on the login screen with the password; returns the screen that follows. */
	protected <T extends Activity> T logIn(LoginActivity login, String password, Class<T> next) throws Exception {
		type(login, R.id.editview_countrycode, "+62");
		type(login, R.id.login_telnumber_edittext, "81234567890");
		type(login, R.id.login_password_edittext, password);
		// The login button leads to whichever screen the caller names: for example MainActivity
		// when TEL has watches, BindingActivity when it has none.
		return tap(login, R.id.login_loginbutton, next);
	}

	/** From the main screen's menu to the account screen. */
	protected MyAccountActivity myAccount(MainActivity main) throws Exception {
		SettingActivity settings = tap(main, R.id.menu_btn_setting, SettingActivity.class);
		return tap(settings, R.id.system_setting_myaccount_layout, MyAccountActivity.class);
	}

	/** Opens the main screen's menu by its title button, taps the item and runs the app until done holds. */
	protected void menu(MainActivity main, int item, BooleanSupplier done) throws Exception {
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		// The tap happens after the menu opens, so the item's view has to be findable by then.
		tap(main, item, done);
	}

	/** Taps the view of the screen and runs the app until done holds. */
	protected void tap(Activity screen, int id, BooleanSupplier done) throws Exception {
		screen.findViewById(id).performClick();
		// Every tap returns only once done holds, so the caller's next step sees the result of the
		// tap.
		host.run(done);
	}

	/** Taps the view of the screen and runs the app until a screen of the class shows; returns that screen. */
	protected <T extends Activity> T tap(Activity screen, int id, Class<T> next) throws Exception {
		// The screen is found by class, so any activity of that class that becomes current
		// satisfies the wait.
		tap(screen, id, () -> next.isInstance(host.current()));
		return next.cast(host.current());
	}

	/** Taps the view and runs the app until a toast shows; returns its text. */
	protected String tapForToast(Activity screen, int id) throws Exception {
		// The reset clears any earlier toast, so the wait ends on a toast caused by this tap and
		// not on an older one.
		ShadowToast.reset();
		tap(screen, id, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the app until a toast with the text has shown (at most 20 s), and asserts that it did. */
	protected void assertToast(String text) throws Exception {
		// No reset happens here, so a matching toast shown earlier in the test also passes.
		host.run(() -> ShadowToast.showedToast(text));
		assertTrue(text, ShadowToast.showedToast(text));
	}

	/** Taps a button (DialogInterface.BUTTON_*) of the dialog on screen. */
	protected void clickDialog(int which) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// The condition holds at once, so the host only runs the work the click posted and then
		// returns.
		host.run(() -> true);
	}

	/** Runs the app until the screen's loading dialog is gone. */
	protected void loaded() throws Exception {
		// The latest dialog must exist; if no dialog has ever shown, getLatestDialog returns null
		// and the check fails with an exception.
		host.run(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The view must be a TextView or a subclass such as EditText; setText does not go through the
	 * keyboard.
	 */
	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The view under root tagged with the key or showing it as its text, or null. */
	protected static View find(View root, Object key) {
		// A tag match is tried before a text match. For a TextView, the text is compared as a
		// string, so a key such as "Take photo" matches a label showing those words.
		if (key.equals(root.getTag()) || root instanceof TextView && key.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The search is depth-first in child order, and the first match found is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
