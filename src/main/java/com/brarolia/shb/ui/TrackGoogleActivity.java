/*
 * Shows one day's location track for the selected binding's terminal on a Google map and lets the
 * user step through its points. Once the map is ready, getBabyTrack draws the stored points for
 * the chosen day, appends the latest known position when it is newer, and asks the server for the
 * rest unless the day is marked complete. Server replies reach trackHandler as messages, and a
 * success message redraws the day from trackService, rebuilding trackList, trackIndex and the seek
 * bar together. The seek bar, the next/previous buttons and the line/point toggle all read that
 * shared list, and the toggle's mode is kept in the shb_config preferences.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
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
import com.brarolia.shb.ui.service.MapViewGoogleService;
import com.brarolia.shb.ui.service.TrackService;
import com.brarolia.shb.ui.view.CalendarWindow;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackGoogleActivity extends MspBaseActivity implements OnMapReadyCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private static Logger logger = LoggerFactory.getLogger(TrackGoogleActivity.class);
	
    private GoogleMap aMap;
    private TrackService trackService;
    private MapViewGoogleService mapViewService;
    private MapView mapView;
	private CalendarWindow calendarWindow;
	
	/**
	 * Points of the day on screen, in stored order; seek bar progress i maps to element i, and
	 * trackIndex picks the one the marker shows. The list is only cleared and refilled, never
	 * replaced, so the listeners can use it without a null check.
	 */
	private List<SHBStatus> trackList = new ArrayList<SHBStatus>();
	private int trackIndex;
	/**
	 * Day whose track is shown; it stays null until onMapReady defaults it to now or the calendar
	 * sets it.
	 */
	private Date selectedDate;
	private Button btnTrackNext;
	private Button btnTrackPrevious;
	private Handler trackHandler;

	private LinearLayout timePopwindow;
	private TextView tvPop;
	private SeekBar seekBar;

	private TextView tvTitle;

	private TextView swPointLine;

	/**
	 * Opened in onMapReady, so it is null before then; switchLinePointer writes to it only on a
	 * toggle click, and the toggle is not clickable until a track has been drawn.
	 */
	private SharedPreferences config;
	
    private ImageButton btn_zoomin;
    private ImageButton btn_zoomout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_track_google);
            mapView = (MapView) findViewById(R.id.track_map_mapview);
            // 此方法须覆写
            mapView.onCreate(savedInstanceState);
            // getMapAsync only schedules onMapReady, so initHandlers and initViews below finish
            // first and the handler and views exist when the first track load runs.
            mapView.getMapAsync(this);
            
            initHandlers();
    		initViews();
    }
    
    
    /**
     * 当有可用的 {@link GoogleMap}时回调.处理完后，直接使用 {@link GoogleMap}
     */
    @Override
    public void onMapReady(GoogleMap map) {
    	// trackService, mapViewService and config are only created here, so the first track load
    	// waits until the map is ready: today, or the day picked before. mapViewService is
    	// null-checked elsewhere because the views exist before this runs.
    	aMap = map;
        setupMap();
        mapViewService = new MapViewGoogleService(this, aMap);
        mapViewService.onCreate();
        // The baby comes from the currently selected binding, the same binding whose termId every
        // track query below uses.
        mapViewService.setBabyInfo(DataManager.getInstance().getSelectedBinding().getBaby());
        // VoucherCenterActivity reads its remote domain from this same preferences file; here it
        // holds the ISPOINTER line/point mode.
        config = getSharedPreferences("shb_config", MODE_PRIVATE);
        trackService = new TrackService(this);
        
    	if (selectedDate == null) {
    		selectedDate = new Date();
    	}
		getBabyTrack(selectedDate);
    }

    private void setupMap() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
    	mapView.setOnTouchListener(
    			new View.OnTouchListener(){
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						return true;
					}
    	});
        MapsInitializer.initialize(this);
    }
    
	/**
	 * Read from the app config on each call; it only decides the default mode when ISPOINTER has
	 * never been saved.
	 */
	private boolean isPolylineEnabled() {
		return DataManager.getInstance().getAppConfig().isPolylineEnabled();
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
	 * Initialize views.
	 */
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
		// Must follow setOnClickListener, which makes the view clickable again; showTrackDBInMap
		// enables it once there is a track, by which time config exists.
		swPointLine.setClickable(false);
		
		initTilteBar();
		initToolbarView();
		initZoomBtn();
	}

	private void initTilteBar() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		findViewById(R.id.navbar_calendar_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.navbar_calendar_btn:
			showCalendarWindow();
			break;
		case R.id.text_swpointline:
			// The label names the current mode: while it shows the line text, polylines are drawn,
			// so a click switches to point mode, and the reverse.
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
	 * isPointer true shows the pointer label and removes the polyline; false shows the line label
	 * and draws trackList as a polyline. isModify saves the choice under ISPOINTER; restoring the
	 * saved mode passes false so nothing is rewritten.
	 */
	private void switchLinePointer(boolean isPointer, boolean isModify) {
		boolean ispointer = true;
		if (isPointer) {
			swPointLine.setText(R.string.text_pointer);
			if (mapViewService != null) {
				mapViewService.clearPolylineInMap();
			}	
		} else {
			swPointLine.setText(R.string.text_liner);
			ispointer = false;
			if (mapViewService != null) {
				mapViewService.showPolylineInMap(trackList);
			}
		}
		
		if (isModify) {
			SharedPreferences.Editor edit = config.edit();
			edit.putBoolean("ISPOINTER", ispointer);
			// commit writes the preference synchronously before returning.
			edit.commit();
		}
		
		
	}

	private void showCalendarWindow() {
		// Built once and reused; picking a date closes the window and loads that day when the map
		// is ready.
		if (calendarWindow == null) {
			calendarWindow = new CalendarWindow(this);
			calendarWindow.setAnchor(findViewById(R.id.navbar_layout));
			calendarWindow.setOnDateSelectedListener(new CalendarWindow.OnDateSelectedListener(){
				@Override
				public void onDateSelected(Date date) {
					calendarWindow.dismiss();
					selectedDate = date;
					// Without trackService the load is left to onMapReady, which picks up the
					// stored selectedDate.
					if (trackService != null) {
						getBabyTrack(selectedDate);
					}
				}
				
			});
			calendarWindow.create();
		}
		
		calendarWindow.show();
	}
	
	   /**
	    * 缩放按钮的操作
	    */
	   private void initZoomBtn() {
	           // 初始化zoom按钮
	    	   btn_zoomout = (ImageButton) findViewById(R.id.btn_zoomout);
	           btn_zoomin = (ImageButton) findViewById(R.id.btn_zoomin);
	           btn_zoomout.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {
	                           // Nothing to zoom until the map is ready.
	                           if (aMap != null) {
	                           	aMap.animateCamera(CameraUpdateFactory.zoomIn());
	                           }
	                   }
	           });
	           btn_zoomin.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {
	                           if (aMap != null) {
	                           	aMap.animateCamera(CameraUpdateFactory.zoomOut());
	                           }
	                   }
	           });
	   }
	   
	   /**
	    * Initialize toolbar view.
	    */
	   private void initToolbarView() {
	   	initBabyTrackNext();
	   }
	   
	   /**
	    * Both buttons move trackIndex by one and stop at the ends; at an end the index is pulled
	    * back and nothing is redrawn. Example: with 5 points and trackIndex 4, next makes it 5,
	    * which is >= 5, so it returns to 4.
	    */
	   private void initBabyTrackNext() {
	   	btnTrackNext.setOnClickListener(new View.OnClickListener() {
	   		@Override
	   		public void onClick(View v) {
	   			if (trackList == null || trackList.isEmpty()) {
	   				return;
	   			}
	   			int count = trackList.size();
	   			trackIndex++;
	   			if (trackIndex >= count) {
	   				trackIndex = count - 1;
	   			} else {
	   				// Moving the seek bar keeps it in step with trackIndex; onProgressChanged only
	   				// updates the time popup while that popup is visible.
	   				seekBar.setProgress(trackIndex);
	   				if (mapViewService != null) {
	   					mapViewService.refreshBabyTrack(trackList.get(trackIndex));
	   				}
	   			}
	   		}
	   	});
	   	
	   	btnTrackPrevious.setOnClickListener(new View.OnClickListener() {
	   		@Override
	   		public void onClick(View v) {
	   			if (trackList == null || trackList.isEmpty()) {
	   				return;
	   			}
	   			trackIndex--;
	   			if (trackIndex < 0) {
	   				trackIndex = 0;
	   			} else {
	   				seekBar.setProgress(trackIndex);
	   				if (mapViewService != null) {
	   					mapViewService.refreshBabyTrack(trackList.get(trackIndex));
	   				}
	   			}
	   		}
	   	});
	   }
	   
	private void initHandlers() {
		// Server callbacks report only by sending messages here, so views and trackList are
		// changed in handleMessage rather than inside the callback.
		trackHandler = new MspBaseHandler<TrackGoogleActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// -102: request threw an exception, -101: no response
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				// -100: server returned a failure result
				case -100:
					// arg1 carries the response status code and arg2 the result code, as packed by
					// getTrackFromServer.
					showToast(ResultMsgParser.parseGetPositionListByDayResult(msg.arg1, msg.arg2));
					break;
				case 0:
					// Redraws through showTrackDBInMap, reading the day back from trackService for
					// the selected binding and the current selectedDate.
					String termId = DataManager.getInstance().getSelectedBinding().getTermId();
					showTrackDBInMap(termId, selectedDate);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};
	}
	
	   /**
	    * 方法必须重写
	    */
	   @Override
	   public void onPause() {
	           super.onPause();
	           mapView.onPause();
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
	 * Sets the title, wipes the previous day's marker, list and seek bar, draws what is stored,
	 * then uses the day's TrackMark to decide on a request. No mark means maxSeq 0, an incomplete
	 * mark passes its maxSeq, and a complete mark ends here with no request. It needs
	 * trackService, so it runs only after onMapReady.
	 */
	private void getBabyTrack(Date date) {
		tvTitle.setText(getString(R.string.text_track_date, DateUtil.strToZhDate(date)));
		clearTrackData();
		
		String termId = DataManager.getInstance().getSelectedBinding().getTermId();
		// Show the locally stored track first; fetch from server unless the day is complete.
		showTrackDBInMap(termId, date);
		
		TrackMark trackMark = trackService.getTrackMark(termId, date);
		long maxSeq = 0;
		if (trackMark != null) {
			if (trackMark.isComplete()) {
				return;
			} else {
				maxSeq = trackMark.getMaxSeq();
			}
		} 
		
		getTrackFromServer(termId, date, maxSeq);
	}
	
	   
	/**
	 * Replaces trackList with the stored points plus any newer live position, then draws them and
	 * sets up the seek bar and toggle. When nothing is found, none of this happens, so after
	 * clearTrackData the seek bar stays at 0.
	 */
	private void showTrackDBInMap(String termId, Date date) {
		List<SHBStatus> dbList = trackService.getTrackByDayFromDB(termId, date);
		dbList = appendBabyPosition(termId, date, dbList);
		if (dbList != null && !dbList.isEmpty()) {
			trackList.clear();
			trackList.addAll(dbList);
			int trackCount = dbList.size();

			// Show last point in track for real time position.
			if (DateUtil.isToday(date)) {
				// Example: 10 points for today give trackIndex 9 and a seek bar max of 9; for an
				// earlier day trackIndex is 0.
				trackIndex = trackCount - 1;
			} else {
				trackIndex = 0;
			}
			SHBStatus babyPosition = dbList.get(trackIndex);
			if (mapViewService != null) {
				mapViewService.showBabyTrack(dbList, babyPosition);
			}
			
			seekBar.setMax(trackCount - 1);
			seekBar.setProgress(trackIndex);
			
			swPointLine.setClickable(true);
			// Default used when ISPOINTER was never saved: line mode if polylines are enabled in
			// the app config, point mode otherwise.
			boolean ispointer = false;
			if (!isPolylineEnabled()) {
				ispointer = true;
			}
			//使用sp配置线和点之间的切换状态 
			switchLinePointer(config.getBoolean("ISPOINTER", ispointer), false);
			
		} 
	}

	   /**
	    * Adds a copy of DataManager's latest position when its name equals termId and it falls on
	    * the same day. The copy is added only if its report time is more than one second after the
	    * last point: with the last point at 10:00:00.000, a copy at 10:00:01.000 is dropped and
	    * one at 10:00:01.001 is added. A null list becomes a new one-item list; otherwise the
	    * passed list is changed in place and returned.
	    */
	   private List<SHBStatus> appendBabyPosition(String termId, Date date, List<SHBStatus> trackList) {
		   SHBStatus babyPosition = DataManager.getInstance().getBabyPosition();
		   // Check the position whether match the selected tern and date.
		   if (babyPosition != null 
		   		&& termId.equals(babyPosition.getName()) 
		   		&& DateUtil.isSameDay(date, babyPosition.getReportTime())) {
			   // Create a new position to fix the different between reportTime and happened time.
			   SHBStatus babyPositionClone = new SHBStatus();
			   babyPositionClone.setDynamicText(babyPosition.getDynamicText());
			   babyPositionClone.setReportTime(new Date(babyPositionClone.getReportTime().getTime() - babyPositionClone.getStayin() * 1000L));
			   if (trackList != null) {
				   // Determine the position whether is the newest.
				   if (!trackList.isEmpty()) {
					   SHBStatus lastTrack = trackList.get(trackList.size() - 1);
					   if (babyPositionClone.getReportTime().getTime() <= lastTrack.getReportTime().getTime() + 1000) {
						   return trackList;
					   }
				   }
			   } else {
				   trackList = new ArrayList<SHBStatus>();
			   }
			   trackList.add(babyPositionClone);
		   }
		   
		   return trackList;
	   }
	   
	   
	/**
	 * Asks for the day's points after maxSeq. Result 0 with non-empty parameters saves the parsed
	 * list and posts message 0; a non-zero result posts -100, a null response posts -101, and an
	 * exception thrown while making the call posts -102. A successful reply with empty parameters
	 * posts nothing.
	 */
	private void getTrackFromServer(final String termId, final Date date, long maxSeq) {
		try {
			SHBClientFactory.getClient().getPositionListByDay(
					DataManager.getInstance().getLoginInfo(), 
					termId, 
					date, 
					maxSeq,
					new MspActionListener() {
						@Override
						public
								void onResult(long seq, MspActionResult resp) {
							if (resp != null) {
								if (resp.getResult().intValue() == 0) {
									MspCollection parameters = resp.getParameters();
									if (parameters != null && !parameters.isEmpty()) {
										List<SHBStatus> lastestTrackList = ResponseParser.parseStatusList(parameters, true);
										boolean isComplete = false;
										// Tracks of past days are complete.
										if (DateUtil.isBeforeToday(date)) {
											isComplete = true;
										}
										// For a past day even an empty list is saved with
										// isComplete true; for today an empty list is neither
										// saved nor posted.
										if ((lastestTrackList != null && !lastestTrackList.isEmpty()) || isComplete) {
											//Save track list data to DB.
											trackService.saveTrackList(termId, date, lastestTrackList, isComplete);
											trackHandler.sendMessage(trackHandler.obtainMessage(0, lastestTrackList));
										}
									}
								} else {
									trackHandler.sendMessage(trackHandler.obtainMessage(
											-100, 
											resp.getStatusCode(), 
											resp.getResult()));
								}
							} else {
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
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (trackList == null || trackList.isEmpty()) {
			seekBar.setProgress(0);
			return;
		}
		
		SHBStatus status = trackList.get(progress);
		if (status != null) {
			if (timePopwindow.getVisibility() == View.VISIBLE) {
				tvPop.setText(DateUtil.formatDate2Str(status.getReportTime(), "HH:mm:ss"));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The time popup only appears when there are points to label.
		int count = trackList.size();
		if (count > 0) {
			timePopwindow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int count = trackList.size();
		// The drag's end position becomes trackIndex; the count check covers an empty list, where
		// progress stays 0 and count is 0.
		trackIndex = seekBar.getProgress();
		if (mapViewService != null && trackIndex < count) {
			mapViewService.refreshBabyTrack(trackList.get(trackIndex));
		}
		timePopwindow.setVisibility(View.INVISIBLE);
	}

	/**
	    * 清除定位Marker和轨迹等资源
	    */
	   private void clearTrackData() {
	   	   if (mapViewService != null) {
	   		   mapViewService.clearTrack();   
	   	   }
		   // Index, list and seek bar all return to an empty state together, so an index from the
		   // old day cannot reach the next day's points.
		   trackIndex = 0;
		   trackList.clear();
		   seekBar.setProgress(trackIndex); 
	   }
}
