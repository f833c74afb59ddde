/*
 * Links a sent request, known by its seq, to its response, the outcome of the send and the timing.
 * The latch lets a waiting thread be woken by the thread that delivers the response. The callback
 * guard and the one-time permit make repeat calls harmless. So the response, failure and timeout
 * paths may each call executeInvokeCallback and release.
 */
package com.brarolia.rpc.core.model;

import com.brarolia.rpc.core.common.SemaphoreReleaseOnlyOnce;
import com.brarolia.rpc.core.executor.InvokeCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request waiting for its response. Sync callers block in waitResponse; async callers get the
 * callback, which runs at most once whichever of response, send failure or timeout comes first.
 */
public class ResponseFuture {
	private final Integer seq;
	private final long timeoutMillis;
	private final InvokeCallback invokeCallback;
	/**
	 * Taken at construction, so the timeout counts from when the future is made.
	 */
	private final long beginTimestamp = System.currentTimeMillis();
	private final CountDownLatch countDownLatch = new CountDownLatch(1);
	/**
	 * The send permit, or null for sync calls, which take none.
	 */
	private final SemaphoreReleaseOnlyOnce once;
	private final AtomicBoolean callbackExecuted = new AtomicBoolean(false);

	private volatile Message responseMessage;
	private volatile boolean sendRequestOK = true;
	private volatile Throwable cause;

	public ResponseFuture(Integer seq, long timeoutMillis, InvokeCallback invokeCallback, SemaphoreReleaseOnlyOnce once) {
		this.seq = seq;
		this.timeoutMillis = timeoutMillis;
		this.invokeCallback = invokeCallback;
		this.once = once;
	}

	public void executeInvokeCallback() {
		// A null callback makes this do nothing; otherwise compareAndSet lets only the first
		// caller run it.
		if (invokeCallback != null && callbackExecuted.compareAndSet(false, true)) {
			invokeCallback.operationComplete(this);
		}
	}

	public void release() {
		if (once != null) {
			once.release();
		}
	}

	public boolean isTimeout() {
		// Strictly greater: with timeoutMillis 3000, a check exactly 3000 ms after the start is
		// not yet a timeout.
		return System.currentTimeMillis() - beginTimestamp > timeoutMillis;
	}

	/**
	 * Returns the response, or null when none came within the time or the send failed.
	 */
	public Message waitResponse(long timeoutMillis) throws InterruptedException {
		// The argument, not the field, bounds the wait. The result of await is ignored, so a null
		// return is the only sign that no response came.
		countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
		return responseMessage;
	}

	public void putResponse(Message responseMessage) {
		// Set before countDown, so a thread woken by the latch reads the response.
		this.responseMessage = responseMessage;
		countDownLatch.countDown();
	}

	public long getBeginTimestamp() {
		return beginTimestamp;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public InvokeCallback getInvokeCallback() {
		return invokeCallback;
	}

	public Message getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(Message responseMessage) {
		this.responseMessage = responseMessage;
	}

	public boolean isSendRequestOK() {
		return sendRequestOK;
	}

	public void setSendRequestOK(boolean sendRequestOK) {
		this.sendRequestOK = sendRequestOK;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "ResponseFuture [seq=" + seq + ", beginTimestamp=" + beginTimestamp + ", timeoutMillis=" + timeoutMillis
				+ ", sendRequestOK=" + sendRequestOK + ", cause=" + cause + "]";
	}
}
