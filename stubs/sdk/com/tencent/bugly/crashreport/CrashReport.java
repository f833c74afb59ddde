/* Stand-in for Tencent Bugly's CrashReport: there is no crash-report service here, so reporting is not set up. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
