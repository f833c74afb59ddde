/* Stand-in for the AMap SDK's AMapLocation: a platform Location from LocationManagerProxy. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** The stand-in's fixes come without an address: the app geocodes the point itself. */
	public String getAddress() {
		return "";
	}
}
