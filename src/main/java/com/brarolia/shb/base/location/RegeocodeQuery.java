/*
 * Input for reverse geocoding: a coordinate and the most addresses to request. GeocodeSearch
 * performs no lookup when the point is null or maxResults is not positive.
 */
package com.brarolia.shb.base.location;

import com.google.android.gms.maps.model.LatLng;

public class RegeocodeQuery {
	private LatLng point;
	private int maxResults;
	
	public RegeocodeQuery(LatLng point, int maxResults) {
		super();
		this.point = point;
		this.maxResults = maxResults;
	}

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	
}
