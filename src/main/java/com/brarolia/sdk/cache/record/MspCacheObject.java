/*
 * Base cache record identified by a type number and an object number. getKey packs those two
 * numbers into a key, and pack writes them plus the update time and expiry into a value. unpack
 * must read the fields back in the same order. Subclasses extend pack and unpack by calling the
 * base version first and appending their own fields after it. Expiry is measured from
 * lastUpdateDateTime, which each constructor sets to the current time.
 */
package com.brarolia.sdk.cache.record;

import java.util.Date;

/**
 * 缓存对象基类，自定义数据类型需要继承此类。其中 typeId 和 objId 拼合成缓存的KEY
 */
public class MspCacheObject implements Packable
{
	protected long typeId;		// 对象类别编号
	protected int expirySeconds;
	protected long objId;		// 对象编号
	protected Date lastUpdateDateTime;	// 最后更新时间

	public MspCacheObject(long typeid) {
    	this.typeId = typeid;
		// An expirySeconds of 0 means isExpiry never reports the record as expired.
		this.expirySeconds = 0;
		this.objId = 0;
		this.lastUpdateDateTime = new Date();
	}
	
	/**
	 * 设置数据
	 * @param typeid	类别编号
	 * @param objid		对象编号
	 */
	public MspCacheObject(long typeid, long objid) {
    	this.typeId = typeid;
		this.expirySeconds = 0;
		this.objId = objid;
		this.lastUpdateDateTime = new Date();
	}
	public MspCacheObject() {
    	// Both typeId and objId start at 0 here.
    	this(0);
	}

	
	public MspCacheKey getKey() {
		MspCacheKey key = new MspCacheKey();
		
		// The key is typeId followed by objId, so any two records with the same pair map to the
		// same key.
		key.pack(typeId);
		key.pack(objId);
		
		return key;
	}

	public MspCacheValue pack() {
		MspCacheValue value = new MspCacheValue();
	
		// Layout is typeId (8 bytes), objId (8), update time as epoch millis (8, or 0 when null),
		// then expirySeconds (4): 28 bytes before any subclass fields.
		value.pack(typeId);
		value.pack(objId);

		value.pack(lastUpdateDateTime);
		value.pack(expirySeconds);
		
		return value;
	}

	public void unpack(MspCacheValue value) {
		// Reads in pack's order; a subclass then continues from the same read position for its own
		// fields.
		typeId = value.unpackLong();
		objId = value.unpackLong();

		// A packed time of 0 comes back as null here.
		lastUpdateDateTime = value.unpackDate();
		expirySeconds = value.unpackInt();
	}

	
	/**判断当前数据是否有过期
	 * @return 是否过期
	 */
	public boolean isExpiry() {
		boolean isExpiry = false;
		Date currentTime = new Date();
		// Expires only when expirySeconds is positive and more than that much time has passed;
		// 1000L keeps the product a long. With 60 seconds and an update 61000 ms ago, 61000 >
		// 60000, so the record is expired.
		if (expirySeconds>0 && (currentTime.getTime() - lastUpdateDateTime.getTime())>(expirySeconds*1000L)) {
			isExpiry = true;
		}
		return isExpiry;
	}

	public Date getLastUpdateDateTime() {
		return lastUpdateDateTime;
	}

	public void setLastUpdateDateTime(Date lastUpdateDateTime) {
		this.lastUpdateDateTime = lastUpdateDateTime;
	}

	public int getExpirySeconds() {
		return expirySeconds;
	}

	public void setExpirySeconds(int expirySeconds) {
		this.expirySeconds = expirySeconds;
	}
	
	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public long getObjId() {
		return objId;
	}

	public void setObjId(long objId) {
		this.objId = objId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality cover all four fields, so two records with the same key but different
		// update times or expiry are not equal.
		result = prime * result + expirySeconds;
		result = prime
				* result
				+ ((lastUpdateDateTime == null) ? 0 : lastUpdateDateTime
						.hashCode());
		result = prime * result + (int) (objId ^ (objId >>> 32));
		result = prime * result + (int) (typeId ^ (typeId >>> 32));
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
		MspCacheObject other = (MspCacheObject) obj;
		if (expirySeconds != other.expirySeconds)
			return false;
		if (lastUpdateDateTime == null) {
			if (other.lastUpdateDateTime != null)
				return false;
		} else if (!lastUpdateDateTime.equals(other.lastUpdateDateTime))
			return false;
		if (objId != other.objId)
			return false;
		if (typeId != other.typeId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "lastUpdateDateTime=" + lastUpdateDateTime + ", expirySeconds="
				+ expirySeconds + ", typeId=" + typeId + ", objId=" + objId;
	}


}
