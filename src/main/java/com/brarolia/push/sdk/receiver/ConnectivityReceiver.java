/*
 * When a connectivity broadcast arrives and PushUtil reports a network, starts the push service in
 * this app's package with the RESET command; without network nothing is sent.
 */
package com.brarolia.push.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarolia.push.sdk.Params;
import com.brarolia.push.sdk.PushUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(PushUtil.hasNetwork(context)) {
			Intent startSrv = new Intent(Params.ACTION_PUSH_SERVICE);
			startSrv.setPackage(context.getPackageName());
			startSrv.putExtra(Params.PROP_CMD, Params.CMD_RESET);
			context.startService(startSrv);
		}
	}

}
