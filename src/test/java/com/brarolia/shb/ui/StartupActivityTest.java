/*
 * Drives the launcher activity through ScreenTest's host and checks where each start ends. A saved
 * account holding WATCH reaches MainActivity. A closed server port, a cleared server address or a
 * null active network each leave a dialog, whose message is compared with the app's own string.
 * Each test changes one input before host.launch(), so that change must come first for the start
 * to see it.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.wecare.indonesia.R;

import java.net.ServerSocket;

import org.junit.Test;

import stubs.AppHost;

/**
 * The start, from the manifest's launcher with SHBApplication: StartupActivity connects, loads the
 * app profile, logs the saved account in and opens the main screen; it shows the start-failure
 * dialog with the server down or no server address, the network dialog without a network. (A
 * start without a saved login opens the login screen, one without a watch the binding screen: the
 * register and binding tests begin there.)
 */
public class StartupActivityTest extends ScreenTest {

	@Test
	public void savedAccountWithAWatchOpensMain() throws Exception {
		savedAccount(WATCH);
		host.launch();
		assertEquals(MainActivity.class, host.until(MainActivity.class).getClass());
	}

	@Test
	public void serverDownShowsTheStartFailureDialog() throws Exception {
		// Binding port 0 takes a free port, and closing the socket at once leaves nothing
		// listening there, so connections to that port are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			pointAt(closed.getLocalPort());
		}
		host.launch();
		host.run(() -> AppHost.dialogMessage() != null);
		assertEquals(StartupActivity.class, host.current().getClass());
		assertEquals(app.getString(R.string.msg_startup_fail), AppHost.dialogMessage().toString());
	}

	@Test
	public void noServerAddressShowsTheStartFailureDialog() throws Exception {
		// The address is removed from the preferences file and also blanked in the config that
		// DataManager already holds, so neither copy has one when the start runs.
		app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit().remove("remote_domain").commit();
		DataManager.getInstance().getAppConfig().setRemoteDomain("");
		host.launch();
		host.run(() -> AppHost.dialogMessage() != null);
		assertEquals(app.getString(R.string.msg_startup_fail), AppHost.dialogMessage().toString());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.launch();
		// No host.run comes before this check, so the network dialog must already be up when
		// launch returns.
		assertEquals(app.getString(R.string.msg_network_exception), AppHost.dialogMessage().toString());
	}
}
