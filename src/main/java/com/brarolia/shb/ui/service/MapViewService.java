/*
 * Draws one tracked child's state on an AMap map: a position marker with a custom info window, an
 * animated halo for recent fixes, a history track of rotated point markers joined by a polyline,
 * and circular regions with name labels. onCreate must run before the other methods, since it
 * loads the halo frames and battery icons, registers this object as info-window adapter and
 * geocode listener, and inflates the window views. The show and refresh entry points clear or
 * reuse the marker fields, then refreshWindowData fills the window and starts a reverse geocode
 * whose callback writes the address. Halo and window data are skipped until setBabyInfo supplies a
 * baby.
 */
package com.brarolia.shb.ui.service;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.app.SHBApplication;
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

/**
 * Map info-window, geocoder and device-location callbacks all arrive on this one instance, so they
 * share its marker and view fields.
 */
public class MapViewService implements AMap.InfoWindowAdapter,
GeocodeSearch.OnGeocodeSearchListener,AMapLocationListener {

	public static final int DISPLAY_TYPE_LOCATION = 0;
	public static final int DISPLAY_TYPE_TRACK = 1;

	/**
	 * Thirty minutes in milliseconds; a halo is shown only for a report younger than this.
	 */
	private static long COMPARED_TIME_VALUE = 30 * 60 * 1000;
	/**
	 * One hundred seconds; used in seconds for stay durations and, through the next field, in
	 * milliseconds for gaps between track points.
	 */
	private static int MIN_PERIOD_SECEND = 100;
	private static int MIN_PERIOD_MILLISECEND = MIN_PERIOD_SECEND * 1000;

	private AMap aMap;
	private Context context;

	private SHBBaby babyInfo;
	private Marker babyMarker;
	/** The head image load whose marker is still to come; a later show or a clear drops it. */
	private ImageLoadingListener babyMarkerLoad;
	private Marker haloMarker;
	/**
	 * One view is shared by every marker; getInfoWindow hands out this same instance each time.
	 */
	private View infoWindow;
	private LocationManagerProxy mAMapLocationManager;

	private List<Marker> trackMarkerList = new ArrayList<Marker>();
	/**
	 * Animation frames for the halo marker, read from R.array.halos in onCreate.
	 */
	private ArrayList<BitmapDescriptor> haloList = new ArrayList<BitmapDescriptor>();
	private List<Circle> regionCircleList = new ArrayList<Circle>();
	private List<Marker> regionNameMarkerList = new ArrayList<Marker>();
	/**
	 * Battery icon resource IDs indexed by the level 0 to 5 computed in refreshWindowData, so the
	 * array needs six entries for a full battery to get an icon.
	 */
	private List<Integer> batteryList = new ArrayList<Integer>();

	private GeocodeSearch geocoderSearch;

	private TextView tvTime;
	private TextView tvPosition;
	private TextView tvReportPrecision;
	private TextView tvPower;
	private ImageView ivReportType;
	private ImageView ivPower;

	private Polyline polyline;

	public MapViewService(Context context, AMap aMap) {
		this.context = context;
		this.aMap = aMap;
	}

	/**
	 * Must run once before any show or refresh call, because the text and image fields below stay
	 * null until it has inflated the window.
	 */
	public void onCreate() {
		TypedArray halos = context.getResources().obtainTypedArray(
				R.array.halos);
		for (int i = 0; i < halos.length(); i++) {
			haloList.add(BitmapDescriptorFactory.fromResource(halos
					.getResourceId(i, 0)));
		}
		// The typed arrays are recycled once their resource IDs have been copied into the lists.
		halos.recycle();

		TypedArray batteries = context.getResources().obtainTypedArray(
				R.array.battery);
		for (int i = 0; i < batteries.length(); i++) {
			batteryList.add(Integer.valueOf(batteries.getResourceId(i, 0)));
		}
		batteries.recycle();

		aMap.setInfoWindowAdapter(this);

		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);

		infoWindow = LayoutInflater.from(context).inflate(
				R.layout.custom_info_window, null);
		tvTime = (TextView) infoWindow.findViewById(R.id.tv_time);
		tvPosition = (TextView) infoWindow.findViewById(R.id.tv_position);
		tvReportPrecision = (TextView) infoWindow
				.findViewById(R.id.tv_report_precision);
		tvPower = (TextView) infoWindow.findViewById(R.id.tv_power);
		ivReportType = (ImageView) infoWindow.findViewById(R.id.iv_report_type);
		ivPower = (ImageView) infoWindow.findViewById(R.id.iv_power);

	}

	/**
	 * 全新显示宝贝位置
	 * @param position
	 */
	public void showBabyPosition(SHBStatus position) {

		//清除宝宝历史轨迹Marker
		clearTrackMarkersInMap();

		//清除宝宝位置Marker
		clearBabyMarkerInMap();

		//显示定位Halo
		showHaloMarkerInMap(position);

		//显示定位Marker
		showBabyMarkerInMap(position);

		//刷新InfoWindow
		refreshWindowData(position, MapViewService.DISPLAY_TYPE_LOCATION);

	}

	/**
	 * 刷新最新位置宝贝
	 * @param position
	 */
	public void refreshBabyPosition(SHBStatus position) {

		//清除宝宝轨迹Markers
		clearTrackMarkersInMap();

		//显示定位Halo
		showHaloMarkerInMap(position);
		//刷新宝贝位置Marker
		refreshBabyMarkerInMap(position);

		//刷新InfoWindow
		refreshWindowData(position, MapViewService.DISPLAY_TYPE_LOCATION);

	}

	/**
	 * 显示宝贝轨迹
	 * @param tracks
	 */
	public void showBabyTrack(List<SHBStatus> tracks,SHBStatus babyPosition) {
		// The halo belongs to live locating only, so track display always hides it; with no tracks
		// the marker is hidden and nothing else is drawn.
		clearHaloMarkerInMap();
        if (tracks != null && !tracks.isEmpty()) {
            showTrackMarkersInMap(tracks);
            showPolylineInMap(tracks);
            // Without an explicit position the first entry of the track list is the one shown and
            // described.
            if(babyPosition ==null)
            	babyPosition = tracks.get(0);
			// 显示宝贝位置Marker
			refreshBabyMarkerInMap(babyPosition);
            //刷新InfoWindow
            refreshWindowData(babyPosition, MapViewService.DISPLAY_TYPE_TRACK);
            // Runs after showPolylineInMap so the camera fits every point of the new line.
            refreshCamera();
        }else{
        	if(babyMarker!=null)
        		babyMarker.setVisible(false);
        }
	}

	/**
	 * 刷新宝贝轨迹
	 * @param babyPosition
	 */
	public void refreshBabyTrack(SHBStatus babyPosition) {

		// 显示宝贝位置Marker
		refreshBabyMarkerInMap(babyPosition);

		//刷新InfoWindow
		refreshWindowData(babyPosition, MapViewService.DISPLAY_TYPE_TRACK);
	}

	/**
	 * 显示宝贝Marker
	 * @param position
	 *        可空,已有定位则不空
	 */
	public void showBabyMarkerInMap(SHBStatus position) {

		// With no position the camera follows the phone's own location instead, and no marker is
		// drawn.
		if(position ==null){
			startLoacation();
			return ;
		}

		// A latitude and longitude of both zero count as no fix, and nothing is drawn or moved.
		if (position != null
				&& (position.getLat() != 0 || position.getLon() != 0)) {
			final LatLng latlng = new LatLng(position.getLat(),
					position.getLon());

			// The head image path comes from the selected binding in DataManager, not from
			// babyInfo, and is appended to the HTTP proxy prefix.
			String dburl = DataManager.getInstance().getSelectedBinding().getBaby().getHeadImageUrl();
			String url = DataManager.getInstance().getAppProfile().getHttpProxy()+dburl;


			// Without a head image path the default head is drawn at once, so babyMarker is set
			// when this method returns.
			if(TextUtils .isEmpty(dburl))
			{

				BitmapDescriptor icon = getMarkerIcon(null);

				babyMarker = aMap.addMarker(new MarkerOptions().position(latlng)//
						.icon(icon)//
						.title("")//
						.anchor(0.5f, 0.95f));
				babyMarker.showInfoWindow();
				babyMarker.setToTop();


			}else
			{

				// The marker is created only in the loader callbacks. babyMarker can still be null
				// after this method returns; only the latest load adds the marker.
				ImageLoader.getInstance().loadImage(url,
						SHBApplication.getInstance().getOptionsImage(), babyMarkerLoad = new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}


					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						// A later show, hide or clear replaces or nulls babyMarkerLoad, so a load
						// that finishes late adds no second marker.
						if (this != babyMarkerLoad)
							return;
						// A failed download falls back to the default head icon.
						BitmapDescriptor icon = getMarkerIcon(null);

						babyMarker = aMap.addMarker(new MarkerOptions().position(latlng)//
								.icon(icon)//
								.title("")//
								.anchor(0.5f, 0.95f));
						babyMarker.showInfoWindow();
						babyMarker.setToTop();
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						if (this != babyMarkerLoad)
							return;
						BitmapDescriptor icon = getMarkerIcon(bitmap);
						babyMarker = aMap.addMarker(new MarkerOptions().position(latlng)//
								.icon(icon)//
								.title("")//
								.anchor(0.5f, 0.95f));
						babyMarker.showInfoWindow();
						babyMarker.setToTop();
						babyMarker.setIcon(icon);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});

			}
			// The camera centres at zoom 16 straight away, even while the marker is still waiting
			// for its image.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
		}

	}

	/**
	 * 刷新宝贝Marker的位置
	 * @param position
	 *            宝贝的实时位置
	 */
	public void refreshBabyMarkerInMap(SHBStatus position) {

		// Moves an existing marker in place and only pans the camera, keeping the zoom; with no
		// marker yet it falls through to showBabyMarkerInMap, which may add one only later.
		if (position != null //
				&& (position.getLat() != 0 //
				|| position.getLon() != 0)) {

			if (babyMarker == null) {
				showBabyMarkerInMap(position);
			} else {

				// hideBabyMarkerInMap keeps the marker object, so it is shown again here instead
				// of being recreated.
				if (!babyMarker.isVisible())
					babyMarker.setVisible(true);

				final LatLng latlng = new LatLng(position.getLat(),//
						position.getLon());

				babyMarker.setPosition(latlng);
				babyMarker.showInfoWindow();
				babyMarker.setToTop();
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));

			}

		}

	}

	/**
	 * 清除地图上宝贝marker
	 */
	public void clearBabyMarkerInMap() {
		// Nulling the pending load first makes any image callback still in flight skip adding a
		// marker.
		babyMarkerLoad = null;
		if (babyMarker != null) {
			babyMarker.destroy();
			babyMarker = null;
		}
	}
	/**
	 * 隐藏地图上宝贝marker
	 */
	public void hideBabyMarkerInMap() {
		// The marker is kept for reuse and only hidden; a pending image load is dropped as in
		// clearBabyMarkerInMap.
		babyMarkerLoad = null;
		if (babyMarker != null) {
			babyMarker.setVisible(false);
		}
	}

	/**
	 * 中心移至已有Marker上
	 */
	public void refreshBabyMarkerInMap() {
		// Only pans to the current marker; with no marker it does nothing.
		if (babyMarker != null) {
			aMap.animateCamera(CameraUpdateFactory
					.changeLatLng(babyMarker.getPosition()));
		}
	}

	/**
	 * Shows the halo only for a report under 30 minutes old: one made 10 minutes ago gives 600000
	 * < 1800000 and is shown, one 45 minutes old is hidden. The halo marker is created once, then
	 * moved and hidden, never destroyed.
	 */
	public void showHaloMarkerInMap(SHBStatus position) {
		if (position == null || position.getReportTime() == null||babyInfo == null) {
			clearHaloMarkerInMap();
			return;
		}

		if (System.currentTimeMillis() - position.getReportTime().getTime() < COMPARED_TIME_VALUE) {
			final LatLng latlng = new LatLng(position.getLat(), position.getLon());
			if (haloMarker == null) {

				haloMarker = aMap.addMarker(new MarkerOptions().position(latlng)//
						.icons(haloList)//
						.period(7)//
						.anchor(0.5f, 0.52f));
			} else {
				if(!haloMarker.isVisible())
					haloMarker.setVisible(true);
				haloMarker.setPosition(latlng);
			}
		} else {
			if (haloMarker != null) {
				haloMarker.setVisible(false);
			}
		}
	}

	/**
	 * 清除地图上定位halo
	 */
	public void clearHaloMarkerInMap() {
		if (haloMarker != null && haloMarker.isVisible()) {
			haloMarker.setVisible(false);
		}
	}

	/**
	 * Crops the given bitmap, or the default head when it is null, into a circle, puts it into the
	 * marker layout and renders that view as the icon.
	 */
	private BitmapDescriptor getMarkerIcon(Bitmap bitmap) {
		Bitmap iconBitmap;
		if(bitmap==null) {
			iconBitmap = BitmapFactory.decodeResource( context.getResources(),
					R.drawable.image_default_head);

			iconBitmap = BitmapUtils.cutRoundBitmap(iconBitmap);
		}else {
			iconBitmap = BitmapUtils.cutRoundBitmap(bitmap);
		}
		LinearLayout baby_maker_bg = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.baby_maker_icon, null);
		ImageView image_kid = (ImageView) baby_maker_bg.findViewById(R.id.image_kid);
		image_kid.setImageBitmap(iconBitmap);

		return BitmapDescriptorFactory.fromView(baby_maker_bg);
	}

	/**
	 * 发起逆地理编码
	 */
	private void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The reply arrives asynchronously in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// Only result code 0 updates the address; any other code leaves the previous text in the
		// window.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {

				String addressName = CommTools.getSimpleAddress(result.getRegeocodeAddress());
				if (tvPosition != null) {
					tvPosition.setText(addressName);
					if (babyMarker != null) {
						// The window is shown again so the new address text appears on the marker.
						babyMarker.showInfoWindow();
					}
				}
			}
		}

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves getInfoWindow to supply the whole window frame.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Android refuses to attach a view that already has a parent, so the shared window is
		// detached from its last container before it is handed out again.
		if (infoWindow != null && infoWindow.getParent() != null) {

			ViewGroup parent = (ViewGroup) infoWindow.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return infoWindow;
	}

	/**
	 * In location mode the time comes from the report time and stay; in track mode from the start
	 * and end strings written by showTrackMarkersInMap.
	 */
	public void refreshWindowData(SHBStatus position, int type) {

		if (position == null||babyInfo == null)
			return;

		//时间
		String timeStr = "";

		if (type == MapViewService.DISPLAY_TYPE_LOCATION){

			// A report from an earlier day shows its full date and time.
			if(!DateUtil.isToday(position.getReportTime())){
				timeStr += DateUtil.date2Str(position.getReportTime(),"yyyy-MM-dd HH:mm:ss");
			}else{
				// For a stay over 100 seconds today a range is shown: a report at 14:30:00 with
				// stayin 600 gives 14:20:00-14:30:00. If the start falls before today nothing is
				// added, and the plain report time is used below.
				if (position.getStayin() > MIN_PERIOD_SECEND) {

					//宝贝停留时间超过最小时长，则显示停留时间
					Date startTime = new Date(position.getReportTime().getTime() - (position.getStayin() * 1000L));

					if (DateUtil.isToday(startTime)) {

						timeStr += DateUtil.date2Str(startTime, "HH:mm:ss");
						timeStr += "-" + DateUtil.date2Str(position.getReportTime(), "HH:mm:ss");

					}
				}
			}

		}else{

			if(StringUtils.isNotEmpty(position.getStartTime()))
				timeStr += position.getStartTime();
			if(StringUtils.isNotEmpty(position.getEndTime()))
				timeStr += "-"+position.getEndTime();

		}

		// An empty time string falls back to the report time alone.
		if(StringUtils.isNotEmpty(timeStr))
			tvTime.setText(timeStr);
		else
			tvTime.setText(DateUtil.date2Str(position.getReportTime(), "HH:mm:ss"));

		//定位类型，gps lbs
		if ("A".equals(position.getReportType())) {

			ivReportType.setBackgroundResource(R.drawable.icon_gps);
			tvReportPrecision.setText(context.getString(R.string.text_precision, 50));

		} else {
			//lbs
			ivReportType.setBackgroundResource(R.drawable.icon_lbs);
			tvReportPrecision.setText(context.getString(R.string.text_precision, 500));

		}

		//电量
		int iLevel = position.getBattery() / 20 + (position.getBattery() % 20 == 0 ? 0 : 1);
		if (iLevel >= 0 && iLevel <= 5)
			ivPower.setBackgroundResource(batteryList.get(iLevel));

		tvPower.setText(position.getBattery() + "%");

		if (babyMarker != null)
			babyMarker.showInfoWindow();

		// 逆地址编码
		getAddress(new LatLonPoint(position.getLat(), position.getLon()));

	}

	/**
	 * Adds one marker per status, in list order. Every point but the last is rotated toward the
	 * next one; the last uses the "last" icon and keeps the rotation of the segment before it, or
	 * 0 for a single point. It also writes start and end times into each status for
	 * refreshWindowData.
	 */
	public void showTrackMarkersInMap(List<SHBStatus> tracks) {
		clearTrackMarkersInMap();
		if (tracks == null || tracks.isEmpty())
			return;

		int cursor = 0;
		double rotateDegree = 0;
		Bitmap point = null;

		for (cursor = 0; cursor < tracks.size(); cursor++) {

			SHBStatus status = tracks.get(cursor);
			SHBStatus trackingNext = null;

			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(status.getLat(), status.getLon()));

			if (cursor == tracks.size() - 1) {
				if ("A".equals(status.getReportType())) {
					point = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.icon_track_point_gps_last);
				} else {
					point = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.icon_track_point_lbs_last);
				}
			} else {

				if ("A".equals(status.getReportType())) {
					point = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.icon_track_point_gps);
				} else {
					point = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.icon_track_point_lbs);
				}

				// The heading comes from the latitude and longitude differences to the next point.
				trackingNext = tracks.get(cursor + 1);
				double dlat = trackingNext.getLat() - status.getLat();
				double dlon = trackingNext.getLon() - status.getLon();
				rotateDegree = CommTools.calRotateDegree(dlat, dlon);

			}

			markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils
					.rotateBitmap(point, (float) rotateDegree)));
			markerOption.anchor(0.5f, 0.5f);
			trackMarkerList.add(aMap.addMarker(markerOption));

			if (cursor == 0) {
				// The first point is given a start of midnight.
				status.setStartTime("00:00:00");
			} else {
				status.setStartTime(DateUtil.date2Str(
						status.getReportTime(),"HH:mm:ss"));
			}

			if (trackingNext != null) {

				// An end time is set only when the next point is over 100000 ms later: a point 5
				// minutes on gives 300000 and an end of the next report time, one 60 seconds on
				// leaves the end empty.
				if (trackingNext.getReportTime().getTime()
						- status.getReportTime().getTime() > MIN_PERIOD_MILLISECEND) {
					status.setEndTime(DateUtil.date2Str(
							trackingNext.getReportTime(),"HH:mm:ss"));
				}

			} else {

				// For the last point, a report from today ends now if more than 100 seconds have
				// passed, and one from an earlier day ends at 24:00:00.
				if (DateUtil.isToday(status.getReportTime())) {
					Date end = new Date();
					if (end.getTime() - status.getReportTime().getTime() > MIN_PERIOD_MILLISECEND) {

						status.setEndTime(DateUtil.date2Str(end,"HH:mm:ss"));
					}
				} else {
					status.setEndTime("24:00:00");
				}

			}

		}
	}

	/**
	 * Hides the position marker but keeps it, while track markers and the line are removed from
	 * the map.
	 */
	public void clearTrack(){
		hideBabyMarkerInMap();
		clearTrackMarkersInMap();
		clearPolylineInMap();
	}

	public void clearTrackMarkersInMap() {
		if (!trackMarkerList.isEmpty()) {
			for (Marker marker : trackMarkerList) {
				marker.destroy();
			}
		}
		// The list is emptied only after its markers have been destroyed on the map.
		trackMarkerList.clear();
	}

	/**
	 * 地图添加地理围栏圈
	 * @param regions
     */
	public void showRegionsCirclesInMap(List<SHBRegion> regions){

		// Regions are redrawn from scratch, so circles and labels from an earlier call are removed
		// first.
		clearRegionCirclesInMap();
		if (regions == null || regions.isEmpty())
			return;
		
		for(SHBRegion region : regions){

			// The stroke is drawn with alpha 100 and the fill with alpha 20, so the edge stands
			// out over a faint disc.
			regionCircleList.add(aMap.addCircle(new CircleOptions()
					.center(new LatLng(region.getLat(), region.getLon()))
					.radius(region.getRadius())
					.strokeColor(Color.argb(100, 221, 81, 36))
					.fillColor(Color.argb(20, 221, 81, 36))
					.strokeWidth(2)));

			showRegionName(region);
			
		}
		
	}

	//地理围栏注释
	private void showRegionName(SHBRegion region) {

		if(region!=null){
			
			LatLng center = new LatLng(region.getLat(), region.getLon());

			TextView tv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.region_maker_icon, null);
			tv.getPaint().setFakeBoldText(true);

			String regionName = region.getRegionName();
			// Names of up to 10 characters are kept whole; longer ones are cut to their first 5
			// characters plus "...", so a 12-character name becomes 8 characters.
			if(StringUtils.isEmpty(regionName))
				regionName = "";
			else if(regionName.length()>10)
				regionName = regionName.substring(0,5)+"...";

			tv.setText(regionName);

			regionNameMarkerList.add(aMap.addMarker(new MarkerOptions()
					.position(center).anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromView(tv))));
			
		}
	}

	/**
	 * Circles and their name markers are removed and both lists emptied, so the two lists stay in
	 * step.
	 */
	private void clearRegionCirclesInMap() {
		if (!regionCircleList.isEmpty()) {
			for (Circle circle : regionCircleList) {
				circle.remove();
			}
		}
		if (!regionNameMarkerList.isEmpty()) {
			for (Marker marker : regionNameMarkerList) {
				marker.destroy();
			}
		}
		regionCircleList.clear();
		regionNameMarkerList.clear();
	}

	public void setBabyInfo(SHBBaby baby) {
		this.babyInfo = baby;
	}

	/**
	 * The plain Android location callbacks do nothing; only the AMapLocation overload acts.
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

	/**
	 * Each device fix only pans the camera; no marker is placed for it.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			LatLng cenpt = new LatLng(geoLat, geoLng);
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(cenpt));
		}
	}

	public void startLoacation() {

		// A request is made only while no manager exists, so repeated calls add no more listeners
		// until stopLocation has run.
		if(mAMapLocationManager==null){
			mAMapLocationManager = LocationManagerProxy.getInstance(context);
            mAMapLocationManager.requestLocationData(
                    "lbs", -1, 10, this);
		}
	}

	/**
	 * The manager is released and nulled so a later startLoacation can request again.
	 */
	public void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 绘制轨迹路线
	 */
	public void showPolylineInMap(List<SHBStatus> trackList) {

		clearPolylineInMap();
		if (trackList == null || trackList.isEmpty()) {
			return;
		}

		PolylineOptions polylineOption = new PolylineOptions();
		polylineOption.color(context.getResources().getColor(R.color.trackblue));
		// The line is 5 dp wide, converted to pixels for this screen.
		int width = CommTools.dip2px(context, 5);
		polylineOption.width(width);

		for (SHBStatus status : trackList) {
			polylineOption.add(new LatLng(status.getLat(), status.getLon()));
		}



		if (aMap != null) {
			polyline = aMap.addPolyline(polylineOption);
		}
	}

	/**
	 * 清空轨迹路线
	 */
	public void clearPolylineInMap() {
		if (polyline != null) {
			polyline.remove();
		}
	}
	/**
	 * 轨迹路线全展示
	 */
	private void refreshCamera(){
		if(polyline!=null){
			// The bounds take in every point of the drawn line, and the camera fits them with 10
			// pixels of padding.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(LatLng latlng:polyline.getPoints()){
				builder.include(latlng);
			}

			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
					builder.build(), 10));
		}
	}



}
