/*
 * Stand-in for Google Play services' FusedLocationProviderApi: each request gets one fix, posted
 * on the main looper while the client stays connected: the platform's last known location if it
 * has one, else the default point of the stand-ins' places data.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
	/** Monas, Jakarta: the default point of the places data. */
	private static final double DEFAULT_LATITUDE = -6.175392;
	private static final double DEFAULT_LONGITUDE = 106.827153;

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (client.isConnected()) {
					listener.onLocationChanged(lastFix(client.getContext()));
				}
			}
		});
	}

	private static Location lastFix(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String name : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(name);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// No location permission: the default point is used.
		}
		Location location = new Location("fused");
		location.setLatitude(DEFAULT_LATITUDE);
		location.setLongitude(DEFAULT_LONGITUDE);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
