/*
 * Lets the user view, place and size a circular region on an AMap map and save it to the server
 * for the selected binding. When the map loads, an existing region is taken from the shared region
 * list by the 1-based REGION_POSITION extra. Otherwise a new region is drawn at the camera target
 * and a single device location fix moves it. While editing, panning drags the circle centre and
 * marker along, and each finished camera move starts a reverse geocode that fills the name and
 * address labels unless a REGION_NAME extra is set. The seek bar picks the radius in fixed steps,
 * and the right navbar button either unlocks view mode or validates and sends an add or modify
 * request, whose outcome returns through saveHandler.
 */
package com.brarolia.shb.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.view.RegionNameDialog;
import com.brarolia.wecare.indonesia.R;

import java.util.List;

/**
 * Acts as its own listener for clicks, the radius seek bar, map load, camera moves, geocoding and
 * location, so all those callbacks share the fields below.
 */
public class RegionEditActivity extends MspBaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AMap.OnMapLoadedListener,
		AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {
	
	/**
	 * Read once when the class is initialized, so the app config in DataManager must already be
	 * loaded before this activity class is first touched.
	 */
	private static final int MIN_REGION_RADIUS=DataManager.getInstance().getAppConfig().getRegionRadiusMin();
	private static final int MAX_REGION_RADIUS=1000;
	private static final int MIDDLE_REGION_RADIUS=500;
	private static final int RADIUS_INTERVAL=50;
	/**
	 * Number of radius steps above the minimum, used as the seek bar maximum. Integer division
	 * drops any remainder: with a configured minimum of 120, (1000-120)/50 = 17, so the largest
	 * reachable radius is 120+17*50 = 970.
	 */
	private static final int MAX_RADIUS_LEVEL=(MAX_REGION_RADIUS-MIN_REGION_RADIUS)/RADIUS_INTERVAL;
	
	/**
	 * Request code for the place search screen; REFRESH_DATA is the result code returned after a
	 * successful save.
	 */
	private static final int MAP_SEARCH_RESULTCODE=1;
	private static final int REFRESH_DATA=2;
	
	private static final String COORDINATE_TYPE="autonavi";
	/**
	 * Zoom level used whenever the camera is centred on a region, a search result or a location
	 * fix.
	 */
	private static final float InitZoom=16;
	
	private AMap aMap;
	private MapView mapView;
	private SHBRegion shbRegion;
	private Circle circle;
	private Marker centerMarker;
	/**
	 * Mirrors the seek bar progress, set in onProgressChanged; the radius buttons step from this
	 * value.
	 */
	private int radiusLevel = 0;
	private SeekBar seekBar;
	private ImageButton backBtn;
	private ImageButton nextBtn;
	private EditText searchText;
	private TextView radiusText;
	private TextView title;
	private Button radiusZoomInBtn;
	private Button radiusZoomOutBtn;
	private TextView regionName;
	private TextView regionAddress;
	private Handler saveHandler;
	private ImageButton btn_zoomout, btn_zoomin;
	/**
	 * Name of the stored region being edited, or null for a new region; validateDatas exempts it
	 * from the duplicate check.
	 */
	private String currNameForModify;
	private RegionNameDialog regionNameDialog;
	private View regionMapSearchlayout;
	private View regionMapRadiuslayout;
	private View lineSpace;
	private View modifyBut;
	private GeocodeSearch geocoderSearch;
	private LocationManagerProxy locationManager;
	/**
	 * Created on the first reverse geocode and then reused, with only its point replaced.
	 */
	private RegeocodeQuery regeocodeQuery;
	/**
	 * True in read-only view mode: editing controls are hidden, and camera moves and geocode
	 * results leave the circle and labels alone. Set only from the isView extra and cleared by the
	 * right navbar button.
	 */
	private boolean isView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_edit);
        // initView must come first because it binds the views the handler and dialog use, and it
        // wires the map so that onMapLoaded can later place the region.
        initView(savedInstanceState);
        
        initHandlers();
        initRegionNameView();
	}
	

	


	/**
	 * @方法说明：初始化视图
	 */
	private void initView(Bundle savedInstanceState) {
		nextBtn = (ImageButton) findViewById(R.id.navbar_right_btn);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(this);
		Intent intent=this.getIntent();
		if (intent!=null&&intent.getBooleanExtra("isView", false)){
			isView=intent.getBooleanExtra("isView", false);
			nextBtn.setBackgroundResource(R.drawable.icon_edit);
		}else{
			nextBtn.setBackgroundResource(R.drawable.icon_complete);
		}	
		
		mapView = (MapView) findViewById(R.id.region_map_mapview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		
		setUpMap();
		
		title = (TextView) findViewById(R.id.navbar_title_text);
		title.setText(R.string.text_region);
		backBtn = (ImageButton) findViewById(R.id.navbar_back_btn);
		backBtn.setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.region_map_search_text);
		searchText.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.region_map_radiusbar_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// Progress 0 means MIN_REGION_RADIUS, and each further step adds RADIUS_INTERVAL metres.
		seekBar.setMax(MAX_RADIUS_LEVEL);
		
		TextView minRadius=(TextView)findViewById(R.id.region_map_min_radius);
		TextView middleRadius=(TextView)findViewById(R.id.region_map_middle_radius);
		TextView maxRadius=(TextView)findViewById(R.id.region_map_max_radius);
		
		minRadius.setText(getString(R.string.text_radius_level, MIN_REGION_RADIUS));
		middleRadius.setText(getString(R.string.text_radius_level, MIDDLE_REGION_RADIUS));
		maxRadius.setText(getString(R.string.text_radius_level, MAX_REGION_RADIUS));
		
		radiusText = (TextView) findViewById(R.id.region_map_radius_text);

		radiusZoomInBtn = (Button) findViewById(R.id.region_map_radius_zoomin_btn);
		radiusZoomInBtn.setOnClickListener(this);
		radiusZoomOutBtn = (Button) findViewById(R.id.region_map_radius_zoomout_btn);
		radiusZoomOutBtn.setOnClickListener(this);

		modifyBut = findViewById(R.id.region_map_name_edit_button);
		modifyBut.setOnClickListener(this);
		regionName = (TextView) findViewById(R.id.region_map_name_text);
		// Placeholder shown until a region or a geocoded name arrives; saveRegionInfo refuses to
		// save while the name still equals this text.
		regionName.setText(R.string.msg_loading_position);
		regionAddress = (TextView) findViewById(R.id.region_map_address_text);
		regionMapSearchlayout = findViewById(R.id.region_map_search_layout);
		regionMapRadiuslayout = findViewById(R.id.region_map_radius_layout);
		lineSpace = findViewById(R.id.view_line_space);
		
		
		// View mode is applied only after every view is bound, because hideView touches them.
		if (isView){
			hideView(true);
		}
		
	}

	/**
	 * Hides the search bar, radius controls, divider and name edit button in view mode. Showing
	 * them again also switches the title to the edit-region text, and hiding never sets it back.
	 */
	private void hideView(boolean isView) {
		if (isView){
			regionMapSearchlayout.setVisibility(View.GONE);
			regionMapRadiuslayout.setVisibility(View.GONE);
			lineSpace.setVisibility(View.GONE);
			modifyBut.setVisibility(View.GONE);
		}else{
			regionMapSearchlayout.setVisibility(View.VISIBLE);
			regionMapRadiuslayout.setVisibility(View.VISIBLE);
			modifyBut.setVisibility(View.VISIBLE);
			lineSpace.setVisibility(View.VISIBLE);
			title.setText(R.string.text_edit_region);
		}
		
	}

	/**
	 * @方法说明：初始化区域名设置对话框
	 */
	private void initRegionNameView() {
		// Built once and reused; on an empty name the positive button shows a toast and leaves the
		// dialog open.
		if (regionNameDialog == null) {
			regionNameDialog = new RegionNameDialog(this);
			regionNameDialog
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String textValue = regionNameDialog
									.getRegionNameText().getText().toString();
							if (StringUtils.isEmpty(textValue)) {
								RegionEditActivity.this
										.showToast(getString(
												R.string.msg_cannot_be_empty,
												getString(R.string.text_regionname)));
							} else {
								regionName.setText(textValue);
								// Kept as REGION_NAME, so a later camera move does not replace it.
								getIntent().putExtra("REGION_NAME", textValue);
								regionNameDialog.dismiss();
							}
						}
					});
			regionNameDialog
					.setNegativeButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							regionNameDialog.dismiss();
						}
					});
			regionNameDialog.create();
		}
	}
	
	   private void setUpMap() {
		   // These two listeners drive the whole flow: onMapLoaded places the region, and every
		   // camera move updates it.
		   aMap.setOnCameraChangeListener(this);
		   aMap.setOnMapLoadedListener(this);
		   
		   UiSettings mUiSettings = aMap.getUiSettings();  
		   // Built-in zoom controls are off because the custom buttons set up in initZoomBtn
		   // replace them; rotation and tilt gestures are disabled.
		   mUiSettings.setZoomControlsEnabled(false);
		   mUiSettings.setScaleControlsEnabled(true);
		   mUiSettings.setRotateGesturesEnabled(false);
		   mUiSettings.setTiltGesturesEnabled(false);
		
		   // Shared geocoder whose reverse-geocode answers arrive in onRegeocodeSearched.
		   geocoderSearch=new GeocodeSearch(this);
		   geocoderSearch.setOnGeocodeSearchListener(this);
		
		   initZoomBtn();
	   }
	   
	   private void initZoomBtn(){
		    btn_zoomout = (ImageButton) findViewById(R.id.btn_zoomout);
			btn_zoomin = (ImageButton) findViewById(R.id.btn_zoomin);
			
			// Each custom button animates the camera by one zoom level; the resulting camera
			// change also re-centres the circle while editing.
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
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		
		// Releases the location manager whenever the activity pauses, so no fix is delivered while
		// the screen is away.
		stopLocation();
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

	private void initHandlers() {
		// Every save outcome ends here, and the progress dialog is dismissed first. The codes are:
		// 0 means saved, -100 means the server rejected it (status code in arg1, result in arg2),
		// -101 means no result, and -102 means the call threw.
		saveHandler = new MspBaseHandler<RegionEditActivity>(this) {
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(R.string.msg_setregion_success);
					// The launching intent is returned with REFRESH_DATA set to true, telling the
					// caller to reload its region list.
					Intent intent = RegionEditActivity.this.getIntent();
					intent.putExtra("REFRESH_DATA", true);
					RegionEditActivity.this.setResult(REFRESH_DATA, intent);
					RegionEditActivity.this.finish();
					break;
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					showToast(R.string.msg_unknown_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			};
		};
	}

	/**
	 * Returns true only when the displayed name is non-empty and at most 30 characters, and either
	 * equals the original name of the edited region or matches no entry of the REGION_NAMES extra.
	 * Matching is exact and case-sensitive, so "Home" and "home" count as different names.
	 */
	private boolean validateDatas() {
		boolean validate = false;
		if (TextUtils.isEmpty(regionName.getText())) {
			showToast(R.string.msg_region_name_empty);
		} else if (regionName.getText().toString().length() > 30) {
			showToast(R.string.msg_region_name_tolong);
		} else if (!TextUtils.isEmpty(currNameForModify)
				&& currNameForModify.equals(regionName.getText().toString())) {
			validate = true;
		} else {
			Intent intent = getIntent();
			String[] regionNames = intent
					.getStringArrayExtra("REGION_NAMES");
			if (regionNames != null) {
				for (String name : regionNames) {
					if (name.equals(regionName.getText().toString())) {
						showToast(getString(R.string.msg_region_name_duplicate,
								regionName.getText()));
						// Returns false at the first duplicate, after naming it in a toast.
						return validate;
					}
				}
			}
			validate = true;
		}
		return validate;
	}

	/**
	 * Builds a fresh SHBRegion from what is on screen rather than editing shbRegion: the name
	 * comes from the label, and the centre and radius come from the circle.
	 */
	private void saveRegionInfo() {
		if (validateDatas()) {
			DataManager dataManager=DataManager.getInstance();
			SHBBinding binding = dataManager
					.getSelectedBinding();
			// Nothing is sent without a selected binding, since its terminal id addresses the
			// request.
			if (binding == null) {
				showToast(R.string.msg_params_invalid);
				return;
			}

			SHBRegion regionTemp = new SHBRegion();
			regionTemp.setRegionName(regionName.getText().toString());
				
			// A missing circle, or the loading placeholder still shown as the name, means the map
			// or geocoder is not ready, so the user is asked to wait and nothing is sent.
			if (circle==null || getString(R.string.msg_loading_position).equals(regionName.getText().toString())){
				showToast(R.string.text_loading_wait);
			}else{
				regionTemp.setLon(circle.getCenter().longitude);
				regionTemp.setLat(circle.getCenter().latitude);
				// The circle only ever receives whole-number radii here (stored values or min plus
				// steps), so the int cast loses nothing.
				regionTemp.setRadius((int) circle.getRadius());
				// Alarm method and maximum stay are fixed values, independent of anything entered
				// on this screen.
				int alarmMethod = 3;
				regionTemp.setAlarmMethod(alarmMethod);
				regionTemp.setMaxStayin(0);
				if (shbRegion != null) {
					regionTemp.setMspId(shbRegion.getMspId());
				}
				
				String termId = binding.getTermId();
				String operation = "add";
				// An id above zero, copied from the edited region, selects modify; any other
				// region is sent as add.
				if (regionTemp.getMspId() > 0) {
					operation = "modify";
				}
	
				try {
					SHBClientFactory
							.getClient()
							.setMyRegion(
									dataManager.getLoginInfo(), operation, regionTemp,
									termId, new MspActionListener() {
	
										@Override
										public void onResult(long sequence,
												MspActionResult result) {
											// Each outcome is posted to saveHandler instead of
											// touching views from this callback, using the codes
											// listed in initHandlers.
											if (result != null) {
												if (result.getResult() == 0) {
													saveHandler
															.sendEmptyMessage(0);
												} else {
													saveHandler
															.sendMessage(saveHandler
																	.obtainMessage(
																			-100,
																			result.getStatusCode(),
																			result.getResult()));
												}
											} else {
												saveHandler
														.sendEmptyMessage(-101);
											}
										}
	
									});
					} catch (Exception e) {
						// A synchronous failure of the call takes the same network-error path as a
						// missing result.
						saveHandler
								.sendEmptyMessage(-102);
					}
			}
			
		}
	}

	@Override
	public void onMapLoaded() {
		shbRegion=getRegion();
		if(shbRegion!=null){
			showRegion(shbRegion);
		}else{
			// A new region starts at the camera target with the minimum radius, and the location
			// request may then move it to the device position. If no camera target exists, nothing
			// is drawn and the first location fix creates the region instead.
			shbRegion=getMapDefaultRegion();
			showRegion(shbRegion);
			startLoacation();
		}
	}
	
	private SHBRegion getRegion(){
		List<SHBRegion> regionList= DataManager.getInstance().getRegionList();
		Intent intent=this.getIntent();
		// REGION_POSITION is 1-based: 0 or a missing extra means a new region, and a value above
		// the list size is ignored. For position 2, list index 1 is used.
		int regionPosition=intent.getIntExtra("REGION_POSITION", 0);
		String address=intent.getStringExtra("REGION_ADDRESS");
		SHBRegion thisRegion=null;
		if (regionList!=null&&regionPosition>0&&regionPosition<=regionList.size()){
			thisRegion= regionList.get(regionPosition-1);
			// The address comes from the REGION_ADDRESS extra, so showRegionInfo can display it
			// before any geocode answer arrives.
			thisRegion.setAddress(address);
			// Remembered so that validateDatas accepts the unchanged name of the region being
			// edited without flagging it as a duplicate. As REGION_NAME it stays while the map
			// moves.
			currNameForModify=thisRegion.getRegionName();
			intent.putExtra("REGION_NAME", thisRegion.getRegionName());
		}
		return thisRegion;
	}
	
	/**
	 * Returns null when the map or its camera target is unavailable. Otherwise it returns a region
	 * at the target with the minimum radius, an empty address and the REGION_NAME extra as its
	 * name, which may be null.
	 */
	private SHBRegion getMapDefaultRegion(){	
		if(aMap!=null){
			CameraPosition cPosition=aMap.getCameraPosition();
			if (cPosition!=null&&cPosition.target!=null){
				SHBRegion shbRegionTem=new SHBRegion();
				shbRegionTem.setLat(cPosition.target.latitude);
				shbRegionTem.setLon(cPosition.target.longitude);
				shbRegionTem.setRadius(MIN_REGION_RADIUS);
				String regionName =getIntent().getStringExtra("REGION_NAME");
				shbRegionTem.setRegionName(regionName);
				shbRegionTem.setAddress("");
				return shbRegionTem;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * @方法说明：地图显示区域
	 */
	private void showRegion(SHBRegion region) {
		if (region != null) {
			showRegionInMap(region);
			showRegionInfo(region);
			// Maps the radius back to a level: radius 400 with a minimum of 100 gives (400-100)/50
			// = 6. Out-of-range levels leave the bar untouched. When the level differs from the
			// current progress, setProgress fires onProgressChanged, which redraws the circle at
			// the step value, so a stored radius between steps snaps down.
			int seekbarProgrss=(region.getRadius()-MIN_REGION_RADIUS)/RADIUS_INTERVAL;
			if (seekBar!=null&&seekbarProgrss>=0&&seekbarProgrss<=MAX_RADIUS_LEVEL){
				seekBar.setProgress(seekbarProgrss);
			}
		}
	}
	/**
	 * @方法说明：显示区域地址信息
	 */
	
	private void showRegionInfo(SHBRegion region){
		if (region!=null){
			regionName.setText(region.getRegionName());
			regionAddress.setText(region.getAddress());
			radiusText.setText(getResources().getString(R.string.text_radius, region.getRadius())); //半径显示
		}
	}
	
	
	/**
	 * @方法说明：在地图中显示区域
	 */

	private void showRegionInMap(SHBRegion region) {
		// clear() removes every overlay, so circle and centerMarker are reset to null to match;
		// addCenterMarkerToMap relies on a null marker to create a new one.
		aMap.clear();
		circle=null;
		centerMarker=null;
		if(region!=null){
			LatLng shbLatlngTemp = new LatLng(region.getLat(),region.getLon());
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(shbLatlngTemp, InitZoom));        	
			addCircleToMap(shbLatlngTemp, region.getRadius());  		  	
		}
	}

	/**
	 * @方法说明：添加circle至地图
	 */
	private void addCircleToMap(LatLng latlng, int radius) {
		// A non-positive radius draws nothing and leaves circle null, which blocks both saving and
		// camera tracking.
		if(latlng!=null&&radius>0){
		     circle = aMap.addCircle(new CircleOptions()
		        .center(latlng)
		        .radius(radius)
		        .fillColor(Color.argb(100, 255, 255, 0))
		        .strokeColor(Color.argb(60, 0, 176, 240))
		        .strokeWidth(2));
		     
		     // The raised z-index draws the circle above overlays with lower values.
		     circle.setZIndex(100);
		     
		     addCenterMarkerToMap(latlng);
		}
	}

	/**
	 * @方法说明：添加中心标识至地图
	 */
	public void addCenterMarkerToMap(LatLng latlng) {
		if(latlng!=null){
			// The marker is created once and afterwards only moved, so camera drags do not stack
			// markers.
			if (centerMarker == null) {
				BitmapDescriptor bitmapDes = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_red_point);
	
			       centerMarker = aMap.addMarker(new MarkerOptions()
			       .position(latlng)
			       .anchor(0.5f, 0.5f)
			       .icon(bitmapDes));
			} else {
				centerMarker.setPosition(latlng);
			}
		}
	}


	/**
	 * @方法说明：改变区域半径
	 */
	private void changeCircleRadius(int radiusLevel) {
		// The radius is MIN_REGION_RADIUS plus 50 per level: level 3 with a minimum of 100 gives
		// 250. Before a circle exists the change is ignored, though radiusLevel still records it.
		if (circle != null) {
			int radius = MIN_REGION_RADIUS
					+ radiusLevel * RADIUS_INTERVAL;
			circle.setRadius(radius);
			radiusText.setText(getResources().getString(R.string.text_radius, radius));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every progress change passes through here, whether it comes from the user or from
		// setProgress.
		radiusLevel = progress;
		changeCircleRadius(radiusLevel);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			RegionEditActivity.this.finish();
			break;
		case R.id.navbar_right_btn:
			// In view mode the first press only unlocks editing and swaps the icon; a later press
			// saves.
			if(isView){
				isView=false;
				hideView(false);
				nextBtn.setBackgroundResource(R.drawable.icon_complete);
			}else{
				saveRegionInfo();
			}	
			break;
		case R.id.region_map_search_text:
			Intent intent=new Intent(RegionEditActivity.this,MapSearchActivity.class);
			// The chosen place comes back in onActivityResult.
			this.startActivityForResult(intent, MAP_SEARCH_RESULTCODE);
			break;	
		case R.id.region_map_radius_zoomin_btn:
			// The radius buttons move the seek bar one step within 0..MAX_RADIUS_LEVEL, and the
			// circle follows through onProgressChanged. region_map_radius_zoomin_btn lowers the
			// level and region_map_radius_zoomout_btn raises it.
			if (radiusLevel > 0) {
				seekBar.setProgress(radiusLevel - 1);
			}
			break;
		case R.id.region_map_radius_zoomout_btn:
			if (radiusLevel < MAX_RADIUS_LEVEL) {
				seekBar.setProgress(radiusLevel + 1);
			}
			break;
		case R.id.region_map_name_edit_button:
			regionNameDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		 // The result code is not checked; any returned intent that carries coordinates and a name
		 // is used.
		 if(MAP_SEARCH_RESULTCODE==requestCode){			 
			       if(data!=null){		    	   
							    double longitudeResult=data.getDoubleExtra("RESULT_LONGITUDE", 0);
							    double latitudeResult=data.getDoubleExtra("RESULT_LATITUDE", 0);						    
							    String name=data.getStringExtra("RESULT_NAME");							    
							    // A zero in either coordinate counts as absent, as does a null or
							    // empty name.
							    if(longitudeResult!=0&&latitudeResult!=0&&name!=null&&!"".equals(name)){	
							    	searchText.setText(name);							    	
							    	LatLng lat =new LatLng(latitudeResult, longitudeResult);
							    	// Only the camera moves. onCameraChange then drags the circle
							    	// there, and the finished move triggers a reverse geocode; the
							    	// region name is not taken from the search result.
							    	aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, InitZoom)) ;	
							    } 
							} 
			} 
	}

	@Override
	public void onCameraChange(CameraPosition position) {
			// While editing, the circle and marker follow the camera target continuously; in view
			// mode they stay in place.
			if (!isView){
				if (circle!=null&&position!=null){
					LatLng latLng=position.target;
					circle.setCenter(latLng);
					addCenterMarkerToMap(latLng);
				}	
			}		    		
		}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
   		
   		// The final target is reverse geocoded after every move, view mode included;
   		// onRegeocodeSearched then drops the answer in view mode.
   		if (position!=null){
   			LatLng latLng=position.target;
   			getAddress(latLng);  			
   		}
   		
   	}
	
	/**
	 * 响应逆地理编码
	 */
	private void getAddress(LatLng latlang) {			
		// LatLonPoint takes latitude first, the same order as LatLng.
		LatLonPoint latLonPoint= new LatLonPoint(latlang.latitude, latlang.longitude);		
		if(regeocodeQuery==null){
			// Searches within 1000 metres of the point, in the autonavi coordinate type.
			regeocodeQuery = new RegeocodeQuery(latLonPoint, 1000,
					COORDINATE_TYPE);			
		}else{
			regeocodeQuery.setPoint(latLonPoint);
		}	
		// Asynchronous; the answer arrives in onRegeocodeSearched on this listener.
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
	}


	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}


	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (!isView){
			// Only result code 0 with a formatted address updates the labels; any other answer is
			// dropped silently.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {					
					// A REGION_NAME (passed in by the caller, typed in the dialog or stored for the
					// region being edited) takes priority over the geocoded name.
					String name =getIntent().getStringExtra("REGION_NAME");
					if (StringUtils.isEmpty(name)) {
						name = CommTools.getSimpleAddress(result
								.getRegeocodeAddress()); // 取名字
					}
					regionName.setText(name);
					String address = result.getRegeocodeAddress()
							.getFormatAddress(); // 取地址
					regionAddress.setText(address);
				}
			}
		}				
	}


	@Override
	public void onLocationChanged(AMapLocation location) {	
		// With a circle already drawn, the fix only re-centres the camera, circle and marker,
		// keeping the name and radius. Without one, it builds a new region with the minimum radius
		// and the address reported by the fix.
		if (location!=null){			
			if (circle!=null){
				LatLng latLng=new LatLng(location.getLatitude(), location.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, InitZoom));
				circle.setCenter(latLng);
				addCenterMarkerToMap(latLng);
			}else{
				SHBRegion region=new SHBRegion();
				region.setLat(location.getLatitude());
				region.setLon(location.getLongitude());
				region.setRadius(MIN_REGION_RADIUS);
				String regionName =getIntent().getStringExtra("REGION_NAME");
				region.setRegionName(regionName);
				region.setAddress(location.getAddress());
				showRegion(region);
			}									
			// Only the first fix is used; the manager is released right after it.
			stopLocation();
		}			
	}
	
	 private void startLoacation(){
	    	// Requests updates only while no manager exists; stopLocation nulls the field, so a
	    	// later call would request again.
	    	if (locationManager==null){
	    		locationManager=LocationManagerProxy.getInstance(this);
	    		locationManager.requestLocationData("lbs", -1, 10.0f, this);
	    	}
	    }
	 
	 private void stopLocation(){
	    	if (locationManager!=null){
	    		locationManager.removeUpdates(this);
	    		locationManager.destroy();
	    	}
	    	locationManager=null;
	    }

	/**
	 * Left empty; this screen handles fixes in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}


	/**
	 * Provider state changes are not acted on here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}




	@Override
	public void onProviderEnabled(String provider) {
		
	}




	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	
		
	}
}
