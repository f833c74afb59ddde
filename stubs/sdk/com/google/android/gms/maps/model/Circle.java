/* Stand-in for Google Play services' maps Circle: keeps its centre and radius (metres). */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Object> overlays;
	private LatLng center;
	private double radius;

	public Circle(CircleOptions options, List<Object> overlays) {
		this.overlays = overlays;
		this.center = options.center;
		this.radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/** Drawing order only. */
	public void setZIndex(float zIndex) {
	}

	public void remove() {
		overlays.remove(this);
	}
}
