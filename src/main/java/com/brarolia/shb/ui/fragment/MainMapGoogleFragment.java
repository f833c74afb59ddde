/*
 * Shows the selected tracked device on a Google map and offers toolbar actions for it: ask it for
 * a fresh position, call it, request a listen call-back, switch follow mode, and open short
 * messages. Every server request follows one pattern: a method calls the SHBClientFactory client
 * with the login info and the selected binding's terminal id, and its listener turns the outcome
 * into a message code for one dedicated handler. The handler then updates DataManager, the map
 * service and the toasts. The map service exists only after onMapReady, so position and region
 * loading starts from there. A push broadcast can also move the marker at any time after the view
 * is created.
 */
package com.brarolia.shb.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.ShortMessageActivity;
import com.brarolia.shb.ui.TrackGoogleActivity;
import com.brarolia.shb.ui.service.MapViewGoogleService;
import com.brarolia.wecare.indonesia.Manifest;
import com.brarolia.wecare.indonesia.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class-wide deprecation suppression covers the deprecated APIs used below, such as the
 * SCREEN_BRIGHT_WAKE_LOCK level.
 */
@SuppressWarnings("deprecation")
public class MainMapGoogleFragment extends MspBaseFragment implements OnClickListener, OnMapReadyCallback{
    
    private static Logger logger = LoggerFactory.getLogger(MainMapGoogleFragment.class);
    public static final int NODRAWABLE = -1;
    
    private MapView mapView;
    /**
     * Stays null until onMapReady delivers the map, which is why the zoom listeners check it
     * before use.
     */
    private GoogleMap aMap;
    private BroadcastReceiver refreshReceivers;
    /**
     * Created only in onMapReady, so every handler and the receiver check it for null: replies or
     * broadcasts can arrive before the map is ready.
     */
    private MapViewGoogleService mapViewService;
    
    private final static int TRACE_MODE_NORMAL = 0;
    private final static int TRACE_MODE_FAST = 1;
    
    /**
     * Holds the mode the server last confirmed, not the mode requested. Only followHandler's
     * success branch changes it.
     */
    private int traceMode = TRACE_MODE_NORMAL;
    /**
     * Non-null only between a successful switch into fast mode and the next release.
     * acquireWakeLock uses null as its "not yet acquired" marker.
     */
    private PowerManager.WakeLock wakeLock;
    
    private View mainView;
    private TextView tvTitle;
    private TextView btnLocation;
    private TextView buttonListen;
    private TextView buttonCall;
    private TextView buttonFollow;
    private ImageView buttonShortMsg;
    private ImageButton btn_zoomout;
    private ImageButton btn_zoomin;
    
    /**
     * One handler per request type. Each uses the same codes: 0 for success, -100 for a server
     * rejection (arg1 = status code, arg2 = result), -101 for a null response and -102 for an
     * exception thrown while sending.
     */
    private Handler letReportHandler;
    private Handler regionHandler;
    private Handler dialHandler;
    private Handler followHandler;
    private Handler positionHandler;
    
