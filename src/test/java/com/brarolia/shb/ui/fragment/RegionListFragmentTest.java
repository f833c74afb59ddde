/*
 * Drives the regions page of the main screen under Robolectric, in both the AMap and the Google
 * Maps variant. regionsPage seeds the server with one report and the region School at MONAS, opens
 * the page from the side menu and waits until the fragment's regionList holds School. The tests
 * then tap or long-press rows to reach the edit, add and delete flows, following each screen that
 * host.until hands back. The main and rows fields are set by regionsPage and read by every later
 * helper, so it must run first. Results are read from toasts, view texts and the fragment's
 * private list through field.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.brarolia.shb.base.location.GeocodeAddress;
import com.brarolia.shb.base.location.RegeocodeQuery;
import com.brarolia.shb.base.location.RegeocodeResult;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.MapScreenTest;
import com.brarolia.shb.ui.MapSearchActivity;
import com.brarolia.shb.ui.MapSearchGoogleActivity;
import com.brarolia.shb.ui.RegionEditActivity;
import com.brarolia.shb.ui.RegionEditGoogleActivity;
import com.brarolia.shb.ui.adaptor.RegionGoogleAdapter;
import com.brarolia.shb.ui.view.RegionNameDialog;
import com.brarolia.wecare.indonesia.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

/**
 * Regions: the list with each region's address, view and edit, add with place search (both map
 * variants), delete, and the name checks.
 */
public class RegionListFragmentTest extends MapScreenTest {
	private MainActivity main;
	/**
	 * The inner ListView of the pull-to-refresh view, whose header takes its first position, so
	 * School is reached as row(rows, 1) while it is regions().get(0).
	 */
	private ListView rows;

	/** The region School at Monas on the server; opens the regions page once it lists it. */
	private void regionsPage(boolean google) throws Exception {
		// One report sent 20 minutes ago at MONAS, with an empty extra part, so it carries no
		// alarm.
		servers(report(1, minutesAgo(20), MONAS, ""));
		// Radius 300; the reminder tests check this same radius on the detail screen's circle.
		addRegion("School", MONAS, 300);
		main = mainScreen(google);
		// The lambda is the condition menu is given: the page counts as shown once the fragment
		// sits under its class name as tag, the tag regions() looks it up by.
		menu(main, R.id.leftmenu_region_layout,
				() -> main.getSupportFragmentManager().findFragmentByTag(RegionListFragment.class.getName()) != null);
		rows = ((PullToRefreshListView) main.findViewById(R.id.region_listview)).getRefreshableView();
		// The fragment fills its list after the page opens, so the page is taken as ready only
		// once School is in regionList.
		until(() -> regions().size() == 1);
	}

	/**
	 * Looks the fragment up anew on each call, so a lambda given to until sees the list the
	 * fragment holds at that moment, not the rows on screen.
	 */
	private List<SHBRegion> regions() {
		return field(main.getSupportFragmentManager().findFragmentByTag(RegionListFragment.class.getName()), "regionList");
	}

