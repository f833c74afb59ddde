/*
 * Opens the main screen with the given watches bound and moves to the profile page through the
 * menu, waiting for the empty-name text that shows the profile has loaded. Edits go through row
 * dialogs via edit() and are checked twice: on screen, and by asking the stub server with
 * getBabyInfo, which shows the stored values and their format. Other tests cover edits before the
 * profile loads, refused input, a camera photo answered through host.reply, the region editor for
 * each map type, changing the watch, unbinding down to none, and MybabyActivity shown on its own.
 */
package com.brarolia.shb.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.ChangeWatchActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.MybabyActivity;
import com.brarolia.shb.ui.RegionEditActivity;
import com.brarolia.shb.ui.RegionEditGoogleActivity;
import com.brarolia.shb.ui.RemoveBindingActivity;
import com.brarolia.shb.ui.ScreenTest;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The baby's profile, page 4 of the main screen: GetBabyInfo fills it; the dialogs edit it
 * (SetBabyInfo, SetBabyRelationship); photo, regions, change of watch and unbinding.
 */
public class MybabyFragmentTest extends ScreenTest {

	/** Opens the profile page of the main screen, the account holding the watches. */
	private MainActivity openProfile(String... watches) throws Exception {
		// The first watch passed is the selected one, which the unbind test relies on when WATCH2
		// takes over.
		MainActivity main = start(MainActivity.class, watches);
		menu(main, R.id.leftmenu_addwatch_layout, () -> main.findViewById(R.id.mybaby_textview_babyname) != null);
		// The name showing text_empty marks the loaded profile; before that, edits only answer
		// with the wait message, as editsWaitForTheProfile shows.
		host.run(() -> app.getString(R.string.text_empty).equals(text(R.id.mybaby_textview_babyname)));
		return main;
	}

	private String text(int id) {
		return text(host.current(), id);
	}

	/** Opens a row's dialog, types the text into its field and confirms. */
	private void edit(int row, int field, String value) throws Exception {
		// The () -> true condition only performs the tap, after which the row's dialog is the
		// latest one.
		tap(host.current(), row, () -> true);
		((TextView) ShadowDialog.getLatestDialog().findViewById(field)).setText(value);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void editsTheProfile() throws Exception {
		MainActivity main = openProfile(WATCH);
		// The relation is set through its own dialog field, which differs from the other rows'
		// input_text.
		edit(R.id.mybaby_layout_family, R.id.dialog_region_edittext_other, "Mom");
		edit(R.id.mybaby_layout_babyname, R.id.input_text, "Budi");
		host.run(() -> "Budi".equals(text(R.id.mybaby_textview_babyname)));
		// 120.5 is shown as typed, while the server holds 1205.0, ten times the shown value.
		edit(R.id.mybaby_layout_height, R.id.input_text, "120.5");
		host.run(() -> "120.5".equals(text(R.id.mybaby_textview_height)));
		tap(host.current(), R.id.mybaby_layout_gender, () -> true);
		ListView genders = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		// Item 1 of the gender list: the screen shows entry 1 of R.array.gender and the server
		// stores "1".
		genders.performItemClick(null, 1, 1);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		String girl = app.getResources().getStringArray(R.array.gender)[1];
		host.run(() -> girl.equals(text(R.id.mybaby_textview_gender)));
		// DatePicker months count from 0, so month 4 is May, and the date shows and is stored as
		// 2018-05-20.
		tap(host.current(), R.id.mybaby_layout_brithday, () -> true);
		((DatePicker) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).updateDate(2018, 4, 20);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.run(() -> "2018-05-20".equals(text(R.id.mybaby_textview_brithday)));

		assertEquals("Budi", text(R.id.mybaby_textview_babyname));
		assertEquals("120.5", text(R.id.mybaby_textview_height));
		assertEquals("Mom", text(R.id.mybaby_textview_family));
		assertEquals(girl, text(R.id.mybaby_textview_gender));
		assertEquals("2018-05-20", text(R.id.mybaby_textview_brithday));
		// The new nickname also reaches the main screen's header.
		assertEquals("Budi", ((TextView) main.findViewById(R.id.baby_nickname_text)).getText().toString());
		MspCollection baby = ask((client, login, l) -> client.getBabyInfo(login, WATCH, 0, l)).getParameters();
		assertEquals("Budi", baby.getString("BabyNickname"));
		assertEquals("1205.0", baby.getString("BabyHeight"));
		assertEquals("Mom", baby.getString("BabyParent"));
		assertEquals("1", baby.getString("BabyGender"));
		assertEquals("2018-05-20", baby.getString("BabyBirthDay"));
	}

	@Test
	public void editsWaitForTheProfile() throws Exception {
		MainActivity main = start(MainActivity.class, WATCH);
		server.stop();
		ShadowToast.reset();
		// With the server stopped the profile never loads; the wait is for two toasts before the
		// row is tapped.
		menu(main, R.id.leftmenu_addwatch_layout, () -> ShadowToast.shownToastCount() == 2);
		tap(main, R.id.mybaby_layout_babyname, () -> true);
		assertToast(app.getString(R.string.text_loading_wait));
	}

	@Test
	public void refusesAnEmptyNameAndAHeightOutOfRange() throws Exception {
		openProfile(WATCH);
		// A name of one space is refused like an empty one.
		edit(R.id.mybaby_layout_babyname, R.id.input_text, " ");
		String empty = app.getString(R.string.msg_cannot_be_empty, app.getString(R.string.text_baby_nick));
		assertToast(empty);
		// 250 is refused as out of range; neither value reaches the server, whose fields stay
		// empty strings.
		edit(R.id.mybaby_layout_height, R.id.input_text, "250");
		assertToast(app.getString(R.string.msg_errorheight));
		MspCollection baby = ask((client, login, l) -> client.getBabyInfo(login, WATCH, 0, l)).getParameters();
		assertEquals("", baby.getString("BabyNickname"));
		assertEquals("", baby.getString("BabyHeight"));
	}

	@Test
	public void uploadsATakenPhoto() throws Exception {
		openProfile(WATCH);
		tap(host.current(), R.id.mybaby_photolayout, () -> true);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.text_take_photo)).performClick();
		// host.outside() holds the intent sent outside the app, and host.reply answers it with a
		// 300x400 bitmap in the data extra.
		host.run(() -> host.outside() != null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside().getAction());
		host.reply(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		assertToast(app.getString(R.string.msg_upload_success));
		String url = ask((client, login, l) -> client.getBabyInfo(login, WATCH, 0, l)).getParameters().getString("HeadImageUrl");
		// The URL itself is the failure message if it does not start with the upload path and the
		// watch id.
		assertTrue(url, url.startsWith("/upload/baby/" + WATCH));
		// The selected binding's baby takes the new URL a little later, so the test waits for it.
		host.run(() -> url.equals(DataManager.getInstance().getSelectedBinding().getBaby().getHeadImageUrl()));
		assertEquals(url, DataManager.getInstance().getSelectedBinding().getBaby().getHeadImageUrl());
	}

