/*
 * Draws one child's current position, a track of past positions and geofence circles on a
 * GoogleMap, and fills one shared info window with time, precision, battery and a reverse-geocoded
 * address. onCreate must run before any display call: it loads the battery icon ids, registers
 * this object as info window adapter and geocode listener, and inflates the window views. Show
 * methods remove earlier overlays before adding new ones, while refresh methods move the existing
 * baby marker and create it only when there is none. refreshWindowData starts an async reverse
 * geocode whose callback writes the address into the same window and shows it again. The baby
 * marker, track markers, polyline and region overlays are kept in fields so later calls can remove
 * them.
 */
package com.brarolia.shb.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.location.GeocodeResult;
import com.brarolia.shb.base.location.GeocodeSearch;
import com.brarolia.shb.base.location.RegeocodeQuery;
import com.brarolia.shb.base.location.RegeocodeResult;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.SHBBaby;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.utils.BitmapUtils;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.common.utils.DateUtil;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapViewGoogleService implements GoogleMap.InfoWindowAdapter,GeocodeSearch.OnGeocodeSearchListener,LocationListener {

	/**
	 * Passed to refreshWindowData to pick how the time text is built: stay interval for a live
	 * position, start and end times for a track point.
	 */
	public static final int DISPLAY_TYPE_LOCATION = 0;
	public static final int DISPLAY_TYPE_TRACK = 1;
	
	private Activity context;
	private GoogleMap aMap;
	/**
	 * Null until a marker is added, and still null while a head image load is pending.
	 */
	private Marker babyMarker;
	/** The head image load whose marker is still to come; a later show or a clear drops it. */
	private ImageLoadingListener babyMarkerLoad;
	private List<Marker> trackMarkerList = new ArrayList<Marker>();
	private List<Circle> regionCircleList = new ArrayList<Circle>();
	private List<Marker> regionNameMarkerList = new ArrayList<Marker>();
	/**
	 * Drawable ids from R.array.battery; refreshWindowData indexes them 0 to 5, so the array needs
	 * at least six entries.
	 */
	private List<Integer> batteryList = new ArrayList<Integer>();

	private GeocodeSearch geocoderSearch;
	/**
	 * The same view is returned for every marker, so only one window's contents exist at a time.
	 */
	private View infoWindow;
	/**
	 * refreshWindowData does nothing while this is null, so setBabyInfo must be called before any
	 * window text appears.
	 */
	private SHBBaby babyInfo;
	private LocationManager locationManager;
	private TextView tvTime,tvPosition,tvReportPrecision,tvPower;
	private ImageView ivReportType,ivPower;
	
	/**
	 * Threshold of 100 seconds for showing a stay interval and for giving a track point an end
	 * time; the millisecond form below is 100000.
	 */
	private static int MIN_PERIOD_SECEND=100 ;
	private static int MIN_PERIOD_MILLISECEND=MIN_PERIOD_SECEND*1000 ;
	private Polyline polyline;

	/**
	 * Only stores its arguments; onCreate must follow before any other call.
	 */
	public MapViewGoogleService(Activity context, GoogleMap aMap) {
		this.context=context;
		this.aMap=aMap;
	}
	
	public void onCreate() {
		TypedArray arrays = context.getResources().obtainTypedArray(R.array.battery); 
		for(int i = 0; i < arrays.length(); i++){ 
			batteryList.add(arrays.getResourceId(i, 0));
			}
		// Resource ids are read into the list before recycling, since the TypedArray is unusable
		// afterwards.
		arrays.recycle(); 
		
		aMap.setInfoWindowAdapter(this);
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
		infoWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_window,null);
		
		tvTime = ((TextView) infoWindow.findViewById(R.id.tv_time));
		tvPosition = ((TextView) infoWindow.findViewById(R.id.tv_position));
		tvReportPrecision = ((TextView) infoWindow.findViewById(R.id.tv_report_precision));
		tvPower = ((TextView) infoWindow.findViewById(R.id.tv_power));
		ivReportType = ((ImageView) infoWindow.findViewById(R.id.iv_report_type));
		ivPower = ((ImageView) infoWindow.findViewById(R.id.iv_power));
		
	}

	/**
	 * Removes track markers and the old baby marker, then builds a new marker, which may appear
	 * only once the head image arrives.
	 */
	public void showBabyPosition(SHBStatus statusInfo) {
		clearTrackMarkersInMap();
		clearBabyMarkerInMap();
		showBabyMarkerInMap(statusInfo);  
		refreshWindowData(statusInfo, DISPLAY_TYPE_LOCATION);
	}

	/**
	 * Keeps the current baby marker and moves it, so the head image is not loaded again.
	 */
	public void refreshBabyPosition(SHBStatus statusInfo) {
		clearTrackMarkersInMap();
		refreshBabyMarkerInMap(statusInfo);
		refreshWindowData(statusInfo, DISPLAY_TYPE_LOCATION);
	}
	
	public void showBabyTrack(final List<SHBStatus> trackList,SHBStatus babyPosition) {
		// An empty track only hides the baby marker; markers and polyline from an earlier track
		// stay on the map.
		if(trackList ==null || trackList.isEmpty()){
			if(babyMarker !=null){
				babyMarker.setVisible(false);
			}
			return ;
		}
		showTrackMarkersInMap(trackList);
		showPolylineInMap(trackList);
		
		// Without a live position, the window and marker use the first track point.
		SHBStatus curSt =babyPosition;
		if(babyPosition ==null){
			curSt = trackList.get(0);
		}
		
		refreshBabyMarkerInMap(curSt);
		refreshWindowData(curSt, DISPLAY_TYPE_TRACK);
		// Issued after the marker pan so the final camera fits the whole polyline rather than
		// centring on the marker.
		refreshCamera();
	}

	public void refreshBabyTrack(SHBStatus statusInfo) {
		refreshBabyMarkerInMap(statusInfo);
		refreshWindowData(statusInfo, DISPLAY_TYPE_TRACK);
	}
	

	public void showBabyMarkerInMap(final SHBStatus statusInfo) {
		// A null status means no known position, so network location updates start and only pan
		// the camera.
		if(statusInfo ==null){
			startLoacation();
			return ;
		}
		// A position of exactly 0,0 is treated as no fix and draws nothing.
		if(statusInfo.getLat() ==0 && statusInfo.getLon() ==0){
			return ;
		}
		final LatLng babyPosition = new LatLng(statusInfo.getLat(), statusInfo.getLon());
		// The head image comes from the selected binding's baby, not from statusInfo; the proxy
		// prefix is only used when that path is non-empty.
		String dburl = DataManager.getInstance().getSelectedBinding().getBaby().getHeadImageUrl();
		String url = DataManager.getInstance().getAppProfile().getHttpProxy()+dburl;

		// With a head image URL, the marker is added later in the loader callback of the latest
		// load, so babyMarker can still be null when this method returns. The camera moves at once
		// either way.
		if(TextUtils.isEmpty(dburl)){
			BitmapDescriptor icon = getMarkerIcon(null);
			babyMarker = aMap.addMarker(new MarkerOptions()
			.position(babyPosition)
			.icon(icon)
			.title("")
			.anchor(0.5f, 0.95f)
			);
			babyMarker.showInfoWindow();
		} else {
			// The listener is stored in babyMarkerLoad as it is passed, so each callback can
			// compare itself with the field; hideBabyMarkerInMap also nulls the field, so a hidden
			// marker is not re-created by a late image.
			ImageLoader.getInstance().loadImage(url,SHBApplication.getInstance().getOptionsImage(),babyMarkerLoad = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) { }
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(this != babyMarkerLoad){
						return ;
					}
					// A failed load still adds a marker, using the default round head.
					BitmapDescriptor icon = getMarkerIcon(null);
					babyMarker = aMap.addMarker(new MarkerOptions()
					.position(babyPosition)
					.icon(icon)
					.title("")
					.anchor(0.5f, 0.95f)
					);
					babyMarker.showInfoWindow();
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if(this != babyMarkerLoad){
						return ;
					}
					BitmapDescriptor icon = getMarkerIcon(bitmap);
					babyMarker = aMap.addMarker(new MarkerOptions()
					.position(babyPosition)
					.icon(icon)
					.title("")
					.anchor(0.5f, 0.95f)
					);
					babyMarker.showInfoWindow();
					babyMarker.setIcon(icon);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) { }
			});
		}
		// Zooms to level 16 straight away, without waiting for the marker.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(babyPosition, 16));
	}

	public void refreshBabyMarkerInMap(SHBStatus statusInfo) {
		if(statusInfo ==null){
			return ;
		}
		if(statusInfo.getLat() ==0 && statusInfo.getLon() ==0){
			return ;
		}
		// With no marker yet, this creates one; if an image load is still pending, the new load
		// replaces it and the older callbacks are ignored.
		if(babyMarker ==null){
			showBabyMarkerInMap(statusInfo);
			return ;
		}else if(!babyMarker.isVisible()){
			babyMarker.setVisible(true);
		}
		
		LatLng babyPosition = new LatLng(statusInfo.getLat(), statusInfo.getLon());
		babyMarker.setPosition(babyPosition);
		babyMarker.showInfoWindow();
		
		// Pans without changing the zoom, unlike the zoom 16 set when the marker is first shown.
		aMap.animateCamera(CameraUpdateFactory.newLatLng(babyPosition));
	}
	
	public void clearBabyMarkerInMap(){
		// Dropped first, so a pending image callback cannot add a marker after this removal.
		babyMarkerLoad = null;
		if(babyMarker !=null){
			babyMarker.remove();
			babyMarker = null;
		}
	}
	
	/**
	 * Keeps the marker for reuse by refreshBabyMarkerInMap, which makes it visible again.
	 */
	public void hideBabyMarkerInMap(){
		babyMarkerLoad = null;
		if(babyMarker !=null){
			babyMarker.setVisible(false);
		}
	}
	
	public void refreshBabyMarkerInMap() {
		if(babyMarker ==null){
			return ;
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLng(babyMarker.getPosition()));
	}
	
	/**
	 * A null bitmap means the default head drawable; either image is cut round, placed in the
	 * baby_maker_icon layout, and that view is rendered to a bitmap for the marker icon.
	 */
	private BitmapDescriptor getMarkerIcon(Bitmap bitmap) {
		Bitmap bHead = null;
		if(bitmap == null){
			bHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_default_head);
			bHead = BitmapUtils.cutRoundBitmap(bHead); 
		} else {
			bHead = BitmapUtils.cutRoundBitmap(bitmap);
		}
		LinearLayout headMaker = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.baby_maker_icon, null);
		ImageView imageKid = (ImageView) headMaker.findViewById(R.id.image_kid);
		imageKid.setImageBitmap(bHead);
		return BitmapDescriptorFactory.fromBitmap(BitmapUtils.viewToBitmap(headMaker));
	}
	
	/** 
	 * 显示当前经纬度所对应的位置地址描述信息 
	 */
	private void getAddress(LatLng latLonPoint) {
		// The query runs asynchronously; its result arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000);
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a non-null address updates the text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				String addressName = CommTools.getSimpleAddress(result.getRegeocodeAddress());
				if(tvPosition !=null){
					tvPosition.setText(addressName);
					if(babyMarker !=null){
						// Showing the window again makes the map redraw it with the new address
						// text.
						babyMarker.showInfoWindow();
					}
				}
			}
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here is fine because getInfoWindow always supplies the complete view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return infoWindow;
	}
	
	/**
	 * Example for a live position reported today at 14:30:00 with a stay of 600 s: the start is
	 * 14:20:00, so the text is "14:20:00-14:30:00". If the stay is 100 s or less, or began
	 * yesterday, the text stays empty and the plain report time is shown.
	 */
	public void refreshWindowData(SHBStatus statusInfo,int displayType) {
		if(statusInfo ==null){
			return ;
		}
		if(babyInfo ==null){
			return ;
		}
		String statusTime="";
		if(displayType== DISPLAY_TYPE_LOCATION ){
			if(! DateUtil.isToday(statusInfo.getReportTime())){
				statusTime += DateUtil.date2Str(statusInfo.getReportTime(), "yyyy-MM-dd HH:mm:ss")	;
			}else{
				long stayin=statusInfo.getStayin();
				if (stayin > MIN_PERIOD_SECEND ){
					long start = statusInfo.getReportTime().getTime() - statusInfo.getStayin() * 1000l;
					Date startTime =new Date(start);
					if(DateUtil.isToday(startTime)){
						statusTime += DateUtil.date2Str(startTime, "HH:mm:ss") 		;
						statusTime += "-" + DateUtil.date2Str(statusInfo.getReportTime(), "HH:mm:ss") ;
					}
				}
			}
		}else{
			// Track mode reads the start and end times that showTrackMarkersInMap stored on each
			// status; with no end time only the start is shown.
			if(StringUtils.isNotEmpty(statusInfo.getStartTime())){
				statusTime += statusInfo.getStartTime();
			}
			if(StringUtils.isNotEmpty(statusInfo.getEndTime())){
				statusTime += "-" + statusInfo.getEndTime();
			}
		}
		
		if(StringUtils.isNotEmpty(statusTime)){
			tvTime.setText(statusTime);
		}else{
			tvTime.setText(DateUtil.date2Str(statusInfo.getReportTime(), "HH:mm:ss"));
 		}

		// Report type "A" gets the GPS icon and precision 50; every other type gets the LBS icon
		// and 500.
		if("A".equals(statusInfo.getReportType())){
			ivReportType.setBackgroundResource(R.drawable.icon_gps);
			tvReportPrecision.setText(context.getString(R.string.text_precision, 50));
		}else{
			ivReportType.setBackgroundResource(R.drawable.icon_lbs);
			tvReportPrecision.setText(context.getString(R.string.text_precision, 500));
		}
		
		int iPower=0;
		// Rounds battery/20 up: 40 gives 2, 45 gives 3, 100 gives 5. A result above 5, from a
		// battery over 100, leaves the icon as it was.
		if(statusInfo.getBattery() % 20 == 0){
			iPower=statusInfo.getBattery() / 20 ;
		}else{
			iPower=statusInfo.getBattery() / 20 +1;
		}
		if(0<=iPower && iPower<=5){
			ivPower.setBackgroundResource(batteryList.get(iPower));
		}
		
		tvPower.setText( statusInfo.getBattery()+"%" );
		
		// The window is shown now with the old address; the new one replaces it when the geocode
		// returns.
		if(babyMarker !=null){
			babyMarker.showInfoWindow();
		}
		LatLng babyPosition = new LatLng(statusInfo.getLat(), statusInfo.getLon());
		getAddress(babyPosition);
	}
	
	public void showTrackMarkersInMap(final List<SHBStatus> trackList) {
		clearTrackMarkersInMap();
		if(trackList ==null || trackList.isEmpty()){
			return ;
		}
		// Declared outside the loop, so the last point keeps the angle of the segment before it; a
		// single-point track uses 0.
		double rotate =0; 
		for (int i = 0; i < trackList.size(); i++) {
			SHBStatus trackStatus = trackList.get(i);

			SHBStatus nextStatus =null ;
			
			MarkerOptions markerOption = new MarkerOptions();  
			markerOption.position(new LatLng(trackStatus.getLat(), trackStatus.getLon()));  
			
			Bitmap point =null;
			if(i == trackList.size()-1){
				if("A".equals(trackStatus.getReportType())){
					point = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_point_gps_last);
				}else{
					point = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_point_lbs_last);
				}
			}else{
				if("A".equals(trackStatus.getReportType())){
					point = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_point_gps);
				}else{
					point = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_point_lbs);
				}
				// Each non-last point's icon is rotated toward the next point, using the latitude
				// and longitude differences.
				nextStatus =trackList.get(i+1);
				rotate =CommTools.calRotateDegree(nextStatus.getLat()-trackStatus.getLat(), nextStatus.getLon()-trackStatus.getLon());
			}
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.rotateBitmap(point, (float) rotate)));
			markerOption.anchor(0.5f, 0.5f);
			trackMarkerList.add(aMap.addMarker(markerOption));
			
			// These setters change the caller's status objects; refreshWindowData later reads the
			// values in track mode. The first point always starts at 00:00:00.
			if( i==0 ){
				trackStatus.setStartTime("00:00:00");
			}else{
				trackStatus.setStartTime(DateUtil.date2Str(trackStatus.getReportTime(), "HH:mm:ss"));
			}
			
			if(nextStatus != null){
				long times =nextStatus.getReportTime().getTime()-trackStatus.getReportTime().getTime();
				// An end time is set only for a gap over 100000 ms: a next report 5 minutes later
				// sets it, one 1 minute later leaves it unset.
				if(times>MIN_PERIOD_MILLISECEND){
					trackStatus.setEndTime(DateUtil.date2Str(nextStatus.getReportTime(), "HH:mm:ss"));
				}
			}else{
				// The last point ends now if it is from today and over 100 s old; a point from
				// another day ends at 24:00:00.
				if( DateUtil.isToday(trackStatus.getReportTime())  ){
					Date curDate =new Date();
					long times =curDate.getTime()-trackStatus.getReportTime().getTime();
					if(times>MIN_PERIOD_MILLISECEND){
						trackStatus.setEndTime(DateUtil.date2Str(curDate, "HH:mm:ss"));
					}
				}else{
					trackStatus.setEndTime("24:00:00");
				}
			}
		}
	}
	
	/**
	 * The baby marker is hidden rather than removed, so a later refresh can show it again.
	 */
	public void clearTrack(){
		hideBabyMarkerInMap();
		clearTrackMarkersInMap();
		clearPolylineInMap();
	}
	
	public void clearTrackMarkersInMap(){
		if(!trackMarkerList.isEmpty()){
			for (int i = 0; i < trackMarkerList.size(); i++) {
				trackMarkerList.get(i).remove();
			}
		}
		trackMarkerList.clear();
	}

	/**
	 * Each region gets a translucent circle with its radius in metres and a name marker at its
	 * centre; earlier circles and names are removed first.
	 */
	public void showRegionsCirclesInMap(final List<SHBRegion> regionList) {
		clearRegionCirclesInMap();
		if(regionList !=null && !regionList.isEmpty()){
			for (int i=0; i<regionList.size();i++) {
				SHBRegion region =regionList.get(i);
				regionCircleList.add(aMap.addCircle(new CircleOptions()
		        .center(new LatLng(region.getLat(),region.getLon()))
		        .radius(region.getRadius())
		        .strokeColor(Color.argb(100, 221, 81, 36))  
		        .fillColor(Color.argb(20, 221, 81, 36))  
		        .strokeWidth(2)));
				
				showRegionName(region);
			}
		}
	
	}
	
	private void showRegionName(final SHBRegion region){
		if(region ==null){
			return ;
		}
		LatLng regionCenterPosition = new LatLng(region.getLat(),region.getLon());
		TextView regionName = (TextView)LayoutInflater.from(context).inflate(R.layout.region_maker_icon, null);
		regionName.getPaint().setFakeBoldText(true);
		
		String strRegionName =region.getRegionName();
		// Names over 10 characters are cut to the first 5 plus "...", so a 12-character name shows
		// 5 of its characters and an 8-character name stays whole.
		if(StringUtils.isEmpty(strRegionName)){
			strRegionName="";
		}else if( strRegionName.length()>10 ){
			strRegionName = strRegionName.substring(0,5) + "...";
		}
		regionName.setText(strRegionName);
		// The bold TextView is rendered to a bitmap and centred on the region as a marker icon.
		regionNameMarkerList.add(aMap.addMarker(new MarkerOptions()
		.position(regionCenterPosition)
		.anchor(0.5f,0.5f)
		.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.viewToBitmap(regionName)))
		));
	}
	
	/**
	 * Both lists are emptied after removal, so the removed overlays are not removed twice on the
	 * next call.
	 */
	private void clearRegionCirclesInMap(){
		if( !regionCircleList.isEmpty()){
			for (Circle circle : regionCircleList) {
				circle.remove();
			}
		}
		
		if(!regionNameMarkerList.isEmpty()){
			for (Marker markerRegionName : regionNameMarkerList) {
				markerRegionName.remove();
			}
		}
		
		regionCircleList.clear();
		regionNameMarkerList.clear();
	}
	
	/**
	 * Must be given a non-null baby before window text can be filled.
	 */
	public void setBabyInfo(SHBBaby babyInfo) {
		this.babyInfo = babyInfo;
	}


	@Override
	public void onLocationChanged(Location location) {
		if(location ==null){
			return ;
		}
		// Only pans the camera; no marker is drawn for the device's own position.
		aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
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
    
	public void startLoacation(){
		// Registers once, with the network provider, at most every 5000 ms and 10 m of movement;
		// further calls do nothing until stopLocation. Without location permission,
		// requestLocationUpdates throws a SecurityException.
		if(locationManager ==null){
			locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
		}
	}
	
	public void stopLocation(){
		if(locationManager !=null){
			locationManager.removeUpdates(this); 
		}
		// Nulled so a later startLoacation registers again.
		locationManager =null;
	}
	
	public void showPolylineInMap(final List<SHBStatus> statusList){
		clearPolylineInMap();
		if(statusList ==null || statusList.isEmpty()){
			return ;
		}
		
		PolylineOptions options = new PolylineOptions();
		options.color(context.getResources().getColor( R.color.trackblue) );
		// A width of 5 dp is converted to pixels so the line looks the same on any screen density;
		// points join in list order.
		int width =CommTools.dip2px(context, 5.0f);
		options.width(width);
		for( SHBStatus shbStatus :statusList){ 
			options.add(new LatLng(shbStatus.getLat(), shbStatus.getLon()));
		}
		if(aMap !=null){
			polyline = aMap.addPolyline(options);
		}
	}
	
	/**
	 * Removes the line from the map.
	 */
	public void clearPolylineInMap(){
		if(polyline !=null){
			polyline.remove();
		}
	}
	
	private void refreshCamera(){
		
		if(polyline == null || polyline.getPoints() == null || polyline.getPoints().isEmpty()){
			return ;
		}
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder(); 
		for(LatLng latlng : polyline.getPoints()){  
		    builder.include(latlng);
		}  
		
		DisplayMetrics dm=new DisplayMetrics(); 
		context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Fits every polyline point into a box of 70% of the screen, for example 756 by 1344 on a
		// 1080 by 1920 screen, centred on the map with no padding.
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Math.round(dm.widthPixels*0.7f), Math.round(dm.heightPixels*0.7f), 0)); 
	}
	
}
