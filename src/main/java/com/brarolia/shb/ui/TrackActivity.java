/*
 * Shows a bound child's location track for one day on an AMap map and lets the user step through
 * its points. Once the map reports it has loaded, today's track is read from the local database
 * through TrackService, a current stay point from DataManager may be appended, and the result
 * fills trackList, trackIndex, the SeekBar and MapViewService together. If the day's TrackMark is
 * not complete, the server is asked for points after its max sequence, and a success message on
 * trackHandler reloads the day from the database. The calendar, the next/previous buttons and
 * SeekBar drags all move through the same trackList and trackIndex.
 */
package com.brarolia.shb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.model.TrackMark;
import com.brarolia.shb.common.utils.DateUtil;
import com.brarolia.shb.ui.service.MapViewService;
import com.brarolia.shb.ui.service.TrackService;
import com.brarolia.shb.ui.view.CalendarWindow;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 宝贝轨迹
 */
public class TrackActivity extends MspBaseActivity implements AMap.OnMapLoadedListener,SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	private static Logger logger = LoggerFactory.getLogger(TrackActivity.class);

	private AMap aMap;
	private MapView mapView;

	private MapViewService mapViewService;
	private TrackService trackService;

	private LinearLayout timePopwindow;
	private TextView tvPop;
	private SeekBar seekBar;
	private TextView tvTitle;
	private TextView swPointLine;
	private Button btnTrackPrevious;
	private Button btnTrackNext;
	private ImageButton btn_zoomout;
	private ImageButton btn_zoomin;
	
	private SharedPreferences config;

	private CalendarWindow calendarWindow;

	private Date selectedDate;

	/**
	 * Position in trackList of the point shown on the map; the buttons keep it within 0..size-1,
	 * and it is mirrored as the SeekBar progress.
	 */
	private int trackIndex;

	/**
	 * Receives server outcomes as message codes: 0 success, -100 server error, -101 no result,
	 * -102 request exception.
	 */
	private Handler trackHandler;

	// 宝贝当前所在日期轨迹列表
	private List<SHBStatus> trackList = new ArrayList<SHBStatus>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        
        mapView = (MapView) findViewById(R.id.track_map_mapview);
		// MapView must get its lifecycle onCreate before getMap is called.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		
		mapViewService = new MapViewService(this, aMap);
		mapViewService.onCreate();
		mapViewService.setBabyInfo(DataManager.getInstance().getSelectedBinding().getBaby());
		
		// Holds the saved point/line display choice under the key ISPOINTER.
		config = getSharedPreferences("shb_config", MODE_PRIVATE);

		trackService = new TrackService(this);

		setupMap();

		initHandlers();
		initViews();

    }
	
	@Override
	public void onMapLoaded() {
		// Loading starts only once the map is ready, so the first track drawn is always today's.
		selectedDate = new Date();
		getBabyTrack(selectedDate);
	}
	
	/**
	 * 设置地图显示
	 */
	private void setupMap() {
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);  //设置地图不显示缩放控制
		mUiSettings.setScaleControlsEnabled(true);  //设置地图上显示比例尺
		mUiSettings.setRotateGesturesEnabled(false); //设置地图不启用旋转手势
		mUiSettings.setTiltGesturesEnabled(false);  //设置地图不启用俯仰角手势
		// 设置地图加载完成后的回调
		aMap.setOnMapLoadedListener(this);
		// 拦截地图所有触摸事件
		mapView.setOnTouchListener(new View.OnTouchListener() {
			// Consuming every touch stops the user from panning or gesture-zooming the map; the
			// camera then moves only through the zoom buttons and code.
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;  //返回true表示地图有地方处理该事件，不会再被传播
			}
		});
	}
	
	/**
	 * Supplies the default display mode when no ISPOINTER value has been saved: polyline enabled
	 * means line mode.
	 */
	private boolean isPolylineEnabled() {
		return DataManager.getInstance().getAppConfig().isPolylineEnabled();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	private void initViews() {
		seekBar = (SeekBar) findViewById(R.id.seekbar_track);
		seekBar.setOnSeekBarChangeListener(this);

		btnTrackNext = (Button) findViewById(R.id.baby_home_track_next);
		btnTrackPrevious = (Button) findViewById(R.id.baby_home_track_previous);
		timePopwindow = (LinearLayout) findViewById(R.id.baby_home_time_popwindow);
		tvTitle = (TextView) findViewById(R.id.navbar_title_text);
		tvPop = (TextView) findViewById(R.id.tv_pop);
		swPointLine = (TextView) findViewById(R.id.text_swpointline);
		swPointLine.setOnClickListener(this);
		// Stays disabled until showTrackDBInMap has drawn a non-empty track.
		swPointLine.setClickable(false);

		initTilteBar();

		initToolbarView();
		
		initZoomBtn();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTilteBar() {
		// 返回按钮
		View backBtn = findViewById(R.id.navbar_back_btn);
		backBtn.setOnClickListener(this);
		// 日历按钮
		View calendarBtn = findViewById(R.id.navbar_calendar_btn);
		calendarBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.navbar_calendar_btn:
			showCalendarWindow();
			break;
		case R.id.text_swpointline:
			// The label names the mode the click switches to: while it reads text_liner the
			// polyline is hidden and the label becomes text_pointer, and the other way round.
			if (swPointLine.getText().toString().equals(getString(R.string.text_liner))) {
				switchLinePointer(true, true);
			} else {
				switchLinePointer(false, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * isPointer true clears the polyline and shows points only; false draws trackList as a
	 * polyline. isModify controls whether the choice is persisted.
	 */
	private void switchLinePointer(boolean isPointer, boolean isModify) {
		boolean ispointer = false;
		if (isPointer) {
			swPointLine.setText(R.string.text_pointer);
			mapViewService.clearPolylineInMap();
			ispointer = true;
		} else {
			swPointLine.setText(R.string.text_liner);
			mapViewService.showPolylineInMap(trackList);
		}
		// Restores from showTrackDBInMap pass false, so reading the saved mode never rewrites it.
		if (isModify) {
			SharedPreferences.Editor editor = config.edit();
			editor.putBoolean("ISPOINTER", ispointer);
			editor.commit();
		}
	}
	
	/**
	 * 显示日历选择窗口
	 */
	private void showCalendarWindow() {
		// The calendar window is built once, on first use, and reused on later clicks.
		if (calendarWindow == null) {
			calendarWindow = new CalendarWindow(this);
			calendarWindow.setAnchor(findViewById(R.id.navbar_layout));
			calendarWindow.setOnDateSelectedListener(new CalendarWindow.OnDateSelectedListener() {
				public void onDateSelected(Date selectedDate) {
					calendarWindow.dismiss();
					// Stored in the field so that the success message from the server (case 0)
					// reloads the same day.
					TrackActivity.this.selectedDate = selectedDate;
					getBabyTrack(TrackActivity.this.selectedDate);
				}
			});
			calendarWindow.create();
		}

		calendarWindow.show();
	}

	/**
	 * 地图放大缩小按钮初始化
	 */
	private void initZoomBtn() {
		btn_zoomout = (ImageButton)findViewById(R.id.btn_zoomout);
		btn_zoomin = (ImageButton)findViewById(R.id.btn_zoomin);
		
		//地图放大
		btn_zoomout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}});
		
		//地图缩小
		btn_zoomin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}});
	}
	
	/**
	 * 初始化工具栏按钮
	 */
	private void initToolbarView() {
		initBabyTrackNext();
	}

	/**
	 * 初始化轨迹上一个/下一个按钮
	 */
	private void initBabyTrackNext() {
		btnTrackNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons do nothing until a track is loaded.
				if (trackList == null || trackList.isEmpty()) {
					return;
				}

				int count = trackList.size();
				trackIndex++;
				// Clamps at the last point without refreshing: with 5 points and index 4, the
				// index goes to 5 and then back to 4, and the map stays as it was.
				if (trackIndex >= count) {
					trackIndex = count - 1;
				} else {
					// 修改SeekBar
					seekBar.setProgress(trackIndex);
					// 获取下一个轨迹点
					SHBStatus trackPoint = trackList.get(trackIndex);
					mapViewService.refreshBabyTrack(trackPoint);
				}
			}
		});

		btnTrackPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trackList == null || trackList.isEmpty()) {
					return;
				}

				trackIndex--;
				// At the first point the index goes to -1, is reset to 0, and the map is left
				// unchanged.
				if (trackIndex < 0) {
					trackIndex = 0;
				} else {
					// 修改SeekBar
					seekBar.setProgress(trackIndex);
					// 获取上个轨迹点
					SHBStatus trackPoint = trackList.get(trackIndex);
					mapViewService.refreshBabyTrack(trackPoint);
				}
			}
		});
	}

	private void initHandlers() {
		trackHandler = new MspBaseHandler<TrackActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				final String termId;
				switch (msg.what) {
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					// arg1 carries the action status code and arg2 the result value, as packed in
					// getTrackFromServer.
					int statusCode = msg.arg1;
					int result = msg.arg2;
					String errMsg = ResultMsgParser.parseGetPositionListByDayResult(statusCode, result);
					showToast(errMsg);
					break;
				case 0:
					// The list sent in msg.obj is not read; the server rows were already saved, so
					// the whole day is reloaded from the database together with the appended stay
					// point.
					termId = DataManager.getInstance().getSelectedBinding().getTermId();
					showTrackDBInMap(termId, selectedDate);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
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

	/**
	 * 获取宝贝在某天的轨迹
	 */
	private void getBabyTrack(Date date) {
		String dateDesc = DateUtil.strToZhDate(date);
		// 设置日期
		tvTitle.setText(getString(R.string.text_track_date, dateDesc));

		// Resets the map, list, index and progress first, so a day with no data leaves an empty
		// map rather than the previous day's track.
		clearTrackData();

		String termId = DataManager.getInstance().getSelectedBinding().getTermId();
		// 从数据库获取轨迹并设置到轨迹处理类中
		showTrackDBInMap(termId, date);
		// A complete TrackMark means the day is fully cached and no request is made. Otherwise the
		// server is asked for points beyond maxSeq, which is 0 when no mark exists, meaning
		// everything.
		TrackMark trackMark = trackService.getTrackMark(termId, date);
		long maxSeq = 0;
		if (trackMark != null) {
			if (trackMark.isComplete()) {
				return;
			}
			maxSeq = trackMark.getMaxSeq();
		}
		getTrackFromServer(termId, date, maxSeq);
	}

	/**
	 * 从数据库获取轨迹并显示在地图上
	 */
	private void showTrackDBInMap(String termId, Date date) {
		// Database rows exclude the current stay point, which appendBabyPosition may add at the
		// end.
		List<SHBStatus> trackListDB = trackService.getTrackByDayFromDB(termId, date);
		trackListDB = appendBabyPosition(termId, date, trackListDB);
		
		// With no points, trackList and the SeekBar keep the cleared state from clearTrackData and
		// the point/line toggle stays unclickable.
		if(trackListDB == null || trackListDB.isEmpty()) {
			return;
		}

		// 宝贝当前所在日期轨迹列表
		trackList.clear();
		trackList.addAll(trackListDB);

		int trackCount = trackListDB.size();
		// With 10 points, today gives index 9 (the latest point) and a SeekBar max of 9; a past
		// day starts at index 0.
		if (DateUtil.isToday(date)) {
			// 当前日期则把时间指针指向最后位置
			trackIndex = trackCount - 1;
		} else {
			trackIndex = 0;
		}

		// 设置当前位置及轨迹
		SHBStatus lastPosition = trackListDB.get(trackIndex);
		mapViewService.showBabyTrack(trackListDB, lastPosition);

		// 设置时间滚动条范围及位置
		seekBar.setMax(trackCount - 1);
		seekBar.setProgress(trackIndex);
		
		swPointLine.setClickable(true);
		switchLinePointer(config.getBoolean("ISPOINTER", !isPolylineEnabled()), false);
	}

	/**
	 * 从数据库获取轨迹不包含停留点，将停留点添加到轨迹末尾
	 */
	private List<SHBStatus> appendBabyPosition(String termId, Date date, List<SHBStatus> trackList) {
		SHBStatus babyPositionPoint = DataManager.getInstance().getBabyPosition();
		// The stay point is used only when it belongs to this terminal (compared against getName)
		// and falls on the requested day; otherwise the list is returned unchanged, possibly null.
		if (babyPositionPoint == null || !termId.equals(babyPositionPoint.getName()) || !DateUtil.isSameDay(date, babyPositionPoint.getReportTime())) {
			return trackList;
		}

		SHBStatus babyPosition = new SHBStatus();
		babyPosition.setDynamicText(babyPositionPoint.getDynamicText());
		babyPosition.setReportTime(new Date(babyPosition.getReportTime().getTime() - babyPosition.getStayin() * 1000L));
		if (trackList != null) {
			if (!trackList.isEmpty()) {
				SHBStatus lastPosition = trackList.get(trackList.size() - 1);
				// Skips the stay point when it is no more than 1000 ms after the last database
				// point, to avoid a near-duplicate at the end of the track.
				if (babyPosition.getReportTime().getTime() - lastPosition.getReportTime().getTime() <= 1000) {
					return trackList;
				}
			}
		} else {
			// A null database list is replaced so that the stay point alone can form the track.
			trackList = new ArrayList<SHBStatus>();
		}

		trackList.add(babyPosition);
		return trackList;
	}

	/**
	 * 从服务器获取轨迹列表
	 */
	private void getTrackFromServer(final String termId, final Date date, final long maxSeq) {
		try {
			SHBClientFactory.getClient().getPositionListByDay(DataManager.getInstance().getLoginInfo(), termId, date, maxSeq, new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult actionResult) {
					if (actionResult != null) {
						int statusCode = actionResult.getResult();
						if (statusCode == 0) {
							// 请求成功
							MspCollection parameters = actionResult.getParameters();
							if (parameters != null && !parameters.isEmpty()) {
								List<SHBStatus> lastestTrackList = ResponseParser.parseStatusList(parameters, true);
								boolean isComplete = false;
								// A day before today cannot gain new points, so it is marked
								// complete and saved even when the list is empty, which stops
								// later visits from asking the server again.
								if (DateUtil.isBeforeToday(date)) {
									isComplete = true;
								}
								// 历史日期如果没有数据也写进数据库标志为已获取
								
								if ((lastestTrackList != null && !lastestTrackList.isEmpty()) || isComplete) {
									// 保存数据库
									trackService.saveTrackList(termId, date, lastestTrackList, isComplete);
									// 显示在地图上
									trackHandler.sendMessage(trackHandler.obtainMessage(0, lastestTrackList));
								}
							}

						} else {
							trackHandler.sendMessage(trackHandler.obtainMessage(-100, actionResult.getStatusCode(), statusCode));
						}
					} else {
						// A null result is treated like a network failure, as is an exception
						// thrown while sending the request.
						trackHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			logger.error("Get passcode failed!", e);
			trackHandler.sendEmptyMessage(-102);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		//如果拖动进度条时 ，轨迹表为空则设置进度条为0
		if (trackList == null || trackList.isEmpty()){
			seekBar.setProgress(0);
		}else{
			// The progress value is used directly as the list index; this is valid because
			// showTrackDBInMap sets the max to size-1 whenever the list is filled.
			SHBStatus position = trackList.get(progress);
			if (position != null) {
				if (timePopwindow.getVisibility() == LinearLayout.VISIBLE) {
					tvPop.setText(DateUtil.formatDate2Str(position.getReportTime(), "HH:mm:ss"));
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int count = trackList.size();
		if (count > 0) {
			// 显示弹出窗口
			timePopwindow.setVisibility(LinearLayout.VISIBLE);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int count = trackList.size();
		// The bound check guards against progress left over from an earlier, longer track once the
		// list has changed.
		trackIndex = seekBar.getProgress();
		if (trackIndex < count) {
			// 按位置在轨迹表中的获取第几条信息显示在地图上
			mapViewService.refreshBabyTrack(trackList.get(trackIndex));
		}
		timePopwindow.setVisibility(LinearLayout.INVISIBLE);
	}

	/**
	 * 清除轨迹数据,包括地图上以及内存中
	 */
	private void clearTrackData() {
		// Also resets the SeekBar progress to 0 so the bar does not point past the new list.
		mapViewService.clearTrack();
		trackIndex = 0;
		trackList.clear();
		seekBar.setProgress(trackIndex);
	}
}
