/*
 * On each alarm broadcast, and only while PushUtil reports a network, starts the push service in
 * this app's package with the TICK command.
 */
package com.brarolia.push.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.brarolia.push.sdk.Params;
import com.brarolia.push.sdk.PushUtil;

public class AlarmReceiver extends BroadcastReceiver {

	PowerManager.WakeLock wakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushUtil.hasNetwork(context)) {
			Intent startSrv = new Intent(Params.ACTION_PUSH_SERVICE);
			// Setting the package keeps the implicit action from resolving to another app's
			// service.
			startSrv.setPackage(context.getPackageName());
			startSrv.putExtra(Params.PROP_CMD, Params.CMD_TICK);
			context.startService(startSrv);
		}
		
	}

}
