package com.brarolia.shb.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner, and a text beside it when one is given, shown while the app waits.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, 0);
	}

	/**
	 * @param msgRes the text shown beside the spinner, or 0 for none
	 */
	public LoadingDialog(Context context, int msgRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		if (msgRes != 0) {
			TextView text = new TextView(context);
			text.setText(msgRes);
			text.setPadding(padding, 0, 0, 0);
			layout.addView(text);
		}
		setContentView(layout);
	}
}
