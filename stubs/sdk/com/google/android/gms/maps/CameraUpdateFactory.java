/* Stand-in for Google Play services' CameraUpdateFactory: builds the camera moves the app asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, Float.NaN, 1);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, Float.NaN, -1);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, 0);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, Float.NaN, 0);
	}

	/** Centres the camera on the bounds; no zoom is fitted, as nothing is drawn. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(center, Float.NaN, 0);
	}
}
