/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshListView: a ListView whose
 * first row is the loading header (so list positions run one ahead of the adapter's), with the
 * list calls the app makes passed through to it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.addHeaderView(getLoadingLayoutProxy(), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void addFooterView(View view) {
		getRefreshableView().addFooterView(view);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	/** The view goes over the list, which shows it while the adapter is empty. */
	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		getRefreshableView().setEmptyView(emptyView);
	}

	/** Told each time the list's last row comes into view. */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean lastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (visible && !lastItemVisible) {
					listener.onLastItemVisible();
				}
				lastItemVisible = visible;
			}
		});
	}
}
