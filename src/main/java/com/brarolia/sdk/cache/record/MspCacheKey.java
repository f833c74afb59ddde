package com.brarolia.sdk.cache.record;

/**
 * MspCacheKey is used for store Key value of MspCacheValue.
 */
public class MspCacheKey extends MspCacheValue{
	/**
	 * Capacity used by the no-argument constructor. Keys of cache records begin with their type id
	 * as a long, which MspBdbCache reads back to pick the database and to filter one type's
	 * records.
	 */
	private static final int DEFAULT_KEY_SIZE = 16;
	
	
	/**
	 * Constructor of MspCacheKey.
	 */
	public MspCacheKey(){
		super(DEFAULT_KEY_SIZE);	
	}
	
	/**
	 * Constructor of MspCacheKey.
	 * @param capacility :capacility of the key.
	 */
	public MspCacheKey(int capacility){
		super(capacility);		
	}
	
	
	/**
	 * Constructor of MspCacheKey.
	 * @param data data
	 */
	public MspCacheKey(byte[] data){
		super(data);	
	}

	/**
	 * Constructor of MspCacheKey.
	 * @param data data
	 * @param length length 
	 */
	public MspCacheKey(byte[] data,int length){
		super(data,length);	
	}

	/**
	 * Constructor of MspCacheKey.
	 * @param data data
	 */
	
	public MspCacheKey(String data){
		super(data);	
	}

	

}
