/*
 * Client-side entry points of the push SDK. init first stores the server address and a device id
 * in the PUSH_CONFIG preferences, then starts the push service unless it is already listed as
 * running. setAlias and deleteAlias each bind to that service, make one remote call with the app
 * key from the manifest, and unbind inside the connection callback, so the call happens
 * asynchronously after the method returns.
 */
package com.brarolia.push.sdk.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brarolia.push.sdk.Params;

import java.util.List;
import java.util.UUID;

public class PushManager {

	
	/**
	 * Compared with and written to preferences by savePushServerData, so changing these static
	 * values before init rewrites the stored address.
	 */
	public static String PUSH_SERVER_IP = "push.example";//push server ip
	
	public static String PUSH_SERVER_PORT = "9966";//push server port
	
	public static void init(Context context) {
		savePushServerData(context);
		if (!isServiceRunning(context)) {
			Intent startSrv = new Intent(
					Params.ACTION_PUSH_SERVICE);
			startSrv.setPackage(context.getPackageName());
			context.startService(startSrv);
		}
	}
	
	/**
	 * The remote call takes the tag before the alias, the reverse of this method's parameter
	 * order.
	 */
	public static void setAlias(final Context context,final String alias,final String tag) {
		Intent startSrv = new Intent(
				Params.ACTION_PUSH_SERVICE);
		startSrv.setPackage(context.getPackageName());
		try {
			context.bindService(startSrv, new ServiceConnection() {
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					
				}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					IPushRemoteService remoteService = IPushRemoteService.Stub.asInterface(service);
					try {
						remoteService.setAlias(PushManager.getAppKey(context), tag,alias);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Unbinding right after the single call releases this binding; the service may
					// then stop if nothing else has bound or started it.
					context.unbindService(this);
				}
			}, Context.BIND_AUTO_CREATE);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void deleteAlias(final Context context,final String alias,final String tag) {
Intent startSrv = new Intent(Params.ACTION_PUSH_SERVICE);
		startSrv.setPackage(context.getPackageName());
		
		try {
			context.bindService(startSrv, new ServiceConnection() {
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					
				}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					IPushRemoteService remoteService = IPushRemoteService.Stub.asInterface(service);
					try {
						remoteService.deleteAlias(PushManager.getAppKey(context), tag,alias);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					context.unbindService(this);
				}
			}, Context.BIND_AUTO_CREATE);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Rewrites all three entries when any is missing or the stored address differs from the static
	 * fields; the device id is then recomputed, so a changed server address also replaces a stored
	 * id, with a new random one if that is where it came from. A null context does nothing.
	 */
	private static void savePushServerData(Context context) {
		if (context != null) {
			SharedPreferences config = context.getSharedPreferences(
					Params.PUSH_CONFIG, Context.MODE_PRIVATE);
			String serverIp = config.getString(Params.SERVER_IP, null);
			String serverPort = config.getString(Params.SERVER_PORT, null);
			String uuid = config.getString(Params.DEVICE_UUID, null);
			if (serverIp == null || serverPort == null || uuid == null
					|| !PUSH_SERVER_IP.equals(serverIp)
					|| !PUSH_SERVER_PORT.equals(serverPort)) {
				SharedPreferences.Editor edit = config.edit();
				edit.putString(Params.SERVER_IP, PUSH_SERVER_IP);
				edit.putString(Params.SERVER_PORT, PUSH_SERVER_PORT);
				edit.putString(Params.DEVICE_UUID, getUUID(context));
				edit.commit();
			}
		}
	}

	/**
	 * Reads the METADATA_PUSH_APP_KEY entry from the manifest meta-data; returns null if the
	 * package lookup fails or the key is absent.
	 */
	private static String getAppKey(Context context) {
		String appKey = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = applicationInfo.metaData
					.getString(Params.METADATA_PUSH_APP_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}

	/**
	 * Tries the telephony device id, then Settings.Secure.ANDROID_ID, then a fresh random UUID,
	 * taking the first non-empty value.
	 */
	private static String getUUID(Context context) {
		if (context == null)
			return null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = telephonyManager.getDeviceId();
		if (uuid == null || "".equals(uuid)) {
			uuid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (uuid == null || "".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		return uuid;
	}

	/**
	 * Checks at most 30 running services for one whose class name equals PushService's; returns
	 * false for an empty list.
	 */
	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(PushService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