	@Test
	public void homeAndSchoolOpenTheRegionEditorOfEachMap() throws Exception {
		openProfile(WATCH);
		tap(host.current(), R.id.mybaby_layout_home, RegionEditActivity.class);
		assertEquals(RegionEditActivity.class, host.current().getClass());
		host.current().finish();
		// The map type is switched to Google while the editor is open; back on main, the school
		// row opens the Google region editor.
		DataManager.getInstance().getAppConfig().setMapType("Google");
		host.run(() -> host.current() instanceof MainActivity);
		tap(host.current(), R.id.mybaby_layout_school, RegionEditGoogleActivity.class);
		assertEquals(RegionEditGoogleActivity.class, host.current().getClass());
	}

	@Test
	public void changesTheWatch() throws Exception {
		openProfile(WATCH);
		tap(host.current(), R.id.mybaby_layout_changewatch, ChangeWatchActivity.class);
		// Confirming the change shows the success toast and returns to main.
		host.current().findViewById(R.id.confirm_btn).performClick();
		String changed = app.getString(R.string.text_changewatch_success);
		assertToast(changed);
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void unbindsTheWatchesOneByOneThenOpensBinding() throws Exception {
		MainActivity main = openProfile(WATCH, WATCH2);
		tap(host.current(), R.id.mybaby_layout_unbind, RemoveBindingActivity.class);
		host.current().findViewById(R.id.confirm_btn).performClick();
		// After the first unbind one binding is left and WATCH2 is selected, on the same
		// MainActivity instance.
		host.run(() -> DataManager.getInstance().getBindingList().size() == 1
				&& WATCH2.equals(DataManager.getInstance().getSelectedBinding().getTermId()));
		assertToast(app.getString(R.string.text_unbindwatch_success));
		assertEquals(WATCH2, DataManager.getInstance().getSelectedBinding().getTermId());
		assertEquals(main, host.current());

		tap(host.current(), R.id.mybaby_layout_unbind, RemoveBindingActivity.class);
		host.current().findViewById(R.id.confirm_btn).performClick();
		// Unbinding the last watch opens BindingActivity marked FIRST_BINDING, and the server then
		// lists zero bindings.
		host.until(BindingActivity.class);
		assertTrue(host.current().getIntent().getBooleanExtra("FIRST_BINDING", false));
		assertEquals(0, ask((client, login, l) -> client.getMyBindingList(login, l)).getParameters().getInt("count"));
	}

	@Test
	public void mybabyScreenShowsTheProfileOnItsOwn() throws Exception {
		start(MainActivity.class, WATCH);
		// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
		app.startActivity(new Intent(app, MybabyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.until(MybabyActivity.class);
		host.run(() -> app.getString(R.string.text_empty).equals(text(R.id.mybaby_textview_babyname)));
		assertEquals(app.getString(R.string.msg_baybinfosetting), text(R.id.navbar_title_text));
		// On its own screen the profile shows its title and hides the right navbar button, and
		// back returns to main.
		assertEquals(View.GONE, host.current().findViewById(R.id.navbar_right_btn).getVisibility());
		tap(host.current(), R.id.navbar_back_btn, MainActivity.class);
		assertEquals(MainActivity.class, host.current().getClass());
	}
}
