package com.brarolia.sdk.action;

/**
 * MSP行为监听者
 */
public interface MspActionListener {

	/**
	 * 通知执行结果
	 * @param session - 行为唯一回话
	 * @param result  - 行为执行结果
	 */
	public void onResult(long session, MspActionResult result); 
	
}
