/*
 * Holds a remoting command's identity: an integer id, a name string and a flag word whose bits
 * mark it as a response and as one-way. No method here clears a bit once it is set.
 */
package com.brarolia.rpc.core.model;

import java.util.concurrent.atomic.AtomicInteger;

public class Command {
	/**
	 * These are bit positions, not masks. Response is bit 0 (mask 1) and one-way is bit 1 (mask
	 * 2), so a one-way response has flag 3.
	 */
	protected static final int RPC_TYPE = 0;
	protected static final int RPC_ONEWAY = 1;

	/**
	 * Static, so every Command and subclass draws ids from one shared counter. getAndIncrement
	 * hands out 1, 2, 3, … with no duplicates across threads, and wraps to negative after
	 * Integer.MAX_VALUE.
	 */
	protected static AtomicInteger IDCache = new AtomicInteger(1);
	// 标志：普通请求，单向调用
	protected int flag = 0;
	
	protected Integer id;
	
	protected String code;

	/**
	 * 标志请求为应答式的命令
	 */
	public void markResponseType() {
		int bits = 1 << RPC_TYPE;
		this.flag |= bits;
	}
	
	/**
	 * 是否应答式的命令
	 * @return
	 */
	public boolean isResponseType() {
		int bits = 1 << RPC_TYPE;
		return (this.flag & bits) == bits;
	}

	/**
	 * 标志请求为单向调用
	 */
	public void markOnewayRPC() {
		int bits = 1 << RPC_ONEWAY;
		this.flag |= bits;
	}

	/**
	 * 是否单向调用
	 * @return
	 */
	public boolean isOnewayRPC() {
		int bits = 1 << RPC_ONEWAY;
		return (this.flag & bits) == bits;
	}

	/**
	 * 得到命令ID
	 * @return
	 */
	public Integer getId() {
		return id;
	}
	
	/**
	 * 设置命令ID
	 * @param id
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * 生成新的命令ID
	 * @return
	 */
	public Integer newId() {
		this.id = IDCache.getAndIncrement();
		return this.id;
	}
	
	/**
	 * 得到命令名称，例如：Login
	 * @return
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 设置命令名称
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
}
