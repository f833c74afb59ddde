/*
 * Lets the user edit the profile of the baby behind the selected watch binding: nickname,
 * relationship, gender, birthday, grade, height, weight and head photo. It also links to region
 * editing, location-rate settings, watch change and unbinding. Each edit goes through a dialog
 * that writes into babyInfo or the relationship text and then sends a client request. The
 * request's listener turns the response into a Message for one handler, and that handler updates
 * views or starts follow-up requests. All requests share the same codes: 0 success, -100 rejected
 * result, -101 null response, -102 exception while issuing the call. The selected binding is
 * reread from DataManager on every call, so changing it elsewhere retargets every later request.
 */
package com.brarolia.shb.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBaby;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.common.utils.DateUtil;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.ChangePositionRateActivity;
import com.brarolia.shb.ui.ChangeWatchActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.RegionEditActivity;
import com.brarolia.shb.ui.RegionEditGoogleActivity;
import com.brarolia.shb.ui.RemoveBindingActivity;
import com.brarolia.shb.ui.view.DatePickerDialog;
import com.brarolia.shb.ui.view.FamilyDialog;
import com.brarolia.shb.ui.view.InputTextDialog;
import com.brarolia.shb.ui.view.PhotoDialog;
import com.brarolia.shb.ui.view.SingleChoiceDialog;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * The fragment is the click listener for every editable row, the navbar right button and the
 * watch-number text, and onClick dispatches on the clicked view's id. Dialogs are built once each,
 * behind null checks, and reused on later clicks.
 */
public class MybabyFragment extends MspBaseFragment implements View.OnClickListener {

    /**
     * The inflated layout root; every row and text view is looked up through it, so it must be
     * assigned before any init method runs.
     */
    private View mainView;

    /**
     * Set only through setFromMenu; initTilteBar, onClick and refreshData read it, so a change
     * takes effect at view creation or at the next refreshData.
     */
    private boolean isFromMenu;
    /**
     * One handler per request kind. On -100, arg1 and arg2 carry the response status code and
     * result for ResultMsgParser, except in getBinddingListHandler, whose -100 message carries an
     * already built string in obj.
     */
    private Handler setBabyHandler;
    private Handler getBabyHandler;
    private Handler setBabyRelationshipHandler;
    private Handler getBabyRelationshipHandler;
    private Handler deleteBabyHandler;
    private Handler uploadImageHandler;
    private Handler forceBindingHandle;

    private TextView babyNameText;
    private InputTextDialog babyNameDialog;
    private TextView familyText;
    private FamilyDialog familyDialog;
    private TextView genderText;
    private SingleChoiceDialog genderDialog;
    private TextView birthdayText;
    private TextView gradeText;
    private InputTextDialog gradeDialog;

    private TextView heightText;
    private InputTextDialog heightDialog;
    private TextView weigthText;
    private InputTextDialog weightDialog;
    private DatePickerDialog birthdayDialog;
    private PhotoDialog headDialog;
    /**
     * Null until the first successful getBabyInfo. The edit dialogs change one field in place and
     * setBaybInfo then sends the whole object. Each successful fetch replaces it with a newly
     * parsed instance.
     */
    private SHBBaby babyInfo;
    /**
     * Set when the photo dialog is opened. While it is true, each successful getBabyInfo copies
     * the fetched baby into the selected binding and reloads the binding list with flag 2. Only
     * refreshData clears it.
     */
    private boolean isUploadBaybHead;
    /**
     * Marks that the pending setBaybInfo changed the nickname, so the success handler also updates
     * the binding's baby and the left menu.
     */
    private boolean isUpdateNiceName;
    /**
     * Preferences file holding the last selected baby's term id under "last_selected_baby";
     * isBindBaby reads it and the binding-list handler clears it after an unbind.
     */
    private SharedPreferences selectBaby;

    private View mybabyOprate;
    private View mybabyOprateLine;
    private TextView mywatchno;
    /**
     * Request codes for startActivityForResult. onActivityResult pairs REMOVE_BINDING with result
     * 3002 and CHANGE_WATCH with result 3001.
     */
    private static int REMOVE_BINDING = 7;// 解绑 Request Code
    private static int CHANGE_WATCH = 8;// 更换手表 Request Code

