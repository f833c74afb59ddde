/*
 * Shows the position-reporting rate choices for the selected binding's terminal, loads its current
 * mode and frequency from the server when created, and sends a new mode and frequency when a row
 * is tapped. Each client callback becomes a Message for one of two handlers. On success a handler
 * pushes the mode and frequency into the adapter and redraws the list; otherwise it shows a toast.
 * Both handlers dismiss the progress dialog whatever the message. The mode and freq fields are
 * shared: a tap sets them before setOpsRate reads them, and a successful load overwrites them.
 */
package com.brarolia.shb.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.adaptor.PositionRateAdapter;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.List;

public class ChangePositionRateActivity extends MspBaseActivity implements View.OnClickListener {

	private ListView listView;
	private PositionRateAdapter adapter;
	private List<String[]> datas;
	private String[] defaulArr;
	private String mode;
	private String freq;
	private Handler setPosiRateHandler;
	private Handler getPosiRateHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_position_rate);
        // Must run before initView, because the adapter is built on datas.
        initListData();
		initView();
		initHandlers();
		getOpsRate();
    }
	
	private void initListData() {
		// Index 0 is an empty placeholder for the special first row; each later value becomes the
		// third element of its row and is formatted into the row's two texts.
		defaulArr = new String[]{"","1","3","5","10","15","30","60","120"};
		datas = new ArrayList<String[]>();
		for(int i = 0; i < defaulArr.length; i++){
			if(i == 0){
				datas.add(new String[]{getString(R.string.msg_posrate_item_d_one),getString(R.string.msg_posrate_item_d_two),defaulArr[i]});
			} else {
				// For example, i = 2 gives the two texts formatted with "3", plus "3" as the
				// stored value.
				datas.add(new String[]{getString(R.string.msg_posrate_item_one, defaulArr[i]),getString(R.string.msg_posrate_item_two, defaulArr[i]),defaulArr[i]});
			}
		}
	}

	private void initView() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.navbar_title_text)).setText(R.string.text_op_rate);
		listView = (ListView) findViewById(R.id.list_data_view);
		adapter = new PositionRateAdapter(this, datas);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				showProgressDialog();
				// Row 0 does not send its stored empty value; it sends mode "4" with freq "10".
				// Any other row sends mode "2" with its own value, so pos 4 sends freq "10".
				if(pos == 0){
					mode = "4";
					freq = "10";
				} else {
					mode = "2";	
					freq = datas.get(pos)[2];
				}
				// setOpsRate reads the mode and freq fields, so they have to be assigned first.
				setOpsRate();
			}
		});
		listView.setAdapter(adapter);
		listView.setLongClickable(false);
	}
	
	private void initHandlers() {
		setPosiRateHandler =new MspBaseHandler<ChangePositionRateActivity>(this) {
			@Override
			public void handleMessage(Message msg) {

				// 0 is success; -100 means the server rejected the request, with its status code
				// in arg1 and result code in arg2; -101 is a null response; -102 is an exception
				// raised while the request was being issued.
				switch (msg.what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;					
				case -100:
					showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
					break;
				case 0:
					// Reads the fields when the message is handled, so they hold the values from
					// the most recent tap.
					adapter.setCurFreq(freq);
					adapter.setMode(mode);
					adapter.notifyDataSetChanged();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				dismissProgressDialog();
			}
		};
		
		getPosiRateHandler = new MspBaseHandler<ChangePositionRateActivity>(this) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;					
				case -100:
					showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
					break;
				case 0:
					// A success message carries the whole response as obj; the handler reads Mode
					// and Freq from its parameters.
					MspActionResult resp = (MspActionResult) msg.obj;
					mode = resp.getParameters().getString("Mode");
					freq = resp.getParameters().getString("Freq");
					listView.setAdapter(adapter);
					adapter.setCurFreq(freq);
					adapter.setMode(mode);
					adapter.notifyDataSetChanged();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				dismissProgressDialog();				
			}
		};
	}

	private SHBBinding getBinding() {
		return DataManager.getInstance().getSelectedBinding();
	}

	/**
	 * Shows the progress dialog here; the matching handler dismisses it once any result arrives.
	 */
	private void getOpsRate() {
		showProgressDialog();
		try {
			SHBClientFactory.getClient().getPosRate(DataManager.getInstance().getLoginInfo(),
					getBinding().getTermId(), new MspActionListener() {
						@Override
						public void onResult(long seq, MspActionResult resp) {
							if (resp != null) {
								// Any non-zero result is treated as a failure and passed on as its
								// status and result codes.
								if (resp.getResult().intValue() == 0) { // success
									getPosiRateHandler.sendMessage(getPosiRateHandler.obtainMessage(
											0, resp));
								} else { // fail
									getPosiRateHandler.sendMessage(getPosiRateHandler.obtainMessage(
											-100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
								}
							} else { // no result
								getPosiRateHandler.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e) {
			getPosiRateHandler.sendEmptyMessage(-102);
		}
	}
	
	/**
	 * Shows no dialog itself: onItemClick shows it before calling here.
	 */
	private void setOpsRate() {
		try {
			SHBClientFactory.getClient().setPosRate(DataManager.getInstance().getLoginInfo(), getBinding().getTermId(), mode, freq, 
					new MspActionListener() {
						@Override
						public void onResult(long seq, MspActionResult resp) {
							if (resp != null) {
								if (resp.getResult().intValue() == 0) { // success
									// The success message carries no payload; the handler applies
									// the mode and freq fields instead.
									setPosiRateHandler.sendMessage(setPosiRateHandler.obtainMessage(0));
								} else { // fail
									setPosiRateHandler.sendMessage(setPosiRateHandler.obtainMessage(-100, 
											resp.getStatusCode().intValue(), resp.getResult().intValue()));
								}
							} else { // no result
								setPosiRateHandler.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e) {
			setPosiRateHandler.sendEmptyMessage(-102);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		}
	}
}
