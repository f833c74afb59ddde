/*
 * Input for forward geocoding: a place name and the most addresses to request. GeocodeSearch skips
 * both lookups unless the name is non-empty and maxResults is positive.
 */
package com.brarolia.shb.base.location;

public class GeocodeQuery {
	private String locationName;
	private int maxResults;
	
	public GeocodeQuery(String locationName, int maxResults) {
		super();
		this.locationName = locationName;
		this.maxResults = maxResults;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	
}
