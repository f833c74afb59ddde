/*
 * Shows a confirm screen for the selected watch, with a title, a question and the watch number,
 * plus Back and Confirm. Confirm returns a fixed result code and a true boolean extra. Back
 * finishes without setting a result, so the caller sees RESULT_CANCELED. A subclass changes the
 * four protected fields before onCreate reads them.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;

/**
 * Asks to move the selected watch's number onto a new watch. On confirming it returns 3001 with
 * CHANGEWATCH=true, and MybabyFragment then force-binds the number. RemoveBindingActivity asks
 * its own question on the same screen.
 */
public class ChangeWatchActivity extends MspBaseActivity implements View.OnClickListener {

	/** The title, the question, and the result code and extra given on confirming. */
	protected int titleRes = R.string.text_change_watch;
	protected int messageRes = R.string.msg_confirm_change_watch;
	protected int resultCode = 3001;
	protected String resultExtra = "CHANGEWATCH";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_watch);
		initView();
	}

	private void initView() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(titleRes);
		((TextView) findViewById(R.id.confirm_message_text)).setText(messageRes);
		// Needs a selected binding; the number shown is CommTools.getItermIDNumber applied to its
		// term id.
		String termId = DataManager.getInstance().getSelectedBinding().getTermId();
		TextView watchNo = (TextView) findViewById(R.id.confirm_watchno_text);
		watchNo.setText(getString(R.string.text_mywatchnum, CommTools.getItermIDNumber(termId)));
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.confirm_btn:
			Intent intent = new Intent();
			intent.putExtra(resultExtra, true);
			// The result is set before finish, because finish delivers whatever result is set at
			// that moment.
			setResult(resultCode, intent);
			finish();
			break;
		}
	}
}