    private RoundedImageView roundedImageView;
    private Handler getBinddingListHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtained before initViews so the field is set before any handler that reads or clears it
        // can run.
        selectBaby = getActivity().getSharedPreferences("selected_baby", Context.MODE_PRIVATE);
        mainView = inflater.inflate(R.layout.fragment_mybaby, container, false);
        initViews();
        return mainView;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 初始化数据
        getBinding();
        initTilteBar();
        // Handlers come before initHeadView because PhotoDialog is constructed with
        // uploadImageHandler, and before any request that posts to them.
        initHandlers();
        // initHeadView must precede the other init calls only for its own image view, but all text
        // views must exist before getBabyInfo, whose handler writes to each of them.
        initHeadView();
        initBabyNameView();
        initFamilyView();
        initGenderView();
        initBirthdayView();
        initGradeView();
        initHeightView();
        initWeightView();
        initClickListener();
        // Requests go last so their handlers find every view and dialog already created; update
        // value 0 is passed here and 1 after a photo upload.
        getBabyInfo(0);
        getBabyRelationship();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initHandlers() {

        // Handles the result of setBaybInfo. On success the views are redrawn from babyInfo, which
        // already holds the value just sent.
        setBabyHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        setBabyToViewValue(babyInfo);

                        // Only nickname edits reach here. The new name is copied into the selected
                        // binding's baby so the left menu, redrawn by showAllBabyView, shows it.
                        // The flag is then reset so later edits skip this step.
                        if (isUpdateNiceName) {
                            getBinding().getBaby().setNickname(babyInfo.getNickname());
                            LeftMenuFragment fragment = getLeftMenuFragment();
                            if (fragment != null) {
                                fragment.showAllBabyView();
                            }
                            isUpdateNiceName = false;
                        }
                        break;

                    case -100:
                        showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };

        // Handles getBabyInfo. The listener stores the parsed baby into babyInfo before posting 0,
        // so the handler just redraws from the field.
        getBabyHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        setBabyToViewValue(babyInfo);
                        break;

