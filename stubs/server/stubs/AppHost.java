/*
 * The app's host here, in place of an Android device and its launcher: Robolectric runs the app
 * from its manifest (SHBApplication, then the launcher activity). This class does the part of the
 * system that Robolectric leaves out, and no more: it starts the activities and the push service
 * that the app asks for, hands a screen's result back to the screen that asked for it, serves the
 * service's binder to bindService, hands the push broadcast to the manifest's PushReceiver, and
 * runs the main looper. The requests for screens outside the app (camera, gallery, browser, home,
 * dialer) are kept for the caller to answer as that screen would. Run as a test (README), it first starts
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
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
	private PushService pushService;
	/** Started activities with their request codes, as the app asked for them. */
	private final List<IntentForResult> requests = new ArrayList<IntentForResult>();
	/** Each screen started for a result, with the screen that asked for it and the intent it gave. */
	private final Map<Activity, Activity> resultTo = new HashMap<Activity, Activity>();
	private final Map<Activity, Intent> askedWith = new HashMap<Activity, Intent>();
	/** Intents for screens outside the app, in the order the app sent them. */
	public final List<Intent> others = new ArrayList<Intent>();
	private Activity outsideCaller;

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
	private Activity settle() throws Exception {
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
			// The service comes first: a reply in the looper may bind it at once.
			startServices();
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

	/** The last request for a screen outside the app, or null. */
	public Intent outside() {
		return others.isEmpty() ? null : others.get(others.size() - 1);
	}

	/** Answers the last request for a screen outside the app, as that screen would. */
	public void reply(int resultCode, Intent data) {
		shadowOf(outsideCaller).receiveResult(outside(), resultCode, data);
	}

	/** Starts what the app asked the system for since the last call. */
	private void hostRequests() throws Exception {
		startServices();
		IntentForResult request;
		while (!screens.isEmpty() && (request = shadowOf(screens.get(0)).getNextStartedActivityForResult()) != null) {
			requests.add(request);
		}
		Intent intent;
		Activity caller = current();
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
				Activity started = start(intent);
				if (requestCode >= 0 && caller != null) {
					resultTo.put(started, caller);
					askedWith.put(started, intent);
				}
			} else {
				others.add(intent);
				outsideCaller = caller;
			}
		}
		for (Activity screen : new ArrayList<Activity>(resultTo.keySet())) {
			if (screen.isFinishing()) {
				Activity asker = resultTo.remove(screen);
				Intent asked = askedWith.remove(screen);
				if (!asker.isFinishing()) {
					shadowOf(asker).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
				}
			}
		}
	}

	private void startServices() {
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
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity started = Robolectric.buildActivity(screen, intent).setup().get();
		screens.add(started);
		return started;
	}

	/** The message of the dialog on screen, if one shows. */
	public static CharSequence dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			return shadowOf((AlertDialog) dialog).getMessage();
		}
		return null;
	}

	private static void startQuietly(String name, Callable<?> starter) throws Exception {
		try {
			starter.call();
		} catch (BindException e) {
			System.out.println(name + " already runs");
		}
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
