/*
 * Stand-in for the AMap SDK's OfflineMapManager: a few provinces and cities whose "download" only
 * reports its progress to the listener (on the main looper) and marks the package downloaded.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {
	/** Statuses reported to onDownload: downloading, unzipping, done. */
	private static final int LOADING = 0;
	private static final int UNZIP = 1;
	private static final int SUCCESS = 4;
	/** Provinces with their cities and package sizes in MB; a one-city province is a city itself. */
	private static final String[][] PACKAGES = {
		{ "北京", "北京", "48" },
		{ "天津", "天津", "30" },
		{ "上海", "上海", "42" },
		{ "重庆", "重庆", "36" },
		{ "香港", "香港", "12" },
		{ "澳门", "澳门", "3" },
		{ "广东", "广州", "35", "深圳", "31", "珠海", "9" },
		{ "河北", "石家庄", "21", "保定", "15" },
	};

	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	/**
	 * The context is unused and the packages are the fixed table above; the SDK's manager loads
	 * its own list of provinces and cities.
	 */
	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		for (String[] row : PACKAGES) {
			OfflineMapProvince province = new OfflineMapProvince();
			province.setProvinceName(row[0]);
			for (int i = 1; i < row.length; i += 2) {
				OfflineMapCity city = new OfflineMapCity();
				city.setCity(row[i]);
				city.setSize(Long.parseLong(row[i + 1]) * 1024 * 1024);
				province.getCityList().add(city);
			}
			provinces.add(province);
		}
	}

	/** A new list on each call, so the caller may rearrange it. */
	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return new ArrayList<OfflineMapProvince>(provinces);
	}

	public boolean downloadByProvinceName(String name) throws AMapException {
		for (final OfflineMapProvince province : provinces) {
			if (province.getProvinceName().equals(name)) {
				download(name, new Runnable() {
					@Override
					public void run() {
						province.state = SUCCESS;
						province.completeCode = 100;
						for (OfflineMapCity city : province.getCityList()) {
							city.setState(SUCCESS);
							city.setCompleteCode(100);
						}
					}
				});
				return true;
			}
		}
		throw new AMapException("No offline map for province " + name);
	}

	public boolean downloadByCityName(String name) throws AMapException {
		for (OfflineMapProvince province : provinces) {
			for (final OfflineMapCity city : province.getCityList()) {
				if (city.getCity().equals(name)) {
					download(name, new Runnable() {
						@Override
						public void run() {
							city.setState(SUCCESS);
							city.setCompleteCode(100);
						}
					});
					return true;
				}
			}
		}
		throw new AMapException("No offline map for city " + name);
	}

	/** Reports the steps of a download, one posted call each, and marks it done at the end. */
	private void download(final String name, final Runnable done) {
		// Progress comes in three fixed steps with nothing fetched or unpacked; the SDK reports it
		// as the package actually downloads.
		for (final int completeCode : new int[] { 0, 50, 100 }) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownload(LOADING, completeCode, name);
				}
			});
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownload(UNZIP, 100, name);
				done.run();
				listener.onDownload(SUCCESS, 100, name);
			}
		});
	}

	/** Deletes a downloaded province or city package; false when there is none by that name. */
	public boolean remove(String name) {
		for (OfflineMapProvince province : provinces) {
			if (province.getProvinceName().equals(name) && province.state == SUCCESS) {
				province.state = 0;
				province.completeCode = 0;
				for (OfflineMapCity city : province.getCityList()) {
					city.setState(0);
					city.setCompleteCode(0);
				}
				return true;
			}
			for (OfflineMapCity city : province.getCityList()) {
				if (city.getCity().equals(name) && city.getState() == SUCCESS) {
					city.setState(0);
					city.setCompleteCode(0);
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList<OfflineMapProvince> getDownloadOfflineMapProvinceList() {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		for (OfflineMapProvince province : provinces) {
			if (province.state == SUCCESS) {
				list.add(province);
			}
		}
		return list;
	}

	/** Cities downloaded one by one; those of a downloaded province come with the province. */
	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince province : provinces) {
			if (province.state != SUCCESS) {
				for (OfflineMapCity city : province.getCityList()) {
					if (city.getState() == SUCCESS) {
						list.add(city);
					}
				}
			}
		}
		return list;
	}
}
