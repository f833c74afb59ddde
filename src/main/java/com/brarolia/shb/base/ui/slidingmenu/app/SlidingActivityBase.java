/*
 * Contract for an activity that hosts a SlidingMenu: set the view shown behind the content, reach
 * the menu itself, and show the content, either menu, or toggle between them.
 */
package com.brarolia.shb.base.ui.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(int resId);

	void setBehindContentView(View view);
	
	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	SlidingMenu getSlidingMenu();
	
	void showContent();
	
	void showMenu();
	
	void showSecondaryMenu();

	void toggle();
	
	void setSlidingActionBarEnabled(boolean b);
}
