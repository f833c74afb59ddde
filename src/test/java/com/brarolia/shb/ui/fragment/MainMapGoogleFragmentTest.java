/*
 * Repeats the main-map checks on the Google maps fragment, which mainScreen(true) selects. Here
 * the fragment's mapViewService is set only later, so each test waits for it before reading its
 * private fields by reflection. For the same MONAS point the address expected here is "Monumen
 * Nasional", where the AMap test expects "Monas". The last test serves only a future report and
 * checks the error toast.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.MapScreenTest;
import com.brarolia.shb.ui.service.MapViewGoogleService;
import com.brarolia.wecare.indonesia.R;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;

/** The main map on Google maps: the latest position with its address, the regions, locate now. */
public class MainMapGoogleFragmentTest extends MapScreenTest {

	@Test
	public void showsTheLatestPositionAndLocatesNow() throws Exception {
		servers(report(1, minutesAgo(20), MONAS, ""), report(2, minutesAgo(-60), GRAND_INDONESIA, ""));
		addRegion("School", GRAND_INDONESIA, 300);
		MainActivity main = mainScreen(true);
		MainMapGoogleFragment map = (MainMapGoogleFragment) main.getSupportFragmentManager()
				.findFragmentByTag(MainMapGoogleFragment.class.getName());
		// mapViewService is null at first, so reading it earlier would fail.
		until(() -> field(map, "mapViewService") != null);
		Object service = field(map, "mapViewService");
		TextView address = field(service, "tvPosition");
		until(() -> "Monumen Nasional".equals(address.getText().toString()));
		List<Circle> circles = field(service, "regionCircleList");
		assertEquals(300, circles.get(0).getRadius(), 0);

		main.findViewById(R.id.main_map_toolbar_location_button).performClick();
		until(() -> "Grand Indonesia".equals(address.getText().toString()));
		assertEquals(GRAND_INDONESIA[0], ((Marker) field(service, "babyMarker")).getPosition().latitude, 1e-6);
	}

	/** A baby with a head image: shown again while the image loads, the baby keeps one marker. */
	@Test
	public void oneMarkerWhileTheHeadImageLoads() throws Exception {
		servers(report(1, minutesAgo(20), MONAS, ""));
		MainActivity main = mainScreen(true);
		MainMapGoogleFragment map = (MainMapGoogleFragment) main.getSupportFragmentManager()
				.findFragmentByTag(MainMapGoogleFragment.class.getName());
		until(() -> field(map, "mapViewService") != null && field(field(map, "mapViewService"), "babyMarker") != null);
		MapViewGoogleService service = field(map, "mapViewService");
		// This service's map object also keeps an overlays list, whose size counts the drawn
		// items.
		List<Object> overlays = field(field(service, "aMap"), "overlays");
		int drawn = overlays.size();
		DataManager.getInstance().getSelectedBinding().getBaby().setHeadImageUrl("/upload/baby/none.png");
		service.showBabyPosition(DataManager.getInstance().getBabyPosition());
		service.refreshBabyPosition(DataManager.getInstance().getBabyPosition());
		until(() -> field(service, "babyMarker") != null);
		runFor(1000);
		assertEquals(drawn, overlays.size());
	}

	/** A watch with no report yet: the error names it, as on AMap (not "unknown error code"). */
	@Test
	public void noReportYetSaysSo() throws Exception {
		// The only report is an hour ahead, so the first load finds no position and this specific
		// message is shown.
		servers(report(1, minutesAgo(-60), MONAS, ""));
		mainScreen(true);
		assertToast(app.getString(R.string.msg_getpositionlistresult_mssage_c));
	}
}