	/** Names the region in the edit screen's name dialog. */
	private void name(Activity edit, String name) throws Exception {
		edit.findViewById(R.id.region_map_name_edit_button).performClick();
		// The dialog comes from the edit screen's regionNameDialog field, and its text box gets
		// the name directly instead of by typing.
		RegionNameDialog dialog = field(edit, "regionNameDialog");
		dialog.getRegionNameText().setText(name);
		// The positive button confirms the name; the region is saved only later, by the edit
		// screen's right button.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	/** From "+": searches a place, picks it, widens the circle a step and saves; returns to the list. */
	private void addBySearch(Class<? extends Activity> editScreen, Class<? extends Activity> searchScreen) throws Exception {
		// On the list page the right button is the "+" that opens the edit screen for a new
		// region.
		main.findViewById(R.id.navbar_right_btn).performClick();
		Activity edit = host.until(editScreen);
		TextView name = edit.findViewById(R.id.region_map_name_text);
		// Before any search, the name is the place where the map starts, MONAS, and either its
		// short or its long form is accepted.
		until(() -> "Monas".equals(name.getText().toString()) || "Monumen Nasional".equals(name.getText().toString()));
		edit.findViewById(R.id.region_map_search_text).performClick();
		Activity search = host.until(searchScreen);
		EditText query = search.findViewById(R.id.search_text);
		TextView hint = search.findViewById(R.id.search_list_no_data_view);
		// Three spaces count as empty. The check follows at once, without until, so the hint for
		// blank input must be set straight from the text change.
		query.setText("   ");
		assertEquals(app.getString(R.string.msg_mapsearch_inputaddress), hint.getText().toString());
		// A place with no match shows the no-result hint, which comes only after the search
		// replies, hence until.
		query.setText("Atlantis");
		until(() -> app.getString(R.string.msg_mapsearch_noresult).equals(hint.getText().toString()));
		query.setText("Grand Indonesia");
		ListView found = search.findViewById(R.id.search_list);
		// Exactly one match is expected. Clicking item 0 picks it and leads back to the edit
		// screen.
		until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		host.until(editScreen);
		// The picked place's name replaces the starting name.
		until(() -> "Grand Indonesia".equals(name.getText().toString()));
		// One step of the radius zoom-out button must bring the new region's radius to the 350
		// checked below.
		edit.findViewById(R.id.region_map_radius_zoomout_btn).performClick();
		edit.findViewById(R.id.navbar_right_btn).performClick();
		assertToast(app.getString(R.string.msg_setregion_success));
		until(() -> regions().size() == 2);
		// The new region comes after School, at index 1; its latitude must match GRAND_INDONESIA
		// to within 1e-6.
		SHBRegion added = regions().get(1);
		assertEquals(350, added.getRadius());
		assertEquals(GRAND_INDONESIA[0], added.getLat(), 1e-6);
	}

	@Test
	public void viewsEditsAndDeletesARegion() throws Exception {
		regionsPage(false);
		TextView address = row(rows, 1).findViewById(R.id.region_address_text);
		// The row's address text appears only after the lookup of the region's point replies, so
		// it is awaited.
		until(() -> address.getText().toString().startsWith("Monumen Nasional, Jl. Medan Merdeka"));
		rows.performItemClick(row(rows, 1), 1, 1);
		RegionEditActivity edit = (RegionEditActivity) host.until(RegionEditActivity.class);
		// When an existing region is opened, the radius controls are hidden, unlike the new-region
		// screen, where addBySearch clicks them.
		assertEquals(View.GONE, edit.findViewById(R.id.region_map_radius_layout).getVisibility());
		// On an opened region, the right button is tapped once before naming and once more to
		// save; only the second tap brings the success toast.
		edit.findViewById(R.id.navbar_right_btn).performClick();
		name(edit, "Home");
		edit.findViewById(R.id.navbar_right_btn).performClick();
		assertToast(app.getString(R.string.msg_setregion_success));
		// Still one region, now named Home, so the save replaced School instead of adding a second
		// region.
		until(() -> regions().size() == 1 && "Home".equals(regions().get(0).getRegionName()));

		// The long-press listener is called directly; it asks for confirmation, and the positive
		// button deletes.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 1), 1, 1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertToast(app.getString(R.string.msg_delete_success));
		until(() -> regions().isEmpty());
	}

	/** The divider under the last region is no region: a tap or a long press on it does nothing. */
	@Test
	public void ignoresTheDividerUnderTheList() throws Exception {
		regionsPage(false);
		// The last adapter position, below School's row.
		int divider = rows.getAdapter().getCount() - 1;
		// Held for 0 and for 1000: the tap and the long press named above.
		press(rows, divider, 0);
		press(rows, divider, 1000);
		// No dialog means the long press asked for no delete, and the main screen still being
		// current means the tap opened no edit screen.
		assertNull(AppHost.dialogMessage());
		assertEquals(MainActivity.class, host.current().getClass());
	}

	/** A row shown again for another region drops the first one's address, and that one's late reply stays out of it. */
	@Test
	public void aReusedRowShowsOnlyItsOwnAddress() throws Exception {
		// The adapter is built directly, outside any screen, with a geocoder running for its
		// address lookups.
		startGeocoder();
		// Two regions with only a position set are enough for the adapter's rows.
		RegionGoogleAdapter adapter = new RegionGoogleAdapter(app, LayoutInflater.from(app), Arrays.asList(at(MONAS), at(GRAND_INDONESIA)));
		ListView list = new ListView(app);
		View row = adapter.getView(0, null, list);
		TextView address = row.findViewById(R.id.region_address_text);
		until(() -> address.getText().toString().startsWith("Monumen Nasional"));
		// Handing the first row back as convertView makes the adapter reuse it for position 1, as
		// a scrolling ListView would.
		adapter.getView(1, row, list);
		// The old address is cleared at once, before the lookup for the new region replies.
		assertEquals("", address.getText().toString());
		until(() -> address.getText().toString().startsWith("Grand Indonesia"));
		GeocodeAddress monas = new GeocodeAddress(Locale.US);
		monas.setFormatAddress("Monumen Nasional");
		// A reply for MONAS, the point the row first showed, is delivered by hand after the row
		// was reused, as a late reply would arrive.
		adapter.onRegeocodeSearched(new RegeocodeResult(new RegeocodeQuery(new LatLng(MONAS[0], MONAS[1]), 200), monas), 0);
		// The stale reply must leave the reused row's Grand Indonesia address in place.
		assertTrue(address.getText().toString().startsWith("Grand Indonesia"));
	}

	/**
	 * Only latitude and longitude are set; all other fields keep SHBRegion's defaults.
	 */
	private static SHBRegion at(double[] place) {
		SHBRegion region = new SHBRegion();
		region.setLat(place[0]);
		region.setLon(place[1]);
		return region;
	}

	/**
	 * Edits School: moving the map changes the address and keeps the name, the stored one or the
	 * one given; a save that the server refuses (the region was deleted meanwhile) says so.
	 */
	private void editsDeletedSchool(Class<? extends Activity> editScreen) throws Exception {
		// Taken before the edit, so this same region can be deleted on the server further down.
		SHBRegion school = regions().get(0);
		rows.performItemClick(row(rows, 1), 1, 1);
		Activity edit = host.until(editScreen);
		// Waits for the edit screen's circle field, so the map is set up before it is moved.
		until(() -> field(edit, "circle") != null);
		// The first right-button tap before any change, as in viewsEditsAndDeletesARegion.
		edit.findViewById(R.id.navbar_right_btn).performClick();
		TextView name = edit.findViewById(R.id.region_map_name_text);
		TextView address = edit.findViewById(R.id.region_map_address_text);
		// The address follows the map's centre through the camera callbacks; the name must not
		// follow it.
		moveTo(edit, GRAND_INDONESIA);
		until(() -> address.getText().toString().startsWith("Grand Indonesia"));
		assertEquals("School", name.getText().toString());
		name(edit, "Home");
		moveTo(edit, MONAS);
		until(() -> address.getText().toString().startsWith("Monumen Nasional"));
		assertEquals("Home", name.getText().toString());

		// School is deleted on the server behind the screen's back, so the save that follows is
		// refused.
		ask((client, loginInfo, listener) -> client.setMyRegion(loginInfo, "delete", school, WATCH, listener));
		edit.findViewById(R.id.navbar_right_btn).performClick();
		// A refused save shows the generic error toast and keeps the edit screen open; back then
		// returns to the main screen.
		assertToast(app.getString(R.string.msg_unknown_exception));
		assertEquals(editScreen, host.current().getClass());
		edit.findViewById(R.id.navbar_back_btn).performClick();
		host.until(MainActivity.class);
	}

	@Test
	public void editsARegion() throws Exception {
		regionsPage(false);
		editsDeletedSchool(RegionEditActivity.class);
	}

	/** On Google maps; then the list's delete of the region gone says so too. */
	@Test
	public void editsARegionOnGoogleMaps() throws Exception {
		regionsPage(true);
		editsDeletedSchool(RegionEditGoogleActivity.class);
		// Clears the recorded toasts, so the error toast left by the edit cannot satisfy the check
		// on the delete below.
		ShadowToast.reset();
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 1), 1, 1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertToast(app.getString(R.string.msg_unknown_exception));
	}

