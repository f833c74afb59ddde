/*
 * Runs a reverse geocoding lookup of a point against a stub geocoding web server, then waits for
 * the asynchronous answer. The stub listens on the port of the app's configured geocoder URL and
 * serves the places in stubs/places.txt. It starts before each test and stops after it. The test
 * registers a listener, starts the lookup and polls the main looper until the listener has stored
 * a result or ten seconds pass.
 */
package com.brarolia.shb.base.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Paths;

import stubs.geocode.GeocodeServer;

/**
 * Geocoding as the Google-map screens run it: the platform Geocoder (Robolectric's) finds nothing,
 * so GeocodeSearch falls back to HttpGeocoder and the web service named by app_conf_geocoder_url.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodeSearchTest {
	/**
	 * Stub geocoding server, one per test.
	 */
	private HttpServer server;
	/**
	 * Written by the listener on the main looper and read by the polling loop.
	 */
	private RegeocodeResult regeocodeResult;

	@Before
	public void startService() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The port comes from the configured URL, so the app's own requests reach the stub without
		// changing any configuration.
		int port = URI.create(context.getString(R.string.app_conf_geocoder_url)).getPort();
		server = GeocodeServer.start(port, Paths.get("stubs/places.txt"));
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	@Test
	public void pointNearMonasIsDescribedByTheNearestPlace() throws Exception {
		GeocodeSearch search = new GeocodeSearch(RuntimeEnvironment.getApplication());
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Only reverse lookups are checked, so only this callback stores its result.
				regeocodeResult = result;
			}
		});
		// The point is close to, but not exactly, MapScreenTest's MONAS coordinates from the same
		// places file, so the answer must come from choosing the nearest place.
		search.getFromLocationAsyn(new RegeocodeQuery(new LatLng(-6.1760, 106.8268), 1));
		// The lookup runs on an AsyncTask worker; its answer is posted to the main looper.
		long deadline = System.currentTimeMillis() + 10000;
		// Sleeping gives the worker time to finish; idling the main looper then runs the posted
		// callback. Polls every 20 ms and gives up after the deadline.
		while (regeocodeResult == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A null result here means the ten-second deadline passed without an answer.
		assertNotNull("no answer from GeocodeSearch", regeocodeResult);

		GeocodeAddress address = regeocodeResult.getRegeocodeAddress();
		// The simple address is expected to be just the first part of the formatted address
		// asserted next.
		assertEquals("Monumen Nasional", CommTools.getSimpleAddress(address));
		assertEquals("Monumen Nasional, Jl. Medan Merdeka, Gambir, Central Jakarta, Jakarta, Indonesia",
				address.getFormatAddress());
		assertEquals("Gambir", address.getDistrict());
	}
}
