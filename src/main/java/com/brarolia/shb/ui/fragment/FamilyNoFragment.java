/*
 * Shows the family numbers for the selected binding: a header with the baby's picture, nickname,
 * watch number and main account number, and a list of other family numbers. On creation it builds
 * the handler first. It then inflates the layout, wires the title bar and views, and asks the
 * server for the terminal parameters. The server callback stores the parsed binding accounts and
 * family numbers in fields, then posts a code to the handler, which fills the list or shows a
 * toast. The add button opens the setting screen with the joined entries, and a matching result
 * reloads the list.
 */
package com.brarolia.shb.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.FamilynoSettingActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.adaptor.OtherFamilyNoAdapter;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能：亲情号码
 * <p>
 * This class is FamilyNoFragment
 */
public class FamilyNoFragment extends MspBaseFragment implements
        View.OnClickListener {

    private View mainView;
    private ListView listView;
    private OtherFamilyNoAdapter otherFamilyNoAdapter;
    /**
     * Comma-split from the "BindingAccounts" parameter; when a response lacks it, the value from
     * an earlier load is kept.
     */
    private String[] bindingAccounts;
    /**
     * Stays null until the first successful response; both setValueToView and the add button test
     * for that null.
     */
    private SparseArray<String[]> kinShipNums;
    /**
     * Joined form of kinShipNums sent to the setting screen; it is refreshed in setValueToView
     * after each successful load.
     */
    private String allAccountInfo;
    /**
     * Must be set through setFromMenu before the view is created; it picks which title bar views
     * are used and whether the handler closes MainActivity's progress dialog.
     */
    private boolean isFromMenu;
    private MybabyFragment mybabyFragment;
    /**
     * Built in onCreateView before initViews, because the request started there reports through
     * it.
     */
    private Handler getFamilyNoHandler;

    private Button textAdd;

    private TextView babyNick, mywatchnum, firstskinshipno, searchListNodata;
    private ImageView babyHead;
    private ImageButton rightBtn;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before initViews, since getFamilyNo posts its results to this handler, including
        // when the request throws.
        initHandlers();

        return initViews(inflater, container);
    }

    private View initViews(LayoutInflater inflater, ViewGroup container) {
        mybabyFragment = new MybabyFragment();
        mainView = inflater.inflate(
                R.layout.fragment_familyno, container, false);
        // Creates the list, adapter and no-data view that setValueToView fills later, so it runs
        // before the request is sent.
        initTilteBar();

        getFamilyNo();

        return mainView;
    }

    /*
     * verify MainAccount
     * */
    private boolean checkIsMainAccount() {
        // True when the logged-in account equals the selected binding's main account; this decides
        // whether the add button shows and is passed to the adapter.
        return DataManager.getInstance().getLoginInfo().getAccount().equals(getBinding().getMainAccount());
    }

    /*
     * get Binding Baby
     * */
    private SHBBinding getBinding() {
        return DataManager.getInstance().getSelectedBinding();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called only from the handler for code 0, after the callback has stored kinShipNums and
     * bindingAccounts.
     */
    private void setValueToView() {

        if (kinShipNums != null) {

            // With no entries the no-data text is shown; the list's visibility is left as it was.
            if (kinShipNums.size() == 0) {
                searchListNodata
                        .setText(R.string.msg_nofamilynum_mess);
                searchListNodata.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                searchListNodata.setVisibility(View.GONE);
            }
            otherFamilyNoAdapter.setMainAccount(checkIsMainAccount());
            otherFamilyNoAdapter.setKinShipNums(kinShipNums);
            otherFamilyNoAdapter.setBindingAccounts(bindingAccounts);

            otherFamilyNoAdapter.notifyDataSetChanged();
            // Recomputed from the fresh list, so the add button always sends the current entries.
            allAccountInfo = getAllFamilyInfo();
            otherFamilyNoAdapter.setAllAccountInfo(allAccountInfo);
            listView.setAdapter(otherFamilyNoAdapter);
        }
    }

    /*
     * get All FamilyInfo
     * */
    private String getAllFamilyInfo() {
        // Reads keys 0 to size-1 in order, joins each entry's fields with ':' and the entries with
        // ','. For example, {"123","Mom"} and {"456","Dad"} give "123:Mom,456:Dad". A null list
        // gives "".
        String result = "";
        if (kinShipNums != null) {
            int len = kinShipNums.size();
            for (int i = 0; i < len; i++) {
                String[] arrs = kinShipNums.get(i);
                result += TextUtils.join(":", arrs);
                if (i < len - 1) {
                    result += ",";
                }
            }
            return result;
        }
        return result;
    }

    private void initTilteBar() {
        // The title bar views belong to the host activity, not to mainView.
        rightBtn = (ImageButton) getActivity().findViewById(R.id.navbar_right_btn);
        // From the menu, MainActivity's title view is used and the right button is hidden.
        // Otherwise the navbar title is null-checked and set, and the right button becomes a
        // complete button that opens mybabyFragment.
        if (isFromMenu) {
            TextView tvTitle = (TextView) getActivity().findViewById(R.id.ivTitleName);
            tvTitle.setText(R.string.text_kinshipnum);
            rightBtn.setVisibility(View.GONE);
        } else {
            TextView title = (TextView) getActivity().findViewById(R.id.navbar_title_text);
            if (title != null) {
                title.setText(R.string.text_kinshipnum);
            }
            rightBtn.setBackgroundResource(R.drawable.icon_complete);
            rightBtn.setOnClickListener(this);
            rightBtn.setVisibility(View.VISIBLE);
        }
        Intent intent = getActivity().getIntent();
        // When the host activity was started with "clickAddButton" set to true, its back button is
        // hidden.
        if (intent != null && intent.getBooleanExtra("clickAddButton", false)) {
            getActivity().findViewById(R.id.navbar_back_btn).setVisibility(View.GONE);
        }

        babyNick = (TextView) mainView.findViewById(R.id.text_baby_nick);
        mywatchnum = (TextView) mainView
                .findViewById(R.id.text_watch_number);
        firstskinshipno = (TextView) mainView
                .findViewById(R.id.text_baby_firstskinshipno);
        textAdd = (Button) mainView.findViewById(R.id.text_add_id);
        textAdd.setOnClickListener(this);
        // Only the main account may add numbers.
        if(!checkIsMainAccount()){
            textAdd.setVisibility(View.GONE);
        } else {
            textAdd.setVisibility(View.VISIBLE);
        }
        mywatchnum.setOnClickListener(this);
        firstskinshipno.setOnClickListener(this);
        searchListNodata = (TextView) mainView
                .findViewById(R.id.search_list_nodata_view);
        listView = (ListView) mainView.findViewById(R.id.otherskinshipno_list);
        // A new adapter is made each time this runs, including from refreshData; the list receives
        // it in setValueToView.
        otherFamilyNoAdapter = new OtherFamilyNoAdapter(this);

        babyHead = (ImageView) mainView.findViewById(R.id.headImageView);
        initHeaderViewData();
    }

    private void initHeaderViewData() {
        // With an empty URL, nothing is loaded into the image view. A URL naming the default
        // picture uses the local drawable. Any other URL is prefixed with the app profile's HTTP
        // proxy and loaded by the image loader.
        if (!TextUtils.isEmpty(getBinding().getBaby().getHeadImageUrl())) {
            if (getBinding().getBaby().getHeadImageUrl().contains("default_baby_headimage.png")) {
                babyHead.setImageResource(R.drawable.baby_head_default);
            } else {
                String url = DataManager.getInstance().getAppProfile().getHttpProxy()
                        + getBinding().getBaby().getHeadImageUrl();
                ImageLoader.getInstance().displayImage(url,
                        babyHead, SHBApplication.getInstance().getOptionsImage());
            }
        }

        babyNick.setText(getBinding().getBaby().getNickname());
        mywatchnum.setText(getString(R.string.text_mywatchnum,
                CommTools.getItermIDNumber(getBinding().getTermId())));

        String num = CommTools.getItermIDNumber(getBinding().getMainAccount());
        firstskinshipno.setText(getString(R.string.text_firstskinshipno, num));
    }

    @Override
    public void onClick(View view) {
        // The right button swaps the activity_bingding container to the baby fragment, marked as
        // opened from the menu.
        switch (view.getId()) {
            case R.id.navbar_right_btn:
                mybabyFragment.setFromMenu(true);
                switchContent(R.id.activity_bingding, mybabyFragment);
                break;
            case R.id.text_watch_number:
                String number = "tel:"
                        + CommTools.getItermIDNumber(getBinding().getTermId());
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
                Intent it = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(number));
                startActivity(it);
                break;
            case R.id.text_baby_firstskinshipno:
                number = "tel:"
                        + CommTools.getItermIDNumber(getBinding().getMainAccount());
                it = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(number));
                startActivity(it);
                break;
            case R.id.text_add_id:
                // The new number is saved together with the loaded list, so adding waits for it.
                if (kinShipNums == null) {
                    showToast(R.string.text_loading_wait);
                    return;
                }
                //At most five family numbers
                if (kinShipNums != null && kinShipNums.size() >= 5) {
                    showToast(getString(R.string.msg_familynum_limit, "5"));
                    return;
                }

                //Add the calling number
                Intent intent = new Intent(getActivity(),FamilynoSettingActivity.class);
                intent.putExtra("ACCOUNT_ALLINFO", allAccountInfo);
                intent.putExtra("ACCOUNT_ACTION", "add");
                // The new entry's index is the current count, which is the next free slot.
                intent.putExtra("ACCOUNT_INDEX", kinShipNums != null ? kinShipNums.size() : 1);
                // onActivityResult matches this request code.
                startActivityForResult(intent, 1012);
                break;
            default:
                break;
        }
    }

    public boolean isFromMenu() {
        return isFromMenu;
    }

    public void setFromMenu(boolean isFromMenu) {
        this.isFromMenu = isFromMenu;
    }

    private void initHandlers() {
        // The codes come from getFamilyNo: 0 means success, -100 means a non-zero server result
        // (arg1 holds the status code and arg2 the result), -101 means a null response, and -102
        // means an exception while sending the request.
        getFamilyNoHandler = new MspBaseHandler<FamilyNoFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;
                    case -100:
                        showToast(ResultMsgParser.parseSetTermParamsResult(
                                msg.arg1, msg.arg2));
                        break;
                    case 0:
                        setValueToView();
                        break;
                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
                // In menu mode the progress dialog is closed after every message, success or
                // failure, and the activity is cast to MainActivity.
                if (isFromMenu) {
                    ((MainActivity) getActivity())
                            .dismissProgressDialog();
                }
            }

        };
    }

    /*
     * get Family No From Server
     * */
    private void getFamilyNo() {
        SHBBinding binding = DataManager.getInstance().getSelectedBinding();
        // With no selected binding, no request is made and no handler message is sent.
        if (binding == null) {
            showToast(R.string.msg_params_invalid);
            return;
        }
        try {
            SHBClientFactory.getClient().getTermParams(DataManager.getInstance().getLoginInfo(),
                    binding.getTermId(), new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            // The views are changed only in the handler; the fields are set here
                            // before the message is posted, so setValueToView sees them.
                            if (resp != null) {
                                if (resp.getResult() == 0) {
                                    // The main account uses the binding's own relation. Other
                                    // accounts use the binding's main relation, or a default label
                                    // when it is empty.
                                    String relation = getBinding().getRealation();
                                    if (!checkIsMainAccount()) {
                                        if (StringUtils.isEmpty(binding.getMainRelation())) {
                                            relation = getString(R.string.text_mainskinshipnumber);
                                        } else {
                                            relation = binding.getMainRelation();
                                        }
                                    }
                                    String tempaccounts = resp.getParameters().getString("BindingAccounts");
                                    if (StringUtils.isNotEmpty(tempaccounts)) {
                                        bindingAccounts = tempaccounts.split("\\,");
                                    }
                                    // The main account's number and relation are passed along with
                                    // the response parameters to build the entries.
                                    kinShipNums = ResponseParser.decodeSkinShip(resp.getParameters(),
                                            new String[]{CommTools.getItermIDNumber(getBinding().getMainAccount()), relation});

                                    // The handler reads only msg.what here; the parameters
                                    // attached as obj are not used.
                                    getFamilyNoHandler.sendMessage(getFamilyNoHandler.obtainMessage(0,
                                            resp.getParameters()));
                                } else {
                                    getFamilyNoHandler.sendMessage(getFamilyNoHandler.obtainMessage(
                                            -100,
                                            resp.getStatusCode(), resp.getResult()));
                                }
                            } else {
                                getFamilyNoHandler.sendEmptyMessage(-101);
                            }
                        }
                    });

        } catch (Exception e) {
            getFamilyNoHandler.sendEmptyMessage(-102);
        }
    }

    /**
     * Rebinds the title bar and header to the currently selected binding, then reloads the numbers
     * from the server.
     */
    public void refreshData() {
        initTilteBar();
        initHeaderViewData();
        getFamilyNo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1034 with data, for the add request, triggers a reload; any other outcome
        // leaves the list as it is.
        if (1012 == requestCode && 1034 == resultCode
                && data != null) {
            getFamilyNo();
        }
    }
}
