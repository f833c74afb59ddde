/*
 * Answers whether the device has a network. When it has none, shows a dialog that can only end by
 * leaving the current screen: both buttons finish the activity, and one of them opens the wireless
 * settings first.
 */
package com.brarolia.shb.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.brarolia.push.sdk.PushUtil;
import com.brarolia.wecare.indonesia.R;

/**
 * Network helpers.
 */
public class AppUtil {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean checkNetWork(Context context) {
		// The answer comes wholly from PushUtil.hasNetwork.
		return PushUtil.hasNetwork(context);
	}

	/**
	 * Tells that there is no network and offers the network settings or leaving; either way the
	 * screen closes, to start again once the network is back.
	 */
	public static void showNetworkDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.text_dialog_title);
		builder.setMessage(R.string.msg_network_exception);
		// Not cancelable, so Back or a tap outside cannot dismiss the dialog and leave the screen
		// running without a network.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.text_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Started before finish, so the settings screen still opens while this one closes.
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				activity.finish();
			}
		});
		builder.setNegativeButton(R.string.text_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		builder.create().show();
	}
}
