/* Stand-in for Google Play services' maps MarkerOptions: what a new marker starts with. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Titles are shown only in info windows, which are not drawn. */
	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
