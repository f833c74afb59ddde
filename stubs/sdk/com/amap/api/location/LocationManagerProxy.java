/*
 * Stand-in for the AMap SDK's LocationManagerProxy: each request gets one fix, posted on the main
 * looper: the platform's last known location; none while the platform knows no location.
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
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * The provider, minTime and minDistance arguments are ignored in this stub, unlike AMap's
	 * proxy, which uses them to pick the source and the spacing of updates.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastFix();
				// Skipped when the listener was removed before the fix came.
				if (fix != null && listeners.contains(listener)) {
					listener.onLocationChanged(new AMapLocation(fix));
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

	/** The last known location of an enabled platform provider, or null. */
	private Location lastFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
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
