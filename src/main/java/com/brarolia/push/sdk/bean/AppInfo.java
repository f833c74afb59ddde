/*
 * Holds display data about one app for a notification; every field is set and read without checks
 * and is null or 0 until set.
 */
package com.brarolia.push.sdk.bean;

import android.graphics.drawable.Drawable;

/**
 * Label, package name and icon of the app that a notification is shown for.
 */
public class AppInfo {

	private String appName;
	private String appPackageName;
	/**
	 * An int kept beside appIconDrawable; the class does not keep the two in step.
	 */
	private int appIcon;
	private Drawable appIconDrawable;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public int getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public Drawable getAppIconDrawable() {
		return appIconDrawable;
	}

	public void setAppIconDrawable(Drawable appIconDrawable) {
		this.appIconDrawable = appIconDrawable;
	}
}
