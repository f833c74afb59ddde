/*
 * The app's host here, in place of an Android device and its launcher: Robolectric runs the app
 * from its manifest (SHBApplication, then the launcher activity). This class does the part of the
 * system that Robolectric leaves out, and no more: it starts the activities and the push service
 * that the app asks for, serves the service's binder to bindService, hands the push broadcast to
 * the manifest's PushReceiver, hands a screen's result back to the screen that started it for one,
 * and runs the main looper. Run as a test (README), it first starts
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import stubs.geocode.GeocodeServer;
import stubs.platform.PlatformServer;
import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Activity> screens = new ArrayList<Activity>();
	/** Started activities with their request codes, as the app asked for them. */
	private final List<IntentForResult> requests = new ArrayList<IntentForResult>();
	/** Screens started for a result, each with the screen that asked and the intent it gave. */
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private final Map<Activity, Intent> callerIntents = new HashMap<Activity, Intent>();
	private PushService pushService;

	public AppHost() {
		// This host has no platform geocoder: the app then asks its HTTP geocoder, as it is made to.
		ShadowGeocoder.setIsPresent(false);
		IntentFilter filter = new IntentFilter(Params.ACTION_NOTIFICATION_RECEIVED);
		filter.addCategory(app.getPackageName());
		app.registerReceiver(new PushReceiver(), filter);
		// The application asked for the push service as it started: it is bound as soon as a login succeeds.
		startServices();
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
		startServices();
		Intent intent;
		IntentForResult request;
		while (!screens.isEmpty() && (request = shadowOf(screens.get(0)).getNextStartedActivityForResult()) != null) {
			requests.add(request);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			int requestCode = -1;
			for (Iterator<IntentForResult> i = requests.iterator(); i.hasNext();) {
				IntentForResult r = i.next();
				if (r.intent == intent) {
					requestCode = r.requestCode;
					i.remove();
				}
			}
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				Activity caller = current();
				start(intent);
				if (requestCode >= 0 && caller != null) {
					callers.put(screens.get(screens.size() - 1), caller);
					callerIntents.put(screens.get(screens.size() - 1), intent);
				}
			}
		}
		for (Activity screen : new ArrayList<Activity>(callers.keySet())) {
			if (screen.isFinishing()) {
				Activity caller = callers.remove(screen);
				Intent asked = callerIntents.remove(screen);
				if (!caller.isFinishing()) {
					shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
				}
			}
		}
	}

	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (pushService == null) {
				pushService = Robolectric.buildService(PushService.class, intent).create().get();
				shadowOf(app).setComponentNameAndServiceForBindService(
						new ComponentName(app, PushService.class), pushService.onBind(intent));
			}
			pushService.onStartCommand(intent, 0, 0);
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
