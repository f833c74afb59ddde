/*
 * Holds one address split into parts from country down to building, plus a formatted address and a
 * position; each part is null until set. The locale is fixed at construction, and the class has no
 * getter for it.
 */
package com.brarolia.shb.base.location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * One geocoding result, filled by GeocodeSearch from a platform Address or by HttpGeocoder from
 * the web service's reply. Names are in the language of the locale it was made for.
 */
public class GeocodeAddress {
	/**
	 * Set only by the constructor, so a result in another language needs a new object.
	 */
	private Locale locale;
	private String country;
	private String countryCode;
	private String province;
	private String city;
	private String district;
	private String township;
	private String neighborhood;
	private String building;
	private String formatAddress;
	/**
	 * Uses the Google Maps LatLng type, so this class depends on the Play services maps library.
	 */
	private LatLng latlng;

	public GeocodeAddress(Locale locale) {
		super();
		this.locale = locale;
	}

	/**
	 * Country and country code can be set but not read through this class.
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getTownship() {
		return township;
	}

	public void setTownship(String township) {
		this.township = township;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}
	
}
