package com.brarolia.sdk.event;

import com.brarolia.sdk.base.MspCollection;

/**
 * 事件信息
 */
public class MspEvent {
	/**
	 * This is a plain holder. Setters keep the references they are given, so the parameters
	 * collection is shared with the caller.
	 */
	private String eventName;
	private MspCollection parameters;
	private String eventOrig;
	private String origType;

	/**
	 * 事件名称
	 * 
	 * @return
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * 事件名称
	 * 
	 * @param EventName
	 */
	public void setEventName(String EventName) {
		this.eventName = EventName;
	}

	/**
	 * 事件内容
	 * 
	 * @return
	 */
	public MspCollection getParameters() {
		return parameters;
	}

	/**
	 * 事件内容
	 * 
	 * @param Parameters
	 */
	public void setParameters(MspCollection Parameters) {
		this.parameters = Parameters;
	}

	/**
	 * 事件来源Id
	 * 
	 * @return
	 */
	public String getEventOrig() {
		return eventOrig;
	}

	/**
	 * 事件来源Id
	 * 
	 * @param EventOrig
	 */
	public void setEventOrig(String EventOrig) {
		this.eventOrig = EventOrig;
	}

	/**
	 * 事件来源类型
	 * 
	 * @return
	 */
	public String getOrigType() {
		return origType;
	}

	/**
	 * 事件来源类型
	 * 
	 * @param OrigType
	 */
	public void setOrigType(String OrigType) {
		this.origType = OrigType;
	}

}
