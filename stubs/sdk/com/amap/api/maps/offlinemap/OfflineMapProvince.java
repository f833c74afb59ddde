/* Stand-in for the AMap SDK's OfflineMapProvince: a province's offline map package and its cities. */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
	private String provinceName;
	private final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
	int completeCode;
	/** Last status reported for it to OfflineMapDownloadListener; 0 before any download. */
	int state;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}

	/** The province package holds its cities' packages. */
	public long getSize() {
		long size = 0;
		for (OfflineMapCity city : cityList) {
			size += city.getSize();
		}
		return size;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public int getState() {
		return state;
	}

	/** The stand-in's packages have no download address. */
	public String getUrl() {
		return null;
	}
}
