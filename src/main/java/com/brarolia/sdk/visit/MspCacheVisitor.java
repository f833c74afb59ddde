/*
 * Abstract receiver for cache data. A visitor is built either for a type id or for a specific key,
 * starts out waiting, and lets subclasses handle arriving data in onVisitedData. waitReceive and
 * cancelWaiting switch the flag that isWaiting reports.
 */
package com.brarolia.sdk.visit;

import com.brarolia.sdk.cache.record.MspCacheKey;
import com.brarolia.sdk.cache.record.MspCacheObject;

/***
 * 缓存数据访问者
 * 
 * 数据被加载回来后，通过调用访问者的 onVisitedData 告知其数据的到来。
 */
public abstract class MspCacheVisitor {
	private MspCacheKey key;
	private boolean waiting;

	private long typeId;

	/**
	 * 按信息类型构造访问者
	 * @param typeId 
	 */
	public MspCacheVisitor(long typeId) {
		this.typeId = typeId;
		this.key = null;
		this.waiting = true;
	}

	/**
	 * 普通访问者构造器
	 * @param key 
	 */
	public MspCacheVisitor(MspCacheKey key) {
		// This constructor leaves typeId at its default of 0, so getInfoType returns 0 for
		// key-based visitors.
		this.key = key;
		waiting = true;
	}

	/**
	 * 获取访问者应关注的信息数据类型
	 * @return 
	 */
	public long getInfoType() {
		return typeId;
	}

	/**
	 * 获取访问者的key
	 */
	public MspCacheKey getVisitKey() {
		return key;
	}

	/**
	 * 激活等待状态
	 */
	public void waitReceive() {
		waiting = true;
	}

	/**
	 * 取消访问者访问请求的等待状态
	 */
	public void cancelWaiting() {
		waiting = false;
	}

	/**
	 * 判断访问者是否还在等待
	 * @return true:还在等待    false:放弃了等待
	 */
	public boolean isWaiting() {
		return waiting;
	}

	public abstract void onVisitedData(MspCacheObject visitedInfo);
	
	/**
	 * The hash mixes the key, both halves of the 64-bit typeId and the waiting flag. Calling
	 * waitReceive or cancelWaiting therefore changes both the hash and the equality of the same
	 * object.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + (int) (typeId ^ (typeId >>> 32));
		result = prime * result + (waiting ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MspCacheVisitor other = (MspCacheVisitor) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (typeId != other.typeId)
			return false;
		if (waiting != other.waiting)
			return false;
		return true;
	}


}
