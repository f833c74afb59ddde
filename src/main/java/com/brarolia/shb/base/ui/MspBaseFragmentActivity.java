package com.brarolia.shb.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;
import com.brarolia.shb.base.ui.slidingmenu.app.SlidingActivityBase;
import com.brarolia.shb.base.ui.view.LoadingDialog;

/**
 * Base of the fragment activities with a sliding menu. The SlidingMenu is the window's content:
 * setContentView puts the layout above the menu, setBehindContentView puts the menu behind it, so
 * findViewById and fragment containers reach both.
 */
public class MspBaseFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu slidingMenu;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading dialog when the activity pauses so it is not left showing.
		dismissProgressDialog();
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
	}

	@Override
	public void setBehindContentView(int resId) {
		slidingMenu.setMenu(getLayoutInflater().inflate(resId, slidingMenu, false));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		slidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/**
	 * Does nothing: the menu has only the left side, there is no secondary menu.
	 */
	@Override
	public void showSecondaryMenu() {
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	/**
	 * Does nothing: the app's screens have no action bar, the menu always slides the content only.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}

	/**
	 * Shows the loading dialog.
	 */
	public void showProgressDialog() {
		// The isShowing checks make repeated show and dismiss calls do nothing.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Hides the loading dialog.
	 */
	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
