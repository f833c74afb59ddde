/* Stand-in for Google Play services' CameraUpdate: a camera move, applied by GoogleMap.animateCamera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	/** New target, or null to keep the current one. */
	private final LatLng target;
	/** New zoom, or NaN to keep the current one (changed by zoomBy). */
	private final float zoom;
	private final float zoomBy;

	CameraUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition(target != null ? target : current.target,
				(Float.isNaN(zoom) ? current.zoom : zoom) + zoomBy);
	}
}
