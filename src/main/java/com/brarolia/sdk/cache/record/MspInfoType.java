/*
 * Cache record describing one registered object type: its name, object count and exclusive-storage
 * flag. The type number it describes is kept in the inherited objId, while the inherited typeId
 * stays 0 from the base constructor. So getTypeId and setTypeId read and write objId, and getKey
 * yields the pair (0, type number). pack and unpack append name, count and flag after the base
 * fields, in that order.
 */
package com.brarolia.sdk.cache.record;

/**
 * 缓存对象类型信息
 */
public class MspInfoType extends MspCacheObject 
{
	private String typeName;
	/**
	 * Kept as an int 0 or 1 so it packs as 4 bytes; any nonzero value reads as true.
	 */
	private int exclusiveStore;						// 是否独占存储
	private int totalObj;	// 类型的对象总数

	public MspInfoType() {
		super();
		this.typeName = null;
		this.exclusiveStore = 0;
		this.totalObj = 0;
	}

	public MspInfoType(String typeName) {
		super();
		this.typeName = typeName;
		this.exclusiveStore = 0;
		this.totalObj = 0;
	}
	
	public MspInfoType(long typeid) {
		super();
		// The number goes into objId, leaving typeId at 0.
		setObjId(typeid);
		this.typeName = null;
		this.exclusiveStore = 0;
		this.totalObj = 0;
	}

	@Override
	public MspCacheKey getKey() {
		return super.getKey();
	}
	
	@Override
	public MspCacheValue pack() {
		MspCacheValue value = super.pack();
		
		// The name is length-prefixed, and a null or empty name both read back as null.
		value.pack(typeName);
		value.pack(totalObj);
		value.pack(exclusiveStore);
		
		return value;
	}

	@Override
	public void unpack(MspCacheValue value) {
		super.unpack(value);
		
		typeName = value.unpackString();
		totalObj = value.unpackInt();
		// Must follow pack's order: name, count, then flag.
		exclusiveStore = value.unpackInt();
	}

	
	@Override
	public long getTypeId() {
		return super.getObjId();
	}
	
	@Override
	public void setTypeId(long typeId) {
		super.setObjId(typeId);
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTotal() {
		return totalObj;
	}

	public void setTotal(int total) {
		this.totalObj = total;
	}

	public boolean isExclusiveStore() {
		return (exclusiveStore != 0);
	}

	public void setExclusiveStore(boolean exclusiveStore) {
		this.exclusiveStore = exclusiveStore?1:0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + exclusiveStore;
		result = prime * result + totalObj;
		result = prime * result
				+ ((typeName == null) ? 0 : typeName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals already checks the class and base fields, so only the three added fields
		// remain.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MspInfoType other = (MspInfoType) obj;
		if (exclusiveStore != other.exclusiveStore)
			return false;
		if (totalObj != other.totalObj)
			return false;
		if (typeName == null) {
			if (other.typeName != null)
				return false;
		} else if (!typeName.equals(other.typeName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "typeName=" + typeName + ", totalObj=" + totalObj
				+ ", exclusiveStore=" + exclusiveStore + ", " + super.toString();
	}
}
