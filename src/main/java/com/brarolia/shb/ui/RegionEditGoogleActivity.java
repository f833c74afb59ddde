/*
 * Shows a Google map with a circular region around the camera center and lets the user view,
 * create or change that region's name, center and radius, then sends it to the server. onCreate
 * wires up the views, and once the map is ready onMapReady draws either the region chosen by
 * REGION_POSITION from DataManager's list or a default one at the camera target, then asks for one
 * device location fix for a new region. In edit mode each camera move recenters the circle and
 * marker and starts a reverse geocode whose callback fills in the name and address, while the seek
 * bar and the two radius buttons set the radius in 50 metre steps. The activity's own launch
 * intent doubles as shared state: REGION_NAME, REGION_NAMES and the result extras all live on it.
 * Saving validates the name, builds an SHBRegion from the circle and reports the outcome through
 * saveHandler.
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.base.location.GeocodeResult;
import com.brarolia.shb.base.location.GeocodeSearch;
import com.brarolia.shb.base.location.RegeocodeQuery;
import com.brarolia.shb.base.location.RegeocodeResult;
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
 * function:设置围栏信息Activity
 */
public class RegionEditGoogleActivity extends MspBaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnMapReadyCallback, GoogleMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ImageButton backBtn;

    private TextView title;

    private ImageButton nextBtn;

    /**
     * True only when the caller passed isView=true; while true, the edit controls are hidden and
     * camera moves and geocode results are ignored. The right navbar button clears it once and
     * switches to edit mode.
     */
    private boolean isView;

    private MapView mapView;

    private GoogleMap aMap;

    /**
     * Drawn region; null until a region has been shown on the map. Saving refuses to proceed while
     * it is null, and camera changes only move it when it exists.
     */
    private Circle circle;

    private Marker centerMarker;

    private SeekBar seekBar;

    private RegeocodeQuery regeocodeQuery;

    private GeocodeSearch geocoderSearch;

    private TextView radiusText;

    private Button radiusZoomInBtn;

    private Button radiusZoomOutBtn;

    /**
     * Current seek bar step. Radius is MIN_REGION_RADIUS + radiusLevel * RADIUS_INTERVAL, so it
     * always stays between 0 and MAX_RADIUS_LEVEL.
     */
    private int radiusLevel = 0;

    private EditText searchText;

    private TextView regionName;

    private TextView regionAddress;

    private Handler saveHandler;

    private RegionNameDialog regionNameDialog;

    private View modifyBut;

    /**
     * Region being shown: either the stored one being edited or the default built from the camera
     * target. Its mspId decides between add and modify when saving.
     */
    private SHBRegion shbRegion;

    private ImageButton btn_zoomin, btn_zoomout;

    private static final int REFRESH_DATA = 2;

    private View regionMapSearchlayout;

    private View regionMapRadiuslayout;

    private View lineSpace;

    private String currNameForModify; // 针对修改的位置，用户是否修改名字

    private static final int MAX_REGION_RADIUS = 1000;

    private static final int MIDDLE_REGION_RADIUS = MAX_REGION_RADIUS / 2;

    private static final int RADIUS_INTERVAL = 50;

    /** 搜索结果码 */
    private static final int MAP_SEARCH_RESULTCODE = 1;

    /** 最小围栏半径值 */
    private static final int MIN_REGION_RADIUS = DataManager.getInstance().getAppConfig().getRegionRadiusMin();

    /**
     * Number of 50 m steps above the minimum, with integer division. With a configured minimum of
     * 100 this is (1000 - 100) / 50 = 18; with 120 it is 880 / 50 = 17, so the top step gives 120
     * + 850 = 970.
     */
    private static final int MAX_RADIUS_LEVEL = (MAX_REGION_RADIUS - MIN_REGION_RADIUS) / RADIUS_INTERVAL;

    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000)// 5 seconds
            .setFastestInterval(16)// 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Built lazily by startLoacation and reused across connect and disconnect cycles.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_edit_google);
        // initView must run first because it reads isView from the intent, and setUpMap and
        // onMapReady later depend on it. The map itself arrives asynchronously in onMapReady.
        initView(savedInstanceState);
        initHandlers();
        initRegionNameView();
    }

    private void initView(Bundle savedInstanceState) {
        nextBtn = (ImageButton) findViewById(R.id.navbar_right_btn);
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setOnClickListener(this);
        Intent intent = getIntent();
        // The same extra is read twice; the field stays false unless the extra is explicitly true.
        if (intent != null && intent.getBooleanExtra("isView", false)) {// 查看
            isView = intent.getBooleanExtra("isView", false);
            nextBtn.setBackgroundResource(R.drawable.icon_edit);
        } else {
            nextBtn.setBackgroundResource(R.drawable.icon_complete);
        }

        mapView = (MapView) findViewById(R.id.region_map_mapview);
        // MapView needs every lifecycle call forwarded to it, which is why onResume, onPause,
        // onSaveInstanceState and onDestroy all pass theirs on.
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        mapView.getMapAsync(this);
        title = (TextView) findViewById(R.id.navbar_title_text);
        title.setText(R.string.text_region);
        backBtn = (ImageButton) findViewById(R.id.navbar_back_btn);
        backBtn.setOnClickListener(this);

        searchText = (EditText) findViewById(R.id.region_map_search_text);
        searchText.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.region_map_radiusbar_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar's range is the step count, not metres; onProgressChanged turns a step back into
        // a radius.
        seekBar.setMax(MAX_RADIUS_LEVEL);

        TextView minRadius = (TextView) findViewById(R.id.region_map_min_radius);
        TextView middleRadius = (TextView) findViewById(R.id.region_map_middle_radius);
        TextView maxRadius = (TextView) findViewById(R.id.region_map_max_radius);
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
        regionName.setText(R.string.msg_loading_position);
        regionAddress = (TextView) findViewById(R.id.region_map_address_text);

        regionMapSearchlayout = findViewById(R.id.region_map_search_layout);
        regionMapRadiuslayout = findViewById(R.id.region_map_radius_layout);
        lineSpace = findViewById(R.id.view_line_space);

        if (isView) { // 查看
            // View mode hides search, radius and rename controls; the title keeps its view text
            // until hideView(false) switches it to the edit title.
            hideView(true);
        }
    }

    private void hideView(boolean isHide) {
        if (isHide) {
            regionMapSearchlayout.setVisibility(View.GONE);
            regionMapRadiuslayout.setVisibility(View.GONE);
            lineSpace.setVisibility(View.GONE);
            modifyBut.setVisibility(View.GONE);
        } else {
            regionMapSearchlayout.setVisibility(View.VISIBLE);
            regionMapRadiuslayout.setVisibility(View.VISIBLE);
            modifyBut.setVisibility(View.VISIBLE);
            lineSpace.setVisibility(View.VISIBLE);
            title.setText(R.string.text_edit_region);
        }
    }

    /**
     * Builds the rename dialog only once. The dialog is shown later from the edit-name button.
     */
    private void initRegionNameView() {
        if (regionNameDialog == null) {
            regionNameDialog = new RegionNameDialog(this);
            regionNameDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String textValue = regionNameDialog.getRegionNameText().getText().toString();
                    // An empty name is refused with a toast, and dismiss is only called on the
                    // non-empty branch.
                    if (StringUtils.isEmpty(textValue)) {
                        showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_regionname)));
                    } else {
                        regionName.setText(textValue);
                        // Kept as REGION_NAME, so a later camera move does not replace it.
                        getIntent().putExtra("REGION_NAME", textValue);
                        regionNameDialog.dismiss();
                    }
                }
            });

            regionNameDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    regionNameDialog.dismiss();
                }
            });

            regionNameDialog.create();
        }
    }

    private void setUpMap() {
        // Every camera move, including the animations started in showRegionInMap, onActivityResult
        // and onLocationChanged, reaches onCameraChange.
        aMap.setOnCameraChangeListener(this);
        UiSettings mUiSettings = aMap.getUiSettings();
        // Built-in zoom controls are turned off because initZoomBtn wires the layout's own buttons
        // instead; rotate and tilt gestures are turned off too.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        // Initializes the Maps API so BitmapDescriptorFactory can create the center marker icon.
        MapsInitializer.initialize(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        initZoomBtn();
    }

    /** 设置地图放大缩小按钮 */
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
        // Disconnects the location client so no fix arrives while the activity is in the
        // background.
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

    private void initHandlers() {
        saveHandler = new MspBaseHandler<RegionEditGoogleActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                // Each message first closes any progress dialog; the callback codes are turned
                // into UI actions here.
                dismissProgressDialog();
                switch (msg.what) {
                    case 0:
                        showToast(R.string.msg_setregion_success);

                        Intent intent = getIntent();
                        intent.putExtra("REFRESH_DATA", true);
                        // Returns the launch intent, which still carries its original extras, with
                        // REFRESH_DATA=true under result code 2 so the caller can reload its
                        // region list.
                        setResult(REFRESH_DATA, intent);

                        RegionEditGoogleActivity.this.finish();
                        break;
                    // Sent when the server answers with a nonzero result; arg1 and arg2 are not
                    // read here, and only a generic message is shown.
                    case -100:
                        showToast(R.string.msg_unknown_exception);
                        break;
                    case -101: // 服务器没有返回结果
                    case -102:// 请求异常
                        showToast(R.string.msg_network_exception);
                        break;
                    default:
                        showToast(R.string.msg_unknown_exception);
                }
            }
        };
    }

    /**
     * 校验围栏名称
     */
    private boolean validateDatas() {
        // Checks run in order: empty name, then more than 30 characters, then the unchanged-name
        // shortcut, then duplicates. Only the last two can return true.
        if (TextUtils.isEmpty(regionName.getText())) {
            showToast(R.string.msg_region_name_empty);
        } else if (regionName.getText().toString().length() > 30) {
            showToast(R.string.msg_region_name_tolong);
        } else {
            // .如果是修改围栏信息-true
            // .如果是左侧+号添加围栏信息，围栏名字不重复-true
            // .如果是左侧+号添加围栏信息，围栏名字重复-false
            boolean validateRegionName = true;
            // 用来判断是否修改操作
            // 针对修改的位置，用户是否修改名字
            // 如果没修改-true 否则false
            if (!TextUtils.isEmpty(currNameForModify) && currNameForModify.equals(regionName.getText().toString())) {
                return true;
            }
            // 判断名字是否重复
            String[] regionNames = getIntent().getStringArrayExtra("REGION_NAMES");
            if (regionNames != null) {
                // Comparison is exact and case-sensitive, so "Home" and "home" count as different
                // names. With no REGION_NAMES extra, any name passes.
                for (String name : regionNames) {
                    if (name.equals(regionName.getText().toString())) {
                        showToast(getString(R.string.msg_region_name_duplicate, regionName.getText()));
                        validateRegionName = false;
                        break;
                    }
                }
            }
            return validateRegionName;
        }
        return false;
    }

    /**
     * Builds the region from the circle's live center and radius rather than from shbRegion, so
     * camera moves and seek bar changes are what get saved. The result comes back through
     * saveHandler.
     */
    private void saveRegionInfo() {
        if (!validateDatas()) {
            return;
        }
        SHBBinding binding = DataManager.getInstance().getSelectedBinding();
        if (binding == null) {
            showToast(R.string.msg_params_invalid);
            return;
        }
        // 如果circle为null说明位置信息没加载完成，不能提交
        SHBRegion regionTemp = new SHBRegion();
        regionTemp.setRegionName(regionName.getText().toString());
        // The loading placeholder text means no geocode or name has landed yet. Saving is blocked
        // until both a circle and a real name exist.
        if (circle != null && !getString(R.string.msg_loading_position).equals(regionName.getText().toString())) {
            regionTemp.setLon(circle.getCenter().longitude);
            regionTemp.setLat(circle.getCenter().latitude);
            // The circle radius is a double set from whole metres in changeCircleRadius or
            // addCircleToMap, so this cast keeps the value unchanged.
            regionTemp.setRadius((int) circle.getRadius());
        } else {
            showToast(R.string.text_loading_wait);
            return;
        }

        int alarmMethod = 3;
        regionTemp.setAlarmMethod(alarmMethod);
        regionTemp.setMaxStayin(0);
        if (shbRegion != null) {
            regionTemp.setMspId(shbRegion.getMspId());
        }

        String termId = binding.getTermId();
        String operation = "add";
        // A new SHBRegion is assumed to have mspId 0, so only a stored region copied from
        // shbRegion with a positive id is sent as a modify.
        if (regionTemp.getMspId() > 0) {
            operation = "modify";
        }
        try {
            SHBClientFactory.getClient().setMyRegion(DataManager.getInstance().getLoginInfo(), operation, regionTemp,
                    termId, new MspActionListener() {
                        @Override
                        public void onResult(long actionId, MspActionResult result) {
                            if (result != null) {
                                if (result.getResult().intValue() == 0) {
                                    saveHandler.sendEmptyMessage(0);
                                } else {
                                    // -100 means the server answered with a failure; arg1 is the
                                    // status code and arg2 the result code.
                                    saveHandler.sendMessage(saveHandler.obtainMessage(-100,
                                            result.getStatusCode().intValue(), result.getResult().intValue()));
                                }
                            } else {
                                saveHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception thrown while starting the request is reported as a request failure
            // with -102; the listener is then not expected to be called.
            saveHandler.sendEmptyMessage(-102);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is only usable from here on; setUpMap must run before showRegion because it
        // creates geocoderSearch, which later camera changes rely on.
        this.aMap = map;
        setUpMap();
        shbRegion = getRegion();
        if (shbRegion != null) {
            showRegion(shbRegion);
            showRegionInfo(shbRegion);
        } else { // 如果没有传递进来的地图，那么就用默认的地图。
            shbRegion = getMapDefaultRegion();// 添加地图默认以地图中间点为标识。
            showRegion(shbRegion);
            showRegionInfo(shbRegion);
            // Only a new region asks for the device location; an existing region keeps its stored
            // center.
            startLoacation();
        }
    }

    private SHBRegion getRegion() {
        List<SHBRegion> regionList = DataManager.getInstance().getRegionList();
        Intent intent = getIntent();
        // REGION_POSITION is 1-based and 0 means a new region. For example, a position of 3 picks
        // list index 2, and any value above the list size also yields null.
        int regionPosition = intent.getIntExtra("REGION_POSITION", 0);
        String address = intent.getStringExtra("REGION_ADDRESS");
        SHBRegion region = null;

        if (regionList != null && regionPosition > 0 && regionPosition <= regionList.size()) {
            region = regionList.get(regionPosition - 1);
            // Sets the passed address on the region object returned by the list, so showRegionInfo
            // can show it before any geocode completes.
            region.setAddress(address);
            // Remembering the original name lets validateDatas accept an unchanged name even
            // though it appears in REGION_NAMES. As REGION_NAME it stays while the map moves.
            this.currNameForModify = region.getRegionName();
            intent.putExtra("REGION_NAME", region.getRegionName());
        }
        return region;
    }

    private SHBRegion getMapDefaultRegion() {
        if (this.aMap != null) {
            // Uses wherever the camera sits when the map becomes ready, before any animation. A
            // null camera or target yields null, which leaves circle null until a location fix
            // arrives.
            CameraPosition cPosition = this.aMap.getCameraPosition();
            if (cPosition != null && cPosition.target != null) {
                SHBRegion region = new SHBRegion();
                region.setLat(cPosition.target.latitude);
                region.setLon(cPosition.target.longitude);
                region.setRadius(MIN_REGION_RADIUS);
                region.setRegionName(getIntent().getStringExtra("REGION_NAME"));
                region.setAddress("");
                return region;
            }
        }
        return null;
    }

    private void showRegion(SHBRegion region) {
        if (region != null) {
            showRegionInMap(region);
            // Converts a stored radius back to a step. With a minimum of 100 and a radius of 275,
            // that gives 175 / 50 = 3, and onProgressChanged then sets the circle to 100 + 3 * 50
            // = 250. A radius below the minimum gives a negative step and leaves the bar alone.
            int progress = (region.getRadius() - MIN_REGION_RADIUS) / RADIUS_INTERVAL;
            if (seekBar != null && (progress >= 0 && progress <= MAX_RADIUS_LEVEL)) {
                // SeekBar only calls onProgressChanged when the value actually changes, so a step
                // equal to the current one keeps the radius that addCircleToMap drew.
                seekBar.setProgress(progress);
            }
        }
    }

    private void showRegionInfo(SHBRegion region) {
        if (region != null) {
            regionName.setText(region.getRegionName());
            regionAddress.setText(region.getAddress());
            radiusText.setText(getResources().getString(R.string.text_radius, region.getRadius()));
        }
    }

    private void showRegionInMap(SHBRegion region) {
        // clear() removes every overlay, so the circle and marker references are dropped too and
        // addCenterMarkerToMap creates a new marker instead of moving a removed one.
        aMap.clear();
        circle = null;
        centerMarker = null;
        if (region != null) {
            LatLng center = new LatLng(region.getLat(), region.getLon());
            // This animation triggers onCameraChange, which in edit mode recenters the circle and
            // starts a reverse geocode for the new spot.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 16));// 16为地图显示级别
            addCircleToMap(center, region.getRadius());
        }
    }

    private void addCircleToMap(LatLng center, int radius) {
        // A zero or negative radius draws nothing and leaves circle null, which later blocks
        // saving.
        if (center != null && radius > 0) {
            circle = aMap.addCircle(new CircleOptions().center(center).radius(radius).fillColor(Color.argb(100, 255, 255, 0))
                    .strokeColor(Color.argb(60, 0, 176, 240)).strokeWidth(2));
            // A high z-index keeps the circle above other map shapes.
            circle.setZIndex(100);
            addCenterMarkerToMap(center);
        }
    }

    /**
     * 往地图上添加一个中心点
     */
    public void addCenterMarkerToMap(LatLng latlng) {
        if (latlng != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_red_point);
            if (centerMarker == null) {
                // The 0.5 anchor centers the icon on the point. Later calls move the same marker
                // instead of adding another.
                centerMarker = aMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(icon));
            } else {
                centerMarker.setPosition(latlng);
            }
        }
    }

    private void changeCircleRadius(int radiusLevel) {
        if (circle != null) {
            // Worked example: with a minimum of 100, step 4 gives 100 + 4 * 50 = 300 m, which is
            // shown in both the circle and the radius label.
            int radius = MIN_REGION_RADIUS + radiusLevel * RADIUS_INTERVAL;
            circle.setRadius(radius);
            radiusText.setText(getResources().getString(R.string.text_radius, radius));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, whether from the user, the radius buttons or showRegion, goes
        // through here. This keeps radiusLevel and the circle in step.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                finish();
                break;
            case R.id.navbar_right_btn: // 点击右上角按钮
                // The first press in view mode only switches to edit mode; the next press saves.
                if (isView) {
                    isView = false;
                    hideView(false);
                    nextBtn.setBackgroundResource(R.drawable.icon_complete);
                } else {
                    saveRegionInfo();
                }
                break;
            case R.id.region_map_search_text:
                Intent intent = new Intent(this, MapSearchGoogleActivity.class);
                // The search screen's answer is handled in onActivityResult under this request
                // code.
                startActivityForResult(intent, MAP_SEARCH_RESULTCODE);
                break;
            case R.id.region_map_radius_zoomin_btn:
                if (radiusLevel > 0) {
                    // The radius buttons only move the bar; onProgressChanged then updates
                    // radiusLevel and the circle, and the bounds checks keep the value within
                    // 0..MAX_RADIUS_LEVEL.
                    seekBar.setProgress(radiusLevel - 1);
                }
                break;
            case R.id.region_map_radius_zoomout_btn:
                if (radiusLevel < MAX_RADIUS_LEVEL) { // 最大支持1000米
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
        // resultCode is not checked; any non-null data with usable extras moves the map.
        if (MAP_SEARCH_RESULTCODE == requestCode && data != null) {
            double resultLongitude = data.getDoubleExtra("RESULT_LONGITUDE", 0);
            double resultLatitude = data.getDoubleExtra("RESULT_LATITUDE", 0);
            String resultName = data.getStringExtra("RESULT_NAME");
            // A latitude or longitude of exactly 0 is treated as missing, as is an empty name.
            // Only the camera is moved here; onCameraChange then carries the circle along.
            if (resultLongitude != 0 && resultLatitude != 0 && resultName != null && !"".equals(resultName)) {
                searchText.setText(resultName);
                LatLng latlng = new LatLng(resultLatitude, resultLongitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (!isView) {
            // The circle's center always follows the camera target, so dragging the map is how the
            // user places the region.
            if (circle != null && position != null) {
                circle.setCenter(position.target);
                addCenterMarkerToMap(position.target);
                getAddress(position.target);
            }
        }
    }

    private void getAddress(LatLng latLng) {
        if (regeocodeQuery == null) {
            // One query object is created on first use and then only its point is updated for
            // later lookups.
            regeocodeQuery = new RegeocodeQuery(latLng, 1);
        } else {
            regeocodeQuery.setPoint(latLng);
        }
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (!isView) {
            // Only rCode 0 is treated as success; other codes leave the name and address as they
            // were.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null) {
                    // A name in REGION_NAME (passed in, given in the name dialog or stored for the
                    // region being edited) always wins over the geocoded short address. Only the
                    // address line comes from the lookup.
                    String name = getIntent().getStringExtra("REGION_NAME");
                    if (StringUtils.isEmpty(name)) {
                        name = CommTools.getSimpleAddress(result.getRegeocodeAddress());
                    }
                    regionName.setText(name);
                    String address = result.getRegeocodeAddress().getFormatAddress();
                    regionAddress.setText(address);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // A circle usually exists already from the default region, and then the fix just moves
            // it. Without one, a fresh region is drawn at the fix with the minimum radius.
            if (circle != null) {
                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                circle.setCenter(latlng);
                addCenterMarkerToMap(latlng);
            } else {
                SHBRegion region = new SHBRegion();
                region.setLat(location.getLatitude());
                region.setLon(location.getLongitude());
                region.setRadius(MIN_REGION_RADIUS);
                region.setRegionName(getIntent().getStringExtra("REGION_NAME"));
                showRegion(region);
            }
            // Disconnecting after the first non-null fix makes this a single lookup rather than
            // continuous tracking.
            stopLocation();
        }
    }

    private void startLoacation() {
        // The client is built once with this activity as connection callback and listener; each
        // call then reconnects it.
        if (this.mGoogleApiClient == null) {
            this.mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }
        this.mGoogleApiClient.connect();
    }

    private void stopLocation() {
        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after connect() succeeds; updates come back to onLocationChanged until stopLocation
        // disconnects the client.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
