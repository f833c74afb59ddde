/*
 * Stand-in for the AMap search SDK's GeocodeSearch: asks the geocoding web service stand-in (URL:
 * the app's string app_conf_geocoder_url; replies shaped like Google's Geocoding API) on a worker
 * thread, and answers through the listener on the main thread with rCode 0 for success.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	/** Coordinate system of a RegeocodeQuery's point. */
	public static final String AMAP = "autonavi";
	/** rCode when the service could not be asked or gave an error. */
	private static final int CODE_ERROR = 1;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The nearest place gives the address; the named places within the query's radius are its
	 * POIs. The result is null when the service knows no place.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final LatLonPoint point = query.getPoint();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int rCode = 0;
				try {
					JSONArray places = ask("latlng=" + point.getLatitude() + "," + point.getLongitude());
					if (places.length() > 0) {
						JSONObject nearest = places.getJSONObject(0);
						RegeocodeAddress address = new RegeocodeAddress();
						address.formatAddress = nearest.optString("formatted_address");
						address.province = component(nearest, "administrative_area_level_1");
						address.city = component(nearest, "locality");
						address.district = component(nearest, "sublocality_level_1");
						address.township = component(nearest, "sublocality_level_2");
						address.neighborhood = component(nearest, "neighborhood");
						address.building = component(nearest, "premise");
						if (component(nearest, "route") != null) {
							address.streetNumber = new StreetNumber(component(nearest, "route"),
									component(nearest, "street_number"));
						}
						float[] distance = new float[1];
						for (int i = 0; i < places.length(); i++) {
							JSONObject place = places.getJSONObject(i);
							JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
							Location.distanceBetween(point.getLatitude(), point.getLongitude(),
									location.getDouble("lat"), location.getDouble("lng"), distance);
							String name = component(place, "point_of_interest");
							if (name != null && distance[0] <= query.radius) {
								address.pois.add(new PoiItem(name));
							}
						}
						result = new RegeocodeResult(query, address);
					}
				} catch (Exception e) {
					// Any failure, from the connection to a missing JSON field, gives this one
					// rCode; the SDK reports distinct error codes.
					rCode = CODE_ERROR;
				}
				final RegeocodeResult answer = result;
				final int code = rCode;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, code);
						}
					}
				});
			}
		}).start();
	}

	/** Every place whose name or address holds the query's name; an empty list when none does. */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeocodeResult result = null;
				int rCode = 0;
				try {
					JSONArray places = ask("address=" + URLEncoder.encode(query.locationName, "UTF-8"));
					List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
					for (int i = 0; i < places.length(); i++) {
						JSONObject place = places.getJSONObject(i);
						JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
						GeocodeAddress address = new GeocodeAddress();
						address.formatAddress = place.optString("formatted_address");
						address.province = component(place, "administrative_area_level_1");
						address.city = component(place, "locality");
						address.district = component(place, "sublocality_level_1");
						address.township = component(place, "sublocality_level_2");
						address.neighborhood = component(place, "neighborhood");
						address.building = component(place, "premise");
						address.latLonPoint = new LatLonPoint(location.getDouble("lat"), location.getDouble("lng"));
						list.add(address);
					}
					result = new GeocodeResult(list);
				} catch (Exception e) {
					rCode = CODE_ERROR;
				}
				final GeocodeResult answer = result;
				final int code = rCode;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGeocodeSearched(answer, code);
						}
					}
				});
			}
		}).start();
	}

	/** The results of one request to the service. */
	private JSONArray ask(String params) throws Exception {
		int urlId = context.getResources().getIdentifier("app_conf_geocoder_url", "string", context.getPackageName());
		HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(urlId) + "?" + params).openConnection();
		try {
			InputStream in = connection.getInputStream();
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			String status = reply.getString("status");
			if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
				throw new IOException("Geocoding service answered " + status);
			}
			return reply.getJSONArray("results");
		} finally {
			connection.disconnect();
		}
	}

	/** The long name of the place's address component of that type, or null. */
	private static String component(JSONObject place, String type) {
		JSONArray components = place.optJSONArray("address_components");
		for (int i = 0; components != null && i < components.length(); i++) {
			JSONObject component = components.optJSONObject(i);
			JSONArray types = component.optJSONArray("types");
			for (int j = 0; types != null && j < types.length(); j++) {
				if (type.equals(types.optString(j))) {
					return component.optString("long_name");
				}
			}
		}
		return null;
	}
}
