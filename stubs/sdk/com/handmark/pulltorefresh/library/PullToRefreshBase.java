/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshBase: a frame holding the
 * refreshable view and a loading header. There is no pull gesture: setRefreshing() starts a
 * refresh as a pull would.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
	private final LoadingLayout loadingLayout;
	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Called from the constructor; the loading header already exists. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.onRefreshListener = listener;
	}

	/** Starts a refresh, as a pull would. */
	public final void setRefreshing() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	/** The loading header is not uncovered, so there is nothing to hide. */
	public final void onRefreshComplete() {
	}

	/** The header that a pull uncovers: the loading image and the last-updated label. */
	public static class LoadingLayout extends LinearLayout {
		private final ImageView image;
		private final TextView lastUpdatedLabel;

		LoadingLayout(Context context) {
			super(context);
			image = new ImageView(context);
			lastUpdatedLabel = new TextView(context);
			addView(image);
			addView(lastUpdatedLabel);
		}

		public void setLoadingDrawable(Drawable drawable) {
			image.setImageDrawable(drawable);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel.setText(label);
		}
	}
}
