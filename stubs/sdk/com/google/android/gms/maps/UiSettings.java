/* Stand-in for Google Play services' maps UiSettings: the map draws no controls and takes no gestures, so the settings change nothing. */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
