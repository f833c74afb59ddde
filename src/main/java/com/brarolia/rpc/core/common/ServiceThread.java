/*
 * Base for long-running loops, each started on a daemon thread named after the service and stopped
 * through a volatile flag.
 */
package com.brarolia.rpc.core.common;

/**
 * A background service running on its own daemon thread. run() should loop until isStoped().
 */
public abstract class ServiceThread implements Runnable {
	private volatile boolean stoped = false;

	public abstract String getServiceName();

	public void start() {
		// Each call starts another thread running this same object.
		Thread thread = new Thread(this, getServiceName());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Asks run() to end; it ends the next time it checks isStoped().
	 */
	public void shutdown() {
		stoped = true;
	}

	public boolean isStoped() {
		return stoped;
	}
}
