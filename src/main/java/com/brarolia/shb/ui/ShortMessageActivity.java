/*
 * Shows a chat-style list of short messages for the selected binding's terminal, keeps them in a
 * per-account SQLite table, and sends new ones through the SHB client. onCreate builds the views,
 * the result handler and the clear dialog, then loads the first page from the DAO. Pulling the
 * list down loads older pages and prepends them. A send appends a pending MessageInfo to listData
 * and calls setMsg. The listener posts a result code to sendMessageHandler, which updates that
 * message's state and stores it only on success. listData, page and preDateTime are shared state
 * that deleMessage resets.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.MessageInfo;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.adaptor.MessageAdapter;
import com.brarolia.shb.ui.dao.DynamicDaoMaster;
import com.brarolia.shb.ui.dao.DynamicDaoSession;
import com.brarolia.shb.ui.dao.ShortMsgDao;
import com.brarolia.wecare.indonesia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ShortMessage界面
 */
public class ShortMessageActivity extends MspBaseActivity implements
        View.OnClickListener {
	public static final int LOAD_USER = 100;//初始化加载消息
	
	private PullToRefreshListView lvPTR;
	
	private MessageAdapter messageAdapter;
	
	
	private  DynamicDaoSession  daoSession;
	
	private Handler sendMessageHandler;// 发送短消息消息处理器
	
	private EditText messageText;// 短消息内容
	
	private TextView sendMsgBtn;// 发送按钮
	
	/**
	 * Backing list handed to the adapter, oldest message first and newest at the end; every load,
	 * send or clear changes it and then passes it to the adapter again.
	 */
	private List<MessageInfo> listData;
	
	/**
	 * Timestamp of the last message sent from this screen, in yyyy-MM-dd HH:mm:ss form; it is null
	 * at start and after a clear, so the first send never sets showTime.
	 */
	private String preDateTime;
	
	private SharedPreferences config;
	
    //定义消息清除确认对话框
    private AlertDialog.Builder clearDialogBuilder;
    
	/**
	 * Next DAO page to read, starting at 1; it only advances when a load returns rows, so an empty
	 * page leaves it unchanged.
	 */
	private int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortmessage);
		
		initView();

		initHandler();
		
		initDialog();
		// Must run after initView, because it fills listData and messageAdapter, which are created
		// there; the scroll comes after so it reaches the loaded rows.
		loadMsgData();
		//滚动到底部
		scrollToBottomListItem();
	}
	
	/**
	 * 初始化清除对话框
	 */
	private void initDialog() {
        clearDialogBuilder = new HerilyAlertDialog.Builder(this);
        clearDialogBuilder.setTitle(R.string.text_dialog_title);
        clearDialogBuilder.setMessage(R.string.msg_confirm_delete_allmessage);
        clearDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 需要删除消息记录
				deleMessage();
				dialog.dismiss();
			}
		});
        clearDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
        clearDialogBuilder.create();
	}
	
	
	/**
	 * 初始化加载消息
	 */
	private void loadMsgData() {
		// The page is reversed before it is appended, flipping the DAO's order so the list ends
		// with the newest row.
		List<MessageInfo> listDB = getShortMsgDao().loadByPage(getBinding().getTermId(),page);
		if(null != listDB && !listDB.isEmpty()){
			Collections.reverse(listDB);
			listData.addAll(listDB);
			messageAdapter.setListData(listData);
			messageAdapter.notifyDataSetChanged();
			page++;
		}
	}
	
	/**
	 * 下拉加载更早的消息
	 */
	private void loadMsgDataPull() {
		List<MessageInfo> listDB = getShortMsgDao().loadByPage(getBinding().getTermId(),page);
		// While page is still 1 (empty first load or just cleared), a pull does nothing. Otherwise
		// the older page goes in at index 0, above what is shown. Example: after the first load
		// page is 2, and a pull reads page 2 and moves page to 3.
		if(1 != page && null != listDB && !listDB.isEmpty()){
			Collections.reverse(listDB);
			listData.addAll(0, listDB);
			messageAdapter.setListData(listData);
			messageAdapter.notifyDataSetChanged();
			page++;
		}
	}

	/**
	 * 初始化数据库
	 */
    private void initDB(){
		// Opens or creates the "common-db" database once; the session is cached in daoSession and
		// reused by every later DAO lookup.
		DynamicDaoMaster.DevOpenHelper helper = new DynamicDaoMaster.DevOpenHelper(this, "common-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DynamicDaoMaster daoMaster = new DynamicDaoMaster(db);
		daoSession = daoMaster.newSession();
    }
	   
    /**
     * 获取当前账号的短消息Dao
     * @return
     */
    private ShortMsgDao getShortMsgDao(){
    	if(daoSession == null){
    		initDB();
    	}
		// The table name combines "SHORTMSG_" with the escaped login account, so each account
		// reads and writes its own table; the name is rebuilt on every call from the current
		// login.
		String tableName = "SHORTMSG_"+ CommTools.escapePhoneNumber(DataManager.getInstance().getLoginInfo().getAccount());
    	return daoSession.getDao(tableName,ShortMsgDao.class);
    }
    
    
    /**
     * 删除所有消息
     */
    private void deleMessage(){
    	getShortMsgDao().deleteAll();
    	//重置
    	listData.clear();
    	// Resetting preDateTime and page makes the next send and the next load behave as on a
    	// fresh screen.
    	preDateTime = null;
    	page = 1;
    	messageAdapter.setListData(listData);
		messageAdapter.notifyDataSetChanged();
    }
	
	/**
	 * 初始化消息处理器
	 */
	private void initHandler() {
		// 短消息
		sendMessageHandler = new MspBaseHandler<ShortMessageActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 发送短消息成功
				case 0:
					// Message states used here: 1 is waiting for a result, 0 is sent, 2 is failed.
					// msg.obj is the message the reply is for, whether or not it is still listed.
					MessageInfo msgInfo = (MessageInfo) msg.obj;
					// The handler only gets the MessageInfo object itself, so the state change
					// shows up when the adapter is notified. The insert happens only here, so
					// pending and failed messages are never written to the table.
					msgInfo.setState(0);
					messageAdapter.setListData(listData);
					messageAdapter.notifyDataSetChanged();
					//插入记录
					getShortMsgDao().insert(msgInfo);
					break;
				// A failed message keeps state 2 only in memory; since it is never inserted, it is
				// gone after the screen is rebuilt from the DAO.
				case -100:
					((MessageInfo) msg.obj).setState(2);
					messageAdapter.setListData(listData);
					messageAdapter.notifyDataSetChanged();
					// arg1 carries the status code, arg2 the result code and obj the message, as
					// posted from sentMessage.
					showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
					break;
				// -101 means a null response and -102 means setMsg threw; in both cases the
				// message's state stays at 1.
				case -102:
				case -101:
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
	 * 返回被选绑定对象
	 * @return
	 */
	private SHBBinding getBinding(){
		return DataManager.getInstance().getSelectedBinding();
	}
	
	private void initView() {
		config = getSharedPreferences("shb_config", MODE_PRIVATE);
		listData = new ArrayList<MessageInfo>();
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		ImageButton rightBtn = ((ImageButton) findViewById(R.id.navbar_right_imgbtn));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.icon_clear);
		rightBtn.setOnClickListener(this);
		
		messageText = (EditText) findViewById(R.id.message_text);
		sendMsgBtn = ((TextView) findViewById(R.id.send_message_btn));
		sendMsgBtn.setOnClickListener(this);
		
		((TextView) findViewById(R.id.navbar_title_text)).setText(getBinding().getBaby().getNickname());
		
		lvPTR = (PullToRefreshListView) findViewById(R.id.message_list);
		
		
	    Drawable mDrawable = getResources().getDrawable(R.drawable.icon_pull_to_refresh_indicator);
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        29f, getResources().getDisplayMetrics());
        mDrawable.setBounds(new Rect(0, top, 0, top));
        lvPTR.getLoadingLayoutProxy().setLoadingDrawable(mDrawable);
        lvPTR.getRefreshableView().setCacheColorHint(Color.WHITE);
        lvPTR.getRefreshableView().setSelector(new ColorDrawable(Color.WHITE));

		messageAdapter = new MessageAdapter(this);
		lvPTR.setAdapter(messageAdapter);
		
		// Account head image URL from the shared config, or null when the key is absent.
		String headUrl = config.getString("last_login_account_headimage", null);
		messageAdapter.setAccountURL(headUrl);
		
		lvPTR.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				                   // The older page is read 200 ms later on the view's queue, and
				                   // onRefreshComplete follows it so the pull header closes
				                   // whether or not rows were found.
				                   refreshView.postDelayed(new Runnable() {
					                    @Override
					                    public void run() {
					                    	loadMsgDataPull();
					                   	    refreshView.onRefreshComplete();
					                    }
				             }, 200);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.send_message_btn:
			sendMsg();
			break;
		case R.id.navbar_right_imgbtn:
			//清除所有消息
			clearDialogBuilder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when validate passes. It builds the message with state 1, shows it at once and
	 * clears the input, then hands it to sentMessage.
	 */
	private void sendMsg() {
		// 输入短消息内容
		if (validate()) {
			Date now = new Date();
			MessageInfo mess = new MessageInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			String date = sdf.format(now);
			// 判断要不要显示短消息时间,每1分钟显示一次
			if (!TextUtils.isEmpty(preDateTime) && (preDateTime.substring(0,16).equals(date.substring(0,16)))) {
				mess.setShowTime(1);				
			}
			preDateTime = date;
			mess.setDateTime(date);
			mess.setMessage(messageText.getText().toString());
			mess.setTermId(getBinding().getTermId());
			mess.setState(1);//等待消息发送结果中
			
			// The message is listed before the server replies; the handler later changes the state
			// of this same object.
			listData.add(mess);
			messageAdapter.setListData(listData);
			messageAdapter.notifyDataSetChanged();
			messageText.setText("");
			//滚动到底部
			scrollToBottomListItem();
			//发送消息
			sentMessage(mess);
		}
	}
	
	/**
	 * 验证短消息长度不要超过120
	 * @return
	 */
	private boolean validate() {
		// Shows one toast and returns false on blank or overlong input. Only text that is not
		// blank and counts 120 or less returns true.
		String msg = messageText.getText().toString();
		// 消息
		if (StringUtils.isBlank(msg)) {
			showToast(R.string.msg_short_msg_noempty);
		} else if (getWordCount(msg) > 120) {
			showToast(R.string.msg_short_msg_tolong);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 计算字符串字长
	 * @param s
	 * @return
	 */
	private int getWordCount(String s) {
        // Every character outside 0x00-0xff is replaced by three, so it counts as 3. Example: "ab"
        // plus two such characters gives 2 + 6 = 8, so the 120 limit allows 120 single-byte
        // characters or 40 of the others.
        return s.replaceAll("[^\\x00-\\xff]", "***").length();
    }
	
	//定位到底部
	private void scrollToBottomListItem(){
		ListView lv = lvPTR.getRefreshableView();
		if(lv != null){
			lv.setSelection(lv.getCount());
		}
	}
	
	/**
	 * 发送消息
	 */
	private void sentMessage(final MessageInfo mess){
		// Every outcome is posted to sendMessageHandler: result 0 gives what 0 with the message;
		// another result gives -100 with the status code, the result code and the message; a null
		// response gives -101; an exception from the setMsg call gives -102.
		try {
			SHBClientFactory.getClient().setMsg(DataManager.getInstance().getLoginInfo(), getBinding().getTermId(), mess.getMessage(), new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if (resp != null) {
						if (resp.getResult().intValue() == 0) {
							sendMessageHandler.sendMessage(sendMessageHandler.obtainMessage(0, mess));
						} else {
							sendMessageHandler.sendMessage(sendMessageHandler.obtainMessage(-100, resp.getStatusCode().intValue(),resp.getResult().intValue(), mess));
						}
					} else {
						sendMessageHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			sendMessageHandler.sendEmptyMessage(-102);
		}
	}
}
