/*
 * Mutable description of one outgoing action (service code, login credentials, action name, class
 * name, message type and parameters), read and written through plain getters and setters with no
 * checks.
 */
package com.brarolia.sdk.action;

import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.base.MspMessage;

/**
 * 消息行为体
 */
public class MspAction {

	/**
	 * 业务代码
	 */
	private String serviceCode;
	
	/**
	 * 登陆凭证
	 */
	private LoginInfo loginInfo;

	/**
	 * 动作名
	 */
	private String actionName;
	
	/**
	 * 业务类名
	 */
	private String  className;
	
	/**
	 * 请求应答类型
	 */
	private MspMessage.MsgType msgType;
	
	/**
	 * 参数集合
	 */
	private MspCollection parameters;
	
	/**
	 * Defaults to SERVICE_REQ with an empty LoginInfo and MspCollection, so callers can fill
	 * parameters through getParameters at once; service code, action name and class name stay null
	 * until set.
	 */
	public MspAction() {
		msgType = MspMessage.MsgType.SERVICE_REQ;
		loginInfo = new LoginInfo();
		parameters = new MspCollection();
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public MspCollection getParameters() {
		return parameters;
	}

	/**
	 * Stores the given reference, so entries added earlier through getParameters stay with the
	 * replaced collection.
	 */
	public void setParameters(MspCollection parameters) {
		this.parameters = parameters;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public MspMessage.MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MspMessage.MsgType msgType) {
		this.msgType = msgType;
	}
	
}
