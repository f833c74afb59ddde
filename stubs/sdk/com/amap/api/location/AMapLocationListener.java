/* Stand-in for the AMap SDK's AMapLocationListener: a platform LocationListener that also takes AMap fixes. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
