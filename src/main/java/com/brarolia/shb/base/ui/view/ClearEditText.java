package com.brarolia.shb.base.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end, shown while it has focus and text. A tap on the
 * icon empties the text and then tells the ClearTextListener. The icon is the right drawable given
 * in the layout, else the platform's clear icon.
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;
	private ClearTextListener clearTextListener;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
	}

	public void setOnClearTextListener(ClearTextListener listener) {
		this.clearTextListener = listener;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			if (clearTextListener != null) {
				clearTextListener.afterClearText();
			}
		}
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		// clearDrawable is still null while the EditText constructor sets the initial text.
		if (clearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	/**
	 * Told after a tap on the clear icon has emptied the text.
	 */
	public interface ClearTextListener {
		void afterClearText();
	}
}
