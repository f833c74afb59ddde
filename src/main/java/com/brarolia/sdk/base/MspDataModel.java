package com.brarolia.sdk.base;

import com.brarolia.sdk.cache.record.MspCacheObject;

/**
 * MSP数据模型
 */
public interface MspDataModel {

	
	/**
	 * 初始化
	 */
	public int init();
	
	/**
	 * 卸载
	 */
	public int uninit();
	
	/**
	 * 是否准备好
	 */
	public boolean ready();
	
	/**
	 * Returns a cache object for the given type id.
	 */
	public MspCacheObject createObject(long typeId);
}
