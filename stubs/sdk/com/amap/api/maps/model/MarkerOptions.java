/* Stand-in for the AMap SDK's MarkerOptions: what a new marker starts with. */
package com.amap.api.maps.model;

import java.util.ArrayList;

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

	/**
	 * Ignored here; in the SDK it sets which point of the icon sits on the marker's position.
	 */
	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	/** An animated icon: the first frame stands for it. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		if (!icons.isEmpty()) {
			this.icon = icons.get(0);
		}
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}
}
