/*
 * Lets the user enter a phone number, with a country-code prefix when the app config enables
 * countries, and send a binding request for it. The confirm button validates the input and builds
 * the number by putting the code before it. The request's callback only posts result codes to
 * bindBabyHandler. On success that handler fetches the binding list, and getBindingHandler finds
 * the entry whose phone matches the entered number and stores it as selected. mainbinding is
 * written by the binding callback and later read by getBindingHandler to decide whether to finish
 * the activity or switch to familyNoFragment.
 */
package com.brarolia.shb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.brarolia.shb.ui.CountryCodeActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.wecare.indonesia.R;

import java.util.List;

public class AddWatchFragment extends MspBaseFragment implements View.OnClickListener {
	
	/**
	 * Holds the country code with its leading "+". It is emptied and hidden when countries are
	 * disabled, so adding it before the number then adds nothing.
	 */
	private EditText textCountryCode;
    
    private TextView textPhoneNumber;
    
    private TextView textCountryName;
    
    /**
     * Receives the outcome of the binding request. 0 means success, -100 means a server error with
     * the status code in arg1 and the result in arg2, -101 means a null response, and -102 means
     * the call threw.
     */
    private Handler bindBabyHandler;
    
    /**
     * Uses the same result codes for the binding-list request. On 0, obj carries the response
     * parameters.
     */
    private Handler getBindingHandler;
    
    private FamilyNoFragment familyNoFragment;
    
    /**
     * Set to "1" or "0" by the binding callback and null until a binding succeeds. Read only when
     * the binding list arrives.
     */
    private String mainbinding;
    
