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
 * Asks to unbind the selected watch. On confirming it returns 3002 with REMOVEBINDING=true, and
 * MybabyFragment then unbinds it.
 */
public class RemoveBindingActivity extends MspBaseActivity implements View.OnClickListener {

	public static final int RESULT_CODE = 3002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_binding);
		initView();
	}

	private void initView() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_remove_binding);
		String termId = DataManager.getInstance().getSelectedBinding().getTermId();
		TextView watchNo = (TextView) findViewById(R.id.removebinding_watchno_text);
		watchNo.setText(getString(R.string.text_mywatchnum, CommTools.getItermIDNumber(termId)));
		findViewById(R.id.removebinding_confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		case R.id.removebinding_confirm_btn:
			Intent intent = new Intent();
			intent.putExtra("REMOVEBINDING", true);
			setResult(RESULT_CODE, intent);
			finish();
			break;
		}
	}
}
