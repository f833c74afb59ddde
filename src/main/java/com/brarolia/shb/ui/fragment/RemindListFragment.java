/*
 * Shows the selected terminal's reminds in a pull-to-refresh list grouped under day headers, above
 * a header with the device's name, numbers and head image. Reminds are fetched from the server
 * starting after the highest sequence stored for the terminal. They are saved to a local table per
 * login account together with a per-terminal mark of that sequence, and the list is then rebuilt
 * by paging out of the local database. Server outcomes reach remindHandler as messages, and it
 * resets paging and reloads from page 1 when new rows arrived. Scrolling to the end appends the
 * next database page, and the title bar button deletes stored reminds after confirmation.
 */
package com.brarolia.shb.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.RemindMark;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.common.utils.DateUtil;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.RemindDetailActivity;
import com.brarolia.shb.ui.RemindDetailGoogleActivity;
import com.brarolia.shb.ui.adaptor.RemindAdapter;
import com.brarolia.shb.ui.dao.DynamicDaoMaster;
import com.brarolia.shb.ui.dao.DynamicDaoSession;
import com.brarolia.shb.ui.dao.RemindDao;
import com.brarolia.shb.ui.dao.RemindMarkDao;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 提醒列表
 */
public class RemindListFragment extends MspBaseFragment implements View.OnClickListener{

	/**
	 * Sent as arg1 with a success message so the handler knows which request finished; for this
	 * type, zero new rows changes nothing.
	 */
	private static final int TYPE_INITIAL = 1;
	
	/**
	 * Pull-down refresh; zero new rows shows a "no new remind" toast.
	 */
	private static final int TYPE_REFRESH = 2;
	
	/**
	 * Request from refreshData; the list is reloaded from the database even when zero rows
	 * arrived.
	 */
	private static final int TYPE_LOAD_REFRESH = 3;
	
	private TextView babyFamilyPhoneno;
	private TextView babyPhoneno;
	private TextView babyName;
	private ImageView babyHead;

	private PullToRefreshListView listView;
	
	private RemindAdapter adapter;

	/**
	 * Flattened adapter rows: a String day header followed by that day's SHBStatus items. The
	 * adapter holds this same instance, so it is cleared and refilled in place, never replaced.
	 */
	private LinkedList<Object> remindDatas;

	/**
	 * Every remind loaded so far across pages, in load order; the source regrouped into
	 * remindDatas after each page.
	 */
	private LinkedList<SHBStatus> statusList = new LinkedList<SHBStatus>();
	
	private Handler remindHandler;
	
	
	/**
	 * Next database page to load, starting at 1; it advances only when a page returns rows.
	 */
	private int page = 1;
	
	private ImageButton menuBtn;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Must come before initViews, which starts a server request whose reply is posted to
		// remindHandler.
		initHandlers();
		View view = initViews(inflater, container, savedInstanceState);
		
		// The title bar views belong to the hosting activity, not this fragment's layout.
		initTilteBar();

