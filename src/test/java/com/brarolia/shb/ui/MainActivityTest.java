/*
 * Tests the main screen with two watches bound. One test preselects WATCH2, checks it is restored,
 * then opens each of the five menu pages from last to first. On each page it waits until the
 * fragment is visible and its loading spinner is gone. Another opens the add-watch entry, binds a
 * third watch through BindingActivity and checks that the pager and the bindings grew.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;

import com.brarolia.shb.base.ui.view.LoadingDialog;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.fragment.FamilyNoFragment;
import com.brarolia.shb.ui.fragment.MainMapFragment;
import com.brarolia.shb.ui.fragment.MybabyFragment;
import com.brarolia.shb.ui.fragment.RegionListFragment;
import com.brarolia.shb.ui.fragment.RemindListFragment;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen: the sliding menu switches the five pages (each ends its loading spinner); the
 * baby pager picks the baby the pages show and the choice is remembered; the add-watch entry binds
 * another watch, whose baby the menu then shows.
 */
public class MainActivityTest extends ScreenTest {

	/** Whether a loading spinner of the screen shows. */
	private static boolean loading(Activity screen) {
		// Scans every dialog Robolectric recorded as shown. Only a showing LoadingDialog whose
		// unwrapped context is this screen counts, so spinners of other screens are ignored.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LoadingDialog && dialog.isShowing()
					&& ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void menuSwitchesPagesAndBabies() throws Exception {
		// Written before the screen starts, so the start must restore WATCH2.
		app.getSharedPreferences("selected_baby", 0).edit().putString("last_selected_baby", WATCH2).commit();
		MainActivity main = start(MainActivity.class, WATCH, WATCH2);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Item 1 is the second baby's page, WATCH2's.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(WATCH2, DataManager.getInstance().getSelectedBinding().getTermId());

		int[] items = { R.id.leftmenu_mainmap_layout, R.id.leftmenu_remind_layout, R.id.leftmenu_region_layout,
				R.id.leftmenu_family_layout, R.id.leftmenu_addwatch_layout };
		Class<?>[] pages = { MainMapFragment.class, RemindListFragment.class, RegionListFragment.class,
				FamilyNoFragment.class, MybabyFragment.class };
		// After this click the test expects WATCH to end up selected and saved.
		main.findViewById(R.id.arrow_left).performClick();
		// Runs from the last menu item to the first; the fragment tag is the page class's name.
		for (int i = items.length - 1; i >= 0; i--) {
			String tag = pages[i].getName();
			menu(main, items[i], () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
					&& main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
			assertTrue(tag, main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
			// Each page must end its spinner before the next page is opened.
			host.run(() -> !loading(main));
			assertFalse(tag, loading(main));
		}
		assertEquals(WATCH, DataManager.getInstance().getSelectedBinding().getTermId());
		assertEquals(WATCH, app.getSharedPreferences("selected_baby", 0).getString("last_selected_baby", null));
	}

	@Test
	public void addWatchEntryBindsAnotherWatch() throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		menu(main, R.id.menu_btn_addbaby, () -> host.current() instanceof BindingActivity);
		BindingActivity binding = (BindingActivity) host.current();
		// The add button passes this extra to the binding screen.
		assertTrue(binding.getIntent().getBooleanExtra("clickAddButton", false));
		type(binding, R.id.editview_countrycode, "+62");
		type(binding, R.id.addwatch_edittext_watchno, "81300000002");
		// Three presses of the same button: the first waits for the added-watch view, the second
		// for the unbind layout, the third for the return to main.
		tap(binding, R.id.navbar_right_btn, () -> binding.findViewById(R.id.text_add_id) != null);
		tap(binding, R.id.navbar_right_btn, () -> binding.findViewById(R.id.mybaby_layout_unbind) != null);
		tap(binding, R.id.navbar_right_btn, () -> host.current() == main);

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Three pages for two bindings, so the pager holds one page beyond the babies.
		host.run(() -> pager.getAdapter().getCount() == 3);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, DataManager.getInstance().getBindingList().size());
	}
}
