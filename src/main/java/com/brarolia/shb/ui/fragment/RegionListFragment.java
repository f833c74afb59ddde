/*
 * Shows the selected binding's baby header and a pull-to-refresh list of that device's regions,
 * and lets the user open, add or delete a region. getRegions asks the client for the list, and its
 * listener posts a coded message (0, -100, -101 or -102) to regionHandler. That handler refills
 * regionList in place, rebuilds regionNames, stores the list in DataManager, redraws the adapter,
 * ends the pull and dismisses MainActivity's progress dialog. A long press records listIndex and
 * shows the confirm dialog, whose OK button calls deleteRegionInfo; deleteHandler then shows a
 * toast and refetches on success. onCreateView must create regionList and both handlers before
 * getRegions runs.
 */
package com.brarolia.shb.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.RegionEditActivity;
import com.brarolia.shb.ui.RegionEditGoogleActivity;
import com.brarolia.shb.ui.adaptor.RegionAdapter;
import com.brarolia.shb.ui.adaptor.RegionGoogleAdapter;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RegionListFragment extends MspBaseFragment implements View.OnClickListener {

	private Activity activity;
	private View mainView;

	private BaseAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Created once in onCreateView and passed to the adapter; the handler clears and refills this
	 * same object, so the adapter sees new rows only after notifyDataSetChanged.
	 */
	private List<SHBRegion> regionList;
	/**
	 * Built only on a successful, non-empty load, so it is null before that and keeps its old
	 * value when a later reply is empty or fails.
	 */
	private String[] regionNames;

	private Handler deleteHandler;
	private Handler regionHandler;

	/**
	 * Raw position from the long press. The OK handler subtracts one before indexing regionList,
	 * so position 1 maps to regionList index 0.
	 */
	private int listIndex;
	/**
	 * Built once and reused; each long press calls show on it.
	 */
	private AlertDialog.Builder bd;

	private TextView babyName;
	private TextView babyPhoneno;
	private TextView babyFamilyPhoneno;
	private ImageView babyHead;

	private TextView addressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must exist before initViews, because the adapter constructors receive this list.
		regionList = new ArrayList<SHBRegion>();
		View view = initViews(inflater, container, savedInstanceState);
		initTilteBar();
		initHeaderViewData();
		initHandlers();
		getRegions();
		initDialog();
		return view;
	}

	private void initDialog(){
		bd = new HerilyAlertDialog.Builder(getActivity());
		bd.setTitle(R.string.text_dialog_title);
		bd.setMessage(R.string.msg_confirm_delete_regionitem);
		bd.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteRegionInfo(listIndex - 1);
				dialog.dismiss();
			}
		});
		bd.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bd.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context for intents and toasts and for finding the host's title bar views;
		// onAttach runs before onCreateView, so it is set by then.
		this.activity = activity;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Read fresh on each call, so the header and requests follow whatever binding DataManager
	 * currently has selected.
	 */
	private SHBBinding getBinding() {
		return DataManager.getInstance().getSelectedBinding();
	}

	/**
	 * init views
	 */
	private View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_region, container, false);
		listView = (PullToRefreshListView) mainView.findViewById(R.id.region_listview);
		// The same map flag also picks the edit activity in onItemClick and onClick, so the row
		// layout and the editor come from the same map variant.
		if(DataManager.getInstance().getAppConfig().isGoogleMap()){
			adapter = new RegionGoogleAdapter(activity, inflater, regionList);
		}else{
			adapter = new RegionAdapter(activity, inflater, regionList);
		}
		LinearLayout footView = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.listview_item_divider, null);
		// The footer is added before setAdapter, which older ListView versions require. It is a
		// divider, not a region, so it takes no tap or long press.
		listView.getRefreshableView().addFooterView(footView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				if(DataManager.getInstance().getAppConfig().isGoogleMap()){
					intent = new Intent(activity, RegionEditGoogleActivity.class);
				}else{
					intent = new Intent(activity, RegionEditActivity.class);
				}
				intent.putExtra("REGION_POSITION", position);
				// The address is read from the row's displayed text, not from regionList.
				addressView = (TextView) view.findViewById(R.id.region_address_text);
				String address = addressView.getText().toString();
				intent.putExtra("isView", true);
				intent.putExtra("REGION_ADDRESS", address);
				// May be null if no non-empty list has loaded yet.
				intent.putExtra("REGION_NAMES", regionNames);
				// Request code 11 is the one onActivityResult checks for.
				startActivityForResult(intent, 11);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				listIndex = position;
				bd.show();
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
		});
		TextView emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        emptyView.setText(R.string.msg_nodata);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setBackgroundColor(Color.WHITE);
        // Starts hidden; once set as the empty view, the list shows or hides it.
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		    	// The current date and time become the "last updated" text in the pull header
		    	// before the reload starts.
		    	String label = DateUtils.formatDateTime(getActivity(),
		    			System.currentTimeMillis(),
		    			DateUtils.FORMAT_SHOW_TIME
		    			| DateUtils.FORMAT_SHOW_DATE
		    			| DateUtils.FORMAT_ABBREV_ALL);
		    	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		    	getRegions();
		    }
		});

		babyName = (TextView) mainView.findViewById(R.id.baby_name);
		babyPhoneno = (TextView) mainView.findViewById(R.id.baby_phoneno);
		babyFamilyPhoneno = (TextView) mainView.findViewById(R.id.baby_family_phoneno);
		babyHead = (ImageView) mainView.findViewById(R.id.baby_head);
		return mainView;
	}

	/**
	 * init title bar
	 */
	private void initTilteBar(){
		// These views belong to the host activity's layout, not to this fragment, so the
		// activity's content must already exist; taps reach this fragment's onClick.
		ImageButton addBtn = (ImageButton) activity.findViewById(R.id.navbar_right_btn);
		addBtn.setBackgroundResource(R.drawable.icon_add);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.ivTitleName)).setText(R.string.text_region);
	}

	/**
	 * delete seleted region
	 * @param index
	 */
	private void deleteRegionInfo(int index) {
		SHBBinding binding = DataManager.getInstance().getSelectedBinding();
		// With no selected binding, the user gets a toast and no request is sent.
		if (binding == null) {
			showToast(R.string.msg_params_invalid);
			return;
		}
		String termId = binding.getTermId();
		// This lookup is outside the try, so an index outside regionList throws to the caller
		// instead of reaching deleteHandler.
		SHBRegion regionTemp = regionList.get(index);
		try {
			// The listener only posts messages; all toasts and refetching happen in deleteHandler.
			SHBClientFactory.getClient().setMyRegion(DataManager.getInstance().getLoginInfo(),
					"delete", regionTemp, termId, new MspActionListener() {
						@Override
						public void onResult(long sequence, MspActionResult result) {
							if (result != null) {
								// A result of 0 means success. Otherwise the status code and
								// result go into arg1 and arg2 of a -100 message.
								if(0 == result.getResult()){
									deleteHandler.sendEmptyMessage(0);
								} else {
									deleteHandler.sendMessage(deleteHandler.obtainMessage(-100,
											result.getStatusCode(), result.getResult()));
									return;
								}
							} else {
								// -101 means a null result; -102 below means the call itself
								// threw.
								deleteHandler.sendEmptyMessage(-101);
							}
						}
		          });
		 } catch (Exception e) {
			deleteHandler.sendEmptyMessage(-102);
		}
	}

	/**
	 * init hearderview data
	 */
	private void initHeaderViewData(){
		// An empty URL leaves the image view as it is. A URL naming the default file uses the
		// bundled drawable; any other URL is appended to the HTTP proxy prefix and loaded.
		if(!TextUtils.isEmpty(getBinding().getBaby().getHeadImageUrl())){
			if(getBinding().getBaby().getHeadImageUrl().contains("default_baby_headimage.png")){
				babyHead.setImageResource(R.drawable.baby_head_default);
			}else{
	   	        String url = DataManager.getInstance().getAppProfile().getHttpProxy() + getBinding().getBaby().getHeadImageUrl();
	   	        ImageLoader.getInstance().displayImage(url, babyHead, SHBApplication.getInstance().getOptionsImage());
			}
		}
		babyPhoneno.setOnClickListener(this);
		babyFamilyPhoneno.setOnClickListener(this);
		babyName.setText(getBinding().getBaby().getNickname());
		// Both numbers are derived by CommTools from the term id and main account; onClick dials
		// the same derived values.
		babyPhoneno.setText(getString(R.string.text_mywatchnum, CommTools.getItermIDNumber(getBinding().getTermId())));
		babyFamilyPhoneno.setText(getString(R.string.text_firstskinshipno, CommTools.getItermIDNumber(getBinding().getMainAccount())));
	}

	/**
	 * init handler
	 */
	private void initHandlers(){
		// Codes match getRegions: 0 carries the parameters in obj, -100 carries status and result
		// in arg1 and arg2, and -101 and -102 are network failures.
		regionHandler = new MspBaseHandler<RegionListFragment>(this) {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case -102:
				case -101:
					Toast.makeText(activity, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
					break;
				case -100:
					Toast.makeText(activity, ResultMsgParser.parseGetMyRegionListResult(msg.arg1, msg.arg2), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// Cleared before the null check, so an empty successful reply empties the list
					// on screen. DataManager and regionNames are updated only when rows arrive.
					regionList.clear();
					MspCollection parameters = (MspCollection) msg.obj;
					if(null != parameters && !parameters.isEmpty()){
						regionList.addAll(ResponseParser.parseRegionList(parameters));
						// With three regions, len is 3 and regionNames holds their three names in
						// list order.
						int len = regionList.size();
						regionNames = new String[len];
						for(int i = 0; i < len; i++){
							regionNames[i] = regionList.get(i).getRegionName();
						}
						// DataManager receives the same list object the adapter uses, not a copy.
						DataManager.getInstance().setRegionList(regionList);
					}
					if(null != adapter){
    					adapter.notifyDataSetChanged();
    				}
					break;
				default:
					Toast.makeText(activity, R.string.msg_unknown_exception, Toast.LENGTH_SHORT).show();
					break;
				}
				// A pull ends with any answer, a failed one too.
				if(null != listView){
					listView.onRefreshComplete();
				}
				((MainActivity)getActivity()).dismissProgressDialog();
			}
		};

		deleteHandler = new MspBaseHandler<RegionListFragment>(this) {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					// Unlike regionHandler, a -100 here shows a generic message and ignores arg1
					// and arg2.
					showToast(R.string.msg_unknown_exception);
					break;
				case 0:
					showToast(R.string.msg_delete_success);
					// On success the whole list is fetched again rather than removing the row
					// locally, so the screen reflects the server's list.
					getRegions();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};
	}

	/**
	 * get regions list
	 */
	private void getRegions(){
		try {
			// Calls getBinding().getTermId() with no null check, unlike deleteRegionInfo.
			SHBClientFactory.getClient().getMyRegionList(
					DataManager.getInstance().getLoginInfo(), getBinding().getTermId(), new MspActionListener() {
						@Override
						public void onResult(long sequence, MspActionResult result) {
							if (result != null) {
								if(0 == result.getResult()){
									regionHandler.sendMessage(regionHandler.obtainMessage(0, result.getParameters()));
								} else {
									regionHandler.sendMessage(regionHandler.obtainMessage(-100, result.getStatusCode(), result.getResult()));
									return;
								}
							} else {
								regionHandler.sendEmptyMessage(-101);
							}
						}
		     });
		} catch (Exception e) {
			regionHandler.sendEmptyMessage(-102);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_right_btn:
			Intent intent = null;
			if(DataManager.getInstance().getAppConfig().isGoogleMap()){
				intent = new Intent(activity, RegionEditGoogleActivity.class);
			}else{
				intent = new Intent(activity, RegionEditActivity.class);
			}
			// The add flow passes no position or address, only the existing names.
			intent.putExtra("REGION_NAMES", regionNames);
			startActivityForResult(intent, 11);
			break;
		case R.id.baby_phoneno:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent watchIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommTools.getItermIDNumber(
					getBinding().getTermId())));
			startActivity(watchIntent);
			break;
		case R.id.baby_family_phoneno:
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommTools.getItermIDNumber(
					getBinding().getMainAccount())));
			// This case has no break and falls into default, which only breaks.
			startActivity(phoneIntent);
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 2 from request 11, with data attached, reloads; any other outcome,
		// such as a cancelled edit, leaves the list untouched.
		if(data != null && 11 == requestCode && 2 == resultCode){
			initTilteBar();
			getRegions();
		}
	}

	/**
	 * Re-runs the title bar, header and list loads from onCreateView without rebuilding views or
	 * handlers, so it needs onCreateView to have run first.
	 */
	public void refreshData(){
		initTilteBar();
		initHeaderViewData();
		getRegions();
	}

}