		return view;

	}
	
	/**
	 * Reconfigures the activity's shared title bar for this screen; refreshData calls it again so
	 * the clear button points back at this fragment.
	 */
	private void initTilteBar(){
		ImageButton rightBtn = (ImageButton)getActivity().findViewById(R.id.navbar_right_btn);
		rightBtn.setBackgroundResource(R.drawable.icon_clear);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		((TextView) getActivity().findViewById(R.id.ivTitleName))
			.setText(R.string.text_message);
		
		menuBtn = ((ImageButton)getActivity().findViewById(R.id.ivTitleBtnLeft));
		menuBtn.setBackgroundResource(R.drawable.main_title_slidingmenu_left_normal);
	}
	
	/**
	 * Read fresh on every call, so the header and all queries follow whichever binding is
	 * currently selected.
	 */
	private SHBBinding getBinding() {
		return DataManager.getInstance().getSelectedBinding();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	private View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remind_list, container,
				false);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.remind_data_listview);
		
		
		// The adapter does not exist yet, so this only resets page and fills statusList with page
		// 1; the grouping for the adapter happens on the next line.
		refreshRemindInfo();
		
		remindDatas = splitRemindDataByDate(statusList);
	    
		if (remindDatas != null) {
			adapter = new RemindAdapter(getActivity(), remindDatas);
			
			LinearLayout footView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_item_divider, null);
			
			// The divider is no remind, so it takes no tap.
			listView.getRefreshableView().addFooterView(footView, null, false);

			listView.setAdapter(adapter);
			

			// Shown by the list in place of rows when the adapter is empty.
			TextView emptyView = new TextView(getActivity());
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(layoutParams);
			emptyView.setText(R.string.msg_nodata);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setBackgroundColor(Color.WHITE);
			emptyView.setVisibility(View.GONE);

			listView.setEmptyView(emptyView);

			// 设置下拉刷新事件的侦听
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Produces a short date and time label shown as the last-updated text of the
					// pull header.
					int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(), flags);

					 // Update the LastUpdatedLabel
					 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					 getRemindDataFromServer(TYPE_REFRESH);
				}
			});
			
			listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					// The next page comes from the local database, not the server; an empty page
					// leaves page unchanged, so the next scroll asks for the same page again.
					loadRemindDataFromDB();
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The click position is one ahead of the adapter index, so position 1 maps to
					// adapter item 0.
					Object item = adapter.getItem(position-1);
					// date header rows are Strings and cannot be opened
					if(!(item instanceof String)){
						SHBStatus remind = (SHBStatus)item;
						
						if (remind != null) {
							Intent intent;
							// The app config chooses which detail screen opens; both receive only
							// the remind's dynamic text.
							if(DataManager.getInstance().getAppConfig().isGoogleMap()){
								intent = new Intent(getActivity(), RemindDetailGoogleActivity.class);
							}else{
								intent = new Intent(getActivity(), RemindDetailActivity.class);
							}
							intent.putExtra("REMIND_DYNAMICTEXT", remind.getDynamicText());
							startActivity(intent);
						}
					}
				}
			});
		}
		
		babyName = (TextView) view.findViewById(R.id.baby_name);
		babyPhoneno = (TextView) view.findViewById(R.id.baby_phoneno);
		babyFamilyPhoneno = (TextView) view.findViewById(R.id.mybabyphoto);
		babyHead = (ImageView) view.findViewById(R.id.baby_head);
		
		initHeaderViewData();
		
		getRemindDataFromServer(TYPE_INITIAL);

		return view;
	}
	/**
	 * An empty head image URL leaves the image view as it is. A URL containing the default image
	 * name uses the bundled drawable. Any other URL is the relative path appended to the HTTP
	 * proxy prefix and loaded through ImageLoader.
	 */
	private void initHeaderViewData(){
		if(!TextUtils.isEmpty(getBinding().getBaby().getHeadImageUrl())){
			if(getBinding().getBaby().getHeadImageUrl().contains("default_baby_headimage.png")){
				babyHead.setImageResource(R.drawable.baby_head_default);
			}else
			{
				StringBuilder url = new StringBuilder();
				url.append(DataManager.getInstance().getAppProfile().getHttpProxy());
				url.append(getBinding().getBaby().getHeadImageUrl());
				
				ImageLoader.getInstance().displayImage(url.toString(), babyHead, SHBApplication.getInstance().getOptionsImage());
			}
			
		}
		
		babyPhoneno.setOnClickListener(this);		
		babyFamilyPhoneno.setOnClickListener(this);
		
		
		babyName.setText(getBinding().getBaby().getNickname());
		babyPhoneno.setText(getString(R.string.text_mywatchnum, CommTools.getItermIDNumber(getBinding().getTermId())));
		babyFamilyPhoneno.setText(getString(R.string.text_firstskinshipno, CommTools.getItermIDNumber(getBinding().getMainAccount())));
	}
	
	/**
	 * Page, loaded rows and the shown list are reset together, so the list is rebuilt from page 1
	 * (empty when the terminal has none) and later pages load again on scroll.
	 */
	private void refreshRemindInfo(){
		page = 1;
		
		statusList.clear();
		// The adapter is null during the first call from initViews; once it exists, the shared
		// list is cleared so stale rows vanish before page 1 is reloaded.
		if (adapter != null) {
			remindDatas.clear();
			adapter.notifyDataSetChanged();
		}
		
		loadRemindDataFromDB();
	}
	
	
	private void initHandlers() {
		remindHandler = new MspBaseHandler<RemindListFragment>(this) {
			@Override
			public void handleMessage(Message msg) {
				// Codes in use: -102 when sending the request threw, -101 for a null response,
				// -100 for a non-zero server result (arg1 status code, arg2 result), and 0 for
				// success (arg1 request type, arg2 count of new rows).
				switch (msg.what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;

				case -100:
					showToast(ResultMsgParser.parseGetPositionListResult(
							msg.arg1, msg.arg2));
					break;
				case 0:
					// New rows were saved locally, so paging restarts from page 1 to show them
					// whatever the request type.
					if(msg.arg2 > 0){
						refreshRemindInfo();
					} else if (msg.arg1 == TYPE_REFRESH) {
						showToast(R.string.msg_no_new_remind);
					} else if (msg.arg1 == TYPE_LOAD_REFRESH){
						refreshRemindInfo();
					}
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				// A pull ends with any answer, a failed one too.
				listView.onRefreshComplete();
				// The progress dialog is only dismissed when the host is MainActivity.
				if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).dismissProgressDialog();
			}
		};
	}
	
	private DynamicDaoSession daoSession;
	/**
	 * Opens the writable "common-db" database; called lazily by the two DAO getters on first use.
	 */
	private void initDB(){
		DynamicDaoMaster.DevOpenHelper helper = new DynamicDaoMaster.DevOpenHelper(getActivity(),
				"common-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DynamicDaoMaster daoMaster = new DynamicDaoMaster(db);
		daoSession = daoMaster.newSession();
	}
	
	
	/**
	 * Each login account gets its own remind table, named "REMIND_" plus the escaped account.
	 */
	private RemindDao getRemindDao(){
		if(daoSession == null){
			initDB();
		}
		String tableName = "REMIND_"
				+ CommTools.escapePhoneNumber(DataManager.getInstance().getLoginInfo().getAccount());
		return daoSession.getDao(tableName, RemindDao.class);
	}
	
	private RemindMarkDao getRemindMarkDao(){
		if(daoSession == null){
			initDB();
		}
		return daoSession.getDao(RemindMarkDao.TABLENAME, RemindMarkDao.class);
	}
	
	/**
	 * The insert and the sequence mark are in separate try blocks, so a failed insert is only
	 * logged and the mark is still written from whatever the table holds.
	 */
	private void saveRemindToDB(List<SHBStatus> remindList){
		RemindDao remindDao = getRemindDao();
		RemindMarkDao remindMarkDao = getRemindMarkDao();
		try {
			remindDao.insertInTx(remindList);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			long maxSeq = remindDao.getMaxSeq();
			String termId = getBinding().getTermId();
			RemindMark remindMark = new RemindMark();
			// Keyed by the terminal id's hash, the same key getRemindDataFromServer reads with;
			// insertOrReplace keeps a single mark row per key.
			remindMark.setId(termId.hashCode());
			remindMark.setTermId(termId);
			remindMark.setMaxSeq(maxSeq);
			remindMarkDao.insertOrReplace(remindMark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation first. On confirm, all rows in this account's remind table are deleted
	 * and the shown rows are cleared.
	 */
	private void clearRemindDB(){
		AlertDialog.Builder bd = new HerilyAlertDialog.Builder(getActivity());
		bd.setTitle(R.string.text_dialog_title);
		bd.setMessage(R.string.msg_clear_data);
		bd.setPositiveButton(R.string.text_clear,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						
						RemindDao remindDao = getRemindDao();
						try {
							remindDao.deleteAll();
						} catch (Exception e) {
							e.printStackTrace();
						}

						remindDatas.clear();
						
						adapter.notifyDataSetChanged();
					}
				});
		bd.setNegativeButton(R.string.text_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		bd.show();
	}
	
	
	/**
	 * Loads the current page for the selected terminal, appends it to statusList, advances page
	 * and regroups the whole accumulated list. The progress dialog is dismissed even when the page
	 * is empty.
	 */
	private void loadRemindDataFromDB(){
		String termId = getBinding().getTermId();
		
		List<SHBStatus> listDB = getRemindDao().loadByPage(termId, page);
		if(listDB != null && !listDB.isEmpty()){
			
			statusList.addAll(listDB);
			
			page++;
			
			if (adapter != null) {
				
				remindDatas.clear();
				remindDatas.addAll(splitRemindDataByDate(statusList));
				adapter.notifyDataSetChanged();
			}
		}
		
		if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).dismissProgressDialog();
	}

	/**
	 * Asks for reminds newer than the stored max sequence for this terminal. Every outcome,
	 * including a thrown exception, is reported to remindHandler so the handler does the UI work
	 * and ends the pull.
	 */
	private void getRemindDataFromServer(final int type) {
		String termId = getBinding().getTermId();
		
		long maxSeq = getRemindMarkDao().getMaxSeq(termId.hashCode());
		
		try {
			SHBClientFactory.getClient().getRemindList(
					DataManager.getInstance().getLoginInfo(), maxSeq,
					new MspActionListener() {

						@Override
						public void onResult(long seq, MspActionResult resp) {
							if (resp != null) {
								if (resp.getResult() == 0) {
									List<SHBStatus> remindList = ResponseParser
											.parseStatusList(
													resp.getParameters(), 
													false);
									// Stays 0 when the parsed list is null or empty, which the
									// handler treats as nothing new.
									int size = 0;
									if(remindList != null
											&& !remindList.isEmpty()){
										saveRemindToDB(remindList);
										size = remindList.size();
									}
									
									
									remindHandler.sendMessage(remindHandler
											.obtainMessage(
													0,
													type, size));
								} else {
									remindHandler
											.sendMessage(remindHandler
													.obtainMessage(
															-100,
															resp.getStatusCode(),
															resp.getResult()));
								}
							} else {
								remindHandler
										.sendEmptyMessage(-101);
										
							}
						}
					});
		} catch (Exception e1) {
			remindHandler
					.sendEmptyMessage(-102);
		}

	}
	
	/**
	 * Plays the system's default notification sound.
	 */
	private void playDefaultMessVoice() {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
		r.play();
	}
	
	/**
	 * Groups reminds by report day in first-seen order, putting a day string before each group.
	 * For example, statuses s1, s2, s3 on days A, B, A become [A, s1, s3, B, s2], because
	 * LinkedHashMap keeps the order in which each day first appears. Empty or null input gives an
	 * empty list, never null.
	 */
	private LinkedList<Object> splitRemindDataByDate(List<SHBStatus> data) {
		LinkedList<Object> remindDatas = new LinkedList<Object>();
		
		if(data != null && !data.isEmpty()){
			LinkedHashMap<String, List<SHBStatus>> remindMap = new LinkedHashMap<String, List<SHBStatus>> ();
			for(SHBStatus status: data){
				String date = DateUtil.date2Str(status.getReportTime(), "yyyy-MM-dd");
				List<SHBStatus> list = remindMap.get(date);
				if(list == null){
					list = new LinkedList<SHBStatus>();
					remindMap.put(date, list);
				}
				list.add(status);
			}
			
			for (Map.Entry<String, List<SHBStatus>> entry : remindMap.entrySet()) {
				remindDatas.add(entry.getKey());
				remindDatas.addAll(entry.getValue());
			}
		}
		
		return remindDatas;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.navbar_right_btn:
				clearRemindDB();
				break;
			case R.id.baby_phoneno:
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+CommTools.getItermIDNumber(getBinding().getTermId())));
				startActivity(intent);
				break;
			case R.id.mybabyphoto:
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+CommTools.getItermIDNumber(getBinding().getMainAccount())));
				startActivity(intent);
				break;
		}
	}

	/**
	 * Public entry that reapplies the title bar and header for the current binding, then fetches
	 * with TYPE_LOAD_REFRESH so the list is rebuilt even if nothing new arrives.
	 */
	public void refreshData() {
		initTilteBar();
		
		initHeaderViewData();
		
		getRemindDataFromServer(TYPE_LOAD_REFRESH);
	}

}
