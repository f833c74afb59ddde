/*
 * Sets up process-wide services when the application starts. onCreate stores this object as a
 * static singleton and configures the shared image loader and its default display options. It
 * loads locale-specific status and error message tables from assets, builds an AppConfig from the
 * package info and string resources, and hands it to DataManager. It then installs crash handling,
 * points PushManager at the push server before initializing it, and initializes the helper classes
 * with this context. Failures while reading the INI tables or AppConfig values are only printed
 * and do not stop the later steps.
 */
package com.brarolia.shb.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.brarolia.push.sdk.service.PushManager;
import com.brarolia.shb.base.crash.CrashHandler;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.model.AppConfig;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.common.utils.DateUtil;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SHBApplication extends Application {
	
	/**
	 * Set at the start of onCreate; getInstance() returns null before that runs.
	 */
	private static SHBApplication instance;
	/**
	 * Default image display options shared through getOptionsImage(); built once in initImgOptions
	 * and replaceable with setOptionsImage.
	 */
	private DisplayImageOptions optionsImage;

	public DisplayImageOptions getOptionsImage() {
		return optionsImage;
	}

	public void setOptionsImage(DisplayImageOptions optionsImage) {
		this.optionsImage = optionsImage;
	}

	public static SHBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any initializer runs, so getInstance() already returns this object while
		// they run.
		instance = this;
		initImgCache(getApplicationContext());
		initImgOptions();
		initConfigFile();
		initAppConfig();
		initCrashHandle();
		// The push server's address is a setting.
		PushManager.PUSH_SERVER_IP = getString(R.string.app_push_server_domain);
		// The port stays a string here, whereas initAppConfig parses the remote port with
		// Integer.parseInt.
		PushManager.PUSH_SERVER_PORT = getString(R.string.app_push_server_port);
		PushManager.init(this);
		ResultMsgParser.init(this);
		CommTools.init(this);
		DateUtil.init(this);
	}
	
	/**
	 * 初始化程序崩溃上传的信息
	 */
	private void initUploadCrashInfo() {
		String appId = "YOUR_BUGLY_APP_ID";
		boolean debug = false;
		CrashReport.initCrashReport(SHBApplication.this, appId, debug);
	}
	
	private void initCrashHandle() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initUploadCrashInfo();
	}

	private void initConfigFile() {
		InputStream statusCodeIni;
		InputStream messageErrorIni;

		try {
			Locale currLocale = getResources().getConfiguration().locale;

			// getLanguage() gives a code such as "zh" for Chinese locales; every other language
			// loads the English tables.
			if (currLocale.getLanguage().endsWith("zh")) {
				statusCodeIni = getResources().getAssets().open("statuscode_zh.ini");
				messageErrorIni = getResources().getAssets().open("message_error_zh.ini");
			} else {
				statusCodeIni = getResources().getAssets().open("statuscode_en.ini");
				messageErrorIni = getResources().getAssets().open("message_error_en.ini");
			}

			CommTools.parseINI(statusCodeIni);
			CommTools.parseINI(messageErrorIni);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化配置信息
	 */
	private void initAppConfig() {
		
		// Created outside the try so DataManager always receives an object. If a step throws, for
		// example Integer.parseInt on a port string that is not a number, fields set before it
		// keep their values and all later fields keep AppConfig's defaults.
		AppConfig appConfig = new AppConfig();
		try {
			PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			appConfig.setVersionCode(packInfo.versionCode);
			appConfig.setVersionName(packInfo.versionName);
			
			appConfig.setRemoteDomain(getString(R.string.app_remote_address_domain));
			appConfig.setRemotePort(Integer.parseInt(getString(R.string.app_remote_address_port)));
			appConfig.setMapType(getString(R.string.app_conf_map_type));
			// Boolean.parseBoolean never throws: only "true" in any letter case gives true, and
			// any other text gives false.
			appConfig.setCountryEnabled(Boolean.parseBoolean(getString(R.string.app_conf_country_enabled)));
			appConfig.setShortMsgEnabled(Boolean.parseBoolean(getString(R.string.app_conf_shortmsg_enabled)));
			appConfig.setFrequencyEnabled(Boolean.parseBoolean(getString(R.string.app_conf_frequency_enabled)));
			appConfig.setAccountEnabled(Boolean.parseBoolean(getString(R.string.app_conf_account_enabled)));
			appConfig.setRegionRadiusMin(Integer.parseInt(getString(R.string.app_conf_region_radius_min)));
			appConfig.setPolylineEnabled(Boolean.parseBoolean(getString(R.string.app_conf_polyline_enabled)));
			appConfig.setFeedBackURL(getString(R.string.app_conf_feedback_url));
			appConfig.setServicetermsURL(getString(R.string.app_conf_serviceterms_url));
			appConfig.setVoucherCenterURL(getString(R.string.app_conf_vouchercenter_url));
			appConfig.setShowAddWatch(Boolean.parseBoolean(getString(R.string.app_conf_isshow_addwatch)));
			appConfig.setUserguildEnabled(Boolean.parseBoolean(getString(R.string.app_conf_userguild_enabled)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DataManager.getInstance().setAppConfig(appConfig);

	}

	public void initImgCache(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, getPackageName() + "/Cache");
		// Thread priority is Thread.NORM_PRIORITY - 2, that is 5 - 2 = 3. Disk files go under the
		// package-name/Cache directory returned by StorageUtils.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)// 设置线程优先级
				.denyCacheImageMultipleSizesInMemory()// 阻止将多张图片缓存到内存中
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())//名称加密
				.diskCacheSize(20 * 1024 * 1024) // 20 MiB
				.diskCache(new UnlimitedDiscCache(cacheDir))// 缓存路径
				.tasksProcessingOrder(QueueProcessingType.LIFO)//后进先出，默认类型：QueueProcessingType.FIFO（先进先出）
				.writeDebugLogs() // 打印调试信息
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initImgOptions() {
		// The default avatar is shown both for an empty URI and on load failure. RGB_565 uses 2
		// bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory, and EXIF orientation
		// is applied when decoding.
		optionsImage = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.baby_head_default)
				.showImageOnFail(R.drawable.baby_head_default)
				.cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
