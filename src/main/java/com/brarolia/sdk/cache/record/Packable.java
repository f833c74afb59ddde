/*
 * Records that yield a cache key and pack into, or restore from, a value.
 */
package com.brarolia.sdk.cache.record;

/**
 * 可以序列化和反序列化的接口类
 */
public interface Packable
{
	public MspCacheKey getKey();
	public MspCacheValue pack();
	public void unpack(MspCacheValue dataValue);
}