                    case -100:
                        showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };
        // Result of setBabyRelationship. Success needs no view work because familyText was set
        // before the request was sent.
        setBabyRelationshipHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:

                        break;

                    case -100:
                        showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };
        // Result of getBabyRelationship; success carries the relationship name in obj.
        getBabyRelationshipHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        String nameDB = (String) msg.obj;
                        familyText.setText(nameDB);
                        break;

                    case -100:
                        // Uses the server-result parser keyed by request name; an empty string
                        // falls back to the generic unknown-error text, so a toast is always
                        // shown.
                        String result = ResultMsgParser.parseResultForServer("GetBabyRelationship", msg.arg1,
                                msg.arg2);

                        if (TextUtils.isEmpty(result)) {
                            result = getString(R.string.msg_unknowerror);
                        }

                        showToast(result);

                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }

                // Runs after every outcome, including errors, so the progress dialog is closed
                // whether or not the fetch worked; hosts other than MainActivity are skipped.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                }
            }
        };
        // Result of unbindingBaby. Success reloads the binding list with flag 1 so the handler
        // below can pick another baby or start binding from scratch.
        deleteBabyHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        // 获取绑定的手表
                        getBindingList(1);
                        showToast(getString(R.string.text_unbindwatch_success));

                        break;

                    case -100:
                        showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };

        // Result of forceBinding after the user chose to change the watch; success only shows a
        // toast.
        forceBindingHandle = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        showToast(getString(R.string.text_changewatch_success));
                        break;

                    case -100:
                        showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };

        // PhotoDialog posts its upload outcome here. On success the baby is refetched with update
        // value 1, and because isUploadBaybHead is still true that fetch also refreshes the
        // binding and the left menu.
        uploadImageHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        showToast(R.string.msg_upload_success);
                        getBabyInfo(1);
                        break;

                    case -100:
                        showToast(R.string.msg_upload_failed);
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };

        // Result of getBindingList. The flag passed to that method comes back in obj: 1 follows an
        // unbind, 2 follows a head-photo refresh.
        getBinddingListHandler = new MspBaseHandler<MybabyFragment>(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -102:
                    case -101:
                        showToast(R.string.msg_network_exception);
                        break;

                    case 0:
                        Integer flag = (Integer) msg.obj;
                        if (1 == flag) {
                            // Clearing the saved selection makes isBindBaby fall back to the first
                            // remaining binding. Example: bindings [A, B] with A unbound and the
                            // list reloaded as [B] selects B.
                            selectBaby.edit().clear().commit();
                            // If any binding remains, the header, baby info and relationship are
                            // reloaded for the newly selected binding and the left menu switches
                            // to it. Otherwise BindingActivity opens with FIRST_BINDING set.
                            if (isBindBaby()) {
                                initHeadViewData();
                                // 获取宝贝信息
                                getBabyInfo(0);
                                getBabyRelationship();
                                LeftMenuFragment fragment = getLeftMenuFragment();
                                if (fragment != null) {
                                    fragment.showAllBabyView();
                                    fragment.changeBaby();
                                }
                            } else {
                                // 没有绑定宝贝
                                Intent intent = new Intent(getActivity(), BindingActivity.class);
                                // 第一次绑定
                                intent.putExtra("FIRST_BINDING", true);
                                getActivity().startActivity(intent);
                            }
                        } else if (2 == flag) {
                            LeftMenuFragment fragment = getLeftMenuFragment();
                            if (fragment != null) {
                                fragment.showAllBabyView();
                            }
                        }

                        break;

                    case -100:
                        // The listener already converted the status code and result into a message
                        // string, so it is shown as is.
                        String msgStr = (String) msg.obj;
                        showToast(msgStr);
                        break;

                    default:
                        showToast(R.string.msg_unknown_exception);
                        break;
                }
            }
        };
    }

    /**
     * Looks the menu up by its class name as tag; it can be null, and every caller checks before
     * using it.
     */
    private LeftMenuFragment getLeftMenuFragment() {
        return (LeftMenuFragment) getFragmentManager().findFragmentByTag(LeftMenuFragment.class.getName());
    }

    /**
     * Returns true when at least one binding exists and selects the one whose term id matches the
     * saved preference, defaulting to the first. Example: saved id B in [A, B] selects B. If the
     * saved id matches none, the current selection is left unchanged but true is still returned.
     */
    private boolean isBindBaby() {
        List<SHBBinding> bindingList = DataManager.getInstance().getBindingList();
        if (bindingList != null && !bindingList.isEmpty()) {
            String termId = selectBaby.getString("last_selected_baby", bindingList.get(0).getTermId());
            for (SHBBinding binging : bindingList) {
                if (termId.equals(binging.getTermId())) {
                    // 选中
                    DataManager.getInstance().setSelectedBinding(binging);
                    break;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the account's bindings, stores them in DataManager, then posts the caller's flag so
     * the handler knows which follow-up to run.
     */
    private void getBindingList(final Integer flag) {
        try {
            SHBClientFactory.getClient().getMyBindingList(DataManager.getInstance().getLoginInfo(),
                    new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) { // 获取成功
                                    // The list is stored before the message is posted, so
                                    // isBindBaby in the handler sees the new list.
                                    DataManager.getInstance().setBindingList(
                                            ResponseParser.parseBindingList(resp.getParameters()));
                                    getBinddingListHandler.sendMessage(getBinddingListHandler.obtainMessage(
                                            0, flag));
                                } else {
                                    String resultMsg = ResultMsgParser.parseGetMyBindingListResult(
                                            resp.getStatusCode(), resp.getResult());
                                    getBinddingListHandler.sendMessage(getBinddingListHandler.obtainMessage(
                                            -100, resultMsg));
                                }
                            } else {
                                getBinddingListHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            getBinddingListHandler.sendEmptyMessage(-102);
        }
    }

    /**
     * Sets both title texts when present. The right navbar button is shown as a "complete" button
     * wired to onClick only when entered from the menu, and is hidden otherwise.
     */
    private void initTilteBar() {
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.ivTitleName);
        if (tvTitle != null) {
            tvTitle.setText(R.string.text_mybaby);
        }
        
        TextView title = (TextView) getActivity().findViewById(R.id.navbar_title_text);
        ImageButton rightBtn = (ImageButton) getActivity().findViewById(R.id.navbar_right_btn);
        if (isFromMenu) {
            rightBtn.setBackgroundResource(R.drawable.icon_complete);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(this);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        
        if (title != null) {
            title.setText(R.string.msg_baybinfosetting);
        }
    }

    /**
     * Fills the header from the selected binding: the dialable watch number derived from the term
     * id and the head image.
     */
    private void initHeadViewData() {
        // 手表号码
        mywatchno = (TextView) mainView.findViewById(R.id.mybaby_textview_watchno);
        mywatchno.setOnClickListener(this);
        mywatchno.setText(getString(R.string.text_mywatchnum,
                CommTools.getItermIDNumber(getBinding().getTermId())));

        roundedImageView = (RoundedImageView) mainView.findViewById(R.id.headImageView);
        // An empty head URL leaves the image view untouched. A URL naming the default image uses
        // the bundled drawable, and any other URL is treated as relative to the HTTP proxy and
        // loaded asynchronously.
        if (!TextUtils.isEmpty(getBinding().getBaby().getHeadImageUrl())) {

            if (getBinding().getBaby().getHeadImageUrl().contains("default_baby_headimage.png")) {
                roundedImageView.setImageResource(R.drawable.baby_head_default);
            } else {
                String url = DataManager.getInstance().getAppProfile().getHttpProxy()
                        + getBinding().getBaby().getHeadImageUrl();
                ImageLoader.getInstance().displayImage(url, roundedImageView,
                        SHBApplication.getInstance().getOptionsImage());
            }
        }
    }

    private void initHeadView() {
        // Called first so roundedImageView is assigned before it is handed to the photo dialog
        // below.
        initHeadViewData();
        mainView.findViewById(R.id.mybaby_photolayout).setOnClickListener(this);
        mainView.findViewById(R.id.mybaby_textview_babyphoto).setOnClickListener(this);

        if (headDialog == null) {
            headDialog = new PhotoDialog(this, uploadImageHandler);
            headDialog.setImageView(roundedImageView);
            headDialog.create();
        }
    }

    /**
     * Nickname dialog, capped at 15 characters.
     */
    private void initBabyNameView() {
        mainView.findViewById(R.id.mybaby_layout_babyname).setOnClickListener(this);
        babyNameText = (TextView) mainView.findViewById(R.id.mybaby_textview_babyname);
        if (babyNameDialog == null) {
            babyNameDialog = new InputTextDialog(getActivity());
            final EditText dialogEditText = babyNameDialog.getTextView();
            dialogEditText.setHint(R.string.text_baby_nick);
            dialogEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(15)
            });

            dialogEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Removes one trailing '&' or ',' per call. Editing the Editable here re-runs
                    // the watcher, so "Tom,&" loses '&' and then ',' and ends as "Tom".
                    if (s != null && s.length() > 0 && s.toString().matches(".*(&|,)$")) {
                        int lastChar = s.length() - 1;
                        s.delete(lastChar, lastChar + 1);
                    }
                }
            });

            babyNameDialog.setTitle(getString(R.string.text_input, getString(R.string.text_baby_nick)));
            babyNameDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Input is trimmed; an empty result shows a toast and keeps the dialog open.
                    String nick = dialogEditText.getText().toString().trim();
                    if (StringUtils.isEmpty(nick)) {
                        showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_baby_nick)));
                    } else {
                        babyInfo.setNickname(nick);
                        setBaybInfo();
                        // Set after the request is sent but read only in setBabyHandler's success
                        // case, so a failed request leaves it set for the next successful edit.
                        isUpdateNiceName = true;
                        babyNameDialog.dismiss();
                    }
                }
            });
            babyNameDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    babyNameDialog.dismiss();
                }
            });
            babyNameDialog.create();
        }
    }

    /**
     * Relationship dialog. Unlike the other edits it does not touch babyInfo, so it is not guarded
     * by the babyInfo null check in onClick.
     */
    private void initFamilyView() {
        mainView.findViewById(R.id.mybaby_layout_family).setOnClickListener(this);
        familyText = (TextView) mainView.findViewById(R.id.mybaby_textview_family);
        if (familyDialog == null) {
            familyDialog = new FamilyDialog(getActivity());
            familyDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String textValue = familyDialog.getFamilyNameText().getText().toString().trim();
                    if (StringUtils.isEmpty(textValue)) {
                        showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_relation)));
                    } else {
                        // familyText must be updated first because setBabyRelationship reads the
                        // value to send from it.
                        familyText.setText(textValue);
                        setBabyRelationship();
                        familyDialog.dismiss();
                    }
                }
            });
            familyDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    familyDialog.dismiss();
                }
            });
            familyDialog.create();
        }
    }

    /**
     * Gender dialog over the R.array.gender entries, preselected from the current text.
     */
    private void initGenderView() {
        mainView.findViewById(R.id.mybaby_layout_gender).setOnClickListener(this);
        genderText = (TextView) mainView.findViewById(R.id.mybaby_textview_gender);
        if (genderDialog == null) {
            genderDialog = new SingleChoiceDialog(getActivity());
            genderDialog.setSingleChoiceItems(R.array.gender, genderText.getText());
            genderDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Stores whatever getCheckedValue returns. setBabyToViewValue maps "0" and "1"
                    // to the first and second array entries and shows any other value verbatim.
                    babyInfo.setGender(genderDialog.getCheckedValue());
                    setBaybInfo();
                    genderDialog.dismiss();
                }
            });
            genderDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    genderDialog.dismiss();
                }
            });
            genderDialog.create();
        }
    }

    /**
     * Birthday picker. The chosen date is stored as yyyy-MM-dd, the same pattern onClick uses to
     * parse the displayed text back.
     */
    private void initBirthdayView() {
        mainView.findViewById(R.id.mybaby_layout_brithday).setOnClickListener(this);
        birthdayText = (TextView) mainView.findViewById(R.id.mybaby_textview_brithday);
        if (birthdayDialog == null) {
            birthdayDialog = new DatePickerDialog(getActivity());
            birthdayDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (birthdayText != null) {
                        Date date = birthdayDialog.getDate();
                        babyInfo.setBirthday(DateUtil.date2Str(date, "yyyy-MM-dd"));
                        setBaybInfo();
                    }
                    birthdayDialog.dismiss();
                }
            });
            birthdayDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    birthdayDialog.dismiss();
                }
            });
            birthdayDialog.create();
        }
    }

    /**
     * Grade dialog; the trimmed text is sent as the classroom field and an empty value is refused
     * with a toast.
     */
    private void initGradeView() {
        mainView.findViewById(R.id.mybaby_layout_grade).setOnClickListener(this);
        gradeText = (TextView) mainView.findViewById(R.id.mybaby_textview_grade);
        if (gradeDialog == null) {
            gradeDialog = new InputTextDialog(getActivity());
            final EditText viewEditOfDialog = gradeDialog.getTextView();
            viewEditOfDialog.setHint(R.string.text_grade);
            gradeDialog.setTitle(getString(R.string.text_input, getString(R.string.text_grade)));
            gradeDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String grade = viewEditOfDialog.getText().toString().trim();
                    if (StringUtils.isEmpty(grade)) {
                        showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_grade)));
                    } else {
                        babyInfo.setClassroom(grade);
                        setBaybInfo();
                        gradeDialog.dismiss();
                    }
                }
            });
            gradeDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    gradeDialog.dismiss();
                }
            });
            gradeDialog.create();
        }
    }

    /**
     * Height dialog in centimetres, limited to five characters with a numeric keyboard.
     */
    private void initHeightView() {
        mainView.findViewById(R.id.mybaby_layout_height).setOnClickListener(this);
        heightText = (TextView) mainView.findViewById(R.id.mybaby_textview_height);
        if (heightDialog == null) {
            heightDialog = new InputTextDialog(getActivity());
            final EditText editTextOfDialog = heightDialog.getTextView();
            editTextOfDialog.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            editTextOfDialog
                    .setHint(getString(R.string.text_height)
                            + getString(R.string.text_cm));
            editTextOfDialog.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5)
            });
            heightDialog.setTitle(getString(R.string.text_input, getString(R.string.text_height_cm)));
            heightDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String height = editTextOfDialog.getText().toString().trim();
                    if (StringUtils.isEmpty(height)) {
                        showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_height)));
                        return;
                    }
                    // Values outside the 1.0 to 200.0 range checked by CommTools are refused with
                    // a toast and the dialog stays open.
                    if (!CommTools.isNumberRange(height, 1.0, 200.0)) {
                        showToast(getString(R.string.msg_errorheight));
                        return;
                    }
                    // The stored value is ten times the entered one. Example: "95.5" becomes 955.0
                    // and is sent as "955.0".
                    babyInfo.setHeight(floatToStr(height, 1));
                    setBaybInfo();
                    heightDialog.dismiss();
                }
            });
            heightDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    heightDialog.dismiss();
                }
            });
            heightDialog.create();
        }
    }

    /**
     * Weight dialog in kilograms, using the same five-character limit, range bounds and times-ten
     * storage as height.
     */
    private void initWeightView() {
        mainView.findViewById(R.id.mybaby_layout_weigth).setOnClickListener(this);
        weigthText = (TextView) mainView.findViewById(R.id.mybaby_textview_weigth);
        if (weightDialog == null) {
            weightDialog = new InputTextDialog(getActivity());
            final EditText editTextOfDialog = weightDialog.getTextView();
            editTextOfDialog.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            editTextOfDialog.setHint(R.string.text_weight_kg);
            editTextOfDialog.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5)
            });
            weightDialog.setTitle(getString(R.string.text_input, getString(R.string.text_weight_kg)));
            weightDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String weight = editTextOfDialog.getText().toString().trim();
                    if (StringUtils.isEmpty(weight)) {
                        showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_weight)));
                        return;
                    }
                    if (!CommTools.isNumberRange(weight, 1.0, 200.0)) {
                        showToast(getString(R.string.msg_errorweight));
                        return;
                    }
                    babyInfo.setWeight(floatToStr(weight, 1));
                    setBaybInfo();
                    weightDialog.dismiss();
                }
            });
            weightDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    weightDialog.dismiss();
                }
            });
            weightDialog.create();
        }
    }

    /**
     * Rows that open other activities. The location-rate row and its divider line are hidden when
     * the app config disables frequency setting, although the listener is still attached.
     */
    private void initClickListener() {
        mainView.findViewById(R.id.mybaby_layout_school).setOnClickListener(this);
        mainView.findViewById(R.id.mybaby_layout_home).setOnClickListener(this);
        mainView.findViewById(R.id.mybaby_layout_changewatch).setOnClickListener(this);
        mainView.findViewById(R.id.mybaby_layout_unbind).setOnClickListener(this);

        // 定位上报
        mybabyOprate = mainView.findViewById(R.id.mybaby_layout_op_rate);
        mybabyOprateLine = mainView.findViewById(R.id.mybaby_layout_op_rate_line);
        mybabyOprate.setOnClickListener(this);
        if (!isFrequencyEnabled()) {
            mybabyOprate.setVisibility(View.GONE);
            mybabyOprateLine.setVisibility(View.GONE);
        }
    }

    private boolean isFrequencyEnabled() {
        return DataManager.getInstance().getAppConfig().isFrequencyEnabled();
    }

    /**
     * Flag 0 divides by ten for display and flag 1 multiplies by ten for storage; any other flag
     * returns the input unchanged. Example: "1000" with flag 0 gives "100.0". Input that
     * Float.parseFloat rejects throws NumberFormatException.
     */
    private String floatToStr(String value, int flag) {
        float floatValue = Float.parseFloat(value);
        if (flag == 0) {// 服务校验值转界面显示
            value = String.valueOf(floatValue / 10);
        } else if (1 == flag) {// 界面值转存到DB
            value = String.valueOf(floatValue * 10);
        }
        return value;
    }

    /**
     * Redraws every text row from the baby; empty fields show the text_empty placeholder, which
     * onClick compares against to decide whether to prefill a dialog.
     */
    private void setBabyToViewValue(SHBBaby baby) {
        if (TextUtils.isEmpty(baby.getNickname())) {
            babyNameText.setText(R.string.text_empty);
        } else {
            babyNameText.setText(baby.getNickname());
        }
        if (TextUtils.isEmpty(baby.getGender())) {
            genderText.setText(R.string.text_empty);
        } else {
            String[] sexs = getResources().getStringArray(R.array.gender);
            if ("0".equals(baby.getGender())) {
                genderText.setText(sexs[0]);
            } else if ("1".equals(baby.getGender())) {
                genderText.setText(sexs[1]);
            } else {
                genderText.setText(baby.getGender());
            }
        }
        if (TextUtils.isEmpty(baby.getBirthday())) {
            birthdayText.setText(R.string.text_empty);
        } else {
            birthdayText.setText(baby.getBirthday());
        }
        if (TextUtils.isEmpty(baby.getClassroom())) {
            gradeText.setText(R.string.text_empty);
        } else {
            gradeText.setText(baby.getClassroom());
        }
        // A stored "0" counts as unset, so it shows the placeholder instead of "0.0".
        if (TextUtils.isEmpty(baby.getHeight()) || baby.getHeight().equals("0")) {
            heightText.setText(R.string.text_empty);
        } else {
            heightText.setText(floatToStr(baby.getHeight(), 0));
        }
        if (TextUtils.isEmpty(baby.getWeight()) || baby.getWeight().equals("0")) {
            weigthText.setText(R.string.text_empty);
        } else {
            weigthText.setText(floatToStr(baby.getWeight(), 0));
        }
    }

    /**
     * 更换手表强制绑定
     */
    private void forceBinding() {
        // Asks the server to bind the selected term id to this account; the result goes to
        // forceBindingHandle using the shared codes.
        try {
            SHBClientFactory.getClient().forceBinding(
                    DataManager.getInstance().getLoginInfo(), getBinding().getTermId(), new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    forceBindingHandle.sendMessage(forceBindingHandle.obtainMessage(0));
                                } else {
                                    forceBindingHandle.sendMessage(forceBindingHandle.obtainMessage(-100,
                                            resp.getStatusCode(), resp.getResult()));
                                }
                            } else {
                                forceBindingHandle.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            forceBindingHandle.sendEmptyMessage(-102);
        }
    }

    /**
     * Reread on every call, never cached, so each request targets whatever binding DataManager
     * holds at that moment.
     */
    private SHBBinding getBinding() {
        return DataManager.getInstance().getSelectedBinding();
    }

    private void setBaybInfo() {
        // The id comes from the selected binding's baby, so a babyInfo parsed from the server is
        // sent back with that binding's baby id.
        babyInfo.setBabyId(getBinding().getBaby().getBabyId());
        try {
            SHBClientFactory.getClient().setBabyInfo(DataManager.getInstance().getLoginInfo(),
                    getBinding().getTermId(), babyInfo, new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    // babyInfo is attached as obj, but the handler reads the field
                                    // directly.
                                    setBabyHandler.sendMessage(setBabyHandler.obtainMessage(0, babyInfo));
                                } else {
                                    setBabyHandler.sendMessage(setBabyHandler.obtainMessage(-100,
                                            resp.getStatusCode(), resp.getResult()));
                                }
                            } else {
                                setBabyHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            setBabyHandler.sendEmptyMessage(-102);
        }

    }

    private void getBabyInfo(int update) {
        // With no baby on the selected binding, no request is sent and no message is posted, so
        // babyInfo stays as it was.
        SHBBaby baby = getBinding().getBaby();
        if (baby != null) {
            try {
                SHBClientFactory.getClient().getBabyInfo(DataManager.getInstance().getLoginInfo(),
                        getBinding().getTermId(), update, new MspActionListener() {

                            @Override
                            public void onResult(long seq, MspActionResult resp) {
                                if (resp != null) {
                                    if (resp.getResult().intValue() == 0) {
                                        // Assigned before the message is posted so getBabyHandler
                                        // draws the new values.
                                        babyInfo = ResponseParser.parseBabyInfo(resp.getParameters());
                                        // After a photo upload the fresh baby, including its new
                                        // head URL, replaces the binding's baby and the list is
                                        // reloaded with flag 2.
                                        if (isUploadBaybHead) {
                                            getBinding().setBaby(babyInfo);
                                            getBindingList(2);
                                        }
                                        getBabyHandler.sendEmptyMessage(0);
                                    } else {
                                        getBabyHandler.sendMessage(getBabyHandler.obtainMessage(-100,
                                                resp.getStatusCode(), resp.getResult()));
                                    }
                                } else {
                                    getBabyHandler.sendEmptyMessage(-101);
                                }
                            }
                        });
            } catch (Exception e) {
                getBabyHandler.sendEmptyMessage(-102);
            }
        }
    }

    private void setBabyRelationship() {
        // Reads the text that the family dialog has just written into familyText.
        final String relationshipName = familyText.getText().toString();
        try {
            SHBClientFactory.getClient().setBabyRelationship(DataManager.getInstance().getLoginInfo(),
                    getBinding().getTermId(), relationshipName, new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    setBabyRelationshipHandler.sendMessage(setBabyRelationshipHandler
                                            .obtainMessage(0));
                                } else {
                                    setBabyRelationshipHandler.sendMessage(setBabyRelationshipHandler.obtainMessage(
                                            -100, resp.getStatusCode(), resp.getResult()));
                                }
                            } else {
                                setBabyRelationshipHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            setBabyRelationshipHandler.sendEmptyMessage(-102);
        }
    }

    private void getBabyRelationship() {
        try {
            SHBClientFactory.getClient().getBabyRelationship(DataManager.getInstance().getLoginInfo(),
                    getBinding().getTermId(), new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    // The name is read from the "RelationshipName" parameter and
                                    // handed to the handler in obj.
                                    String rshipNameFromDB = resp.getParameters().getString(
                                            "RelationshipName");
                                    getBabyRelationshipHandler.sendMessage(getBabyRelationshipHandler
                                            .obtainMessage(0, rshipNameFromDB));
                                } else {
                                    getBabyRelationshipHandler.sendMessage(getBabyRelationshipHandler.obtainMessage(
                                            -100, resp.getStatusCode(), resp.getResult()));
                                }
                            } else {
                                getBabyRelationshipHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            getBabyRelationshipHandler.sendEmptyMessage(-102);
        }
    }

    private void unbindingBaby() {
        try {
            // Sends the whole selected binding; on success deleteBabyHandler reloads the binding
            // list.
            SHBClientFactory.getClient().unbinding(DataManager.getInstance().getLoginInfo(),
                    getBinding(), new MspActionListener() {

                        @Override
                        public void onResult(long seq, MspActionResult resp) {
                            if (resp != null) {
                                if (resp.getResult().intValue() == 0) {
                                    deleteBabyHandler.sendMessage(deleteBabyHandler.obtainMessage(
                                            0, getBinding()));
                                } else {
                                    deleteBabyHandler.sendMessage(deleteBabyHandler.obtainMessage(
                                            -100, resp.getStatusCode(), resp.getResult()));
                                }
                            } else {
                                deleteBabyHandler.sendEmptyMessage(-101);
                            }
                        }
                    });
        } catch (Exception e) {
            deleteBabyHandler.sendEmptyMessage(-102);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These dialogs edit babyInfo, which only a successful getBabyInfo fills.
        if (babyInfo == null && (id == R.id.mybaby_layout_babyname || id == R.id.mybaby_layout_gender
                || id == R.id.mybaby_layout_brithday || id == R.id.mybaby_layout_grade
                || id == R.id.mybaby_layout_height || id == R.id.mybaby_layout_weigth)) {
            showToast(R.string.text_loading_wait);
            return;
        }
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                getActivity().finish();
                break;
            case R.id.navbar_right_btn:
                // 点击完成
                if (isFromMenu) {
                    // 从左侧菜单进入
                    Intent intent = getActivity().getIntent();
                    // When the "complete" button is used, a start from the add button just closes
                    // this screen; any other start from the menu opens MainActivity. Outside the
                    // menu path it just finishes.
                    if (intent != null
                            && intent.getBooleanExtra("clickAddButton", false)) {
                        // 点击添加跳转
                        getActivity().finish();
                    } else {
                        Intent intent1 = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent1);
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.mybaby_photolayout:
            case R.id.mybaby_textview_babyphoto:
                // Upload URL is the proxy, then the upload path, then the term id. The flag is set
                // now so the fetch after a successful upload also updates the binding.
                String hostUrl = DataManager.getInstance().getAppProfile().getHttpProxy()
                        + DataManager.getInstance().getAppProfile().getUploadBabyIconUrl() + getBinding().getTermId();
                headDialog.setHostUrl(hostUrl);
                isUploadBaybHead = true;
                headDialog.show();
                break;

            case R.id.mybaby_textview_watchno:
                // Opens the dialer prefilled with the number derived from the term id; nothing is
                // dialed without the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + CommTools.getItermIDNumber(getBinding().getTermId())));
                startActivity(intent);
                break;
            case R.id.mybaby_layout_babyname:
                // Prefills only when a real value is shown. On the placeholder the dialog keeps
                // whatever text it had from the last use.
                if (!babyNameText.getText().equals(getString(R.string.text_empty))) {
                    babyNameDialog.getTextView().setText(babyNameText.getText());
                }
                babyNameDialog.show();
                break;
            case R.id.mybaby_layout_family:
                if (!familyText.getText().equals(getString(R.string.text_empty))) {
                    familyDialog.getFamilyNameText().setText(familyText.getText());
                }
                familyDialog.show();
                break;
            case R.id.mybaby_layout_gender:
                // The choice list is rebuilt and the dialog recreated so the current gender is
                // preselected; on the placeholder the previous dialog is reused as is.
                if (!genderText.getText().equals(getString(R.string.text_empty))) {
                    genderDialog.setSingleChoiceItems(R.array.gender, genderText.getText());
                    genderDialog.create();
                }
                genderDialog.show();
                break;
            case R.id.mybaby_layout_brithday:
                // Starts the picker at the shown birthday, or at today when none is set; initDate
                // applies the date to the picker.
                if (!birthdayText.getText().equals(getString(R.string.text_empty))) {
                    birthdayDialog.setDate(DateUtil.str2Date(birthdayText.getText().toString(), "yyyy-MM-dd"));
                    birthdayDialog.initDate();
                } else {
                    birthdayDialog.setDate(new Date());
                    birthdayDialog.initDate();
                }
                birthdayDialog.show();
                break;
            case R.id.mybaby_layout_grade:
                // Unlike the nickname dialog, grade, height and weight clear their input when the
                // row shows the placeholder.
                if (!gradeText.getText().equals(getString(R.string.text_empty))) {
                    gradeDialog.getTextView().setText(gradeText.getText());
                } else {
                    gradeDialog.getTextView().setText("");
                }
                gradeDialog.show();
                break;
            case R.id.mybaby_layout_height:
                if (!heightText.getText().equals(getString(R.string.text_empty))) {
                    heightDialog.getTextView().setText(heightText.getText());
                } else {
                    heightDialog.getTextView().setText("");
                }
                heightDialog.show();
                break;
            case R.id.mybaby_layout_weigth:
                if (!weigthText.getText().equals(getString(R.string.text_empty))) {
                    weightDialog.getTextView().setText(weigthText.getText());
                } else {
                    weightDialog.getTextView().setText("");
                }
                weightDialog.show();
                break;
            case R.id.mybaby_layout_home:
                Intent intent1;
                // The app config chooses between the Google map editor and the other one; home and
                // school differ only in request code.
                if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
                    intent1 = new Intent(getActivity(), RegionEditGoogleActivity.class);
                } else {
                    intent1 = new Intent(getActivity(), RegionEditActivity.class);
                }
                startActivityForResult(intent1, REGION_EDIT_RESULTCODE_HOME);
                break;
            case R.id.mybaby_layout_school:
                Intent intent2;
                if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
                    intent2 = new Intent(getActivity(), RegionEditGoogleActivity.class);
                } else {
                    intent2 = new Intent(getActivity(), RegionEditActivity.class);
                }
                startActivityForResult(intent2, REGION_EDIT_RESULTCODE_SCHOOL);
                break;
            // Started without a request code, so no result comes back here.
            case R.id.mybaby_layout_op_rate:
                Intent intent3 = new Intent(getActivity(), ChangePositionRateActivity.class);
                startActivity(intent3);
                break;
            // The chosen action returns through onActivityResult as result 3001 with CHANGEWATCH.
            case R.id.mybaby_layout_changewatch:
                Intent intent4 = new Intent(getActivity(), ChangeWatchActivity.class);
                startActivityForResult(intent4, CHANGE_WATCH);
                break;
            // The chosen action returns through onActivityResult as result 3002 with
            // REMOVEBINDING.
            case R.id.mybaby_layout_unbind:
                Intent intent5 = new Intent(getActivity(), RemoveBindingActivity.class);
                startActivityForResult(intent5, REMOVE_BINDING);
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

    /**
     * Region editor request codes. New request codes must also avoid 1 to 3, which
     * onActivityResult forwards to the photo dialog.
     */
    private static int REGION_EDIT_RESULTCODE_HOME = 5;// 家
    private static int REGION_EDIT_RESULTCODE_SCHOOL = 6;// 学校

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REGION_EDIT_RESULTCODE_HOME == requestCode || REGION_EDIT_RESULTCODE_SCHOOL == requestCode) {

        } else if (REMOVE_BINDING == requestCode && data != null && 3002 == resultCode) {
            // 用户选择解绑
            if (data.getBooleanExtra("REMOVEBINDING", false)) {
                // Unbinding starts only when the screen returned both the expected result code and
                // a true REMOVEBINDING extra.
                unbindingBaby();
            }
        } else if (CHANGE_WATCH == requestCode && data != null && 3001 == resultCode) {
            // 用户选择更换手表号码
            if (data.getBooleanExtra("CHANGEWATCH", false)) {
                // Force binding starts only on result 3001 with a true CHANGEWATCH extra.
                forceBinding();
            }

        } else if (1 == requestCode || 2 == requestCode || 3 == requestCode) {
            // Codes 1 to 3 belong to the photo dialog, which handles its own results and then
            // uploads through uploadImageHandler.
            headDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Public entry point for the host to refresh the screen. The title bar is always reset. After
     * a photo upload only the flag is cleared and MainActivity's progress dialog is closed.
     * Otherwise the header, baby info and relationship are reloaded unless the screen was opened
     * from the menu.
     */
    public void refreshData() {
        initTilteBar();
        if (isUploadBaybHead) {
            // Cleared here, so later fetches stop rewriting the binding and reloading the binding
            // list.
            isUploadBaybHead = false;
            ((MainActivity) getActivity()).dismissProgressDialog();
        } else if (!isFromMenu) {// 从左侧菜单不刷新
            initHeadViewData();
            getBabyInfo(0);
            getBabyRelationship();
        }
    }
}
