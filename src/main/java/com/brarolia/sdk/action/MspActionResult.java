/*
 * Outcome of one action: name, result code, returned parameters, HTTP status code, debug text and
 * message head, each a nullable field set through setters. toString, hashCode and equals all cover
 * the same five fields and leave out head, so two results differing only in head compare equal and
 * share a hash.
 */
package com.brarolia.sdk.action;

import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.base.MspMessage;

/**
 * MSP行为执行结果
 */
public class MspActionResult {

	/**
	 * 动作名
	 */
	private String actionName;
	
	/**
	 * 返回结果代码
	 */
	private Integer result;
	
	/**
	 * 返回参数集对象,结果参数集合应该是键值对
	 */
	private MspCollection parameters;
	
	/**
	 * HTTP请求返回的状态代码
	 */
	private Integer statusCode;
	
	/**
	 * 仅用于Debug , 返回的字符串信息: 异常信息
	 */
	private String debugInfo;
	
	/**
	 * 网络消息包包头
	 */
	private MspMessage.Head head;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public MspCollection getParameters() {
		return parameters;
	}

	public void setParameters(MspCollection parameters) {
		this.parameters = parameters;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	public MspMessage.Head getHead() {
		return head;
	}

	public void setHead(MspMessage.Head head) {
		this.head = head;
	}

	@Override
	public String toString() {
		return "MspActionResult [actionName=" + actionName + ", result="
				+ result + ", parameters=" + parameters + ", statusCode="
				+ statusCode + ", debugInfo=" + debugInfo + "]";
	}

	@Override
	public int hashCode() {
		// Starts at 1 and folds in each field as 31 times the running value plus the field hash,
		// with null counting 0, in int arithmetic that wraps; with every field null the result is
		// 31^5 = 28629151.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((actionName == null) ? 0 : actionName.hashCode());
		result = prime * result
				+ ((debugInfo == null) ? 0 : debugInfo.hashCode());
		result = prime * result
				+ ((parameters == null) ? 0 : parameters.hashCode());
		// The local named result shadows the field here, so the field must be read as this.result.
		result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
		result = prime * result + ((statusCode == null) ? 0 : statusCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// MspActionResult even with the same fields.
		if (getClass() != obj.getClass())
			return false;
		MspActionResult other = (MspActionResult) obj;
		if (actionName == null) {
			if (other.actionName != null)
				return false;
		} else if (!actionName.equals(other.actionName))
			return false;
		if (debugInfo == null) {
			if (other.debugInfo != null)
				return false;
		} else if (!debugInfo.equals(other.debugInfo))
			return false;
		// MspCollection as shown does not override equals, so this holds only when both refer to
		// the same collection object.
		if (parameters == null) {
			if (other.parameters != null)
				return false;
		} else if (!parameters.equals(other.parameters))
			return false;
		if (result == null) {
			if (other.result != null)
				return false;
		} else if (!result.equals(other.result))
			return false;
		if (statusCode == null) {
			if (other.statusCode != null)
				return false;
		} else if (!statusCode.equals(other.statusCode))
			return false;
		return true;
	}
	
}
