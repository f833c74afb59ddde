/* Stand-in for Google Play services' maps Polyline: keeps its points. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Object> overlays;
	private final List<LatLng> points;

	public Polyline(PolylineOptions options, List<Object> overlays) {
		this.overlays = overlays;
		this.points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		overlays.remove(this);
	}
}
