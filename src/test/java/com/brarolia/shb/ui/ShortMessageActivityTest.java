/*
 * Tests the short message screen opened from the main map. openMessages waits for the map's
 * message button, opens the screen and returns the list inside its pull-to-refresh wrapper. send
 * types text into the current screen and presses send. Rows are counted and addressed past the
 * list's header views. The tests change the binding on the server behind the app's back with ask,
 * and they wait on each MessageInfo's state to see a reply arrive.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.MessageInfo;
import com.brarolia.shb.ui.fragment.MainMapGoogleFragment;
import com.brarolia.wecare.indonesia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Short messages to the watch, from the main map's message button: ShowText sends one, the list
 * marks it sent and keeps it in the local history; blank and too long texts are refused; the
 * history can be cleared; one the server refuses is marked failed and not kept. Each reply marks
 * its own message, also when more are waiting or the list was cleared meanwhile.
 */
public class ShortMessageActivityTest extends ScreenTest {

	private ListView openMessages() throws Exception {
		// The message button appears only after the map fragment is shown, so the test waits for
		// it before tapping.
		host.run(() -> host.current().findViewById(R.id.main_map_toolbar_message_button) != null);
		tap(host.current(), R.id.main_map_toolbar_message_button, ShortMessageActivity.class);
		// PullToRefreshListView wraps the real ListView; the rows are read from the inner list.
		return ((PullToRefreshListView) host.current().findViewById(R.id.message_list)).getRefreshableView();
	}

	/**
	 * Nothing is waited on here; each test waits for the outcome it expects.
	 */
	private void send(String text) {
		type(host.current(), R.id.message_text, text);
		host.current().findViewById(R.id.send_message_btn).performClick();
	}

	/** The messages the list shows, below its pull-to-refresh header. */
	private int rows(ListView list) {
		// The count includes the header views, so they are subtracted: one message with one header
		// gives 2 − 1 = 1.
		return list.getCount() - list.getHeaderViewsCount();
	}

	private View row(ListView list, int i) {
		// getChildAt indexes the views on screen, so this matches message i only while the list is
		// at its top.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private MessageInfo item(ListView list, int i) {
		// Unlike row, this goes through the adapter position, so it gives the message object even
		// for rows that are not on screen.
		return (MessageInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	@Test
	public void sendsAMessageKeptInTheHistory() throws Exception {
		// The Google map type is set before the start, so the main screen builds the Google map
		// fragment.
		DataManager.getInstance().getAppConfig().setMapType("Google");
		MainActivity main = start(MainActivity.class, WATCH);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainMapGoogleFragment.class.getName()));
		ListView list = openMessages();
		send("Hello");
		// One row whose progress bar has gone means the server's reply has been handled.
		host.run(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals("Hello", ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.progressBar1).getVisibility());

		tap(host.current(), R.id.navbar_back_btn, MainActivity.class);
		ListView again = openMessages();
		// The reopened screen fills the list from the local history, so the test waits until the
		// row is there.
		host.run(() -> rows(again) == 1 && row(again, 0) != null);
		assertEquals("Hello", ((TextView) row(again, 0).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void refusedClearedAndFailedMessages() throws Exception {
		start(MainActivity.class, WATCH);
		ListView list = openMessages();
		// A message of spaces only is refused as empty.
		send("  ");
		assertToast(app.getString(R.string.msg_short_msg_noempty));
		// 41 copies of one character are refused as too long.
		send(new String(new char[41]).replace('\0', '\u5b57'));
		assertToast(app.getString(R.string.msg_short_msg_tolong));
		assertEquals(0, rows(list));

		send("Hi");
		host.run(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// The right image button asks to clear the history; the confirm dialog then runs the
		// clear.
		tap(host.current(), R.id.navbar_right_imgbtn, () -> true);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.run(() -> rows(list) == 0);

		// Unbinding through the app's own client leaves the app still showing the watch, so the
		// next send is refused by the server.
		ask((client, login, l) -> client.unbinding(login, DataManager.getInstance().getSelectedBinding(), l));
		send("Hi again");
		String notBound = app.getString(R.string.msg_unbindingresult_mssage_e);
		assertToast(notBound);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_state_failed).getVisibility());
		tap(host.current(), R.id.navbar_back_btn, MainActivity.class);
		ListView again = openMessages();
		// The failed message was not kept in the history.
		assertEquals(0, rows(again));

		// The failed row's view, used again for a message that went out (as a scroll does), shows no
		// failed marker.
		send("Hi again");
		// A second refused send leaves a failed row at position 0 for the reuse check.
		host.run(() -> rows(again) == 1 && row(again, 0).findViewById(R.id.message_state_failed).getVisibility() == View.VISIBLE);
		ask(binding(WATCH));
		send("Bound again");
		host.run(() -> rows(again) == 2 && item(again, 1).getState() == 0);
		// Passing the failed row as the convertView makes the adapter reuse that view for the sent
		// message at position 1.
		View reused = again.getAdapter().getView(again.getHeaderViewsCount() + 1, row(again, 0), again);
		assertEquals(View.GONE, reused.findViewById(R.id.message_state_failed).getVisibility());
	}

	@Test
	public void eachReplyMarksItsOwnMessage() throws Exception {
		start(MainActivity.class, WATCH);
		ListView list = openMessages();
		send("One");
		send("Two");
		// Both replies are handled separately: each message reaches state 0.
		host.run(() -> rows(list) == 2 && item(list, 0).getState() == 0 && item(list, 1).getState() == 0);
		assertEquals(0, item(list, 0).getState());

		// The confirmed clear runs as the looper's next message: after Three goes out, before its reply.
		host.current().findViewById(R.id.navbar_right_imgbtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		send("Three");
		// The object is taken before the clear runs, while the list still holds Three at index 2.
		MessageInfo three = item(list, 2);
		host.run(() -> three.getState() == 0);
		assertEquals(0, three.getState());
		// Three's reply still updates its own MessageInfo, even though the list was cleared before
		// the reply came.
		assertEquals(0, rows(list));
	}
}
