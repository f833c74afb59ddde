/*
 * Stand-in for the AMap SDK's LocationManagerProxy: each request gets one fix, posted on the main
 * looper: the platform's last known location if it has one, else the default point of the
 * stand-ins' places data.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	/** Monas, Jakarta: the default point of the places data. */
	private static final double DEFAULT_LATITUDE = -6.175392;
	private static final double DEFAULT_LONGITUDE = 106.827153;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped when the listener was removed before the fix came.
				if (listeners.contains(listener)) {
					listener.onLocationChanged(new AMapLocation(lastFix(provider)));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}

	private Location lastFix(String provider) {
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
		Location location = new Location(provider);
		location.setLatitude(DEFAULT_LATITUDE);
		location.setLongitude(DEFAULT_LONGITUDE);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