    private View layoutCountry;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = initViews(inflater, container);
    	// The handlers are created in onCreateView, before any click can reach binding().
    	initHandlers();
        return view;
    }
    
    public void refreshData() {
    	
    }
    
    private View initViews(LayoutInflater inflater, ViewGroup container) {
    	familyNoFragment = new FamilyNoFragment();
        View view = inflater.inflate(R.layout.fragment_addwatch, container, false);
        ImageButton backBtn = (ImageButton)getActivity().findViewById(R.id.navbar_back_btn);
        Intent intent = getActivity().getIntent();
        // The back button is shown and made clickable only when the launching intent carries
        // clickAddButton set to true.
        if(intent != null && intent.getBooleanExtra("clickAddButton", false)) {
        	backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        } else {
        	backBtn.setVisibility(View.GONE);
        }
		
        textPhoneNumber = (TextView) view.findViewById(R.id.addwatch_edittext_watchno);
        initPhoneNumberView();
        ImageView downImageView = (ImageView) view.findViewById(R.id.downImageView);
        downImageView.setOnClickListener(this);
        initTitleBar();
        layoutCountry = view.findViewById(R.id.layout_country_code);
        textCountryName = (TextView)view.findViewById(R.id.text_country_name);
        textCountryCode = (EditText) view.findViewById(R.id.editview_countrycode);
        if(!this.isCountryEnabled()) {
        	// Without countries, the number is limited to 11 characters, which matches the
        	// exact-length check in validateDatas.
        	textPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            layoutCountry.setVisibility(View.GONE);
            textCountryCode.setText("");
            textCountryCode.setVisibility(View.GONE);
        } else {
        	layoutCountry.setOnClickListener(this);
        	textCountryCode.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				// Appending "+" runs this watcher again, but the length is then 1, so it does not
				// loop.
				@Override
				public void afterTextChanged(Editable s) {
					// keep the leading "+" of the country code
					if(s != null && s.length() == 0)
						s.append("+");
					
				}
			});
        }
        return view;
    }
    
    private boolean isCountryEnabled() {
    	return DataManager.getInstance().getAppConfig().isCountryEnabled();
    }
    
    private void initTitleBar() {
    	ImageButton rightBtn = (ImageButton) getActivity().findViewById(R.id.navbar_right_btn);
    	rightBtn.setBackgroundResource(R.drawable.icon_complete);
    	rightBtn.setVisibility(View.VISIBLE);
    	rightBtn.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.navbar_back_btn:
			getActivity().finish();
			break;
		case R.id.navbar_right_btn:
			binding();
			break;
		case R.id.layout_country_code:
			Intent intent = new Intent(getActivity(), CountryCodeActivity.class);
			// The request code 3004 is matched in onActivityResult.
			this.startActivityForResult(intent, 3004);
			break;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fields change only for request 3004 with CountryCodeActivity.RESULT_CODE and non-null
		// data. Any other result leaves them as they were.
		if(3004 == requestCode
				&& CountryCodeActivity.RESULT_CODE == resultCode && null != data) {
			String countryName = data.getStringExtra("RESULT_COUNTRYNAME");
			String countryCode = data.getStringExtra("RESULT_COUNTRYCODE");
			textCountryName.setText(countryName);
			// For example, a returned code "62" shows as "+62", and a number "812345" is then sent
			// as "+62812345".
			textCountryCode.setText("+" + countryCode);
		}
	}
	
	private void initHandlers() {
		bindBabyHandler = new MspBaseHandler<AddWatchFragment>(this) {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// The progress dialog is left open here on purpose. getBindingHandler closes it
				// once the list arrives.
				case 0:
					getMyBindingList();
					
					Intent intent = getActivity().getIntent();
					if(intent != null) {
						// The entered number goes back to the calling activity as the BIND_SUCCESS
						// extra with result code 200.
						intent.putExtra("BIND_SUCCESS", textPhoneNumber.getText());
						getActivity().setResult(200, intent);
					}
					break;
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					dismissProgressDialog();
					break;
				case -100:
					String message = ResultMsgParser.parseResultForServer("Binding", msg.arg1, msg.arg2);
					if(TextUtils.isEmpty(message)) {
						message = getString(R.string.msg_unknowerror);
					}
					showToast(message);
					dismissProgressDialog();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					dismissProgressDialog();
					break;
				}
			}
			
		};
		
		getBindingHandler = new MspBaseHandler<AddWatchFragment>(this) {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					MspCollection collection = (MspCollection)msg.obj;
					List<SHBBinding> bindingList = ResponseParser.parseBindingList(collection);
					DataManager.getInstance().setBindingList(bindingList);
					// Even after the server accepts the binding, the user sees a failure toast if
					// no listed binding has exactly the combined number.
					SHBBinding binding = checkBindingInfo(bindingList);
					if(binding == null) {
						showToast(R.string.msg_binding_fail);
						break;
					}
					DataManager.getInstance().setSelectedBinding(binding);
					showToast(R.string.msg_binding_success);
					InputMethodManager im = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when some view has focus, since the window token
					// comes from that view.
					if(getActivity().getCurrentFocus()!=null)
					im.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// "0" finishes the activity, and it starts MainActivity first only when the
					// intent says FIRST_BINDING. "1" keeps the activity and shows familyNoFragment
					// in the activity_bingding container.
					if("0".equals(mainbinding)){
						Intent intent = getActivity().getIntent();
						if(null!=intent && intent.getBooleanExtra("FIRST_BINDING", false)){
							Intent activityIntent = new Intent(getActivity(), MainActivity.class);
							getActivity().startActivity(activityIntent);
						}
						getActivity().finish();
					}
					if("1".equals(mainbinding)){
						switchContent(R.id.activity_bingding, familyNoFragment);
					}
					break;
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					String message = ResultMsgParser.parseResultForServer("Binding", msg.arg1, msg.arg2);
					if(TextUtils.isEmpty(message)) {
						message = getString(R.string.msg_unknowerror);
					}
					showToast(message);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				// Runs for every code, including the no-match break above, so the dialog opened in
				// binding() always closes.
				dismissProgressDialog();
			}
			
		};
	}
	
	private void binding() {
		if(!validateDatas()) {
			return;
		}
		// The same combined number is used as term id, IMEI and phone.
		String phone = textPhoneNumber.getText().toString();
		
		phone = textCountryCode.getText().toString() + phone;
		// The relation and nickname are fixed resource strings, not user input.
		String realation = getString(R.string.text_parents);
		String nickname = getString(R.string.text_babyname);
		try {
			showProgressDialog();
			SHBBinding shbBinding = new SHBBinding();
			shbBinding.setTermId(phone);
			shbBinding.setImei(phone);
			shbBinding.setPhone(phone);
			shbBinding.setRealation(realation);
			
			shbBinding.getBaby().setNickname(nickname);
			// The callback does not touch views. It hands every outcome to bindBabyHandler as a
			// message, and the views are updated in handleMessage.
			SHBClientFactory.getClient().binding(DataManager.getInstance().getLoginInfo(), shbBinding, new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if(resp != null) {
						if(resp.getResult().intValue() == 0) {
							String bindingtemp= resp.getParameters().getString("MainBinding");
							// Only an explicit MainBinding of "1" gives "1". A missing value or
							// any other value gives "0".
							if(!TextUtils.isEmpty(bindingtemp)&&"1".equals(bindingtemp)){
								mainbinding = "1";
							}else {
								mainbinding = "0";
							}
							bindBabyHandler.sendEmptyMessage(0);
						} else {
							bindBabyHandler.sendMessage(bindBabyHandler.obtainMessage(-100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
						}
					} else {
						bindBabyHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			// An exception while sending is reported as -102, which is handled the same way as a
			// null response.
			bindBabyHandler.sendEmptyMessage(-102);
		}
	}
	
	private void getMyBindingList() {
		try {
			SHBClientFactory.getClient().getMyBindingList(DataManager.getInstance().getLoginInfo(), new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if(resp != null) {
						if(resp.getResult().intValue() == 0) {
							// The response parameters travel as the message object and are parsed
							// into the binding list by the handler.
							getBindingHandler.sendMessage(getBindingHandler.obtainMessage(0, resp.getParameters()));
						} else {
							getBindingHandler.sendMessage(getBindingHandler.obtainMessage(-100, resp.getStatusCode().intValue(), resp.getResult().intValue()));
						}
					} else {
						getBindingHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			getBindingHandler.sendEmptyMessage(-102);
		}
	}
	
	private SHBBinding checkBindingInfo(List<SHBBinding> bindingList) {
		// The number is rebuilt from the current field text, so edits made while the request was
		// running change what gets matched. The first binding with an equal phone wins.
		String phone = textCountryCode.getText().toString() + textPhoneNumber.getText().toString();
		
		if(bindingList == null || bindingList.isEmpty() || StringUtils.isEmpty(phone)) {
			return null;
		}
		for(SHBBinding binding : bindingList) {
			if(phone.equals(binding.getPhone())){
				return binding;
			}
		}
		
		return null;
	}
	
	private void initPhoneNumberView() {
		textPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// drop the last typed character if it is not a digit
				if(s != null && s.length() > 0 && !(s.toString()).matches("[0-9]*")) {
					// Deleting text runs the watcher again, so characters keep coming off the end
					// until the rest is all digits. For example, pasting "12a3" removes "3" and
					// then "a", leaving "12".
					int start = s.length() - 1;
					s.delete(start, start + 1);
				}
			}
		});
	}
	
	
	private String getMainAccount() {
		// The account of the current login, used to stop binding the user's own number.
		return DataManager.getInstance().getLoginInfo().getAccount();
	}
	
	/**
	 * check Data before binding
	 * @return true if the phone number is valid
	 */
    private boolean validateDatas() {
    	// The checks run in this order: not empty, exactly 11 characters when countries are
    	// disabled, digits only, and not the main account. The first failure shows its toast,
    	// moves focus to the number field and returns false.
    	boolean result = false;
    	String phoneNumber = textPhoneNumber.getText().toString();
    	
    	if(StringUtils.isEmpty(phoneNumber)) {
    		showToast(R.string.msg_phone_number);
    		textPhoneNumber.requestFocus();
    		return result;
    	} 
    	if(!isCountryEnabled() && 11 != phoneNumber.length()) {
    		showToast(R.string.msg_phone_formatter);
    		textPhoneNumber.requestFocus();
    		return result;
    	}
    	if(!(phoneNumber).matches("[0-9]*")) {
    		showToast(R.string.msg_phone_formatter);
    		textPhoneNumber.requestFocus();
    		return result;
    	}
    	// The number is matched against the end of the account. For example, an account of
    	// "8613800000000" rejects "13800000000", and it also rejects any shorter suffix such as
    	// "000".
    	if(getMainAccount().endsWith(phoneNumber)) {
    		showToast(getString(R.string.msg_is_mainaccount, phoneNumber));
    		textPhoneNumber.requestFocus();
    		return result;
    	}
    	result = true;
    	return result;
    }

}
