/*
 * Runs the main screen: one content frame that shows one of five fragments at a time, and a
 * sliding left menu that holds a LeftMenuFragment. onCreate binds the title button and the
 * fragment manager, builds the menu, and then shows screen 0. initLeftMenu has to run before
 * initContent, because switchContent uses leftMenu. switchContent hides the fragments already
 * made, then either adds the chosen one the first time or shows and refreshes the stored instance.
 * The Back key opens the menu; once the menu is showing, a second press within three seconds logs
 * out and goes to the home screen.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.base.ui.MspBaseFragmentActivity;
import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.fragment.FamilyNoFragment;
import com.brarolia.shb.ui.fragment.LeftMenuFragment;
import com.brarolia.shb.ui.fragment.MainMapFragment;
import com.brarolia.shb.ui.fragment.MainMapGoogleFragment;
import com.brarolia.shb.ui.fragment.MybabyFragment;
import com.brarolia.shb.ui.fragment.RegionListFragment;
import com.brarolia.shb.ui.fragment.RemindListFragment;
import com.brarolia.wecare.indonesia.R;

public class MainActivity extends MspBaseFragmentActivity implements
		View.OnClickListener {

	private MainMapFragment mainMapFragment;
	private MainMapGoogleFragment mainMapGoogleFragment;
	private RemindListFragment remindListFragment;
	private RegionListFragment regionListFragment;
	private FamilyNoFragment familyNoFragment;
	private FragmentManager fragmentManager;
	private MybabyFragment mybabyFragment;
	private ImageButton leftMenuBtn;
	private SlidingMenu leftMenu;
	/**
	 * Time of the last Back press that showed the quit toast. It starts at 0, so the first press
	 * after the menu opens is always more than 3000 ms later and shows the toast.
	 */
	private long oldTime = 0;
	/**
	 * Kept so the quit hint can be cancelled when the app actually exits.
	 */
	private Toast toast;
	/**
	 * Pixel values of 10dp and 50dp, passed to addIgnoredView with the map view. initContent sets
	 * them after calling switchContent(0), so that first call passes 0 for both.
	 */
	private int custX;
	private int custY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initView();

		initLeftMenu();

		initContent();
	}

	private void initView() {

		leftMenuBtn = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		leftMenuBtn.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		
	}

	private void initContent() {
		switchContent(0);
		custX = CommTools.dip2px(this, 10);
		custY = CommTools.dip2px(this, 50);
	}

	private void initLeftMenu() {
		setBehindContentView(R.layout.main_left_layout);
		fragmentManager
				.beginTransaction()
				.replace(R.id.main_left_fragment, new LeftMenuFragment(),
						LeftMenuFragment.class.getName()).commit();

		// customize the SlidingMenu
		leftMenu = getSlidingMenu();
		leftMenu.setMode(0);
		leftMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		leftMenu.setFadeEnabled(false);
		leftMenu.setBehindScrollScale(0.333f);
		leftMenu.setBackgroundImage(R.drawable.img_frame_background);

		leftMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the menu from 0.75 when closed to 1.0 when fully open; at percentOpen 0.5
				// the scale is 0.875. The pivot x is half a width to the left of the canvas.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});

		leftMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Shrinks the content from 1.0 down to 0.75 as the menu opens, pivoting at its
				// left edge and vertical middle; at half open the scale is 0.875.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// With the menu closed, Back only opens it and consumes the key, so the quit sequence
		// starts only once the menu is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK && !leftMenu.isMenuShowing()) {
			showMenu();
		} else {
			long currentTime = System.currentTimeMillis();
			// Either the first press or a press more than 3 s after the last hint shows the hint
			// again and restarts the timer.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& currentTime - oldTime > 3000) {
				toast = Toast.makeText(this, R.string.msg_pressagain_quitapp,
						Toast.LENGTH_SHORT);
				toast.show();
				oldTime = System.currentTimeMillis();
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& currentTime - oldTime < 3000) {// 退出系统
				oldTime = 0;
				logout();
				if (toast != null) {
					toast.cancel();
				}
			} else {
				// Keys other than Back get the default handling, with its return value.
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	private void logout() {
		// The logout result is ignored and any exception is swallowed, so the exit goes ahead even
		// when the request fails.
		try {
			SHBClientFactory.getClient().logout(
					DataManager.getInstance().getLoginInfo(),
					new MspActionListener() {

						@Override
						public void onResult(long seq, MspActionResult resp) {

						}
					});
		} catch (Exception e) {

		}

		// A MAIN intent with the HOME category brings up the launcher; finish() then closes this
		// activity.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			leftMenu.showMenu();
			break;
		}
	}

	/**
	 * 点击左菜单切换主问题区域
	 * 
	 * @param index
	 */
	public void switchContent(int index) {
		showProgressDialog();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding first leaves only the fragment chosen below visible after the commit.
		hideFragments(transaction);

		switch (index) {
		case 0:
			// App config decides which map fragment is used, and the same flag decides which one
			// hideFragments hides.
			if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
				if (mainMapGoogleFragment == null) {
					mainMapGoogleFragment = new MainMapGoogleFragment();
					transaction.add(R.id.content_frame, mainMapGoogleFragment,
							mainMapGoogleFragment.getClass().getName());
				} else {
					transaction.show(mainMapGoogleFragment);
					mainMapGoogleFragment.refreshData();
				}
			} else {
				if (mainMapFragment == null) {
					mainMapFragment = new MainMapFragment();
					transaction.add(R.id.content_frame, mainMapFragment,
							mainMapFragment.getClass().getName());
				} else {
					transaction.show(mainMapFragment);
					mainMapFragment.refreshData();
				}
			}
			// Registers the map view as ignored by the sliding menu, so drags on the map do not
			// pull the menu open.
			View ignoredView = findViewById(R.id.main_map_mapview);
			leftMenu.addIgnoredView(ignoredView, custX, custY);
			break;
		case 1:
			if (remindListFragment == null) {
				remindListFragment = new RemindListFragment();
				transaction.add(R.id.content_frame, remindListFragment,
						remindListFragment.getClass().getName());
			} else {
				transaction.show(remindListFragment);
				remindListFragment.refreshData();
			}
			// The other screens clear the ignored views so full-screen swipes open the menu again.
			leftMenu.clearIgnoredViews();
			break;
		case 2:
			if (regionListFragment == null) {
				regionListFragment = new RegionListFragment();
				transaction.add(R.id.content_frame, regionListFragment,
						regionListFragment.getClass().getName());
			} else {
				transaction.show(regionListFragment);
				regionListFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		case 3:
			if (familyNoFragment == null) {
				familyNoFragment = new FamilyNoFragment();
				familyNoFragment.setFromMenu(true);
				transaction.add(R.id.content_frame, familyNoFragment,
						familyNoFragment.getClass().getName());
			} else {
				transaction.show(familyNoFragment);
				familyNoFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		case 4:
			if (mybabyFragment == null) {
				mybabyFragment = new MybabyFragment();
				transaction.add(R.id.content_frame, mybabyFragment,
						mybabyFragment.getClass().getName());
			} else {
				transaction.show(mybabyFragment);
				mybabyFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		// Any other index only hides the fragments and commits, which leaves the content frame
		// showing none of them.
		default:

			break;
		}

		// Commits even after the activity state has been saved; the price is that this change may
		// be lost if the state is restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Only the map fragment that matches the current config is hidden.
		if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
			if (mainMapGoogleFragment != null) {
				transaction.hide(mainMapGoogleFragment);
			}
		} else {
			if (mainMapFragment != null) {
				transaction.hide(mainMapFragment);
			}
		}

		if (remindListFragment != null) {
			transaction.hide(remindListFragment);
		}

		if (regionListFragment != null) {
			transaction.hide(regionListFragment);
		}

		if (familyNoFragment != null) {
			transaction.hide(familyNoFragment);
		}
		if (mybabyFragment != null) {
			transaction.hide(mybabyFragment);
		}
	}

	/**
	 * Returns the menu built in initLeftMenu; it is null until onCreate has run.
	 */
	public SlidingMenu getLeftMenu() {
		return leftMenu;
	}

}
