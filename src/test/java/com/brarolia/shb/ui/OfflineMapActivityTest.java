/*
 * Tests offline maps opened from the settings. It downloads two cities of the third group in the
 * all-cities list and waits until both rows show success. It deletes one by a long press there and
 * the other from the downloaded list, confirming each time and checking the toast and the lists.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Offline maps, opened from the settings: two cities of a province downloaded from the list of all,
 * one deleted there and the other from the list of downloaded maps.
 */
public class OfflineMapActivityTest extends MapScreenTest {

	/**
	 * The text of one view inside a row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Two downloads queued; one deleted from the list of all, the other then from the downloaded maps. */
	@Test
	public void queuedDownloadsAndDeletesFromEitherList() throws Exception {
		servers(report(1, minutesAgo(20), MONAS, ""));
		SettingActivity settings = tap(mainScreen(false), R.id.menu_btn_setting, SettingActivity.class);
		OfflineMapActivity offline = tap(settings, R.id.system_setting_offlineMap_layout, OfflineMapActivity.class);
		offline.findViewById(R.id.tab_right).performClick();
		ExpandableListView all = offline.findViewById(R.id.list_allcity);
		// Groups: the municipalities, Hong Kong and Macau, then the provinces, Guangdong first.
		all.expandGroup(2);
		// With groups 0 and 1 collapsed and group 2 open at position 2, rows 5 and 6 are its third
		// and fourth cities.
		assertEquals("深圳", text(row(all, 5), R.id.city_name));
		all.performItemClick(row(all, 5), 5, all.getItemIdAtPosition(5));
		all.performItemClick(row(all, 6), 6, all.getItemIdAtPosition(6));
		String done = app.getString(R.string.text_offlinemap_success);
		// Waits until both rows show the finished label, so the two queued downloads both
		// completed.
		until(() -> done.equals(text(row(all, 5), R.id.city_down)) && done.equals(text(row(all, 6), R.id.city_down)));

		// The long-click listener is called directly with the laid-out row.
		all.getOnItemLongClickListener().onItemLongClick(all, row(all, 5), 5, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertToast(app.getString(R.string.msg_delete_offlinemap_success));
		((BaseExpandableListAdapter) all.getExpandableListAdapter()).notifyDataSetChanged();
		assertEquals(app.getString(R.string.text_offlinemap_download), text(row(all, 5), R.id.city_down));

		offline.findViewById(R.id.tab_left).performClick();
		ListView downloaded = offline.findViewById(R.id.list_download);
		// Only the city not yet deleted remains.
		assertEquals(1, downloaded.getCount());
		assertEquals("珠海", text(row(downloaded, 0), R.id.city_name));
		downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, row(downloaded, 0), 0, 0);
		// Cleared so that assertToast sees the toast of this deletion, not the earlier one.
		ShadowToast.reset();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertToast(app.getString(R.string.msg_delete_offlinemap_success));
		assertEquals(0, downloaded.getCount());
	}
}
