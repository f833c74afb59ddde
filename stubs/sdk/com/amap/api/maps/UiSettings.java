/* Stand-in for the AMap SDK's UiSettings: the map draws no controls and takes no gestures, so the settings change nothing. */
package com.amap.api.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
