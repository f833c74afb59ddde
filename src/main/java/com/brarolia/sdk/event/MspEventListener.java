package com.brarolia.sdk.event;

/**
 * 事件监听器
 * 
 */
public interface MspEventListener {
	/**
	 * SDK引擎消息回调
	 * 
	 * @param event
	 */
	public void onEvent(MspEvent event);
}
