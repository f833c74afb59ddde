/*
 * Pairs a forward-geocoding query with the addresses found for it. GeocodeSearch builds one for
 * every query it receives, so the list may be null or empty when the query was invalid or both
 * lookups found nothing.
 */
package com.brarolia.shb.base.location;

import java.util.List;

public class GeocodeResult {
	private GeocodeQuery geocodeQuery;
    private List<GeocodeAddress> geocodeAddressList;
	
	public GeocodeResult(GeocodeQuery geocodeQuery,
			List<GeocodeAddress> geocodeAddressList) {
		super();
		this.geocodeQuery = geocodeQuery;
		this.geocodeAddressList = geocodeAddressList;
	}

	public GeocodeQuery getGeocodeQuery() {
		return geocodeQuery;
	}

	public void setGeocodeQuery(GeocodeQuery geocodeQuery) {
		this.geocodeQuery = geocodeQuery;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}

	public void setGeocodeAddressList(List<GeocodeAddress> geocodeAddressList) {
		this.geocodeAddressList = geocodeAddressList;
	}
	
}
