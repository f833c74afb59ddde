/* Stand-in for the AMap SDK's Marker: keeps its position, icon and visibility. */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
	private final List<Object> overlays;
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean visible = true;

	public Marker(MarkerOptions options, List<Object> overlays) {
		this.overlays = overlays;
		this.position = options.position;
		this.icon = options.icon;
	}

	/** Info windows are not drawn. */
	public void showInfoWindow() {
	}

	/** Markers are not drawn, so there is no order to change. */
	public void setToTop() {
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Takes the marker off the map. */
	public void destroy() {
		overlays.remove(this);
	}
}
