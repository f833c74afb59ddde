/*
 * Wraps a semaphore so that one acquired permit goes back exactly once.
 */
package com.brarolia.rpc.core.common;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gives one permit back to the semaphore, however many times release is called.
 */
public class SemaphoreReleaseOnlyOnce {
	private final AtomicBoolean released = new AtomicBoolean(false);
	private final Semaphore semaphore;

	public SemaphoreReleaseOnlyOnce(Semaphore semaphore) {
		this.semaphore = semaphore;
	}

	public void release() {
		// Only the first caller flips the flag and releases, even when threads race.
		if (released.compareAndSet(false, true)) {
			semaphore.release();
		}
	}
}
