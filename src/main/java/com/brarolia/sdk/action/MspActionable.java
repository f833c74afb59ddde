package com.brarolia.sdk.action;

/**
 * 可被行为化的对象
 */
public interface MspActionable {

	/**
	 * 参数化: 将MSP请求服务链中的参数转化给处理业务对象
	 * @param serviceCode 服务端业务码 
	 * @return - 0:成功 ; 其他:失败
	 */
	public int parameterize(String serviceCode);
	
	/**
	 * 反参数化: 将处理业务对象结果返回到MSP请求服务链中
	 * @param actionName 行为名称
	 * @return - 0:成功 ; 其他:失败
	 */
	public int unparameterize(String actionName);
	
}
