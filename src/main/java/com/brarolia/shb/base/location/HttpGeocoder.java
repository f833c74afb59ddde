package com.brarolia.shb.base.location;

import com.brarolia.shb.app.SHBApplication;
import com.brarolia.wecare.indonesia.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoding over HTTP, used by GeocodeSearch when the platform Geocoder gives nothing. The service
 * answers in the shape of Google's Geocoding API; its base URL is the setting
 * app_conf_geocoder_url. Blocking: call it off the main thread.
 */
public class HttpGeocoder {

	/**
	 * Addresses for a point, nearest first.
	 */
	public static List<GeocodeAddress> getFromLocation(double latitude, double longitude, int maxResults)
			throws IOException, JSONException {
		return query("latlng=" + latitude + "," + longitude, maxResults);
	}

	/**
	 * Addresses whose name matches locationName.
	 */
	public static List<GeocodeAddress> getFromLocationName(String locationName, int maxResults)
			throws IOException, JSONException {
		return query("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
	}

	/**
	 * At most maxResults addresses, in the service's order. An answer with no results, such as
	 * ZERO_RESULTS, gives an empty list.
	 */
	private static List<GeocodeAddress> query(String params, int maxResults) throws IOException, JSONException {
		Locale locale = Locale.getDefault();
		String url = SHBApplication.getInstance().getString(R.string.app_conf_geocoder_url)
				+ "?" + params + "&language=" + locale.getLanguage();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		JSONObject reply;
		try {
			InputStream in = connection.getInputStream();
			reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			connection.disconnect();
		}
		List<GeocodeAddress> addressList = new ArrayList<GeocodeAddress>();
		JSONArray results = reply.optJSONArray("results");
		for (int i = 0; results != null && i < results.length() && addressList.size() < maxResults; i++) {
			addressList.add(parseGeocodeAddress(results.getJSONObject(i), locale));
		}
		return addressList;
	}

	private static GeocodeAddress parseGeocodeAddress(JSONObject result, Locale locale) throws JSONException {
		GeocodeAddress geocodeAddress = new GeocodeAddress(locale);
		geocodeAddress.setFormatAddress(result.optString("formatted_address"));
		JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
		geocodeAddress.setLatlng(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
		JSONArray components = result.getJSONArray("address_components");
		for (int i = 0; i < components.length(); i++) {
			JSONObject component = components.getJSONObject(i);
			String name = component.getString("long_name");
			JSONArray types = component.getJSONArray("types");
			for (int j = 0; j < types.length(); j++) {
				String type = types.getString(j);
				if ("country".equals(type)) {
					geocodeAddress.setCountry(name);
					geocodeAddress.setCountryCode(component.optString("short_name"));
				} else if ("administrative_area_level_1".equals(type)) {
					geocodeAddress.setProvince(name);
				} else if ("locality".equals(type)) {
					geocodeAddress.setCity(name);
				} else if ("sublocality_level_1".equals(type)) {
					geocodeAddress.setDistrict(name);
				} else if ("sublocality_level_2".equals(type)) {
					geocodeAddress.setTownship(name);
				} else if ("neighborhood".equals(type)) {
					geocodeAddress.setNeighborhood(name);
				} else if ("premise".equals(type)) {
					geocodeAddress.setBuilding(name);
				}
			}
		}
		return geocodeAddress;
	}

}
