/* Stand-in for Google Play services' maps MapView: a plain view that holds one GoogleMap and draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final GoogleMap map = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/** The map is ready once the main looper runs the posted call. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!map.destroyed) {
					callback.onMapReady(map);
				}
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}

	/** After this the map calls none of the app's listeners. */
	public void onDestroy() {
		map.destroyed = true;
	}
}
