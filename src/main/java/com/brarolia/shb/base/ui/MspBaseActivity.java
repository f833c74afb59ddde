package com.brarolia.shb.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brarolia.shb.base.service.MspActivityManager;
import com.brarolia.shb.base.ui.view.LoadingDialog;

/**
 * Base of the app's plain activities: toasts, a loading dialog and starting other screens. Each
 * activity is kept in MspActivityManager while it lives.
 */
public class MspBaseActivity extends Activity {
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MspActivityManager.getInstance().addActivity(this);
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading dialog when the activity pauses so it is not left showing.
		dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		MspActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Shows the text in a short toast.
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the string resource in a short toast.
	 */
	public void showToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces the loading dialog with one that shows the given text under its spinner.
	 */
	public void initProgressDialog(int msgRes) {
		dismissProgressDialog();
		loadingDialog = new LoadingDialog(this, msgRes);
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

	/**
	 * Starts the given activity of this app.
	 */
	public void goActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
