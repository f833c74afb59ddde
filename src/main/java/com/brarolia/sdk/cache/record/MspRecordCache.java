package com.brarolia.sdk.cache.record;

import com.brarolia.sdk.base.MspDataModel;
import com.brarolia.sdk.visit.MspCacheVisitor;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 普通缓存管理器
 */
public abstract class MspRecordCache implements Savable {
	/**
	 * The data model this cache works on, set from outside.
	 */
	protected MspDataModel cacheModel;
	
	protected Savable mySavable;

	/**
	 * Vector keeps add and remove synchronized across threads.
	 */
	protected Vector<MspCacheVisitor> listeningVisitors = new Vector<MspCacheVisitor>();

	/**
	 * Registered types keyed by string; getInfoType(String) looks types up by name.
	 */
	protected Map<String, MspInfoType> registeredInfoTypes = new HashMap<String, MspInfoType>();	// 已经注册的对象类别
	
	
	public void setCacheModel(MspDataModel cacheModel) {
		this.cacheModel = cacheModel;
	}
	
	public MspDataModel getCacheModel() {
		return cacheModel;
	}
	
	
	
	/**
	 * 打开缓存
	 */
	public abstract int open();
	
	/**
	 * 缓存是否就绪
	 * @return boolean 缓存是否就绪
	 */
	public abstract boolean ready();
	
	/**
	 * 关闭缓存
	 */
	public abstract void close();
	
	
	
	/**
	 * 存储对象 
	 */
	@Override
	public abstract int save(MspCacheObject object);
	
	/**
	 * 删除对象
	 */
	@Override
	public abstract int remove(MspCacheObject object);
	
	
	
	/**
	 * 注册一个对象类型
	 * @param type		对象的类别
	 */
	public abstract int register(MspInfoType type);
	
	/**
	 * 解除注册一个对象类型
	 * @param type		对象的类别
	 */
	public abstract int unregister(MspInfoType type);
	
	/**
	 * 获取对象类型信息
	 * @param typeId
	 * @return MspInfoType 对象的类别
	 */
	public abstract MspInfoType getInfoType(long typeId);
	
	/**
	 * 获取对象类型信息
	 * @param typeName
	 * @return MspInfoType 对象的类别
	 */
	public abstract MspInfoType getInfoType(String typeName);
	
	
	
	/**
	 * 注册访客
	 * @param visitor 缓存记录访问器
	 */
	public abstract int addVisitor(MspCacheVisitor visitor);
	
	/**
	 * 释放访客
	 * @param visitor 缓存记录访问器
	 */
	public abstract int removeVisitor(MspCacheVisitor visitor);
	
	
	/**
	 * 缓存记录遍历操作
	 * @param visitor  缓存记录访问器
	 * @param typeId  缓存数据类型 
	 * @param begin  开始索引
	 * @param count  提取条数
	 */
	public abstract int iterate(MspCacheVisitor visitor,
			long typeId, int begin, int count);
	
	
	/**
	 * Looks up the raw packed value stored under key.
	 */
	public abstract MspCacheValue getDataValue(MspCacheKey key);
	
	public abstract boolean clearData(long typeId);
	
	/**
	 * Gives the number of stored objects of the given type.
	 */
	public abstract int total(MspInfoType infoType);
}
