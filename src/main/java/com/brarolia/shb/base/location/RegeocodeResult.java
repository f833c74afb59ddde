/*
 * Holds a reverse-geocoding query and the first address found for it. GeocodeSearch creates one
 * only when at least one address was found; otherwise its listener receives null instead.
 */
package com.brarolia.shb.base.location;

public class RegeocodeResult {
	private RegeocodeQuery regeocodeQuery;
	private GeocodeAddress regeocodeAddress;
	
	public RegeocodeResult(RegeocodeQuery regeocodeQuery,
			GeocodeAddress regeocodeAddress) {
		super();
		this.regeocodeQuery = regeocodeQuery;
		this.regeocodeAddress = regeocodeAddress;
	}

	public GeocodeAddress getRegeocodeAddress() {
		return regeocodeAddress;
	}

	public void setRegeocodeAddress(GeocodeAddress regeocodeAddress) {
		this.regeocodeAddress = regeocodeAddress;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return regeocodeQuery;
	}

	public void setRegeocodeQuery(RegeocodeQuery regeocodeQuery) {
		this.regeocodeQuery = regeocodeQuery;
	}
}
