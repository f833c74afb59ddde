/*
 * Converts place names to coordinates and coordinates to addresses without blocking the caller.
 * Each request starts an AsyncTask that first asks the platform Geocoder, when one is present, and
 * maps its Address objects to GeocodeAddress. When that yields a null or empty list, the task
 * falls back to HttpGeocoder. The outcome reaches the listener through onPostExecute, always with
 * rCode 0, so callers judge success from the result itself. A listener has to be set before either
 * async method is called; otherwise the request is dropped.
 */
package com.brarolia.shb.base.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.brarolia.rpc.core.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
	
	private Context context;
	private OnGeocodeSearchListener listener;
	
	public GeocodeSearch(Context context) {
		super();
		this.context = context;
	}
	
	public interface OnGeocodeSearchListener {
		/**
		 * 地址名称转换成地址坐标时调用
		 * @param result
		 * @param rCode
		 */
		public void onGeocodeSearched(GeocodeResult result, int rCode);
		/**
		 * 地址坐标转换成地址名称时调用
		 * @param result
		 * @param rCode
		 */
		public void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 异步获取给定经纬度的地理描述
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		// With no listener set, no task is started and the query is silently ignored.
		if (listener != null) {
			// The task keeps the listener it was given, so a later setOnGeocodeSearchListener call
			// does not redirect a request already started.
			RegeocodeSearchAsyncTask task = new RegeocodeSearchAsyncTask(context, listener);
			task.execute(query);
		}		
	}
	
	/**
	 * Reverse lookup: yields a RegeocodeResult holding only the first address found, or null when
	 * the point is null, maxResults is not positive, or no address was found.
	 */
	class RegeocodeSearchAsyncTask extends AsyncTask<RegeocodeQuery, Integer, RegeocodeResult> {
		
		private Context context;
		private OnGeocodeSearchListener listener;
		
		public RegeocodeSearchAsyncTask(Context context, OnGeocodeSearchListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected RegeocodeResult doInBackground(RegeocodeQuery... params) {
			RegeocodeResult result = null;
			if (params != null && params.length != 0) {
				LatLng point = params[0].getPoint();
				int maxResults = params[0].getMaxResults();
				if (point != null && maxResults > 0) {
					
					List<GeocodeAddress> geocodeAddressList = null;
					// Without a platform geocoder the list stays null and the lookup goes straight
					// to the network fallback.
					if (Geocoder.isPresent()) {
						Geocoder geocoder = new Geocoder(context);
						try {
							// An IOException, for example when the geocoding service is
							// unreachable, leaves the list null, which triggers the fallback
							// below.
							List<Address> addrList = geocoder.getFromLocation(point.latitude, point.longitude, maxResults);
							geocodeAddressList = parseGeocodeAddressList(addrList);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// 系统地理编码无结果时改用网络接口
					if (geocodeAddressList == null || geocodeAddressList.isEmpty()) {
						try {
							// Any exception from the network lookup is caught and printed, leaving
							// the list as it was.
							geocodeAddressList = HttpGeocoder.getFromLocation(point.latitude, point.longitude, maxResults);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if (geocodeAddressList != null && !geocodeAddressList.isEmpty()) {
						// Only the first address is kept: with maxResults 5 and three addresses
						// returned, the result holds the first of the three.
						result = new RegeocodeResult(params[0], geocodeAddressList.get(0));
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(RegeocodeResult result) {
			if (listener != null) {
				// A null result means no address was found or the query was invalid.
				listener.onRegeocodeSearched(result, 0);
			}
		}
		
	}
	
	/**
	 * 异步获取给定地址的经纬度
	 */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		if (listener != null) {
			GeocodeSearchAsyncTask task = new GeocodeSearchAsyncTask(context, listener);
			task.execute(query);
		}
	}
	
	/**
	 * Forward lookup: unlike the reverse task, it returns a GeocodeResult for any non-empty
	 * params, even when no address was found.
	 */
	class GeocodeSearchAsyncTask extends AsyncTask<GeocodeQuery, Integer, GeocodeResult> {
		
		private Context context;
		private OnGeocodeSearchListener listener;
		
		public GeocodeSearchAsyncTask(Context context, OnGeocodeSearchListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected GeocodeResult doInBackground(GeocodeQuery... params) {
			GeocodeResult result = null;
			if (params != null && params.length != 0) {
				String locationName = params[0].getLocationName();
				int maxResults = params[0].getMaxResults();
				List<GeocodeAddress> geocodeAddressList = null;
				// An empty name or a non-positive maxResults skips both lookups, leaving the list
				// null.
				if (StringUtils.isNotEmpty(locationName) && maxResults > 0) {
					if (Geocoder.isPresent()) {
						Geocoder geocoder = new Geocoder(context);
						try {
							List<Address> addrList = geocoder.getFromLocationName(locationName, maxResults);
							geocodeAddressList = parseGeocodeAddressList(addrList);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// 系统地理编码无结果时改用网络接口
					if (geocodeAddressList == null || geocodeAddressList.isEmpty()) {
						try {
							geocodeAddressList = HttpGeocoder.getFromLocationName(locationName, maxResults);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
							
				// Built even when the list is null or empty, so listeners must check the list, not
				// just the result.
				result = new GeocodeResult(params[0], geocodeAddressList);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GeocodeResult result) {
			if (listener != null) {
				listener.onGeocodeSearched(result, 0);
			}
		}
		
	}
	
	/**
	 * Returns null for null input and an empty list for empty input; the callers treat both as no
	 * result and try the network fallback. A null entry becomes a null element.
	 */
	private List<GeocodeAddress> parseGeocodeAddressList(List<Address> addrList) {
		List<GeocodeAddress> geocodeAddressList = null;
		if (addrList != null) {
			geocodeAddressList = new ArrayList<GeocodeAddress>();
			for (Address addr : addrList) {
				GeocodeAddress geocodeAddress = parseGeocodeAddress(addr);
				geocodeAddressList.add(geocodeAddress);
			}
		}
		return geocodeAddressList;
	}
	
	/**
	 * Maps admin area to province, locality to city, thoroughfare to neighborhood and feature name
	 * to building, tagging the address with the default locale at conversion time.
	 */
	private GeocodeAddress parseGeocodeAddress(Address addr) {
		GeocodeAddress geocodeAddress = null;
		if (addr != null) {
			geocodeAddress = new GeocodeAddress(Locale.getDefault());
			geocodeAddress.setCountry(addr.getCountryName());
			geocodeAddress.setCountryCode(addr.getCountryCode());
			geocodeAddress.setProvince(addr.getAdminArea());
			geocodeAddress.setCity(addr.getLocality());
			geocodeAddress.setNeighborhood(addr.getThoroughfare());
			geocodeAddress.setBuilding(addr.getFeatureName());
			// The coordinate is left unset unless both latitude and longitude are present.
			if (addr.hasLatitude() && addr.hasLongitude()) {
				LatLng latlng = new LatLng(addr.getLatitude(), addr.getLongitude());
				geocodeAddress.setLatlng(latlng);
			}
			StringBuilder sb = new StringBuilder();
			// The bound is inclusive. getMaxAddressLineIndex() returns -1 when there are no lines,
			// so the loop is skipped and the formatted address is "". Lines are joined with no
			// separator: "12 Main St" and "Springfield" become "12 Main StSpringfield".
			for (int i = 0, length = addr.getMaxAddressLineIndex(); i <= length; i++) {
				sb.append(addr.getAddressLine(i));
			}
			geocodeAddress.setFormatAddress(sb.toString());
		}
		return geocodeAddress;
	}
	
}
