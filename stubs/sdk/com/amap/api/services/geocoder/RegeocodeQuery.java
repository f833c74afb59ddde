/* Stand-in for the AMap search SDK's RegeocodeQuery: a point to describe, and the radius (metres) for nearby places. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private LatLonPoint point;
	final float radius;

	/** latLonType is the point's coordinate system; the stand-in's places have one only. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public void setPoint(LatLonPoint point) {
		this.point = point;
	}
}
