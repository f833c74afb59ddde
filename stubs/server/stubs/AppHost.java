/*
 * The app's host here, in place of an Android device and its launcher: Robolectric runs the app
 * from its manifest (SHBApplication, then the launcher activity). This class does the part of the
 * system that Robolectric leaves out, and no more: it starts the activities and the push service
 * that the app asks for, serves the service's binder to bindService, hands the push broadcast to
 * the manifest's PushReceiver, gives a screen's result back to the screen that asked for it, keeps
 * the intents meant for other apps, and runs the main looper. Run as a test (README), it first starts
 * the stand-ins (platform server, push server, geocoding service) on their default ports unless
 * they already run, then launches the app and prints each screen it reaches.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brarolia.push.sdk.Params;
import com.brarolia.push.sdk.receiver.PushReceiver;
import com.brarolia.push.sdk.service.PushService;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import stubs.geocode.GeocodeServer;
import stubs.platform.PlatformServer;
import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Activity> screens = new ArrayList<Activity>();
	/** Screens started for a result, with the screen that asked for it. */
	private final Map<Activity, Activity> askers = new HashMap<Activity, Activity>();
	/** Intents for other apps (a call, a dial), in the order the app sent them. */
	public final List<Intent> others = new ArrayList<Intent>();
	private PushService pushService;

	public AppHost() {
		// This host has no platform geocoder: the app then asks its HTTP geocoder, as it is made to.
		ShadowGeocoder.setIsPresent(false);
		IntentFilter filter = new IntentFilter(Params.ACTION_NOTIFICATION_RECEIVED);
		filter.addCategory(app.getPackageName());
		app.registerReceiver(new PushReceiver(), filter);
	}

	/** Starts the manifest's launcher activity. */
	public void launch() throws Exception {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Runs the app until it shows a screen of the given class (at most 20 s); returns the screen on top. */
	public Activity until(Class<? extends Activity> screen) throws Exception {
		return run(() -> screen.isInstance(current()));
	}

	/** Runs the app until it stays on one screen for 3 s, as the first request goes out after 1 s. */
	public Activity settle() throws Exception {
		long[] quietSince = { System.currentTimeMillis() };
		Activity[] last = { current() };
		return run(() -> {
			if (last[0] != current()) {
				last[0] = current();
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] > 3000;
		});
	}

	/** Runs the main looper, starting what the app asks for, until done is true or 20 s pass. */
	public Activity run(BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			hostRequests();
			Thread.sleep(20);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
		return current();
	}

	/** The activity on top, or null when the app has finished them all. */
	public Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing()) {
				return screens.get(i);
			}
		}
		return null;
	}

	public PushService getPushService() {
		return pushService;
	}

	/** Starts what the app asked the system for since the last call. */
	private void hostRequests() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (pushService == null) {
				ServiceController<PushService> service = Robolectric.buildService(PushService.class, intent);
				pushService = service.get();
				// Served before create() runs the looper, which may hold a bind request already.
				shadowOf(app).setComponentNameAndServiceForBindService(
						new ComponentName(app, PushService.class), pushService.onBind(intent));
				service.create();
			}
			pushService.onStartCommand(intent, 0, 0);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			Activity asker = current();
			ShadowActivity.IntentForResult started = screens.isEmpty() ? null
					: shadowOf(screens.get(0)).getNextStartedActivityForResult();
			boolean forResult = started != null && started.requestCode >= 0;
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				start(intent);
				if (forResult && asker != null) {
					askers.put(screens.get(screens.size() - 1), asker);
				}
			} else {
				others.add(intent);
			}
		}
		// A screen started for a result hands it to the screen that asked once it finishes.
		for (Activity screen : new ArrayList<Activity>(askers.keySet())) {
			if (screen.isFinishing()) {
				shadowOf(askers.remove(screen)).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
						shadowOf(screen).getResultIntent());
			}
		}
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screens.add(Robolectric.buildActivity(screen, intent).setup().get());
	}

	/** The message of the dialog on screen, if one shows. */
	public static CharSequence dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			return shadowOf((AlertDialog) dialog).getMessage();
		}
		return null;
	}

	private static void startQuietly(String name, Starter starter) throws Exception {
		try {
			starter.start();
		} catch (BindException e) {
			System.out.println(name + " already runs");
		}
	}

	private interface Starter {
		void start() throws Exception;
	}

	/** The start: the stand-ins, then the app from its launcher, printing each screen it reaches. */
	@Test
	public void run() throws Exception {
		startQuietly("platform server", () -> PlatformServer.start(PlatformServer.DEFAULT_PORT,
				PlatformServer.DEFAULT_HTTP_PORT, "stubs/reports.txt"));
		startQuietly("push server", () -> PushServer.start(PushServer.DEFAULT_PORT));
		startQuietly("geocoding service", () -> GeocodeServer.start(GeocodeServer.DEFAULT_PORT,
				Paths.get(GeocodeServer.DEFAULT_PLACES)));
		launch();
		Activity shown = null;
		do {
			shown = current();
			System.out.println("Screen: " + (shown == null ? "none (the app closed)" : shown.getClass().getSimpleName()));
			CharSequence message = dialogMessage();
			if (message != null) {
				System.out.println("Dialog: " + message);
			}
		} while (settle() != shown);
	}
}
