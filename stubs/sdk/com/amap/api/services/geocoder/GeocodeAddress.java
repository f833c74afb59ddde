/* Stand-in for the AMap search SDK's GeocodeAddress: a place found by name, with its point. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	String formatAddress;
	String province;
	String city;
	String district;
	String township;
	String neighborhood;
	String building;
	LatLonPoint latLonPoint;

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getBuilding() {
		return building;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getTownship() {
		return township;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
