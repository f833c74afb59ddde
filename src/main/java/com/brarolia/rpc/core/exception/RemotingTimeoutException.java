/*
 * Carries either a free-form message or one built from the address and the time, for example "wait
 * response on <host:9000> timeout, 3000(ms)". Only the built form can hold a cause.
 */
package com.brarolia.rpc.core.exception;

/**
 * Thrown when no response came in time, or no send permit was free in time.
 */
public class RemotingTimeoutException extends RemotingException {

	private static final long serialVersionUID = 1L;

	public RemotingTimeoutException(String message) {
		super(message);
	}

	public RemotingTimeoutException(String addr, long timeoutMillis) {
		this(addr, timeoutMillis, null);
	}

	public RemotingTimeoutException(String addr, long timeoutMillis, Throwable cause) {
		super("wait response on <" + addr + "> timeout, " + timeoutMillis + "(ms)", cause);
	}

}
