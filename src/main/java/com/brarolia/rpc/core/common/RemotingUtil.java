/*
 * Static helpers for parsing addresses, opening blocking connections and closing MINA sessions;
 * failures are logged to the RPCLog logger.
 */
package com.brarolia.rpc.core.common;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket helpers.
 */
public class RemotingUtil {
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");

	/**
	 * Parses "host:port"; the port defaults to 80.
	 */
	public static SocketAddress string2SocketAddress(final String addr) {
		return RemotingHelper.string2SocketAddress(addr);
	}

	/**
	 * Opens a blocking connection, or returns null if it cannot be made.
	 */
	public static SocketChannel connect(SocketAddress remote) {
		try {
			// Blocks until the connection is made or fails; any IOException is logged and turned
			// into null, so callers must check for null.
			return SocketChannel.open(remote);
		} catch (IOException e) {
			logger.warn("connect to " + remote + " failed", e);
			return null;
		}
	}

	/**
	 * Closes the session at once, without waiting for pending writes.
	 */
	public static void closeSession(IoSession session) {
		session.closeNow();
	}
}
