/* Stand-in for the AMap search SDK's GeocodeQuery: a place name to look up. */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;

	/** city narrows the search in the SDK; the stand-in's few places need no narrowing. */
	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}
}
