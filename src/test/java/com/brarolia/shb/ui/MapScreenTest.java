package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.SHBClient;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.wecare.indonesia.R;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.geocode.GeocodeServer;
import stubs.platform.PlatformServer;

/**
 * What the map screens' tests share: the platform server with the test's own reports of WATCH,
 * the geocoding service, the saved account bound to WATCH, and the app's host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapScreenTest {
	/** Places of stubs/places.txt: {lat, lon}. */
	protected static final double[] MONAS = { -6.175392, 106.827153 };
	protected static final double[] GRAND_INDONESIA = { -6.195118, 106.820395 };

	protected final Application app = RuntimeEnvironment.getApplication();
	protected AppHost host;
	protected PlatformServer server;
	private HttpServer geocoder;

	@After
	public void tearDown() {
		try {
			SHBClientFactory.stop();
		} catch (RuntimeException e) {
			// No client was made.
		}
		if (server != null) {
			server.stop();
		}
		if (geocoder != null) {
			geocoder.stop(0);
		}
	}

	/** The time minutes ago (negative: still to come). */
	protected static Date minutesAgo(int minutes) {
		return new Date(System.currentTimeMillis() - minutes * 60000L);
	}

	/** Today's midnight plus seconds (negative: yesterday). */
	protected static Date today(int seconds) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** A DynamicText line of WATCH made at that time at place, plus extra fields. */
	protected static String report(int no, Date at, double[] place, String extra) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(at);
		return String.format(Locale.US, "ID:1001;NAME:%s;TIME:%s;GPS:A,E%.6f,S%.6f,SP0,DI0,SAT7;BAT:%d;GSM:4;NO:%d%s",
				StartupActivityTest.WATCH, time, place[1] * 100, -place[0] * 100, 90 - no, no, extra);
	}

	/** Starts the servers with these reports and registers the saved account bound to WATCH. */
	protected void servers(String... reports) throws Exception {
		Path file = Files.createTempFile("reports", ".txt");
		Files.write(file, Arrays.asList(reports));
		server = PlatformServer.start(0, 0, file.toString());
		StartupActivityTest.pointAt(server.getPort());
		try {
			geocoder = GeocodeServer.start(GeocodeServer.DEFAULT_PORT, Paths.get(GeocodeServer.DEFAULT_PLACES));
		} catch (BindException e) {
			// Already serves the same places.
		}
		StartupActivityTest.savedAccount(server, true);
	}

	/** Stops the geocoding service: no address comes any more. */
	protected void noAddresses() {
		if (geocoder != null) {
			geocoder.stop(0);
			geocoder = null;
		}
	}

	/** Adds a region to WATCH as the account's own client would. */
	protected void addRegion(String name, double[] place, int radius) throws Exception {
		SHBClient client = SHBClientFactory.createMspClient("localhost:" + server.getPort(), app);
		SHBClientFactory.start();
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(StartupActivityTest.TEL);
		loginInfo.setAccountType("tel");
		loginInfo.setPassword(SecurityUtils.MD5.encrypt("secret"));
		CompletableFuture<Object> done = new CompletableFuture<Object>();
		client.login(loginInfo, "en", (seq, result) -> done.complete(result));
		ResponseParser.parseLoginInfo(loginInfo, (MspActionResult) done.get(10, TimeUnit.SECONDS));
		SHBRegion region = new SHBRegion();
		region.setRegionName(name);
		region.setLat(place[0]);
		region.setLon(place[1]);
		region.setRadius(radius);
		CompletableFuture<Object> added = new CompletableFuture<Object>();
		client.setMyRegion(loginInfo, "add", region, StartupActivityTest.WATCH, (seq, result) -> added.complete(result));
		added.get(10, TimeUnit.SECONDS);
		SHBClientFactory.stop();
	}

	/** Opens the main screen through the real start, on the Google maps variant if asked. */
	protected MainActivity mainScreen(boolean google) throws Exception {
		if (google) {
			DataManager.getInstance().getAppConfig().setMapType("Google");
		}
		host = new AppHost();
		host.launch();
		return (MainActivity) host.until(MainActivity.class);
	}

	/** Opens a page of the main screen from its menu, as the user does. */
	protected static void menu(MainActivity main, int item) {
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		main.findViewById(item).performClick();
	}

	/** Runs the app until done holds, failing when it does not within the host's time. */
	protected void until(BooleanSupplier done) throws Exception {
		host.run(done);
		assertTrue(done.getAsBoolean());
	}

	/** Runs the app for a while, for what must not happen. */
	protected void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		host.run(() -> System.currentTimeMillis() > end);
	}

	/** Runs the app until the latest toast reads text. */
	protected void untilToast(String text) throws Exception {
		host.run(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	protected void untilToast(int text) throws Exception {
		untilToast(app.getString(text));
	}

	/** The list's row at a position, laid out as the screen shows it. */
	protected static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks a button (AlertDialog.BUTTON_*) of the dialog on screen. */
	protected static void clickDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A field of the app's own object: what a map screen draws is kept there, as no map is drawn. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(target);
			} catch (NoSuchFieldException e) {
				// Declared higher up.
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
