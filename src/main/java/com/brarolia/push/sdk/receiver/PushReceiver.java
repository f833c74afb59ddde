/*
 * Turns a push broadcast into a status-bar notification. onReceive copies the ALERT, BADGE and
 * SOUND extras into a Payload and posts only when an alert text exists and the badge is positive.
 * Tapping reopens the app: getTopActivity picks the top activity of this package's task, and the
 * fallback is the launch intent for the package name from getAppInfo. isAppOnForeground is a
 * standalone check that onReceive does not call.
 */
package com.brarolia.push.sdk.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.brarolia.push.core.bean.Payload;
import com.brarolia.push.sdk.Params;
import com.brarolia.push.sdk.bean.AppInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Notification ids start at 1 and grow by one per post, so each notification gets its own id
	 * and does not replace an earlier one; the counter is static, shared by all instances, and
	 * restarts with the process.
	 */
	protected static AtomicInteger nid = new AtomicInteger(1);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {
			Payload payload = new Payload();
			payload.setAlert(intent.getStringExtra(Params.PROP_ALERT));
			payload.setBadge(intent.getIntExtra(Params.PROP_BADGE, 0));
			payload.setSound(intent.getStringExtra(Params.PROP_SOUND));
			// A missing BADGE extra reads as 0, so an intent without a positive badge posts
			// nothing, e.g. ALERT "hi" with BADGE 0 is ignored.
			if (payload.getAlert() != null && payload.getBadge() > 0) {
				AppInfo appInfo = getAppInfo(context);
				String clazz = getTopActivity(context);
				Intent targetIntent = null;
				// A top activity class that cannot be loaded is logged and left for the
				// launch-intent fallback below.
				if (clazz != null) {
					try {
						targetIntent = new Intent(context,
								Class.forName(clazz));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (targetIntent == null) {
					PackageManager packageManager = context.getPackageManager();
					targetIntent = packageManager.getLaunchIntentForPackage(appInfo.getAppPackageName());
				}
				if (targetIntent != null) {
					// NEW_TASK is needed to start an activity from a non-activity context;
					// SINGLE_TOP reuses the activity if it is already on top instead of stacking a
					// copy.
					targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.BigTextStyle textStyle = new Notification.BigTextStyle();
				textStyle.setBigContentTitle(appInfo.getAppName()).bigText(
						payload.getAlert());
				Notification.Builder builder = new Notification.Builder(
						context).setSmallIcon(appInfo.getAppIcon())
						.setContentInfo(appInfo.getAppName())
						.setContentTitle(appInfo.getAppName())
						.setContentText(payload.getAlert()).setContentIntent(pi).setStyle(textStyle)
						.setAutoCancel(true);
				// Only the text "default", in any letter case, turns on default sound, vibration
				// and lights; other SOUND values add none.
				if ("default".equalsIgnoreCase(payload.getSound())) {
					builder.setDefaults(Notification.DEFAULT_ALL);
				}
				if (appInfo.getAppIconDrawable() != null) {
					// The icon is drawn into a bitmap, so an adaptive or vector icon serves as well.
					Drawable icon = appInfo.getAppIconDrawable();
					// Clamped to at least 1x1 because getIntrinsicWidth and getIntrinsicHeight
					// return -1 for drawables with no intrinsic size and createBitmap rejects
					// non-positive sizes.
					Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
							Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
					icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					icon.draw(new Canvas(bitmap));
					builder.setLargeIcon(bitmap);
				}
				Notification notification = builder.build();
				notificationManager.notify(nid.getAndIncrement(), notification);
			}
		}
	}

	/**
	 * True when a running process named exactly like the package has foreground importance; false
	 * when the process list is null or no entry matches.
	 */
	public boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;
				}
			}
		}
		return isOnForeground;
	}

	/**
	 * Scans up to 20 running tasks in the order the system returns them and gives the class name
	 * of the top activity of the first task whose base activity belongs to this package, or null
	 * if none.
	 */
	public String getTopActivity(Context context) {
		String clazz = null;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
				.getRunningTasks(20);
		if (runningTaskInfo != null) {
			for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfo) {
				if (taskInfo.baseActivity.getPackageName().equals(
						context.getPackageName())) {
					if (taskInfo.topActivity != null) {
						clazz = taskInfo.topActivity.getClassName();
						break;
					}
				}
			}
		}
		return clazz;
	}

	/**
	 * Collects the label, package name, icon resource id and loaded icon drawable of the running
	 * application into an AppInfo.
	 */
	public AppInfo getAppInfo(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		PackageManager packageManager = context.getPackageManager();
		String pkgName = applicationInfo.packageName;
		String name = (String) packageManager
				.getApplicationLabel(applicationInfo);
		int icon = applicationInfo.icon;
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(name);
		appInfo.setAppPackageName(pkgName);
		appInfo.setAppIcon(icon);
		appInfo.setAppIconDrawable(applicationInfo.loadIcon(packageManager));
		return appInfo;
	}
}
