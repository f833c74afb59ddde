/*
 * Lets the user pick a place by panning a map. A marker follows the camera centre, and each time
 * the camera stops the centre is reverse-geocoded to fill the name and address texts. Once the map
 * loads, a location request starts; the fix animates the camera to zoom 16, and that move sets off
 * the same marker and geocode path. The name comes from the REGION_NAME intent extra when that is
 * non-empty, and otherwise from the geocode result. Finish returns the shown address to the
 * caller, and location updates stop on pause.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;

public class ChooseMapActivity extends MspBaseActivity implements View.OnClickListener,
		AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {
	private MapView mapView;
	private AMap aMap;
	private TextView centerName;
	private TextView centerAddress;
	private TextView nextBtn;
	private ImageButton backBtn;
	private TextView title;
	private GeocodeSearch geocoderSearch;
	/**
	 * Built on the first search and reused afterwards, with only its point replaced.
	 */
	private RegeocodeQuery regeocodeQuery;
	/**
	 * Created lazily on the first camera change and moved after that, so only one centre marker
	 * exists.
	 */
	private Marker centerMarker;
	/**
	 * Non-null only between a location request and stopLocation; it also stops a second request
	 * from being registered.
	 */
	private LocationManagerProxy locationManager;  
	private ImageButton btn_zoomin; 
	private ImageButton btn_zoomout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_map);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		// init right button
		nextBtn = (TextView) findViewById(R.id.navbar_right_btn);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(this);
		nextBtn.setText(R.string.text_finish);
		
		mapView = (MapView) findViewById(R.id.choose_map_mapview);
		// The MapView must get onCreate with the saved state before getMap is used; the lifecycle
		// overrides below forward resume, pause, save and destroy to it for the same reason.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// setUpMap configures aMap, so it must come after getMap.
		setUpMap();
		title = (TextView) findViewById(R.id.navbar_title_text);
		title.setText(R.string.text_choose_area);
		backBtn = (ImageButton) findViewById(R.id.navbar_back_btn);
		backBtn.setOnClickListener(this);
		centerName = (TextView) findViewById(R.id.choose_map_name_text);
		// Placeholder text shown until the first reverse geocode succeeds.
		centerName.setText(R.string.msg_loading_position);
		centerAddress = (TextView) findViewById(R.id.choose_map_address_text);
	}

	/**
	 * 初始化AMap对象
	 */
	private void setUpMap() {

		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapLoadedListener(this);
		// 控制用户手势操作,包括缩放、滚动、旋转、倾斜
		UiSettings mUiSettings = aMap.getUiSettings();
		// The layout's own zoom buttons, wired in initZoomBtn, stand in for the built-in controls.
		mUiSettings.setZoomControlsEnabled(false); // 不显示默认的缩放按钮
		mUiSettings.setScaleControlsEnabled(true); // 显示比例尺
		mUiSettings.setRotateGesturesEnabled(false); // 不可旋转
		mUiSettings.setTiltGesturesEnabled(false); // 不可倾斜
		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		initZoomBtn();
	}
	
	private void initZoomBtn() {
		btn_zoomout = (ImageButton) findViewById(R.id.btn_zoomout);
		btn_zoomin = (ImageButton) findViewById(R.id.btn_zoomin);
		btn_zoomout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {					
				aMap.animateCamera(CameraUpdateFactory.zoomIn());					
			}
		});
		btn_zoomin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());						
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Releasing the manager and clearing the field lets a later startLoacation call register a
		// new request.
		stopLocation();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		// Location is requested only once the map has loaded; the resulting camera move fills in
		// the marker and address.
		startLoacation();
	}

	/**
	 * 绘制中心点坐标的地图标记
	 */
	private void showCenterMarkerToMap(LatLng latlng) {
		if (latlng != null) {
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_red_point);
			if (centerMarker == null) {
				// Anchor (0.5, 0.5) centres the icon on the coordinate instead of hanging it from
				// its bottom edge.
				centerMarker = aMap.addMarker(new MarkerOptions()
						.position(latlng).anchor(0.5f, 0.5f).icon(icon));
			} else {
				centerMarker.setPosition(latlng);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.navbar_right_btn:
			// send to parent
			Intent nextIntent = getIntent();
			// Returns whatever the address view holds at that moment, which is still its initial
			// text if no reverse geocode has succeeded yet.
			nextIntent.putExtra("ADDRESS_NAME", 
					centerAddress.getText().toString());

			// 1006 is the result code the caller receives in onActivityResult.
			setResult(1006, nextIntent);	
			finish();
			break;
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		// Fires repeatedly while the camera moves, so the marker tracks the centre throughout;
		// geocoding waits for onCameraChangeFinish, which sends one search per finished move
		// instead of one per intermediate position.
		if (position != null) {
			LatLng latLng = position.target;
			showCenterMarkerToMap(latLng);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (position != null) {
			LatLng latLng = position.target;
			getAddress(latLng);
		}
	}

	/*
	 * 发起逆地理编码
	 */
	private void getAddress(final LatLng latLng) {
		LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,
				latLng.longitude);
		if (regeocodeQuery == null) {
			regeocodeQuery = new RegeocodeQuery(latLonPoint, 1000F,
					GeocodeSearch.AMAP);
		} else {
			regeocodeQuery.setPoint(latLonPoint);
		}
		// Asynchronous: the answer arrives in onRegeocodeSearched through the listener set in
		// setUpMap.
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 is handled; any other code, or a result with no formatted address, leaves
		// the previous name and address on screen.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// do name
				String regionName = this.getIntent()
						.getStringExtra("REGION_NAME");
				if (StringUtils.isEmpty(regionName)) {
					regionName = CommTools.getSimpleAddress(result.getRegeocodeAddress());
				}
				centerName.setText(regionName);
				String address = result.getRegeocodeAddress().getFormatAddress();
				centerAddress.setText(address);
			}
		}
	}

	/**
	 * These empty overrides exist only to satisfy the listener interface; updates are handled in
	 * the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			// Moving to the fix at zoom 16 sets off onCameraChange and onCameraChangeFinish, which
			// place the marker and look up the address.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		}
	}
	
	private void startLoacation() {
		// The null guard registers at most one request until stopLocation clears the field.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 10, this);
		}
	}
	
	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		// Cleared even when already null, so the state after a pause is always "no active
		// request".
		locationManager = null;
	}
}
