/*
 * Shows one reminder on a Google map. The reminder text from the launching intent fills the type
 * and description views. Once getMapAsync delivers the map, the device position gets a round
 * head-photo marker and is reverse geocoded into the address view through the app's own geocoder,
 * and the matching safe region is drawn as a circle. Map setup, geocoder creation and zoom-button
 * wiring all wait for onMapReady, because the map field is null until then. The public refresh and
 * clear methods share the single marker field.
 */
package com.brarolia.shb.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brarolia.cache.image.UrlImageViewCallback;
import com.brarolia.cache.image.UrlImageViewHelper;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.base.location.GeocodeResult;
import com.brarolia.shb.base.location.GeocodeSearch;
import com.brarolia.shb.base.location.RegeocodeQuery;
import com.brarolia.shb.base.location.RegeocodeResult;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.utils.BitmapUtils;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;

import java.util.List;

/**
 * Serves as back-button listener, map-ready callback and geocode listener, so all three reach the
 * same fields.
 */
public class RemindDetailGoogleActivity extends MspBaseActivity implements View.OnClickListener, OnMapReadyCallback,
		GeocodeSearch.OnGeocodeSearchListener {
	private MapView mapView;
	/**
	 * Holds the GoogleMap; it stays null until onMapReady, so any code that touches it must run
	 * after that callback.
	 */
	private GoogleMap aMap;

	private GeocodeSearch geocoderSearch;

	/**
	 * The one device marker; null until showBabyInMap adds it and again after
	 * clearBabyMarkerInMap, which tells refreshBabyMarkerInMap to create a new one.
	 */
	private Marker babyMarker;
	private Circle circle;

	private ImageButton backBtn;
	private TextView title;

	private SHBBinding bindingInfo;
	private SHBStatus  remind;
	
	private TextView remindType,remindAddress,remindDesc;

	/**
	 * Built on the first lookup and afterwards only repointed, so one query object serves every
	 * search.
	 */
	private RegeocodeQuery regeocodeQuery;

	private ImageButton btn_zoomout, btn_zoomin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_detail_google);
		initViews(savedInstanceState);
		initData();
	}

	private void initViews(Bundle savedInstanceState) {
		this.mapView = (MapView) findViewById(R.id.remind_detail_mapview);
		this.mapView.onCreate(savedInstanceState);
		// This only schedules delivery of the map; setUpMap and showBabyInfo run later from
		// onMapReady.
		this.mapView.getMapAsync(this);
		
		this.title = (TextView) findViewById(R.id.navbar_title_text);
		this.title.setText(R.string.text_remind_position); // 设置标题
		
		this.backBtn = (ImageButton) findViewById(R.id.navbar_back_btn);
		this.backBtn.setOnClickListener(this);
		
		this.remindType = (TextView) findViewById(R.id.remind_detail_type_text);
		this.remindAddress = (TextView) findViewById(R.id.remind_detail_address_text);
		this.remindDesc = (TextView) findViewById(R.id.remind_detail_desc_text);
	}
	
	/**
	 * Called only from onMapReady, once aMap has been assigned.
	 */
	private void setUpMap() {
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);//设置放大缩小按钮不显示
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
		//GoogleMap应用程序编程接口（API）初始化，使GoogleMap 对象能够进行地图操作。
		MapsInitializer.initialize(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initZoomBtn();
	}

	/**
	 * The buttons get listeners only once the map is ready, so taps before that do nothing.
	 */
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
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The MapView does not follow the activity lifecycle by itself, so each callback here
		// forwards to it after the superclass call.
		mapView.onResume();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low-memory notices are forwarded to the MapView like the other lifecycle events.
		mapView.onLowMemory();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Runs in onCreate, so remind is set before the map can arrive; with no intent text remind
	 * stays null and the type and description views are left unset.
	 */
	private void initData() {
		this.bindingInfo = DataManager.getInstance().getSelectedBinding();
		this.remind = getRemind();
		if(remind != null){
			remindType.setText(ResultMsgParser.parseRemindType(remind.getAlarmType()));
			remindDesc.setText(CommTools.replaceSpeChar(remind.getAlarmDesc()));
		}
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// Assigning the map and running setUpMap must come before showBabyInfo, which uses both
		// aMap and the geocoder created in setUpMap.
		this.aMap = map;
		setUpMap();
		showBabyInfo();
	}

	/*显示设备信息*/
	private void showBabyInfo(){
		// Clearing first removes overlays left from any earlier call, so markers and circles do
		// not stack.
		this.aMap.clear();
		if(remind != null){
			LatLng babyPosition = new LatLng(remind.getLat(), remind.getLon());
			
			showBabyInMap(remind);
			getAddress(babyPosition);
			// The region's camera move is requested after the device's, so when a region matches,
			// its center is the last view asked for.
			SHBRegion region = getRegion(remind);
			if(region != null){
				showRegionInMap(region);
			}
		}
	}
	
	/**
	 * Builds the reminder only from the REMIND_DYNAMICTEXT extra; a missing or empty extra gives
	 * null. Type, description, position and region id are read later from whatever setDynamicText
	 * fills in.
	 */
	private SHBStatus getRemind(){
		SHBStatus remind = null;
		String dynamicText = getIntent().getStringExtra("REMIND_DYNAMICTEXT");
		if(StringUtils.isNotEmpty(dynamicText)){
			remind = new SHBStatus();
			remind.setDynamicText(dynamicText);
		}
		return remind;
	}
	
	/**
	 * Returns the first region whose MSP id equals the reminder's region id. A null or empty list,
	 * null entries and no match give null, and duplicate ids resolve to the earlier entry.
	 */
	private SHBRegion getRegion(SHBStatus remind){
		List<SHBRegion> regionList = DataManager.getInstance().getRegionList();
		long regionId = remind.getRegionId();
		if(regionList != null && !regionList.isEmpty()){
			for(SHBRegion region : regionList){
				if(region != null && region.getMspId() == regionId){
					return region;
				}
			}
		}
		return null;
	}
	
	/*显示安全区域*/
	private void showRegionInMap(SHBRegion region){
		if(region != null){
			LatLng center = new LatLng(region.getLat(), region.getLon());
			//移动地图到指定安全区域
			this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
			
			addCircleToMap(center, region.getRadius());
		}
	}
	
	/**
	 * A null center or a radius of zero or less draws nothing. The fill is red at alpha 20 of 255
	 * (about 8% opaque) and the outline red at alpha 100 (about 39%), width 2.
	 */
	private void addCircleToMap(LatLng center, int radius){
		if(center != null && radius > 0){
			this.circle = this.aMap.addCircle(new CircleOptions()
				.center(center)
				.radius(radius)
				.fillColor(Color.argb(20, 255, 0, 0))
				.strokeColor(Color.argb(100, 255, 0, 0))
				.strokeWidth(2));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; the zoom buttons have their own listeners.
		switch(v.getId()){
			case R.id.navbar_back_btn:
				finish();
				break;
		}
	}

	/**
	 * 响应逆地理编码
	 */
	private void getAddress(LatLng latlng) {
		// The app's own query type takes the LatLng directly; its result arrives asynchronously in
		// onRegeocodeSearched.
		if (regeocodeQuery == null) {
			regeocodeQuery = new RegeocodeQuery(latlng, 1);
		} else {
			regeocodeQuery.setPoint(latlng);
		}
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode is not checked: any non-null result with an address object updates the view, even
		// when its formatted address is null.
		if (result != null && result.getRegeocodeAddress() != null) {
			String address = result.getRegeocodeAddress().getFormatAddress();
			this.remindAddress.setText(address);
		}
	}

    /*显示设备位置，并移动地图到设备位置*/
	public void showBabyInMap(SHBStatus statusInfo) {
		// Needs both the status and the binding loaded in initData; with either null nothing is
		// drawn.
		if (statusInfo == null || bindingInfo == null) {
			return;
		}

		// A position of exactly 0,0 is treated as no fix and skipped.
		if (statusInfo.getLat() != 0 || statusInfo.getLon() != 0) {
			LatLng location = new LatLng(statusInfo.getLat(), statusInfo.getLon());
			// The default head icon is used first so the marker exists before the photo download
			// completes; the callback then replaces it.
			BitmapDescriptor icon = getMarkerIcon(null);
			babyMarker = this.aMap.addMarker(new MarkerOptions().position(location).icon(icon));

			String url = DataManager.getInstance().getSelectedBinding().getBaby().getHeadImageUrl();
			// The download URL is the app profile's HTTP proxy string followed directly by the
			// head image path.
			url = DataManager.getInstance().getAppProfile().getHttpProxy() + url;
			UrlImageViewHelper.loadUrlDrawable(this, url, new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url,	boolean loadedFromCache) {
					BitmapDescriptor icon = getMarkerIcon(loadedDrawable);
					babyMarker.setIcon(icon);
				}
			});
			
			//移动到地图到设备位置
			this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
		}
	}

	/**
	 * Acts only on a status whose name equals the bound phone and whose position is not 0,0. With
	 * no marker it falls back to showBabyInMap, which zooms to 16. Otherwise it shows and moves
	 * the existing marker and pans at the current zoom.
	 */
	public void refreshBabyMarkerInMap(SHBStatus statusInfo) {
		if (statusInfo == null || bindingInfo == null) {
			return;
		}
		
		if (statusInfo.getName().equals(bindingInfo.getPhone())) {
			if (statusInfo.getLat() != 0 || statusInfo.getLon() != 0) {

				if (babyMarker == null) {
					showBabyInMap(statusInfo);
				} else {
					if (!babyMarker.isVisible()) {
						babyMarker.setVisible(true);
					}
					LatLng location = new LatLng(statusInfo.getLat(), statusInfo.getLon());
					babyMarker.setPosition(location);
					
					this.aMap.animateCamera(CameraUpdateFactory.newLatLng(location));
				}
			}
		}
	}

	/**
	 * Removing and nulling the marker makes the next refreshBabyMarkerInMap(SHBStatus) build a
	 * fresh one.
	 */
	public void clearBabyMarkerInMap() {
		if (babyMarker != null) {
			babyMarker.remove();
			babyMarker = null;
		}
	}

	/*居中显示位置*/
	public void refreshBabyMarkerInMap() {
		// Recenters on the current marker at the current zoom; does nothing without a marker.
		if (babyMarker != null) {
			this.aMap.animateCamera(CameraUpdateFactory.newLatLng(babyMarker.getPosition()));
		}
	}
	
	/**
	 * A null drawable selects the bundled default head image. Either bitmap is cropped round and
	 * placed in the baby_maker_icon layout, and BitmapUtils.viewToBitmap renders that view into
	 * the bitmap used as the icon.
	 */
	private BitmapDescriptor getMarkerIcon(Drawable loadedDrawable) {
		Bitmap iconBitmap = null;
		if (loadedDrawable == null) {
			Bitmap iconBitmapNormal = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_default_head);
			iconBitmap = BitmapUtils.cutRoundBitmap(iconBitmapNormal);
		} else {
			iconBitmap = BitmapUtils.cutRoundBitmap(convertDrawable2BitmapByCanvas(loadedDrawable));
		}

		LinearLayout marker = (LinearLayout) LayoutInflater.from(this).inflate( R.layout.baby_maker_icon, null);
		ImageView headImage = (ImageView) marker.findViewById(R.id.image_kid);
		headImage.setImageBitmap(iconBitmap);
		return BitmapDescriptorFactory.fromBitmap(BitmapUtils.viewToBitmap(marker));
	}

	/**
	 * Draws the drawable at its intrinsic size. Opaque drawables get RGB_565 at 2 bytes per pixel,
	 * others ARGB_8888 at 4, so a 50 by 40 opaque image needs 4,000 bytes rather than 8,000.
	 */
	private Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// A drawable paints inside its bounds, so they are set to the bitmap's full size before
		// drawing.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
