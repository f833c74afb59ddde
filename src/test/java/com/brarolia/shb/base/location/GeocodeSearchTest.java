package com.brarolia.shb.base.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowGeocoder;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;

import stubs.geocode.GeocodeServer;

/**
 * Geocoding as the Google-map screens run it: the platform Geocoder (Robolectric's) finds nothing,
 * so GeocodeSearch falls back to HttpGeocoder and the web service named by app_conf_geocoder_url.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodeSearchTest {
	private HttpServer server;
	private RegeocodeResult regeocodeResult;
	private GeocodeResult geocodeResult;
	private boolean answered;

	@Before
	public void startService() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int port = URI.create(context.getString(R.string.app_conf_geocoder_url)).getPort();
		server = GeocodeServer.start(port, Paths.get("stubs/places.txt"));
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	@Test
	public void pointNearMonasIsDescribedByTheNearestPlace() throws Exception {
		search().getFromLocationAsyn(new RegeocodeQuery(new LatLng(-6.1760, 106.8268), 1));
		waitForAnswer();

		GeocodeAddress address = regeocodeResult.getRegeocodeAddress();
		assertEquals("Monumen Nasional", CommTools.getSimpleAddress(address));
		assertEquals("Monumen Nasional, Jl. Medan Merdeka, Gambir, Central Jakarta, Jakarta, Indonesia",
				address.getFormatAddress());
		assertEquals("Gambir", address.getDistrict());
	}

	@Test
	public void placeNameIsFoundWithItsPoint() throws Exception {
		// On a device with no Geocoder backend. (Robolectric's Geocoder would only time out here
		// after a minute: its by-name lookup is not shadowed for the synchronous call.)
		ShadowGeocoder.setIsPresent(false);
		search().getFromLocationNameAsyn(new GeocodeQuery("temple of heaven", 10));
		waitForAnswer();

		List<GeocodeAddress> addressList = geocodeResult.getGeocodeAddressList();
		assertEquals(1, addressList.size());
		assertNotNull(addressList.get(0).getLatlng());
		assertEquals(39.882236, addressList.get(0).getLatlng().latitude, 1e-6);
		assertEquals(116.406558, addressList.get(0).getLatlng().longitude, 1e-6);
	}

	private GeocodeSearch search() {
		GeocodeSearch search = new GeocodeSearch(RuntimeEnvironment.getApplication());
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				geocodeResult = result;
				answered = true;
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				regeocodeResult = result;
				answered = true;
			}
		});
		return search;
	}

	/** The lookup runs on an AsyncTask worker; its answer is posted to the main looper. */
	private void waitForAnswer() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!answered && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from GeocodeSearch", answered);
	}
}
