/*
 * Drives the locate-rate list opened from the baby's profile. It starts the main screen bound to
 * WATCH, walks to the rate screen, waits until the server's current rate is marked, then picks two
 * rows. After each pick it checks that the row is marked and asks the server for the stored Mode
 * and Freq.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;
import android.widget.ListView;

import com.brarolia.sdk.base.MspCollection;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;

/**
 * The locate rate, opened from the baby's profile: GetLocateMode marks the watch's rate; a tapped
 * row is sent with SetLocateMode and marked once the server takes it.
 */
public class ChangePositionRateActivityTest extends ScreenTest {

	/** The row marked, as the list draws its rows (not all of them fit on the screen). */
	private int checkedRow(ListView list) {
		// getView with no view to reuse builds every row afresh, so rows off the screen are
		// checked too. Returns -1 when no row is marked.
		for (int i = 0; i < list.getCount(); i++) {
			if (((CompoundButton) list.getAdapter().getView(i, null, list).findViewById(R.id.position_rate_check)).isChecked()) {
				return i;
			}
		}
		return -1;
	}

	private void pick(ListView list, int row, String mode, String freq) throws Exception {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// host.run waits for the mark; the assertion then reports a timeout as a failure.
		host.run(() -> checkedRow(list) == row);
		assertEquals(row, checkedRow(list));
		// Reads the rate back from the server rather than the screen, proving SetLocateMode was
		// sent.
		MspCollection rate = ask((client, login, l) -> client.getPosRate(login, WATCH, l)).getParameters();
		assertEquals(mode + "/" + freq, rate.getString("Mode") + "/" + rate.getString("Freq"));
	}

	@Test
	public void setsTheLocateRate() throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		menu(main, R.id.leftmenu_addwatch_layout, () -> main.findViewById(R.id.mybaby_layout_op_rate) != null);
		tap(host.current(), R.id.mybaby_layout_op_rate, ChangePositionRateActivity.class);
		ListView list = (ListView) host.current().findViewById(R.id.list_data_view);
		// Row 4 is the rate the server reports before any tap.
		host.run(() -> checkedRow(list) == 4);
		assertEquals(4, checkedRow(list));
		// For example, row 3 must store Mode 2 and Freq 5.
		pick(list, 3, "2", "5");
		pick(list, 0, "4", "10");
	}
}
