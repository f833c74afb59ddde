/*
 * Carries one region's settings as plain fields: a name, a maker and an address, a centre point in
 * lat and lon, an int radius, and two int settings for alarms and stay time. Nothing here checks
 * the values or relates them to one another.
 */
package com.brarolia.shb.common.model;

/**
 * A region (geofence) set for a watch.
 */
public class SHBRegion {
	private long mspId;
	/**
	 * accountId, mvdId, poiId and poiTid have setters but no getters, so outside code can fill
	 * them in but only this class can read them back.
	 */
	private long accountId;
	private long mvdId;
	private long poiId;
	private long poiTid;
	private String regionName;
	private String maker;
	private String address;
	/**
	 * Doubles that read 0.0 until set.
	 */
	private double lat;
	private double lon;
	/**
	 * Stored as given, with no range put on it here.
	 */
	private int radius;
	private int alarmMethod;
	private int maxStayin;

	public long getMspId() {
		return mspId;
	}

	public void setMspId(long mspId) {
		this.mspId = mspId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setMvdId(long mvdId) {
		this.mvdId = mvdId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public void setPoiTid(long poiTid) {
		this.poiTid = poiTid;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getAlarmMethod() {
		return alarmMethod;
	}

	public void setAlarmMethod(int alarmMethod) {
		this.alarmMethod = alarmMethod;
	}

	public int getMaxStayin() {
		return maxStayin;
	}

	public void setMaxStayin(int maxStayin) {
		this.maxStayin = maxStayin;
	}
}
