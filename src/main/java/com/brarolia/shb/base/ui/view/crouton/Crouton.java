package com.brarolia.shb.base.ui.view.crouton;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A short text shown at the top of a view group of an activity, styled by a Style, and removed
 * after its Configuration's duration.
 */
public class Crouton {
	private final Activity activity;
	private final CharSequence text;
	private final Style style;
	private final int viewGroupResId;

	private Crouton(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		this.activity = activity;
		this.text = text;
		this.style = style;
		this.viewGroupResId = viewGroupResId;
	}

	/**
	 * Makes a crouton that show() puts into the activity's view group with the given id.
	 */
	public static Crouton makeText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		return new Crouton(activity, text, style, viewGroupResId);
	}

	/**
	 * Adds the text on top of the view group's other children, then removes it after the
	 * duration.
	 */
	public void show() {
		final ViewGroup group = (ViewGroup) activity.findViewById(viewGroupResId);
		final TextView view = new TextView(activity);
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setText(text);
		view.setTextColor(style.textColorValue);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
		view.setGravity(style.gravity);
		view.setBackgroundResource(style.backgroundDrawableResourceId);
		group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				group.removeView(view);
			}
		}, style.configuration.durationInMilliseconds);
	}
}
