/*
 * Mutable settings bean read by MspClient. Transport, codec, keep-alive and idle time configure
 * the Mina client, serverAddr and remoteTimeout are used on every send, and homeDir locates the
 * record and resource caches. Defaults are HTTP transport, P_SOAP codec, keep-alive on, remote
 * timeout 30000 and idle time 300. The setters store values without any checks.
 */
package com.brarolia.sdk;

import com.brarolia.rpc.core.RemotingConstants;
import com.brarolia.sdk.base.MspCollection;

public class MspClientSetting {
	private String appId;
	private int version;

	private int deviceCode;
	private String underControlCode;

	private String serverAddr;
	private String localAddr;
	/**
	 * Passed unchanged to the record and resource caches that MspClient creates.
	 */
	private String homeDir;
	
	/**
	 * MspClient copies transport, codec, keepAlive and idle time into its Mina config once, at
	 * construction, so later changes to these fields do not reach the transport.
	 */
	private RemotingConstants.TransportType transportType = RemotingConstants.TransportType.HTTP;
	private RemotingConstants.CodecType codecType = RemotingConstants.CodecType.P_SOAP;
	/**
	 * Also read again on every send and on event registration, so changing it after construction
	 * switches async versus sync sending without changing the transport config.
	 */
	private boolean keepAlive = true;
	/**
	 * Passed unchanged as the timeout of every async, sync and one-way invoke call.
	 */
	private int remoteTimeout = 30000;
	private int idleTime = 300;
	
	private MspCollection termParams;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(int deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getUnderControlCode() {
		return underControlCode;
	}

	public void setUnderControlCode(String underControlCode) {
		this.underControlCode = underControlCode;
	}

	public String getHomeDir() {
		return homeDir;
	}

	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public RemotingConstants.TransportType getTransportType() {
		return transportType;
	}

	public void setTransportType(RemotingConstants.TransportType transportType) {
		this.transportType = transportType;
	}

	public RemotingConstants.CodecType getCodecType() {
		return codecType;
	}

	public void setCodecType(RemotingConstants.CodecType codecType) {
		this.codecType = codecType;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public String getLocalAddr() {
		return localAddr;
	}

	public void setLocalAddr(String localAddr) {
		this.localAddr = localAddr;
	}

	public MspCollection getTermParams() {
		return termParams;
	}

	public void setTermParams(MspCollection termParams) {
		this.termParams = termParams;
	}

	public int getRemoteTimeout() {
		return remoteTimeout;
	}

	public void setRemoteTimeout(int remoteTimeout) {
		this.remoteTimeout = remoteTimeout;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
	
}
