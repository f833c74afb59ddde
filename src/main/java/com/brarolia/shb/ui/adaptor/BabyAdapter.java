/*
 * Serves a fixed list of ready-made views as pager pages, adding each view itself to the pager and
 * removing it again.
 */
package com.brarolia.shb.ui.adaptor;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the baby pager in the left menu: one pre-inflated view per bound baby.
 */
public class BabyAdapter extends PagerAdapter {

	private List<View> viewList;

	public BabyAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view must be removed here: a view can have only one parent, and adding it to the
		// pager again later would throw otherwise.
		container.removeView((View) object);
	}

}
