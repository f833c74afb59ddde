/*
 * Stand-in for Google Play services' FusedLocationProviderApi: each request gets one fix, posted
 * on the main looper while the client stays connected: the platform's last known location; none
 * while the platform knows no location.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastFix(client.getContext());
				if (fix != null && client.isConnected()) {
					listener.onLocationChanged(fix);
				}
			}
		});
	}

	/** The last known location of an enabled platform provider, or null. */
	private static Location lastFix(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Takes the first enabled provider's last fix, whatever its age or accuracy; the fused
			// provider works out fresh fixes itself.
			for (String name : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(name);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// No location permission: no fix.
		}
		return null;
	}
}
