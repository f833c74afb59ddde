/* Stand-in for the AMap search SDK's RegeocodeAddress: the description of a point. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
	String formatAddress;
	String province;
	String city;
	String district;
	String township;
	String neighborhood;
	String building;
	/** Null when the address has no street. */
	StreetNumber streetNumber;
	final List<PoiItem> pois = new ArrayList<PoiItem>();

	public String getFormatAddress() {
		return formatAddress;
	}

	public List<PoiItem> getPois() {
		return pois;
	}

	public StreetNumber getStreetNumber() {
		return streetNumber;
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
