/*
 * Opens the family-number list from the main screen's menu after writing the watch's SOSDial
 * through the stub client, then walks FamilynoSettingActivity to add, edit and delete rows. The
 * shared list field is set by openList and read by row and untilRows, so openList must run first
 * in any test that uses them. Each save returns to MainActivity and the list reloads, which
 * untilRows waits for by row count. Other tests cover the setting screen's checks, adding before
 * the list has loaded, an SOSDial item without a relation and the five-number cap.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.FamilynoSettingActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.ScreenTest;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

/**
 * Family numbers from the menu: the list from GetTermParams; a number added, edited and deleted
 * on the setting screen (SetTermParams), the list reloaded after each.
 */
public class FamilyNoFragmentTest extends ScreenTest {
	/**
	 * Null until openList runs.
	 */
	private ListView list;

	/** Opens the list from the menu, the watch holding the family numbers given (SOSDial) besides the main one. */
	private MainActivity openList(String sosDial, int rows) throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		// SOSDial is written on the server before the menu opens, so the first load already sees
		// it; an empty string leaves only the main number's row.
		ask((client, login, l) -> client.setTermParams(login, WATCH, "", sosDial, l));
		// Waits for the view to exist and to hold the expected number of rows.
		menu(main, R.id.leftmenu_family_layout, () -> main.findViewById(R.id.otherskinshipno_list) != null
				&& ((ListView) main.findViewById(R.id.otherskinshipno_list)).getCount() == rows);
		list = (ListView) main.findViewById(R.id.otherskinshipno_list);
		return main;
	}

	/** Fills the setting screen's fields that are given (null leaves one as it is) and saves. */
	private void save(String relation, String number) throws Exception {
		FamilynoSettingActivity setting = (FamilynoSettingActivity) host.until(FamilynoSettingActivity.class);
		// A null argument leaves that field untouched: edits keep the loaded value, and the check
		// test leaves the relation empty this way.
		if (relation != null) {
			type(setting, R.id.edittext_family_reation, relation);
		}
		if (number != null) {
			// The saved number joins code and number: "+62" and "81311112222" give
			// "+6281311112222", as the add test reads back.
			type(setting, R.id.editview_countrycode, "+62");
			type(setting, R.id.edittext_family_num, number);
		}
		setting.findViewById(R.id.navbar_right_imgbtn).performClick();
	}

	/** A field of a row as the list draws it (not all rows fit on the screen). */
	private String row(int i, int id) {
		// Passing null as convertView makes the adapter inflate a new row on each call.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private void untilRows(int rows) throws Exception {
		// Both must hold: the setting screen has closed back to main and the reloaded list has the
		// expected count.
		host.run(() -> host.current() instanceof MainActivity && list.getCount() == rows);
		assertEquals(rows, list.getCount());
	}

	@Test
	public void addsEditsAndDeletesANumber() throws Exception {
		MainActivity main = openList("", 1);
		// Row 0 is the main number, TEL.
		assertEquals(TEL, row(0, R.id.otherskinshipno_num));

		tap(host.current(), R.id.text_add_id, FamilynoSettingActivity.class);
		save("Mom", "81311112222");
		untilRows(2);
		assertEquals("+6281311112222", row(1, R.id.otherskinshipno_num));
		assertEquals("Mom", row(1, R.id.otherskinshipno_relation));

		// With two rows both are drawn, so getChildAt(1) finds the new row's more icon.
		list.getChildAt(1).findViewById(R.id.imageview_more_items).performClick();
		// Only the relation changes; the number keeps its saved value.
		save("Mother", null);
		host.run(() -> host.current() instanceof MainActivity && "Mother".equals(row(1, R.id.otherskinshipno_relation)));
		assertEquals("Mother", row(1, R.id.otherskinshipno_relation));

		list.getChildAt(1).findViewById(R.id.imageview_more_items).performClick();
		host.until(FamilynoSettingActivity.class).findViewById(R.id.delete_fimily_num).performClick();
		// After the delete is confirmed the list goes back to the main row alone.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		untilRows(1);
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void mainNumberRelationGoesThroughTheBabyRelationship() throws Exception {
		openList("", 1);
		list.getChildAt(0).findViewById(R.id.imageview_more_items).performClick();
		// On the main number's row the number field is disabled, so only its relation can change.
		assertFalse(host.until(FamilynoSettingActivity.class).findViewById(R.id.edittext_family_num).isEnabled());
		save("Father", null);
		host.run(() -> host.current() instanceof MainActivity && "Father".equals(row(0, R.id.otherskinshipno_relation)));
		assertEquals("Father", row(0, R.id.otherskinshipno_relation));
		// The main row's relation is stored as the selected binding's relationship in DataManager.
		assertEquals("Father", DataManager.getInstance().getSelectedBinding().getRealation());
	}

	@Test
	public void checkedErrorsAndLeavingUnsaved() throws Exception {
		openList("", 1);
		tap(host.current(), R.id.text_add_id, FamilynoSettingActivity.class);
		// A number without a relation is refused first; then the account's own number is refused
		// as a family number.
		save(null, "81311112222");
		assertToast(app.getString(R.string.msg_select_relation));
		save("Mom", "81234567890");
		assertToast(app.getString(R.string.msg_phone_exist, "81234567890"));

		// Leaving with unsaved input asks for confirmation; the positive button returns to the
		// unchanged list of one row.
		host.current().onBackPressed();
		assertEquals(app.getString(R.string.msg_confirm_edit), AppHost.dialogMessage().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		untilRows(1);
	}

	@Test
	public void addingWaitsForTheList() throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		// With the server stopped the list never loads; the menu call waits only for the error
		// toast.
		server.stop();
		ShadowToast.reset();
		menu(main, R.id.leftmenu_family_layout, () -> ShadowToast.getTextOfLatestToast() != null);
		// The add tap answers with the wait message and does not open the setting screen.
		assertEquals(app.getString(R.string.text_loading_wait), tapForToast(main, R.id.text_add_id));
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void anItemWithoutARelationIsSkipped() throws Exception {
		// The second item has no relation after a colon and is dropped, so the list holds the main
		// row and Mom.
		openList("+6281311110001:CH_Mom_0,+6281311110009", 2);
		assertEquals("Mom", row(1, R.id.otherskinshipno_relation));
	}

	@Test
	public void addingStopsAtFiveNumbers() throws Exception {
		// Five items give five rows, main included: the 9004 item shares Uncle and index 3 with
		// the fourth item and shows as that row's spnum, not as a row of its own.
		openList("+6281311110001:CH_Mom_0,+6281311110002:CH_Dad_1,+6281311110003:CH_Aunt_2,"
				+ "+6281311110004:CH_Uncle_3,9004:DH_Uncle_3", 5);
		assertEquals("Uncle", row(4, R.id.otherskinshipno_relation));
		assertEquals("9004", row(4, R.id.otherskinshipno_spnum));
		// The () -> true condition only performs the tap; the limit toast names 5 and the screen
		// stays on main.
		tap(host.current(), R.id.text_add_id, () -> true);
		assertToast(app.getString(R.string.msg_familynum_limit, "5"));
		assertEquals(MainActivity.class, host.current().getClass());
	}
}
