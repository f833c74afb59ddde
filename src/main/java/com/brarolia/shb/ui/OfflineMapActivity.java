/*
 * Shows offline map packages on two tabs: a flat list of what the OfflineMapManager reports as
 * downloaded, and an expandable list of provinces and cities that can be downloaded. onCreate
 * builds the manager with this activity as its download listener. initAllCityListView then
 * reshapes the manager's province list into groups and fills cityMap, keyed by group position,
 * which the adapter and the click handlers both index. A child click starts a download, and
 * onDownload later marks cityMap entries by name and refreshes the adapter. Long-pressing a row in
 * state 4 offers removal through the shared holder field that the dialogs read.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.SHBConstants;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class OfflineMapActivity extends MspBaseActivity implements OfflineMapManager.OfflineMapDownloadListener, View.OnClickListener {

	/*离线地图下载控制器*/
	private OfflineMapManager amapManager = null;
	/*离线地图图区域展示*/
	private MapView mapView;
	
	private ExpandableListView allCityListView;
	private ListView downloadListView;
	private TextView tabLeft;
	private TextView tabRight;
	private OfflineMapAdapter allCityAdapter;
	private OfflineDownloadMapAdapter downloadAdapter;
	private AlertDialog deleteDialog;
	private AlertDialog allCityDeleteDialog;
	
	/*省、市本地列表*/
	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
	/**
	 * Keys are Integer group positions matching provinceList indexes; every position from 0 to
	 * provinceList.size() - 1 needs a list here, because the expandable adapter dereferences the
	 * lookup directly.
	 */
	private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();
	/**
	 * Rebuilt by getDownloadCity each time the download tab is shown: downloaded provinces first,
	 * converted through getCity, then downloaded cities.
	 */
	private List<OfflineMapCity> downloadList = new ArrayList<OfflineMapCity>();
	/*是否开始下载*/
	private boolean isStart = false;
	/**
	 * Position of the last download that started successfully; before any download it is group 0,
	 * child 0. onDownload writes status into the rows of the package it names.
	 */
	private int groupPosition;
	private int childPosition;
	/**
	 * Progress from the latest onDownload with status 0 or 1; every downloading or unzipping row
	 * in getChildView shows this same value.
	 */
	private int completeCode;
	/**
	 * Set by both long-press listeners and read when the dialog's OK button is pressed; the
	 * dialogs are built once, so their handlers see whichever row was pressed last.
	 */
	private ViewHolder holder;
	/**
	 * One expanded flag per group, indexed like provinceList; the group views use it to pick the
	 * arrow image.
	 */
	private boolean[] isOpen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinemap);
        mapView = new MapView(this);
        // The second argument is the download listener, so the manager's progress reaches
        // onDownload of this activity.
        amapManager = new OfflineMapManager(this, this);
        
        initTitle();
        
        initTabs();
        
        // Must come after initTabs, because showDownloadList restyles tabLeft and tabRight.
        initData();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_offline_map);
		ImageButton backBtn = (ImageButton) findViewById(R.id.navbar_back_btn);
		backBtn.setOnClickListener(this);
	}
	/**
	 * 初始化Tabs
	 */
	private void initTabs() {
		tabLeft = (TextView) findViewById(R.id.tab_left);
		tabLeft.setOnClickListener(this);
		tabRight = (TextView) findViewById(R.id.tab_right);
		tabRight.setOnClickListener(this);
	}
	/**
	 * 初始化界面数据
	 */
	private void initData() {
		initDownloadListView();
		
		initAllCityListView();
		
		// Both list views must already be bound, since showDownloadList toggles the visibility of
		// each and refreshes the download adapter.
		showDownloadList();
	}
	/**
	 * 初始化已下载列表
	 */
	private void initDownloadListView() {
		downloadListView = (ListView) findViewById(R.id.list_download);
		if(downloadAdapter == null) {
			downloadAdapter = new OfflineDownloadMapAdapter();
		}
		
		downloadListView.setAdapter(downloadAdapter);
	    
		downloadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(view != null && view.getTag() != null) {
					holder = (ViewHolder) view.getTag();
					// State 4 is the state the expandable list labels as finished; only such rows
					// offer deletion.
					if(4 == holder.status){
						// Built once and reused; the other list has a dialog of its own.
						if(deleteDialog == null){
							HerilyAlertDialog.Builder deleteDialogBuilder = new HerilyAlertDialog.Builder(OfflineMapActivity.this);
							deleteDialogBuilder.setTitle(R.string.text_dialog_title);
							deleteDialogBuilder.setMessage(R.string.msg_confirm_delete_offlinemap);
							deleteDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							// The status is checked again at confirmation time because
	    							// holder is the activity field, replaced by each later long
	    							// press.
	    							if(4 == holder.status){
	    								String cityName = holder.cityName.getText().toString();
		    							boolean delSuccess = amapManager.remove(cityName);
		    	    					if(delSuccess){
		    	    						// showDownloadList reloads downloadList from the
		    	    						// manager; removeDownloadCity then resets the matching
		    	    						// entry on the all-city tab.
		    	    						showDownloadList();
		    	    						removeDownloadCity(cityName);
		    	    						showToast(R.string.msg_delete_offlinemap_success);
		    	    					}
	    							}
	    							dialog.dismiss();
	    						}
	    					});
							deleteDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    						}
	    					});
							deleteDialog = deleteDialogBuilder.create();
						}
						deleteDialog.show();
					}
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		}); 
	}
	
	/**
	 * 初始化可下载列表
	 */
	private void initAllCityListView() {
		allCityListView = (ExpandableListView) findViewById(R.id.list_allcity);
		allCityListView.setGroupIndicator(null);
		// Replaces the empty initial list; everything below reshapes this list with removeAll and
		// two inserts at the front.
		provinceList = amapManager.getOfflineMapProvinceList();
		//调整一下mapProvinceList，整合直辖市、港澳为一项
		List<OfflineMapProvince> bigCityList = new ArrayList<OfflineMapProvince>();
		List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
		List<OfflineMapCity> gangaoList = new ArrayList<OfflineMapCity>();
		for (int i = 0; i < provinceList.size(); i++) {
			OfflineMapProvince offlineMapProvince = provinceList.get(i);
			List<OfflineMapCity> city = new ArrayList<OfflineMapCity>();
			// Each province becomes a city-typed entry carrying the province name, size, progress,
			// state and URL.
			OfflineMapCity aMapCity = getCity(offlineMapProvince);
			//去掉北京、上海这种本身既是省又是城市的项
			if (offlineMapProvince.getCityList().size() != 1) {
				// Child 0 is the province entry itself, so choosing it downloads the whole
				// province. Example: provinces A (3 cities) at i=0, B (1 city) at i=1, C (2
				// cities) at i=2 give keys 0+2-0=2 for A and 2+2-1=3 for C. The final list is
				// [group, group, A, C].
				city.add(aMapCity);
				city.addAll(cloneCityList(offlineMapProvince.getCityList()));
				// Keyed by the group position the province gets once the one-city provinces are
				// taken out and the two combined groups are put first (keys 0 and 1 below).
				cityMap.put(i + 2 - bigCityList.size(), city);
			} else {
				// One-city provinces add only their province entry to group 0; bigCityList records
				// them so they can be taken out of provinceList.
				cityList.add(aMapCity);
				bigCityList.add(offlineMapProvince);
			}
		}
		provinceList.removeAll(bigCityList);
		//拼出直辖市
		OfflineMapProvince title = new OfflineMapProvince();
		title.setProvinceName("直辖市");
		// The two inserted groups carry only a name; their rows come from cityMap keys 0 and 1.
		provinceList.add(0, title);
		//拼出港澳
		OfflineMapProvince title1 = new OfflineMapProvince();
		title1.setProvinceName("港澳");
		provinceList.add(1, title1);
		//给港澳添加字项
		for (OfflineMapProvince aMapProvince : bigCityList) {
			// Provinces whose names contain either string are copied into group 1 as well; they
			// stay in group 0's list until the removals below.
			if (aMapProvince.getProvinceName().contains("香港")
					|| aMapProvince.getProvinceName().contains("澳门")) {
				gangaoList.add(getCity(aMapProvince));
			}
		}
		//去掉索引4处起的三项
		try {
			// Each remove shifts later items down, so three calls at index 4 drop the items first
			// at 4, 5 and 6. With fewer than seven entries a call throws
			// IndexOutOfBoundsException; it is caught below, and the removals already done stay.
			cityList.remove(4);
			cityList.remove(4);
			cityList.remove(4);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		cityMap.put(0, cityList);
		cityMap.put(1, gangaoList);
		// Sized after both inserted groups are in place, so every group position has a slot.
		isOpen = new boolean[provinceList.size()];
		
		if(allCityAdapter == null) {
			allCityAdapter = new OfflineMapAdapter();
		}
		
		allCityListView.setAdapter(allCityAdapter);
		allCityListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				isOpen[groupPosition] = false;
			}
		});
		allCityListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				isOpen[groupPosition] = true;
			}
		});
		allCityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					// Rows in groups 0 and 1 are one-city provinces, so each downloads as a
					// province under its own name.
					if (groupPosition == 0 || groupPosition == 1) {
						isStart = amapManager.downloadByProvinceName(cityMap
								.get(groupPosition).get(childPosition).getCity());
					} else {
						// In the other groups, child 0 is the province entry and later children
						// are single cities.
						if(childPosition == 0){
							isStart = amapManager.downloadByProvinceName(provinceList.get(groupPosition)
								.getProvinceName());
						}else if(childPosition > 0){
							isStart = amapManager.downloadByCityName(cityMap.get(groupPosition)
									.get(childPosition).getCity());
						}
					}
				} catch (AMapException e) {
					e.printStackTrace();
					Log.e("离线地图下载", "离线地图下载抛出异常" + e.getErrorMessage());
				}
				/*记录正在下载的位置*/
				if (isStart) {
					// Saved only when the manager reports that the download started.
					OfflineMapActivity.this.groupPosition = groupPosition;
					OfflineMapActivity.this.childPosition = childPosition;
				}
				// Returning false leaves the click unconsumed, so the list's default click
				// handling still runs.
				return false;
			}
		});
		
		allCityListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(view != null && view.getTag() != null) {
					holder = (ViewHolder) view.getTag();
					// Same rule as the download tab: only rows in state 4 can be removed.
					if(4 == holder.status){
						if(allCityDeleteDialog == null){
							HerilyAlertDialog.Builder deleteDialogBuilder = new HerilyAlertDialog.Builder(OfflineMapActivity.this);
							deleteDialogBuilder.setTitle(R.string.text_dialog_title);
							deleteDialogBuilder.setMessage(R.string.msg_confirm_delete_offlinemap);
							deleteDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							if(4 == holder.status){
		    							boolean delSuccess = amapManager.remove(holder.cityName.getText().toString());
		    	    					if(delSuccess){
		    	    						// The pressed row's label changes, and the entry is reset
		    	    						// to state 0 so it offers download again.
		    	    						holder.cityDown.setText(R.string.text_offlinemap_download);
		    	    						removeDownloadCity(holder.cityName.getText().toString());
		    	    						showToast(R.string.msg_delete_offlinemap_success);
		    	    					}
	    							}
	    							dialog.dismiss();
	    						}
	    					});
							deleteDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    						}
	    					});
							allCityDeleteDialog = deleteDialogBuilder.create();
						}
						allCityDeleteDialog.show();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 获取已下载的城市列表
	 */
	public void getDownloadCity() {
		// Cleared first so repeated calls do not pile up duplicates.
		downloadList.clear();
        // A null or empty list from the manager adds nothing.
        List<OfflineMapProvince> downloadProvinceList = amapManager.getDownloadOfflineMapProvinceList();
        if (downloadProvinceList != null && !downloadProvinceList.isEmpty()) {
            for (OfflineMapProvince aMapProvince : downloadProvinceList) {
            	downloadList.add(getCity(aMapProvince));
            }
        }
        List<OfflineMapCity> downloadCityList = amapManager.getDownloadOfflineMapCityList();
        if (downloadCityList != null && !downloadCityList.isEmpty()) {
            downloadList.addAll(downloadCityList);
        }
	}

	/**
	 * Resets only the first entry whose name matches and then returns. HashMap value order is not
	 * fixed, so when a name sits in two groups, which one is reset is not fixed either. A null or
	 * empty name does nothing.
	 */
	private void removeDownloadCity(String cityName){
		if(!StringUtils.isEmpty(cityName)){
			Collection<List<OfflineMapCity>> cityValues = cityMap.values();
			for(List<OfflineMapCity> cityList : cityValues){
				for(OfflineMapCity city : cityList){
					if(cityName.equals(city.getCity())){
						city.setState(0);
						allCityAdapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 省份转换城市
	 * @param aMapProvince
	 * @return
	 */
	public OfflineMapCity getCity(OfflineMapProvince aMapProvince) {
		// Lets province data sit in the city-typed lists and adapters next to real cities.
		OfflineMapCity aMapCity = new OfflineMapCity();
		aMapCity.setCity(aMapProvince.getProvinceName());
		aMapCity.setSize(aMapProvince.getSize());
		aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
		aMapCity.setState(aMapProvince.getState());
		aMapCity.setUrl(aMapProvince.getUrl());
		return aMapCity;
	}
	/**
	 * 克隆城市列表
	 * @param cityList
	 * @return
	 */
	public List<OfflineMapCity> cloneCityList(List<OfflineMapCity> cityList) {
		// Null in gives null out.
		if (cityList == null) {
			return  null;
		} else {
			// Fresh objects, so setState calls in this activity change these copies and not the
			// entries of the list passed in.
			List<OfflineMapCity> cloneCityList = new ArrayList<OfflineMapCity>();
			for (OfflineMapCity city : cityList) {
				OfflineMapCity cloneCity = new OfflineMapCity();
				cloneCity.setCity(city.getCity());
				cloneCity.setSize(city.getSize());
				cloneCity.setCompleteCode(city.getcompleteCode());
				cloneCity.setState(city.getState());
				cloneCity.setUrl(city.getUrl());
				cloneCityList.add(cloneCity);
			}
			return cloneCityList;
		}
	}
	/**
	 * 下载监听
	 */
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Status 0 is stored as state -2, while 1 and 4 are kept as they are; these match the
		// labels getChildView chooses. Other statuses change no entry.
		switch (status) {
		case 0:
			this.completeCode = completeCode;
			// 下载中记为 -2，与未下载的 0 区分
			changeOfflineMapTitle(-2, downName);
			break;
		case 1:
			this.completeCode = completeCode;
			changeOfflineMapTitle(1, downName);
			break;
		case 4:
			changeOfflineMapTitle(4, downName);
			break;
		default:
			break;
		}
		// Refreshes the all-city list on every callback; the download list is reloaded only when
		// its tab is shown.
		allCityAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新Title的显示状态
	 */
	private void changeOfflineMapTitle(int status, String downName) {
		// Every entry of the package the manager names, whichever download started last.
		for (List<OfflineMapCity> cityList : cityMap.values()) {
			// Marks every match in every group, unlike removeDownloadCity, which stops at the
			// first match.
			for (OfflineMapCity city : cityList) {
				if (city.getCity().equals(downName)) {
					city.setState(status);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			// Releases the MapView created in onCreate.
			mapView.onDestroy();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.tab_left:
			showDownloadList();
			break;
		case R.id.tab_right:
			showAllCityList();
			break;
		default:
			break;
		}
	}
	/**
	 * 展示下载列表
	 */
	private void showDownloadList() {
		// The left tab gets the selected colors and the right tab the unselected ones;
		// showAllCityList does the reverse.
		tabLeft.setTextColor(getResources().getColor(R.color.tab_text_selected));
		tabLeft.setBackgroundResource(R.drawable.tabs_selected_left);
		tabRight.setTextColor(getResources().getColor(R.color.tab_text_unselected));
		tabRight.setBackgroundResource(R.drawable.tabs_unselected_right);
		
		downloadListView.setVisibility(View.VISIBLE);
		allCityListView.setVisibility(View.GONE);
		
		// Reloads from the manager each time, so downloads started on the other tab appear here.
		getDownloadCity();
		downloadAdapter.notifyDataSetChanged();
	}
	/**
	 * 展示可下载列表
	 */
	private void showAllCityList() {
		tabLeft.setTextColor(getResources().getColor(R.color.tab_text_unselected));
		tabLeft.setBackgroundResource(R.drawable.tabs_unselected_left);
		tabRight.setTextColor(getResources().getColor(R.color.tab_text_selected));
		tabRight.setBackgroundResource(R.drawable.tabs_selected_right);
		
		downloadListView.setVisibility(View.GONE);
		allCityListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows come from downloadList; each takes its status from the entry's state, but the label is
	 * always the finished text.
	 */
	public class OfflineDownloadMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadList == null ? 0 : downloadList.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadList == null ? null : downloadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			if (contentView == null) {
				contentView = RelativeLayout.inflate(OfflineMapActivity.this.getBaseContext(), R.layout.activity_offlinemap_item, null);
			}
			// A new ViewHolder is made on each bind, recycled views included, and it replaces the
			// tag, so a long press reads the latest bound state.
			ViewHolder holder = new ViewHolder(contentView);
			OfflineMapCity amapCity = downloadList.get(position);
			if (amapCity != null) {
				holder.cityName.setText(amapCity.getCity());
				holder.citySize.setText(getString(R.string.text_offlinemap_size, 
						SHBConstants.transLonLat2(amapCity.getSize() / (1024 * 1024f))));
				holder.status = amapCity.getState();
				holder.cityDown.setText(R.string.text_offlinemap_success);
			}
			contentView.setTag(holder);
			return contentView;
		}
	}

	
	/**
	 * Groups come from provinceList and children from the cityMap entry with the same position.
	 */
	public class OfflineMapAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return provinceList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cityMap.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceList.get(groupPosition).getProvinceName();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cityMap.get(groupPosition).get(childPosition).getCity();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, consistent with getGroupId and getChildId.
			return true;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = RelativeLayout.inflate(OfflineMapActivity.this.getBaseContext(), R.layout.activity_offlinemap_group, null);
			}
			
			TextView group_text = (TextView) convertView.findViewById(R.id.group_text);  
			ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);  
			group_text.setText(provinceList.get(groupPosition).getProvinceName());
			// Down arrow for expanded groups and right arrow otherwise, as tracked by the expand
			// and collapse listeners.
			if(isOpen[groupPosition]) {
				group_image.setBackgroundResource(R.drawable.downarrow);
			} else {
				group_image.setBackgroundResource(R.drawable.rightarrow);
			}
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = RelativeLayout.inflate(OfflineMapActivity.this.getBaseContext(), R.layout.activity_offlinemap_item, null);
			}
            ViewHolder holder = new ViewHolder(convertView);
			holder.cityName.setText(cityMap.get(groupPosition).get(childPosition).getCity());
			holder.citySize.setText(getString(R.string.text_offlinemap_size, 
					SHBConstants.transLonLat2(cityMap.get(groupPosition).get(childPosition).getSize() / (1024 * 1024f))));
			holder.status = cityMap.get(groupPosition).get(childPosition).getState();
			// State 4 shows finished, -2 downloading and 1 unzipping, both with the shared
			// completeCode, and 0 offers download. Any other state leaves the label the recycled
			// view already had.
			if(holder.status == 4){
				holder.cityDown.setText(R.string.text_offlinemap_success);
			}else if(holder.status == -2){
				holder.cityDown.setText(getString(R.string.text_offlinemap_downloading, completeCode));
			}else if(holder.status == 1){
				holder.cityDown.setText(getString(R.string.text_offlinemap_unzipping, completeCode));
			}else if(holder.status == 0){
				holder.cityDown.setText(R.string.text_offlinemap_download);
			}
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Holds a row's three text views and the state seen at bind time; it is stored as the view's
	 * tag for the long-press handlers.
	 */
	class ViewHolder{  
        TextView cityName;  
        TextView citySize;
        TextView cityDown;  
        int status;
        
        public ViewHolder(View view){  
            cityName = (TextView) view.findViewById(R.id.city_name);  
            citySize = (TextView) view.findViewById(R.id.city_size);  
            cityDown = (TextView) view.findViewById(R.id.city_down);  
        }
    }  
}