	/** Moves the edit screen's map to the place, as a pan would. */
	private static void moveTo(Activity edit, double[] place) {
		// aMap holds either map type depending on the variant; instanceof picks the matching
		// CameraUpdateFactory, and animateCamera brings the camera-change callbacks that a pan
		// would.
		Object map = field(edit, "aMap");
		if (map instanceof GoogleMap) {
			((GoogleMap) map).animateCamera(CameraUpdateFactory.newLatLng(new LatLng(place[0], place[1])));
		} else {
			((AMap) map).animateCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(
					new com.amap.api.maps.model.LatLng(place[0], place[1])));
		}
	}

	@Test
	public void addsARegionFoundBySearch() throws Exception {
		regionsPage(false);
		addBySearch(RegionEditActivity.class, MapSearchActivity.class);
	}

	@Test
	public void addsARegionFoundBySearchOnGoogleMaps() throws Exception {
		regionsPage(true);
		addBySearch(RegionEditGoogleActivity.class, MapSearchGoogleActivity.class);
	}

	/** With no address service the name stays empty; an empty name, one in use or one over 30 characters is refused with its message. */
	@Test
	public void refusesAnEmptyTakenOrLongName() throws Exception {
		regionsPage(false);
		// With no addresses, the new region's name is left empty, so the first save fails the
		// empty-name check.
		noAddresses();
		main.findViewById(R.id.navbar_right_btn).performClick();
		RegionEditActivity edit = (RegionEditActivity) host.until(RegionEditActivity.class);
		edit.findViewById(R.id.navbar_right_btn).performClick();
		assertToast(app.getString(R.string.msg_region_name_empty));
		// School is taken by the seeded region, so the duplicate message, formatted with that
		// name, comes next.
		name(edit, "School");
		edit.findViewById(R.id.navbar_right_btn).performClick();
		assertToast(app.getString(R.string.msg_region_name_duplicate, "School"));
		// 34 characters, over the 30 allowed.
		name(edit, "A name of more than thirty letters");
		edit.findViewById(R.id.navbar_right_btn).performClick();
		assertToast(app.getString(R.string.msg_region_name_tolong));
		// None of the three refused saves left the edit screen.
		assertEquals(RegionEditActivity.class, host.current().getClass());
	}
}
