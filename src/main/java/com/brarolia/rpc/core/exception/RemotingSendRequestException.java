/*
 * Builds its message from the address, for example "send request to <host:9000> failed"; the
 * one-argument form leaves the cause null.
 */
package com.brarolia.rpc.core.exception;

/**
 * Thrown when a request could not be written.
 */
public class RemotingSendRequestException extends RemotingException {

	private static final long serialVersionUID = 1L;

	public RemotingSendRequestException(String addr) {
		this(addr, null);
	}

	public RemotingSendRequestException(String addr, Throwable cause) {
		super("send request to <" + addr + "> failed", cause);
	}

}
