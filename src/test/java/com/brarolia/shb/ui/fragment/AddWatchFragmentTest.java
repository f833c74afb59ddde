/*
 * Runs the binding screen from start(BindingActivity.class). enter() types a country code and a
 * watch number, and the outcome is read from toasts and from which fragment fills
 * activity_bingding. Some tests first set up another account with asAccount, so the server already
 * holds a binding when this account binds. A successful first binding moves through
 * FamilyNoFragment and MybabyFragment to MainActivity, each step by the right navbar button.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.ScreenTest;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Binding a watch from a fresh account: the start opens the binding screen; the sample watch is
 * bound, then the family numbers and the baby's profile follow and lead to the main screen.
 */
public class AddWatchFragmentTest extends ScreenTest {

	/**
	 * Returns as soon as the button is tapped, without waiting, so callers check the outcome
	 * afterwards.
	 */
	private BindingActivity enter(String number) throws Exception {
		BindingActivity binding = (BindingActivity) host.current();
		type(binding, R.id.editview_countrycode, "+62");
		type(binding, R.id.addwatch_edittext_watchno, number);
		binding.findViewById(R.id.navbar_right_btn).performClick();
		return binding;
	}

	@Test
	public void bindsTheSampleWatchAndGoesOn() throws Exception {
		start(BindingActivity.class);
		BindingActivity binding = enter("81300000001");
		assertToast(app.getString(R.string.msg_binding_success));
		// Waits for the fragment swap; the assert after it fails the test if the swap never came.
		host.run(() -> binding.getSupportFragmentManager().findFragmentById(R.id.activity_bingding) instanceof FamilyNoFragment);
		assertTrue(binding.getSupportFragmentManager().findFragmentById(R.id.activity_bingding) instanceof FamilyNoFragment);

		tap(binding, R.id.navbar_right_btn,
				() -> binding.getSupportFragmentManager().findFragmentById(R.id.activity_bingding) instanceof MybabyFragment);
		tap(binding, R.id.navbar_right_btn, MainActivity.class);
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void refusesOwnNumberAndUnknownWatch() throws Exception {
		start(BindingActivity.class);
		enter("81234567890");
		// Entering the account's own local number is refused with a message naming that number.
		assertToast(app.getString(R.string.msg_is_mainaccount, "81234567890"));
		enter("81300000009");
		// An unknown watch number gives this toast, compared as a literal string rather than a
		// resource, and the screen stays on binding.
		assertToast("Binding failed: the watch does not exist, please check the number");
		assertEquals(BindingActivity.class, host.current().getClass());
	}

	@Test
	public void aWatchListedUnderItsLocalNumberEndsTheWait() throws Exception {
		// Another account binds WATCH first, with its phone stored with a leading 0, while this
		// account enters the number without it; binding is refused and the latest dialog must be
		// closed, not left waiting.
		asAccount("+6281299999999", true, (client, login, l) -> {
			SHBBinding watch = new SHBBinding();
			watch.setTermId(WATCH);
			watch.setPhone("081300000001");
			client.binding(login, watch, l);
		});
		start(BindingActivity.class);
		enter("81300000001");
		assertToast(app.getString(R.string.msg_binding_fail));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void secondParentGoesStraightToMainWithoutAddingNumbers() throws Exception {
		// Here the other account bound WATCH normally, so this account joins as a second parent.
		asAccount("+6281299999999", true, binding(WATCH));
		start(BindingActivity.class);
		enter("81300000001");
		assertToast(app.getString(R.string.msg_binding_success));
		MainActivity main = (MainActivity) host.until(MainActivity.class);

		// The family list then holds a single row, the first parent's number.
		menu(main, R.id.leftmenu_family_layout, () -> main.findViewById(R.id.otherskinshipno_list) != null
				&& ((ListView) main.findViewById(R.id.otherskinshipno_list)).getCount() == 1);
		ListView list = (ListView) main.findViewById(R.id.otherskinshipno_list);
		assertEquals(1, list.getCount());
		assertEquals("+6281299999999", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.otherskinshipno_num)).getText().toString());
		// The add entry is hidden for this second parent.
		assertEquals(View.GONE, main.findViewById(R.id.text_add_id).getVisibility());
	}
}