    /**
     * Inflates the layout, starts the asynchronous map load and wires everything. No server
     * request is sent here; the first ones start from onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_main_map_google, container, false);
        
        mapView = (MapView) mainView.findViewById(R.id.main_map_mapview);
        // MapView requires its host to forward the lifecycle calls. This call must come before
        // getMapAsync, and the later onResume, onPause, onSaveInstanceState and onDestroy
        // overrides complete the set.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        
        // Handlers are built first so they exist before any listener, receiver or button can post
        // to them.
        initHandlers();
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        initReceivers();
        initViews();
        initLeftMenuConfig();
        return mainView;
    }

    /**
     * Turns off the built-in zoom controls because the layout's own zoom buttons replace them. It
     * also turns off rotate and tilt gestures so the map stays flat and north-up.
     */
    private void setupMap() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        
        MapsInitializer.initialize(this.getActivity());
    }

    /**
     * Runs once the map is available. The order matters: the map is stored and configured, then
     * the service is built around it, and only then does initData load data that the service will
     * draw.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        aMap = map;
        setupMap();
        mapViewService = new MapViewGoogleService(getActivity(), aMap);
        mapViewService.onCreate();
        initData();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    /**
     * Assumes DataManager already has a selected binding. A null binding would throw here and in
     * every request method below.
     */
    private void initData() {
        if(mapViewService!=null){
            mapViewService.setBabyInfo(DataManager.getInstance().getSelectedBinding().getBaby());
        }
        refreshBabyPosition();
        getBabyRegionList();
    }
    
    private void initReceivers(){
        // Handles pushed position updates by wrapping the DynamicText extra in a new SHBStatus.
        refreshReceivers = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dynamicText = intent.getStringExtra("DynamicText");
                SHBStatus newPosition = new SHBStatus();
                newPosition.setDynamicText(dynamicText);
                // Drops updates whose status name does not equal the selected terminal id. The
                // stored position and the map then only ever reflect the device currently chosen.
                if(DataManager.getInstance().getSelectedBinding().getTermId().equals(newPosition.getName())){
                    DataManager.getInstance().setBabyPosition(newPosition);
                    if(mapViewService!=null){
                        mapViewService.refreshBabyPosition(newPosition);
                    }
                }
            }
        };
        // Only senders holding the app's signature permission, the app itself, reach it.
        getActivity().registerReceiver(refreshReceivers, new IntentFilter("android.intent.action.NEW_POSITION"),
        		Manifest.permission.PUSH_SERVICE, null);
    }
    
    /**
     * Looks up the toolbar views, then attaches their listeners. The lookups must run before
     * initToolbarView, whose methods use these fields.
     */
    private void initViews() {
        btnLocation = (TextView) mainView.findViewById(R.id.main_map_toolbar_location_button);
        buttonListen = (TextView) mainView.findViewById(R.id.main_map_toolbar_listen_button);
        buttonCall = (TextView) mainView.findViewById(R.id.main_map_toolbar_call_button);
        buttonFollow = (TextView) mainView.findViewById(R.id.main_map_toolbar_trace_button);
        buttonShortMsg = (ImageView) mainView.findViewById(R.id.main_map_toolbar_message_button);
        
        // The short-message button is removed from the layout entirely when the app config
        // disables the feature, though its listener is still attached.
        if (!isShortMsgEnabled()) {
        	buttonShortMsg.setVisibility(View.GONE);
        }
        
        initTilteBar();
        initToolbarView();
        initZoomBtn();
    }
    
    private boolean isShortMsgEnabled() {
    	return DataManager.getInstance().getAppConfig().isShortMsgEnabled();
    }
    
    /**
     * The title and the right button belong to the hosting activity, not to this fragment's view.
     * refreshData runs this again to put back the track icon, the click listener and the position
     * title.
     */
    private void initTilteBar(){
        ImageButton rightBtn = (ImageButton) getActivity().findViewById(R.id.navbar_right_btn);
        rightBtn.setBackgroundResource(R.drawable.icon_track);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        tvTitle = (TextView) getActivity().findViewById(R.id.ivTitleName);
        tvTitle.setText(R.string.text_position);
    }
    
    /**
     * Shared click handler for the activity's nav bar buttons. The back button id refreshes the
     * position, and the right button opens the track screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navbar_back_btn:
            refreshBabyPosition();
            break;
        case R.id.navbar_right_btn:
           	Intent intent = new Intent(getActivity(), TrackGoogleActivity.class);
			startActivity(intent);
            break;
        }
    }
    
    /**
     * Converts 10 dp and 50 dp to pixels and registers the map view with the activity's left menu
     * along with those values. It casts the host to MainActivity, so this fragment only works
     * inside that activity.
     */
    private void initLeftMenuConfig(){
        int custX = CommTools.dip2px(getActivity(), 10);
        int custY = CommTools.dip2px(getActivity(), 50);
        MainActivity mActivity = (MainActivity)getActivity();
        mActivity.getLeftMenu().addIgnoredView(mapView,custX,custY);
    }
    
    private void initZoomBtn() {
        btn_zoomout = (ImageButton) mainView.findViewById(R.id.btn_zoomout);
        btn_zoomin = (ImageButton) mainView.findViewById(R.id.btn_zoomin);
        
        btn_zoomout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to zoom until the map is ready.
                if(aMap!=null){
                    aMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
            }
        });
        btn_zoomin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(aMap!=null){
                    aMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
            }
        });
    }
    
    private void initToolbarView() {
        initLocationView();
        initCallView();
        initListenView();
        initFollowView();
        initShortMessage();
    }
    
    /**
     * Shows the activity's progress dialog before letReport runs. letReportHandler dismisses it on
     * every outcome, including the exception path, which also reports through that handler.
     */
    private void initLocationView() {
        btnLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showProgressDialog();
                letReport();
            }
        });
    }
    
    private void initCallView() {
        buttonCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = DataManager.getInstance().getSelectedBinding().getPhone();
                // With no phone number on the binding, a toast is shown and no dialog opens.
                if (StringUtils.isEmpty(phoneNum)) {
                    showToast(R.string.msg_phone_invalid);
                } else {
                    // Removes a leading "86" before dialing. For example, a stored "86123" becomes
                    // "123", and that shortened number appears in both the confirmation text and
                    // the tel: URI.
                    if(phoneNum.startsWith("86")){
                        phoneNum = phoneNum.substring(2);
                    }
                    final String callNum = phoneNum;
                    AlertDialog.Builder builder = new HerilyAlertDialog.Builder(
                            getActivity());
                    builder.setTitle(R.string.text_remind);
                    builder.setMessage(getString(R.string.msg_confirm_call,callNum));

                    builder.setPositiveButton(R.string.text_call, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // so the app needs the CALL_PHONE permission for this line to succeed.
                            Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + callNum));
							startActivity(phoneIntent);
                        }
                    });

                    builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }
    
    private void initListenView() {
        buttonListen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String loginAccount = DataManager.getInstance().getLoginInfo().getAccount();
                AlertDialog.Builder builder = new HerilyAlertDialog.Builder(getActivity());
                builder.setTitle(R.string.text_remind);
                // The confirmation text includes the login account. The positive button only sends
                // letDial; the result is reported through dialHandler.
                builder.setMessage(getString(R.string.msg_confirm_listen_for_baby,loginAccount));

                builder.setPositiveButton(R.string.text_listen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        letDial();
                    }
                });

                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
    
    private void initFollowView() {
        buttonFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning follow mode on asks for confirmation first, while turning it off sends
                // the request at once. Either way traceMode is not changed here but only when
                // followHandler sees success.
                if (traceMode == TRACE_MODE_NORMAL) {
                    AlertDialog.Builder builder = new HerilyAlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.text_remind);
                    builder.setMessage(R.string.msg_confirm_follow_mode);
                    
                    builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            changeTraceMode(TRACE_MODE_FAST);
                        }
                    });
                    
                    builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    changeTraceMode(TRACE_MODE_NORMAL);
                }
            }
        });
    }
    
    private void initShortMessage() {
        buttonShortMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(getActivity(), ShortMessageActivity.class);
	   		    startActivity(intent);
            }
        });
    }
    
    /**
     * Sends a tracing request with the given mode for the selected terminal and reports through
     * followHandler. The requested traceType is not passed on; the handler works out the new state
     * by flipping the current one.
     */
    private void changeTraceMode(final int traceType){
        try {
            SHBClientFactory.getClient().tracing(DataManager.getInstance().getLoginInfo(), 
                    DataManager.getInstance().getSelectedBinding().getTermId(), traceType, new MspActionListener(){
                @Override
                public void onResult(long seq, MspActionResult resp) {
                    if(resp != null){
                        // A zero result means success. Any other value, together with the status
                        // code, goes to the handler so ResultMsgParser can pick a message.
                        if(resp.getResult().intValue() == 0){
                            followHandler.sendEmptyMessage(0);
                        }else{
                            followHandler.sendMessage(followHandler.obtainMessage(-100,resp.getStatusCode(),resp.getResult()));
                        }
                    }else{
                        followHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Tracing failed!",e);
            followHandler.sendEmptyMessage(-102);
        }
    }
    
    /**
     * Builds the five handlers. Each maps the shared codes to a state change or a toast, and any
     * code besides 0, -100, -101 and -102 falls through to the unknown-error toast.
     */
    private void initHandlers(){
        positionHandler = new MspBaseHandler<MainMapGoogleFragment>(this){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case 0:
                    // Success messages carry the SHBStatus built from the server's DynamicText. It
                    // is stored first so other screens reading DataManager see the same position
                    // that is drawn.
                    SHBStatus statusInfo = (SHBStatus)msg.obj;
                    DataManager.getInstance().setBabyPosition(statusInfo);
                    if(mapViewService!=null){
                        mapViewService.showBabyPosition(statusInfo);
                    }
                    break;
                case -100:
                    showToast(ResultMsgParser.parseGetPositionListResult(msg.arg1,msg.arg2));
                    break;
                case -101:
                case -102:
                    showToast(R.string.msg_network_exception);
                    break;
                default:
                    showToast(R.string.msg_unknown_exception);
                    break;
                }
                ((MainActivity)getActivity()).dismissProgressDialog();
            }
        };
        
        regionHandler = new MspBaseHandler<MainMapGoogleFragment>(this){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case 0:
                    // A successful reply with no parameters is ignored silently. Otherwise the
                    // collection is parsed, stored, and drawn as region circles.
                    if (msg.obj != null) {
                        List<SHBRegion> regionList = ResponseParser.parseRegionList((MspCollection)msg.obj);
                        DataManager.getInstance().setRegionList(regionList);
                        if(mapViewService!=null){
                            mapViewService.showRegionsCirclesInMap(regionList);
                        }
                    }
                    break;
                case -100:
                    showToast(ResultMsgParser.parseGetPositionListByDayResult(msg.arg1,msg.arg2));
                    break;
                case -101:
                case -102:
                    showToast(R.string.msg_network_exception);
                    break;
                default:
                    showToast(R.string.msg_unknown_exception);
                    break;  
                }
            }
        };
        
        followHandler = new MspBaseHandler<MainMapGoogleFragment>(this){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                // Success toggles the state: normal becomes fast with the label switched to stop
                // and the wake lock acquired, and fast becomes normal with the label switched to
                // follow and the lock released.
                case 0:
                    if(traceMode == TRACE_MODE_NORMAL){
                        buttonFollow.setText(R.string.text_stop);
                        showToast(R.string.msg_open_follow_mode);
                        traceMode = TRACE_MODE_FAST;
                        acquireWakeLock();
                    }else{
                        buttonFollow.setText(R.string.text_follow);
                        showToast(R.string.msg_close_follow_mode);
                        traceMode = TRACE_MODE_NORMAL;
                        releaseWakeLock();
                    }
                    break;
                case -100:
                    showToast(ResultMsgParser.parseTracingResult(msg.arg1,msg.arg2));
                    break;
                case -101:
                case -102:
                    showToast(R.string.msg_network_exception);
                    break;
                default:
                    showToast(R.string.msg_unknown_exception);
                    break;
                }
            }
        };
        
        // Unlike positionHandler, which shows the position, this handler calls refreshBabyPosition
        // on the map service, and it skips a success message whose status is null.
        letReportHandler = new MspBaseHandler<MainMapGoogleFragment>(this){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case 0:
                    if(msg.obj!=null){
                        SHBStatus statusInfo = (SHBStatus)msg.obj;
                        DataManager.getInstance().setBabyPosition(statusInfo);
                        if(mapViewService!=null){
                            mapViewService.refreshBabyPosition(statusInfo);
                        }
                    }
                    break;
                case -100:
                    showToast(ResultMsgParser.parseLetReportResult(msg.arg1,msg.arg2));
                    break;
                case -101:
                case -102:
                    showToast(R.string.msg_network_exception);
                    break;
                default:
                    showToast(R.string.msg_unknown_exception);
                    break;
                }
                ((MainActivity)getActivity()).dismissProgressDialog();
            }
        };
        
        // Only tells the user how the listen request went; it changes no state.
        dialHandler = new MspBaseHandler<MainMapGoogleFragment>(this){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case 0:
                    showToast(R.string.msg_listen_for_babywatch_call);
                    break;
                case -100:
                    showToast(ResultMsgParser.parseLetDialResult(msg.arg1,msg.arg2));
                    break;
                case -101:
                case -102:
                    showToast(R.string.msg_network_exception);
                    break;
                default:
                    showToast(R.string.msg_unknown_exception);
                    break;
                }
            }
        };
    }
    
    /**
     * The null check makes repeated calls harmless: a second success in fast mode does not create
     * or acquire another lock. The tag is this class's canonical name.
     */
    private void acquireWakeLock(){
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }
    
    /**
     * Releases only a lock that is actually held, then clears the field so the next
     * acquireWakeLock creates a new one.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    
    /**
     * Leaving the screen releases the wake lock and stops the map service's location work. It also
     * asks the server to return to normal mode when fast mode was on.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        releaseWakeLock();
        // Only sends the request. traceMode flips back through followHandler when the reply
        // succeeds, so a failed reply leaves the fragment still marked as fast.
        resetTraceMode();
        if(mapViewService!=null){
            mapViewService.stopLocation();
        }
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
        // Matches the registration in initReceivers, so broadcasts stop reaching a destroyed
        // fragment.
        getActivity().unregisterReceiver(refreshReceivers);
    }
    
    private void resetTraceMode(){
        if(traceMode==TRACE_MODE_FAST){
            changeTraceMode(TRACE_MODE_NORMAL);
        }
    }
    
    /**
     * Fetches the latest stored position of the selected terminal. The reply goes through
     * positionHandler, which stores it and calls showBabyPosition on the map service.
     */
    private void refreshBabyPosition(){
        try {
            SHBClientFactory.getClient().getLatestPosition(
                    DataManager.getInstance().getLoginInfo(), 
                    DataManager.getInstance().getSelectedBinding().getTermId(), new MspActionListener(){
                @Override
                public void onResult(long seq, MspActionResult resp) {
                    if(resp != null){
                        if(resp.getResult().intValue() == 0){
                            SHBStatus status = new SHBStatus();
                            // The position arrives as the DynamicText string inside the reply
                            // parameters; SHBStatus is filled from that text, the same way as for
                            // pushed broadcasts.
                            status.setDynamicText(resp.getParameters().getString("DynamicText"));
                            positionHandler.sendMessage(positionHandler.obtainMessage(0,status));
                        }else{
                            positionHandler.sendMessage(positionHandler.obtainMessage(-100,resp.getStatusCode(),resp.getResult()));
                        }
                    }else{
                        positionHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Get my binding detail failed!",e);
            positionHandler.sendEmptyMessage(-102);
        }
    }

    /**
     * Fetches the selected terminal's regions and forwards the raw parameter collection.
     * regionHandler parses it with ResponseParser, not the listener.
     */
    private void getBabyRegionList(){
        try {
            SHBClientFactory.getClient().getMyRegionList(
                    DataManager.getInstance().getLoginInfo(), 
                    DataManager.getInstance().getSelectedBinding().getTermId(), new MspActionListener(){
                @Override
                public void onResult(long seq, MspActionResult resp) {
                    if(resp != null){
                        if(resp.getResult().intValue() == 0){
                            regionHandler.sendMessage(regionHandler.obtainMessage(0,resp.getParameters()));
                        }else{
                            regionHandler.sendMessage(regionHandler.obtainMessage(-100,resp.getStatusCode(),resp.getResult()));
                        }
                    }else{
                        regionHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Get MyRegionList failed!",e);
            regionHandler.sendEmptyMessage(-102);
        }
    }

    /**
     * Asks the terminal to report its position now; initLocationView calls it after showing the
     * progress dialog. Unlike the other requests, it also sends the binding's phone number.
     */
    public void letReport(){
        try {
            SHBClientFactory.getClient().letReport(DataManager.getInstance().getLoginInfo(), 
                    DataManager.getInstance().getSelectedBinding().getTermId(),
                    DataManager.getInstance().getSelectedBinding().getPhone(), new MspActionListener(){
                @Override
                public void onResult(long seq, MspActionResult resp) {
                    if(resp != null){
                        if(resp.getResult().intValue() == 0){
                            SHBStatus status = new SHBStatus();
                            status.setDynamicText(resp.getParameters().getString("DynamicText"));
                            letReportHandler.sendMessage(letReportHandler.obtainMessage(0,status));
                        }else{
                            letReportHandler.sendMessage(letReportHandler.obtainMessage(-100,resp.getStatusCode(),resp.getResult()));
                        }
                    }else{
                        letReportHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Let report failed!",e);
            letReportHandler.sendEmptyMessage(-102);
        }
    }

    private void letDial() {
        // The binding is read once, so the terminal id and phone number sent both come from the
        // same selected binding.
        SHBBinding binding = DataManager.getInstance().getSelectedBinding();
        try {
            SHBClientFactory.getClient().letDial(DataManager.getInstance().getLoginInfo(),
                    binding.getTermId(), binding.getPhone(), 1, new MspActionListener(){
                @Override
                public void onResult(long seq, MspActionResult resp) {
                    if(resp != null){
                        if(resp.getResult().intValue() == 0){
                            dialHandler.sendEmptyMessage(0);
                        }else{
                            dialHandler.sendMessage(dialHandler.obtainMessage(-100,resp.getStatusCode(),resp.getResult()));
                        }
                    }else{
                        dialHandler.sendEmptyMessage(-101);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Let dial failed!",e);
            dialHandler.sendEmptyMessage(-102);
        } 
    }
    
    /**
     * Reloads what depends on the selected binding: the activity title bar, the latest position
     * and the region list. It does not call setBabyInfo again, so the baby info given to the map
     * service stays the one set in initData.
     */
    public void refreshData(){
        initTilteBar();
        refreshBabyPosition();
        getBabyRegionList();
    }
}
