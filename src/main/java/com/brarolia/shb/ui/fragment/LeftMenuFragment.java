/*
 * Builds the sliding left menu: a pager with one page per bound watch plus a trailing "add" page,
 * a column of menu rows, and setting and add buttons. The pager starts on the watch whose term id
 * was last stored in the "selected_baby" preferences. When the sliding menu closes, changeBaby
 * makes the pager's current binding the selected one, stores it, and asks MainActivity to show the
 * content for the selected row. A notification receiver, registered while the view is built and
 * unregistered in onDestroy, marks the remind entry unread and can show a message. selectBaby must
 * be set before initViews runs because showAllBabyView reads it.
 */
package com.brarolia.shb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;
import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.shb.base.ui.view.crouton.Configuration;
import com.brarolia.shb.base.ui.view.crouton.Crouton;
import com.brarolia.shb.base.ui.view.crouton.Style;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.SHBBaby;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.SettingActivity;
import com.brarolia.shb.ui.SuggestionActivity;
import com.brarolia.shb.ui.adaptor.BabyAdapter;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragment extends MspBaseFragment implements View.OnClickListener {
	private MainActivity mainActivity;
	private TextView addbabyBtn, settingBtn;
	private LayoutInflater inflater;
	private ViewPager mPager;
	private ImageView leftBabyBtn, rightBabyBtn;
	private List<View> babyViewList;
	private ViewGroup container;
	private BroadcastReceiver remindReceivers;
	/**
	 * Parallel to layouts: layouts[i] is the view for itemids[i], and i is also the index passed
	 * to MainActivity.switchContent.
	 */
	private int[] itemids;
	private View[] layouts;
	private ImageButton menuBtn;
	private ImageView remindIcon;
	private Style prompStyle;
	private View leftFragmentView;
	private SharedPreferences selectBaby;
	/**
	 * Pager index of the binding matching the stored term id; showAllBabyView counts it down to
	 * zero while moving the pager.
	 */
	private int mybabyIndex;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		// This file holds the "last_selected_baby" term id, read in showAllBabyView and written in
		// changeBaby.
		selectBaby = getActivity().getSharedPreferences("selected_baby", Context.MODE_PRIVATE);
		return initViews(inflater, container);
	}

	private View initViews(LayoutInflater inflater, ViewGroup container) {
		this.inflater = inflater;
		this.container = container;
		menuBtn = (ImageButton) getActivity().findViewById(R.id.ivTitleBtnLeft);
		leftFragmentView = inflater.inflate(R.layout.main_left_fragment, container, false);
		settingBtn = (TextView) leftFragmentView.findViewById(R.id.menu_btn_setting);
		settingBtn.setOnClickListener(this);
		addbabyBtn = (TextView) leftFragmentView.findViewById(R.id.menu_btn_addbaby);
		addbabyBtn.setOnClickListener(this);
		// When add-watch is enabled in the app config, the add button gets an icon and the
		// add-watch text; onClick then routes it to the binding screen.
		if (isShowAddWacth()) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_menu_addbaby);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			addbabyBtn.setCompoundDrawables(drawable, null, null, null);
			addbabyBtn.setText(R.string.text_addwatch);
		}
		itemids = new int[] { R.id.leftmenu_mainmap_layout, R.id.leftmenu_remind_layout, R.id.leftmenu_region_layout,
				R.id.leftmenu_family_layout, R.id.leftmenu_addwatch_layout };
		layouts = new View[itemids.length];
		for (int i = 0; i < itemids.length; i++) {
			layouts[i] = leftFragmentView.findViewById(itemids[i]);
			layouts[i].setOnClickListener(this);
			// The first row starts selected, so until the user picks another row, changeBaby
			// switches to content index 0.
			if (i == 0) {
				layouts[i].setSelected(true);
			}
		}
		mPager = (ViewPager) leftFragmentView.findViewById(R.id.viewpager);
		leftBabyBtn = (ImageView) leftFragmentView.findViewById(R.id.arrow_left);
		rightBabyBtn = (ImageView) leftFragmentView.findViewById(R.id.arrow_right);
		remindIcon = (ImageView) leftFragmentView.findViewById(R.id.menu_remind_img);
		showAllBabyView();
		changeContent();
		initReceivers();
		return leftFragmentView;
	}

	public void showAllBabyView() {
		babyViewList = new ArrayList<View>();
		List<SHBBinding> bindingList = DataManager.getInstance().getBindingList();

		if (bindingList != null && !bindingList.isEmpty()) {
			// Defaults to the first binding's term id, so with nothing stored the match is index
			// 0.
			String dbItemId = selectBaby.getString("last_selected_baby", bindingList.get(0).getTermId());
			for (int i = 0; i < bindingList.size(); i++) {
				SHBBinding binding = bindingList.get(i);
				final SHBBaby baby = binding.getBaby();
				// 查看当前选择的宝贝
				if (binding.getTermId().equals(dbItemId)) {
					mybabyIndex = i;
				}
				View babyLayout = inflater.inflate(R.layout.main_baby_page, container, false);
				RoundedImageView babyHeadView = (RoundedImageView) babyLayout.findViewById(R.id.baby_head_image);
				if (!TextUtils.isEmpty(baby.getHeadImageUrl())) {
					// The server's default head image path is shown from a local drawable instead
					// of being downloaded.
					if (baby.getHeadImageUrl().contains("default_baby_headimage.png")) {
						babyHeadView.setImageResource(R.drawable.baby_head_default);
					} else {
						// The head image URL is relative and is prefixed with the HTTP proxy from
						// the app profile.
						String url = DataManager.getInstance().getAppProfile().getHttpProxy()
								+ baby.getHeadImageUrl();
						ImageLoader.getInstance().displayImage(url, babyHeadView,
								SHBApplication.getInstance().getOptionsImage());

					}
				}
				babyHeadView.setOnClickListener(this);
				TextView babyNameView = (TextView) babyLayout.findViewById(R.id.baby_nickname_text);
				babyNameView.setText(baby.getNickname());
				babyNameView.setOnClickListener(this);
				TextView watchNoView = (TextView) babyLayout.findViewById(R.id.baby_watchno_text);
				watchNoView.setText(CommTools.getItermIDNumber(binding.getPhone()));
				watchNoView.setOnClickListener(this);
				babyViewList.add(babyLayout);
			}
			// The add page always comes last, so with two bindings pages 0 and 1 are watches and
			// page 2 is add; changeBaby ignores positions at or past bindingList.size().
			View defaultAdd = inflater.inflate(R.layout.main_baby_page_defaultadd, container, false);
			View addBaby = defaultAdd.findViewById(R.id.add_default);
			addBaby.setOnClickListener(this);
			babyViewList.add(defaultAdd);
		}
		mPager = (ViewPager) leftFragmentView.findViewById(R.id.viewpager);
		initSwichBabyArrowView();
		initBabyPageView();
		initLeftOrRightButton(mPager.getCurrentItem());
		// Moves one page per right-arrow click so the arrow's bounds check applies; for example,
		// mybabyIndex 2 gives two clicks, from page 0 to page 2, and leaves mybabyIndex at 0.
		while (mybabyIndex > 0) {
			rightBabyBtn.performClick();
			mybabyIndex--;
		}
	}

	/**
	 * 初始化左右按钮的状态
	 * 
	 * @param position
	 */
	private void initLeftOrRightButton(int position) {
		// The last page shows only the left arrow, the first only the right, and any other page
		// both; with three pages, position 0 hides left and position 2 hides right.
		if (babyViewList == null || position != babyViewList.size() - 1) {
			if (position == 0) {
				leftBabyBtn.setVisibility(View.INVISIBLE);
				rightBabyBtn.setVisibility(View.VISIBLE);
			} else {
				leftBabyBtn.setVisibility(View.VISIBLE);
				rightBabyBtn.setVisibility(View.VISIBLE);

			}
		} else {
			leftBabyBtn.setVisibility(View.VISIBLE);
			rightBabyBtn.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * 初始化左右两个切换宝贝的箭头案例
	 * 
	 */
	private void initSwichBabyArrowView() {
		leftBabyBtn = (ImageView) leftFragmentView.findViewById(R.id.arrow_left);
		rightBabyBtn = (ImageView) leftFragmentView.findViewById(R.id.arrow_right);
		leftBabyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int item = mPager.getCurrentItem();
				if (item > 0) {
					mPager.setCurrentItem(item - 1);
				}
			}
		});
		rightBabyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int item = mPager.getCurrentItem();
				// Never goes past the last page, which is the add page.
				if (item < babyViewList.size() - 1) {
					mPager.setCurrentItem(item + 1);
				}
			}
		});
		// The right arrow is made visible only when there is more than one page.
		if (babyViewList != null && babyViewList.size() > 1) {
			rightBabyBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化orientViewPager
	 */
	private void initBabyPageView() {
		// A new adapter is set on each rebuild, so pages added after binding a watch appear.
		mPager.setAdapter(new BabyAdapter(babyViewList));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Runs for swipes and also for setCurrentItem calls from the arrows, keeping arrow
				// visibility in step.
				initLeftOrRightButton(position);

			}

		});
	}

	private void changeContent() {
		// The pager position only takes effect when the menu closes, not on each swipe.
		mainActivity.getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				changeBaby();
			}
		});
		mainActivity.getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Opening the menu while the remind row is selected resets the remind icon and
				// title button from the unread look to normal.
				for (int i = 0; i < layouts.length; i++) {
					View v = layouts[i];
					if (v.isSelected() && v.getId() == R.id.leftmenu_remind_layout) {
						remindIcon.setImageResource(R.drawable.icon_menu_remind);
						if (menuBtn != null)
							menuBtn.setBackgroundResource(R.drawable.main_title_slidingmenu_left_normal);
						break;
					}
				}
			}
		});
	}

	/**
	 * 切换宝贝，联动左侧菜单，内容页面
	 */
	public void changeBaby() {
		int position = mPager.getCurrentItem();
		List<SHBBinding> bindingList = DataManager.getInstance().getBindingList();
		if (bindingList == null || bindingList.isEmpty())
			return;

		// A position equal to bindingList.size() is the add page: the selection and stored id stay
		// unchanged, but the content is still switched below.
		if (position < bindingList.size()) {
			SHBBinding afterSlideBinding = bindingList.get(position);

			DataManager.getInstance().setSelectedBinding(afterSlideBinding);

			String itemid = afterSlideBinding.getTermId();
			// 储存更改的信息到sharedPreferences
			SharedPreferences.Editor editor = selectBaby.edit();
			editor.putString("last_selected_baby", itemid);
			editor.commit();
		}

		// The index of the selected row is the content index passed to MainActivity.
		for (int i = 0; i < layouts.length; i++) {
			if (layouts[i].isSelected()) {
				mainActivity.switchContent(i);
				break;
			}
		}
	}

	/**
	 * 根据当前点击的选择按钮state
	 * 
	 * @param selectedView
	 */
	private void setSelectLayout(View selectedView) {
		// Leaves exactly the given view selected; the others are cleared.
		for (View v : layouts) {
			if (v == selectedView) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}

	private boolean isShowAddWacth() {
		return DataManager.getInstance().getAppConfig().isShowAddWatch();
	}

	@Override
	public void onClick(View v) {
		// Tapping a watch's head, name or number just closes the menu, and the close listener then
		// applies the pager's current watch.
		switch (v.getId()) {
		case R.id.baby_head_image:
		case R.id.baby_nickname_text:
		case R.id.baby_watchno_text:
			mainActivity.getLeftMenu().showContent();
			break;
		case R.id.menu_btn_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.menu_btn_addbaby:
			// With add-watch hidden this opens SuggestionActivity; otherwise it falls through to
			// the add_default case and opens the binding screen.
			if (!isShowAddWacth()) {
				Intent intent = new Intent(getActivity(), SuggestionActivity.class);
				startActivity(intent);
				break;
			}
		case R.id.add_default:
			Intent intent = new Intent(getActivity(), BindingActivity.class);
			// The extra marks the binding screen as opened from an add button.
			intent.putExtra("clickAddButton", true);// 是否点击添加按钮
			// Request code 1000 is matched in onActivityResult.
			startActivityForResult(intent, 1000);
			break;
		case R.id.leftmenu_mainmap_layout:
		case R.id.leftmenu_remind_layout:
		case R.id.leftmenu_region_layout:
		case R.id.leftmenu_family_layout:
		case R.id.leftmenu_addwatch_layout:
			// The row's index is found by its id in itemids; closing the menu then triggers
			// changeBaby, which switches to that index.
			mainActivity.getLeftMenu().clearIgnoredViews();
			int index = CommTools.getArrayIndex(itemids, v.getId());
			setSelectLayout(layouts[index]);
			mainActivity.getLeftMenu().showContent();
			break;
		default:
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// Only result code 200 with data rebuilds the pages and applies the selection at once.
			if (data != null && 200 == resultCode) {
				showAllBabyView();
				changeBaby();
			}
		}
	}

	private void initReceivers() {
		remindReceivers = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every notification marks the remind icon and title button unread, whether or not
				// it carries a message.
				remindIcon.setImageResource(R.drawable.icon_menu_remind_unread);
				if (menuBtn != null)
					menuBtn.setBackgroundResource(R.drawable.main_title_slidingmenu_left_unread);
				if (intent != null) {
					String msg = intent.getStringExtra("ALERT");
					if (StringUtils.isNotEmpty(msg)) {
						// The message style is built once on first use and reused; its
						// configuration sets a duration of 20000.
						if (prompStyle == null) {
							Configuration configuration = new Configuration.Builder().setDuration(20000).build();
							prompStyle = new Style.Builder().setBackgroundDrawable(R.drawable.toast_bg)
									.setTextColorValue(getResources().getColor(R.color.promp_text)).setTextSize(16)
									.setGravity(Gravity.LEFT).setConfiguration(configuration).build();
						}
						// The message appears inside the content_frame view of the activity.
						Crouton.makeText(getActivity(), msg, prompStyle, R.id.content_frame).show();
					}
				}
				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					// The remind list is refreshed only when it is attached and not hidden.
					Fragment fragment = fm.findFragmentByTag(RemindListFragment.class.getName());
					if (fragment != null && !fragment.isHidden()) {
						((RemindListFragment) fragment).refreshData();
					}
				}
			}

		};
		IntentFilter intentFilter = new IntentFilter("com.brarolia.push.intent.NOTIFICATION_RECEIVED");
		// The package-name category means only broadcasts carrying that category match.
		intentFilter.addCategory(getActivity().getPackageName());
		getActivity().registerReceiver(remindReceivers, intentFilter);
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReceivers, called while building the view.
		getActivity().unregisterReceiver(remindReceivers);
	}
}
