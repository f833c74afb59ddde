/*
 * Tests the account details screen against the platform server. The first test starts the
 * geocoder, edits the fields, and sets the phone's last known location so that ChooseMapActivity
 * can name a place there. It then saves and reopens the screen to check that the server kept the
 * values. The second test picks "take photo", answers the camera intent through AppHost with a
 * bitmap, and waits until the local account record holds the uploaded image's URL.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account details (SetAccountActivity): user info loaded, edited and saved, the address taken
 * from ChooseMapActivity (the place named at the phone's location), the avatar uploaded to the
 * server's HTTP side.
 */
public class SetAccountActivityTest extends ScreenTest {

	@Test
	public void editedInfoWithAChosenAddressIsSaved() throws Exception {
		// The geocoder has to be running before the map screen opens, or no place name comes back.
		startGeocoder();
		MyAccountActivity account = myAccount(start(MainActivity.class, WATCH));
		SetAccountActivity set = tap(account, R.id.system_setting_setAccount_layout, SetAccountActivity.class);
		// The screen loads the user info behind a loading dialog; typing before it closes could be
		// overwritten by the loaded values.
		loaded();
		type(set, R.id.system_setting_setaccount_name, "Ayu");
		type(set, R.id.system_setting_setaccount_qq, "12345");
		type(set, R.id.system_setting_setaccount_email, "ayu@");
		// "ayu@" has no domain part, so saving is refused with the invalid-mail message.
		assertEquals(app.getString(R.string.msg_mail_invalid), tapForToast(set, R.id.navbar_right_btn));
		type(set, R.id.system_setting_setaccount_email, "ayu@example.com");

		// The phone's fix, where ChooseMapActivity centres.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// The fix uses the coordinates held in MapScreenTest.MONAS.
		fix.setLatitude(MapScreenTest.MONAS[0]);
		fix.setLongitude(MapScreenTest.MONAS[1]);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Enabling the provider and setting its last known location before the map opens means the
		// map centres on this fix.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		ChooseMapActivity map = tap(set, R.id.btn_system_setting_mapselsect, ChooseMapActivity.class);
		// The address arrives asynchronously from the geocoder, so the test waits until the text
		// is non-empty.
		host.run(() -> text(map, R.id.choose_map_address_text).length() > 0);
		String address = text(map, R.id.choose_map_address_text);
		assertTrue(address, address.startsWith("Monumen Nasional"));
		map.findViewById(R.id.navbar_right_btn).performClick();
		// Confirming the map screen hands the address back to the account screen, which displays
		// it.
		host.run(() -> address.equals(text(set, R.id.tv_system_setting_setaccount_name)));
		assertEquals(address, text(set, R.id.tv_system_setting_setaccount_name));

		set.findViewById(R.id.navbar_right_btn).performClick();
		// Saving finishes the screen once the server accepts the change; after that the success
		// toast has shown.
		host.run(set::isFinishing);
		assertEquals(app.getString(R.string.msg_modify_success), ShadowToast.getTextOfLatestToast());
		SetAccountActivity again = tap(account, R.id.system_setting_setAccount_layout, SetAccountActivity.class);
		// The reopened screen loads from the server again, so the wait for a non-empty name means
		// the reload has arrived.
		host.run(() -> text(again, R.id.system_setting_setaccount_name).length() > 0);
		assertEquals("Ayu", text(again, R.id.system_setting_setaccount_name));
		assertEquals("ayu@example.com", text(again, R.id.system_setting_setaccount_email));
		assertEquals("12345", text(again, R.id.system_setting_setaccount_qq));
		assertEquals(address, text(again, R.id.tv_system_setting_setaccount_name));
	}

	@Test
	public void photoFromTheCameraIsUploaded() throws Exception {
		MyAccountActivity account = myAccount(start(MainActivity.class, WATCH));
		Activity set = tap(account, R.id.system_setting_setAccount_layout, SetAccountActivity.class);
		loaded();
		set.findViewById(R.id.image_account).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		// The photo choice is a dialog built from plain views, so the option is found by its label
		// text.
		find(photo.getWindow().getDecorView(), app.getString(R.string.text_take_photo)).performClick();
		// host.outside() is the intent the app sent to an activity outside the app, here the
		// camera.
		host.run(() -> host.outside() != null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside().getAction());

		ShadowToast.reset();
		// A camera that gets no output URI returns a small bitmap in the "data" extra; the reply
		// follows that form, with a 320×240 image.
		host.reply(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		host.run(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.msg_upload_success), ShadowToast.getTextOfLatestToast());
		// The server now reports the stored photo, whose URL the account keeps for the login screen.
		String url = "http://localhost:" + server.getHttpPort() + "/upload/user/"
				+ DataManager.getInstance().getLoginInfo().getAccountId() + "?v=1";
		// The URL is built from the server's HTTP port, the account id and "?v=1", and the wait
		// ends once the local record holds it.
		host.run(() -> url.equals(new StartupService(app).getAccountDao().loadByAccount(TEL).getHeadImageUrl()));
		assertEquals(url, new StartupService(app).getAccountDao().loadByAccount(TEL).getHeadImageUrl());
	}
}
