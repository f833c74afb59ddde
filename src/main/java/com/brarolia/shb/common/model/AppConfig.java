/*
 * Holds client configuration for the app, with defaults for the remote endpoint, map type, fence
 * radius and the feature switches. The defaults apply whenever a deserializer or caller leaves a
 * field unset. Every member is a plain accessor except isGoogleMap, which is derived from mapType.
 * Nothing is validated, so any value passed to a setter is stored as given.
 */
package com.brarolia.shb.common.model;

import com.brarolia.shb.SHBConstants;

/**
 * 反序列化到AppConfig
 */
public class AppConfig 
{
	private String versionName;			//版本名称 x.x.x 
	private int versionCode;			//版本号，可以与后台对应用来标记到底在使用兄弟版本
	/**
	 * The domain and port defaults stay in effect until a setter or deserializer overwrites them;
	 * the port default comes from SHBConstants.
	 */
	private String remoteDomain = "server.example";	//远程域名
	private int remotePort = SHBConstants.DEFAULT_REMOTE_PORT;		//远程端口
	/**
	 * Free-form string, not an enum; isGoogleMap is the only code here that reads it, so other
	 * spellings are stored but never interpreted in this class.
	 */
	private String mapType = "AMap";	//地图类型,百度、高德、谷歌
	/**
	 * All feature switches here default to false, so a config missing these keys leaves each
	 * feature off.
	 */
	private boolean countryEnabled = false;	//网络运营商标识开关
	private boolean shortMsgEnabled = false; //短信模式开关
	private boolean frequencyEnabled = false; //上报频率设置开关
	private boolean accountEnabled = false; //余额读取开关
	/**
	 * Defaults to 300 when not supplied; the setter accepts any int, including zero or negatives.
	 */
	private int regionRadiusMin = 300; //电子围栏最小半径
	private boolean polylineEnabled = false; //按日期查询的轨迹开关
	private String voucherCenterURL; //代金券中心地址
	private String feedBackURL; //反馈地址
	private String servicetermsURL; //用户协议地址
	private boolean isShowAddWatch;	//是否显示添加手表
	private boolean userguildEnabled;	//新用户导航显示开关
	
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getRemoteDomain() {
		return remoteDomain;
	}
	public void setRemoteDomain(String remoteDomain) {
		this.remoteDomain = remoteDomain;
	}
	public int getRemotePort() {
		return remotePort;
	}
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}
	public String getMapType() {
		return mapType;
	}
	public void setMapType(String mapType) {
		this.mapType = mapType;
	}
	/**
	 * Case-sensitive exact match with the literal on the left, so a null mapType returns false
	 * instead of throwing, and the default mapType also yields false.
	 */
	public boolean isGoogleMap() {
		return "Google".equals(mapType);
	}
	public boolean isCountryEnabled() {
		return countryEnabled;
	}
	public void setCountryEnabled(boolean countryEnabled) {
		this.countryEnabled = countryEnabled;
	}
	public boolean isShortMsgEnabled() {
		return shortMsgEnabled;
	}
	public void setShortMsgEnabled(boolean shortMsgEnabled) {
		this.shortMsgEnabled = shortMsgEnabled;
	}
	public boolean isFrequencyEnabled() {
		return frequencyEnabled;
	}
	public void setFrequencyEnabled(boolean frequencyEnabled) {
		this.frequencyEnabled = frequencyEnabled;
	}
	public boolean isAccountEnabled() {
		return accountEnabled;
	}
	public void setAccountEnabled(boolean accountEnabled) {
		this.accountEnabled = accountEnabled;
	}
	public int getRegionRadiusMin() {
		return regionRadiusMin;
	}
	public void setRegionRadiusMin(int regionRadiusMin) {
		this.regionRadiusMin = regionRadiusMin;
	}
	public boolean isPolylineEnabled() {
		return polylineEnabled;
	}
	public void setPolylineEnabled(boolean polylineEnabled) {
		this.polylineEnabled = polylineEnabled;
	}
	public String getFeedBackURL() {
		return feedBackURL;
	}
	public void setFeedBackURL(String feedBackURL) {
		this.feedBackURL = feedBackURL;
	}
	public String getServicetermsURL() {
		return servicetermsURL;
	}
	public void setServicetermsURL(String servicetermsURL) {
		this.servicetermsURL = servicetermsURL;
	}
	public boolean isShowAddWatch() {
		return isShowAddWatch;
	}
	/**
	 * The setter is named setShowAddWatch while the field is isShowAddWatch, so any name-based
	 * binding must use the accessor pair rather than the raw field name.
	 */
	public void setShowAddWatch(boolean isShowAddWatch) {
		this.isShowAddWatch = isShowAddWatch;
	}
	public String getVoucherCenterURL() {
		return voucherCenterURL;
	}
	public void setVoucherCenterURL(String voucherCenterURL) {
		this.voucherCenterURL = voucherCenterURL;
	}
	public boolean isUserguildEnabled() {
		return userguildEnabled;
	}
	public void setUserguildEnabled(boolean userguildEnabled) {
		this.userguildEnabled = userguildEnabled;
	}
	
}
