package com.brarolia.sdk.cache.record;

/**
 * Persists and deletes cache objects.
 */
public interface Savable      
{
	/**
	 * 存储对象
	 * @param obj	数据对象
	 */
	public int save(MspCacheObject obj);
	
	/**
	 * 删除对象
	 * @param obj	待删除对象
	 */
	public int remove(MspCacheObject obj);
	
	/**
	 * @return 当前实现类名
	 */
	public String getImplName();
}
