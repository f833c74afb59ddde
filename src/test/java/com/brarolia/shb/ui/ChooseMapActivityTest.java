package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.brarolia.wecare.indonesia.R;

import org.junit.Test;

/**
 * Choosing an address for the account: the map centres on the phone's fix, names the place there
 * and hands its address back to the account screen (result 1006, ADDRESS_NAME).
 */
public class ChooseMapActivityTest extends MapScreenTest {

	@Test
	public void picksTheAddressAtTheFix() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(GRAND_INDONESIA[0]);
		fix.setLongitude(GRAND_INDONESIA[1]);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		servers(report(1, minutesAgo(20), MONAS, ""));
		MainActivity main = mainScreen(false);
		main.startActivity(new Intent(main, SetAccountActivity.class));
		SetAccountActivity account = (SetAccountActivity) host.until(SetAccountActivity.class);
		account.findViewById(R.id.btn_system_setting_mapselsect).performClick();
		ChooseMapActivity choose = (ChooseMapActivity) host.until(ChooseMapActivity.class);
		TextView name = choose.findViewById(R.id.choose_map_name_text);
		until(() -> "Grand Indonesia".equals(name.getText().toString()));
		String address = ((TextView) choose.findViewById(R.id.choose_map_address_text)).getText().toString();
		choose.findViewById(R.id.navbar_right_btn).performClick();
		TextView accountAddress = account.findViewById(R.id.tv_system_setting_setaccount_name);
		until(() -> address.equals(accountAddress.getText().toString()));
		assertEquals(SetAccountActivity.class, host.current().getClass());
	}
}
