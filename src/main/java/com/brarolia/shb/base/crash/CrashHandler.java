/*
 * Logs every uncaught exception in the process with the package name and the thread name, then
 * passes it on to the handler that was the default before init. One shared instance serves the
 * whole process.
 */
package com.brarolia.shb.base.crash;

import android.content.Context;
import android.util.Log;

/**
 * Catches the exceptions no thread caught: logs each one, then hands it on to the handler that
 * was the default before init, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private String packageName;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		// Synchronized, so two threads asking at once still get one instance.
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Becomes the default handler. A second call keeps the handler found by the first, so a crash
	 * is never handed back to this one.
	 */
	public void init(Context context) {
		packageName = context.getPackageName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, packageName + " crashed in thread " + thread.getName(), ex);
		// When no default handler existed before init, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
