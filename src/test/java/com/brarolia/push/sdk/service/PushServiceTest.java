/*
 * Runs the push SDK under Robolectric. The first test drives PushManager and PushService against a
 * PushServer on a free port and waits for PushReceiver to post a notification. The second calls
 * PushReceiver directly with a hand-built broadcast. Both tests read their result through the
 * shadow NotificationManager.
 */
package com.brarolia.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brarolia.push.sdk.Params;
import com.brarolia.push.sdk.receiver.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {

	/**
	 * The push job: PushService beats to the push server, the alias is set through PushManager,
	 * a push to the alias comes back as the NOTIFICATION_RECEIVED broadcast to the app's package,
	 * which PushReceiver shows as a notification.
	 */
	@Test
	public void pushToTheAliasBecomesANotification() throws Exception {
		// Port 0 lets the server pick a free port, which getPort then reports.
		PushServer server = PushServer.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			String pkg = app.getPackageName();
			String appKey = app.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA)
					.metaData.getString(Params.METADATA_PUSH_APP_KEY);
			// These static address fields are set before init and before the service is created,
			// so nothing reads them earlier.
			PushManager.PUSH_SERVER_IP = "localhost";
			PushManager.PUSH_SERVER_PORT = String.valueOf(server.getPort());
			PushManager.init(app);
			PushService service = Robolectric.buildService(PushService.class).create().get();
			// Robolectric does not start services on bindService. This makes a bind to PushService
			// receive this service's own binder.
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, PushService.class), service.onBind(null));

			// PushReceiver as the manifest declares it (Robolectric drops the category of manifest receivers).
			IntentFilter filter = new IntentFilter(Params.ACTION_NOTIFICATION_RECEIVED);
			filter.addCategory(pkg);
			app.registerReceiver(new PushReceiver(), filter);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

			PushManager.setAlias(app, "8613800000001", "localhost");
			// Runs the main-looper tasks queued so far by setAlias and the binding.
			shadowOf(Looper.getMainLooper()).idle();
			long deadline = System.currentTimeMillis() + 10000;
			// Retries every 50 ms while push returns 0. Both wait loops share one ten-second
			// deadline, so a push that never lands ends in a failed assertion rather than a hang.
			while (server.push("8613800000001", appKey, pkg, "Left home") == 0
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
				// Idling the main looper on each turn lets the queued broadcast reach
				// PushReceiver.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// get(0) throws if no notification arrived before the deadline.
			assertEquals("Left home", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
			// Confirms that the broadcast was addressed to the app's own package instead of going
			// out to every app.
			assertEquals(pkg, shadowOf(app).getBroadcastIntents().stream()
					.filter(i -> Params.ACTION_NOTIFICATION_RECEIVED.equals(i.getAction())).findFirst().get().getPackage());
		} finally {
			server.stop();
		}
	}

	/**
	 * An app icon that is no bitmap (adaptive, vector; here a selector) still gives the notification.
	 */
	@Test
	public void pushShowsWithAnIconThatIsNoBitmap() {
		Application app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().icon = android.R.drawable.btn_default;
		Intent push = new Intent(Params.ACTION_NOTIFICATION_RECEIVED);
		push.putExtra(Params.PROP_ALERT, "Left home");
		push.putExtra(Params.PROP_BADGE, 1);
		// No server or service is involved: onReceive gets the intent directly.
		new PushReceiver().onReceive(app, push);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
