/*
 * Stand-in for the AMap SDK's AMap: keeps the overlays and the camera that the app sets and calls
 * its listeners back on the main looper, as a loaded map would; it draws nothing.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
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

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** No window is drawn, so the adapter is never asked for one. */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	/** The map counts as loaded once the main looper runs the posted call. */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.cameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Moves the camera at once; the listener hears of the move and of its end afterwards. */
	public void animateCamera(CameraUpdate update) {
		final CameraPosition position = update.apply(cameraPosition);
		cameraPosition = position;
		final OnCameraChangeListener listener = cameraChangeListener;
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					// One onCameraChange per move in this stub, whereas AMap calls it repeatedly
					// while an animated move runs.
					listener.onCameraChange(position);
					listener.onCameraChangeFinish(position);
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

	private void post(final Runnable call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					call.run();
				}
			}
		});
	}
}
