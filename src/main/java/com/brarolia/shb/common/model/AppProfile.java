/*
 * Carries application details returned by the server: numeric ids, a set of URLs (splash, download
 * page, download, feedback, icon upload, licence) and operator, developer and proxy strings. It is
 * a plain bean with no parsing or validation. The id fields are primitive longs, so an id absent
 * from the server data reads as 0, not null. Every string field stays null until it is set.
 */
package com.brarolia.shb.common.model;

/**
 * 从服务器返回的工程信息
 */
public class AppProfile 
{
	private long appId;					//应用Id
	/**
	 * Accessed through getMAppId and setMAppId, which keep the field name's capitalisation in the
	 * method names.
	 */
	private long mAppId;
	/**
	 * Stored as a long rather than a version string, so comparisons with a local version must be
	 * numeric.
	 */
	private long newVersionId;			//新版本号
	private String splashUrl;			//开屏页地址
	private String downloadPageUrl;		//下载APP网页地址
	private String downloadUrl;			//下载应用地址
	private String feedbackUrl;			//反馈留言地址
	private String uploadUserIconUrl;	//上传用户头像图片的地址
	private String uploadBabyIconUrl;	//上传宝贝头像图片的地址
	private String operateBy;			//运营者
	private String developeBy;			//开发者
	private String lisenceUrl;			//版权声明
	/**
	 * Kept as a raw string; nothing in this class splits it into host and port.
	 */
	private String httpProxy;			//HTTP代理
	
	public String getHttpProxy() {
		return httpProxy;
	}

	public void setHttpProxy(String httpProxy) {
		this.httpProxy = httpProxy;
	}

	public String getLisenceUrl() {
		return lisenceUrl;
	}

	public void setLisenceUrl(String lisenceUrl) {
		this.lisenceUrl = lisenceUrl;
	}

	public String getDevelopeBy() {
		return developeBy;
	}

	public void setDevelopeBy(String developeBy) {
		this.developeBy = developeBy;
	}

	public String getOperateBy() {
		return operateBy;
	}

	public void setOperateBy(String operateBy) {
		this.operateBy = operateBy;
	}

	public String getUploadUserIconUrl() {
		return uploadUserIconUrl;
	}

	public void setUploadUserIconUrl(String uploadUserIconUrl) {
		this.uploadUserIconUrl = uploadUserIconUrl;
	}

	public String getUploadBabyIconUrl() {
		return uploadBabyIconUrl;
	}

	public void setUploadBabyIconUrl(String uploadBabyIconUrl) {
		this.uploadBabyIconUrl = uploadBabyIconUrl;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getMAppId() {
		return mAppId;
	}

	public void setMAppId(long mAppId) {
		this.mAppId = mAppId;
	}

	public long getNewVersionId() {
		return newVersionId;
	}

	public void setNewVersionId(long newVersionId) {
		this.newVersionId = newVersionId;
	}

	public String getSplashUrl() {
		return splashUrl;
	}

	public void setSplashUrl(String splashUrl) {
		this.splashUrl = splashUrl;
	}

	public String getDownloadPageUrl() {
		return downloadPageUrl;
	}

	public void setDownloadPageUrl(String downloadPageUrl) {
		this.downloadPageUrl = downloadPageUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFeedbackUrl() {
		return feedbackUrl;
	}

	public void setFeedbackUrl(String feedbackUrl) {
		this.feedbackUrl = feedbackUrl;
	}
}
