/*
 * Drives the AMap main screen through MapScreenTest. Reports and a region are served first; the
 * map service's private fields (address text, baby marker, region circles, overlays) are then read
 * by reflection to check what was drawn. Locate now is checked on screen and through the
 * NEW_POSITION broadcast carrying the new report. The last test taps listen, call and follow, each
 * behind a confirmation dialog.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.MapScreenTest;
import com.brarolia.shb.ui.service.MapViewService;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The main map (AMap): the latest position with its address and the regions, locate now with the
 * NewPosition event, listen in, call the watch and follow mode.
 */
public class MainMapFragmentTest extends MapScreenTest {

	/**
	 * The map service is a private field of the fragment found under its class-name tag.
	 */
	private Object mapService(MainActivity main) throws Exception {
		return field(main.getSupportFragmentManager().findFragmentByTag(MainMapFragment.class.getName()), "mapViewService");
	}

	@Test
	public void showsTheLatestPositionAndLocatesNow() throws Exception {
		// The screen first shows report 1 at MONAS; report 2, timed an hour ahead, is the one that
		// locate now brings.
		servers(report(1, minutesAgo(20), MONAS, ""), report(2, minutesAgo(-60), GRAND_INDONESIA, ""));
		addRegion("School", GRAND_INDONESIA, 300);
		MainActivity main = mainScreen(false);
		Object service = mapService(main);
		TextView address = field(service, "tvPosition");
		until(() -> "Monas".equals(address.getText().toString()));
		Marker baby = field(service, "babyMarker");
		assertEquals(MONAS[0], baby.getPosition().latitude, 1e-6);
		List<Circle> circles = field(service, "regionCircleList");
		// The radius is compared exactly (delta 0) with the 300 given to addRegion.
		assertEquals(300, circles.get(0).getRadius(), 0);

		List<String> events = new ArrayList<String>();
		// Registered before the tap so the broadcast is not missed; it keeps the DynamicText extra
		// of each event.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getStringExtra("DynamicText"));
			}
		}, new IntentFilter("android.intent.action.NEW_POSITION"));
		main.findViewById(R.id.main_map_toolbar_location_button).performClick();
		until(() -> "Grand Indonesia".equals(address.getText().toString()) && !events.isEmpty());
		LatLng now = ((Marker) field(service, "babyMarker")).getPosition();
		assertEquals(GRAND_INDONESIA[1], now.longitude, 1e-6);
		// The first event carries report 2, the located one.
		assertTrue(events.get(0).contains("NO:2"));
	}

	/** A baby with a head image: shown again while the image loads, the baby keeps one marker. */
	@Test
	public void oneMarkerWhileTheHeadImageLoads() throws Exception {
		servers(report(1, minutesAgo(20), MONAS, ""));
		MapViewService service = (MapViewService) mapService(mainScreen(false));
		until(() -> field(service, "babyMarker") != null);
		// The map's overlays list is counted before and after the baby is shown again; a second
		// marker while the image loads would make it grow.
		List<Object> overlays = field(field(service, "aMap"), "overlays");
		int drawn = overlays.size();
		// With a head image path set, showing the baby loads that image, and show and refresh then
		// run back to back while it is pending.
		DataManager.getInstance().getSelectedBinding().getBaby().setHeadImageUrl("/upload/baby/none.png");
		service.showBabyPosition(DataManager.getInstance().getBabyPosition());
		service.refreshBabyPosition(DataManager.getInstance().getBabyPosition());
		until(() -> field(service, "babyMarker") != null);
		// Gives the image load time to finish before the count is compared.
		runFor(1000);
		assertEquals(drawn, overlays.size());
	}

	@Test
	public void listensCallsAndFollows() throws Exception {
		servers(report(1, minutesAgo(20), MONAS, ""));
		MainActivity main = mainScreen(false);
		main.findViewById(R.id.main_map_toolbar_listen_button).performClick();
		// Each toolbar action asks first, and the positive button confirms it.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertToast(app.getString(R.string.msg_listen_for_babywatch_call));

		main.findViewById(R.id.main_map_toolbar_call_button).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// host.others collects intents sent outside the app; the dial intent's data is the tel:
		// URI of the watch number.
		until(() -> !host.others.isEmpty());
		assertEquals("tel:+6281300000001", host.others.get(0).getData().toString());

		TextView follow = main.findViewById(R.id.main_map_toolbar_trace_button);
		follow.performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertToast(app.getString(R.string.msg_open_follow_mode));
		assertEquals(app.getString(R.string.text_stop), follow.getText().toString());
		// Follow mode holds a wake lock while on, and the button text toggles between stop and
		// follow.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		follow.performClick();
		assertToast(app.getString(R.string.msg_close_follow_mode));
		assertEquals(app.getString(R.string.text_follow), follow.getText().toString());
	}
}
