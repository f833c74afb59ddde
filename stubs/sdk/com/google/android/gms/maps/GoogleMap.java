/*
 * Stand-in for Google Play services' GoogleMap: keeps the overlays and the camera that the app
 * sets and tells its camera listener of moves on the main looper; it draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	/** Where the camera starts: Monas, Jakarta (the first place of stubs/places.txt). */
	private static final LatLng DEFAULT_TARGET = new LatLng(-6.175392, 106.827153);
	private static final float DEFAULT_ZOOM = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	/** Markers, circles and polylines on the map; each removes itself from this list. */
	private final List<Object> overlays = new ArrayList<Object>();
	private CameraPosition cameraPosition = new CameraPosition(DEFAULT_TARGET, DEFAULT_ZOOM);
	private OnCameraChangeListener cameraChangeListener;
	boolean destroyed;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** No window is drawn, so the adapter is never asked for one. */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.cameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Moves the camera at once; the listener hears of the move afterwards. */
	public void animateCamera(CameraUpdate update) {
		final CameraPosition position = update.apply(cameraPosition);
		cameraPosition = position;
		final OnCameraChangeListener listener = cameraChangeListener;
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed) {
						listener.onCameraChange(position);
					}
				}
			});
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, overlays);
		overlays.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, overlays);
		overlays.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, overlays);
		overlays.add(polyline);
		return polyline;
	}

	public void clear() {
		overlays.clear();
	}
}
