/*
 * Drives the reminders page under Robolectric. alarms seeds four reports, two of them with an
 * alarm part and one for WATCH2, and adds the region School. remindersPage then opens the page
 * from the side menu and keeps the fragment's pull-to-refresh view in the list field. The tests
 * find the SOS reminder by its alarm type and open its detail on either map variant, refresh and
 * clear the list, switch watches, and open the same list in RemindActivity. Adapter counts include
 * rows that are not reminders: an empty list still counts 2.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.MapScreenTest;
import com.brarolia.shb.ui.RemindActivity;
import com.brarolia.shb.ui.RemindDetailActivity;
import com.brarolia.shb.ui.RemindDetailGoogleActivity;
import com.brarolia.wecare.indonesia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Reminders: the list from the server kept in the local store, a reminder on the map (both
 * variants), pull-to-refresh and clear.
 */
public class RemindListFragmentTest extends MapScreenTest {
	private PullToRefreshListView list;

	/** The watch's SOS at Monas (in region 1) and its low battery; WATCH2, with no reminders. */
	private void alarms() throws Exception {
		// Alarms travel in the report's extra part: ALM:T6 is read back as alarm type 6 with text
		// "SOS button pressed", and REGION:1 ties it to a region. The last report is moved to
		// WATCH2 by replacing the watch id in its text.
		servers(report(1, minutesAgo(30), MONAS, ";REGION:1;ALM:T6,SOS button pressed"),
				report(2, minutesAgo(20), GRAND_INDONESIA, ""),
				report(3, minutesAgo(10), GRAND_INDONESIA, ";ALM:T1,Battery low"),
				report(4, minutesAgo(10), MONAS, "").replace(WATCH, WATCH2));
		addRegion("School", MONAS, 300);
	}

	/** Opens the reminders page of the main screen. */
	private MainActivity remindersPage(boolean google) throws Exception {
		alarms();
		MainActivity main = mainScreen(google);
		// Waits until DataManager holds the region list before the reminders page is opened.
		until(() -> DataManager.getInstance().getRegionList() != null);
		menu(main, R.id.leftmenu_remind_layout,
				() -> main.getSupportFragmentManager().findFragmentByTag(RemindListFragment.class.getName()) != null);
		// The fragment's own pull-to-refresh view, on which the tests call setRefreshing.
		list = field(main.getSupportFragmentManager().findFragmentByTag(RemindListFragment.class.getName()), "listView");
		return main;
	}

	/** Opens the SOS reminder and returns the detail screen once its address shows. */
	private Activity openSos(Class<? extends Activity> detail) throws Exception {
		ListView rows = list.getRefreshableView();
		// Rows arrive after the page opens, so at least five are awaited before the scan.
		until(() -> rows.getAdapter().getCount() >= 5);
		// Every row is scanned, and any row whose item is an SHBStatus with alarm type 6 is
		// clicked; items of other types, such as the extra rows, are skipped.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			if (row instanceof SHBStatus && ((SHBStatus) row).getAlarmType() == 6) {
				rows.performItemClick(null, i, i);
			}
		}
		Activity screen = host.until(detail);
		TextView address = screen.findViewById(R.id.remind_detail_address_text);
		// The address appears once its lookup replies; the type and description are checked after
		// that.
		until(() -> address.getText().toString().startsWith("Monumen Nasional, Jl. Medan Merdeka"));
		// The type label must be the parser's label for 6, and the description the text after the
		// comma in the alarm part.
		assertEquals(ResultMsgParser.parseRemindType(6), ((TextView) screen.findViewById(R.id.remind_detail_type_text)).getText().toString());
		assertEquals("SOS button pressed", ((TextView) screen.findViewById(R.id.remind_detail_desc_text)).getText().toString());
		return screen;
	}

	@Test
	public void listsRemindersAndShowsOneOnTheMap() throws Exception {
		remindersPage(false);
		// The detail's circle is School's, with the radius 300 set in alarms.
		com.amap.api.maps.model.Circle region = field(openSos(RemindDetailActivity.class), "circle");
		assertEquals(300, region.getRadius(), 0);
	}

	@Test
	public void showsAReminderOnGoogleMaps() throws Exception {
		remindersPage(true);
		com.google.android.gms.maps.model.Circle region = field(openSos(RemindDetailGoogleActivity.class), "circle");
		// On Google Maps, the circle is checked by the latitude of its centre instead.
		assertEquals(MONAS[0], region.getCenter().latitude, 1e-6);
	}

	/** Nothing new on a pull; clearing empties the store, and the next pull brings the old ones no more. */
	@Test
	public void pullsAndClears() throws Exception {
		MainActivity main = remindersPage(false);
		ListView rows = list.getRefreshableView();
		until(() -> rows.getAdapter().getCount() >= 5);
		// A pull right after loading finds nothing new.
		list.setRefreshing();
		assertToast(app.getString(R.string.msg_no_new_remind));
		// The right button asks to clear the list; after confirming, only the 2 rows that are not
		// reminders remain.
		main.findViewById(R.id.navbar_right_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows.getAdapter().getCount());
		// The count is taken first, so the wait ends only on a toast from the second pull, not on
		// the earlier one.
		int toasts = ShadowToast.shownToastCount();
		list.setRefreshing();
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(app.getString(R.string.msg_no_new_remind), ShadowToast.getTextOfLatestToast());
		// Cleared reminders are not fetched again.
		assertEquals(2, rows.getAdapter().getCount());
	}

	/** Switching to a watch without reminders empties the list; the divider under it takes no tap. */
	@Test
	public void showsOnlyTheSelectedWatchsReminders() throws Exception {
		alarms();
		// Binds the account to WATCH2 as well, which gives the right arrow a second watch to
		// switch to.
		asAccount(TEL, false, binding(WATCH2));
		MainActivity main = mainScreen(false);
		until(() -> DataManager.getInstance().getRegionList() != null);
		menu(main, R.id.leftmenu_remind_layout,
				() -> main.getSupportFragmentManager().findFragmentByTag(RemindListFragment.class.getName()) != null);
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.remind_data_listview)).getRefreshableView();
		until(() -> rows.getAdapter().getCount() >= 5);
		press(rows, rows.getAdapter().getCount() - 1, 0);
		main.findViewById(R.id.arrow_right).performClick();
		// menu reopens the reminders entry, this time waiting until the selected binding is
		// WATCH2.
		menu(main, R.id.leftmenu_remind_layout, () -> WATCH2.equals(DataManager.getInstance().getSelectedBinding().getTermId()));
		// WATCH2's only report has no alarm, so just the 2 rows that are not reminders stay.
		until(() -> rows.getAdapter().getCount() == 2);
	}

	/** RemindActivity holds the same list outside the main screen. */
	@Test
	public void remindActivityListsReminders() throws Exception {
		alarms();
		MainActivity main = mainScreen(false);
		// Started from the main screen; RemindActivity holds its own list under the same view id.
		main.startActivity(new Intent(main, RemindActivity.class));
		RemindActivity screen = (RemindActivity) host.until(RemindActivity.class);
		list = screen.findViewById(R.id.remind_data_listview);
		until(() -> list.getRefreshableView().getAdapter().getCount() >= 5);
	}
}
